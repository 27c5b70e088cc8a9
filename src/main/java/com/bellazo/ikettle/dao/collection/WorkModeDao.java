/*
 * Data access for WorkMode entities keyed by Long, adding nothing to BaseDao.
 */
package com.bellazo.ikettle.dao.collection;

import com.bellazo.ikettle.entity.WorkMode;

public class WorkModeDao extends BaseDao<WorkMode, Long> {

   
}
