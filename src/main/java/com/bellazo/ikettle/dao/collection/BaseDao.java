/*
 * Base class for the entity DAOs below: its public no-arg constructor binds each subclass to the
 * DbHelper singleton through AbsDao.
 */
package com.bellazo.ikettle.dao.collection;

import com.bellazo.common.dao.AbsDao;
import com.bellazo.common.dao.AbsDbHelper;
import com.bellazo.ikettle.dao.DbHelper;

public abstract class BaseDao<T, ID> extends AbsDao<T, ID> {
    
    public BaseDao() {
        this(DbHelper.getInstance());
    }

    private BaseDao(AbsDbHelper dbhelper) {
        super(dbhelper);
    }

}
