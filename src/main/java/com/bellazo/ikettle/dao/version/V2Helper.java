/*
 * Database upgrade step that rewrites the order column of workmode rows, selecting each row by its
 * cm value. onUpgrade gets the WorkMode DAO from DaoFactory and runs every statement built by
 * getUpgradeSqlList inside one callBatchTasks call, so all the updates share a single batch. Its
 * DbHelper, SQLiteDatabase, ConnectionSource and version arguments are not used here, because the
 * ORMLite DAO supplies the connection.
 */
package com.bellazo.ikettle.dao.version;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.bellazo.ikettle.dao.DaoFactory;
import com.bellazo.ikettle.dao.DbHelper;
import com.bellazo.ikettle.dao.collection.WorkModeDao;
import com.bellazo.ikettle.entity.WorkMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;


public class V2Helper {
    public static void onUpgrade(DbHelper dbHelper, final SQLiteDatabase db,
                final ConnectionSource cs, int oldVersion, int newVersion) throws Exception {
        WorkModeDao dao = DaoFactory.getInstance().getWorkModeDao();
        final Dao<WorkMode, Long> daoRaw = dao.getDao();
        // If any updateRaw call throws, the exception ends the loop and propagates out of
        // callBatchTasks and onUpgrade.
        daoRaw.callBatchTasks(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                List<String> sqlList = getUpgradeSqlList();
                for (String sql : sqlList) {
                    daoRaw.updateRaw(sql);
                }
                return Boolean.TRUE;
            }

        });
    }
    
    static List<String> getUpgradeSqlList(){
        List<String> list = new ArrayList<String>();
        // order is in brackets because it is an SQL keyword. Each %s is filled with a plain
        // integer, so (3, 13) gives "update workmode set [order] = 3 where cm = 13".
        String sqlFormat = "update workmode set [order] = %s where cm = %s";
        list.add(String.format(sqlFormat, 3, 13) );
        list.add(String.format(sqlFormat, 4, 14 ) );
        list.add(String.format(sqlFormat, 5 , 15 ));

        list.add(String.format(sqlFormat, 15 , 16 ));
        list.add(String.format(sqlFormat, 7 , 17 ));
        list.add(String.format(sqlFormat, 8 , 18 ));
        list.add(String.format(sqlFormat, 9 , 19 ));
        list.add(String.format(sqlFormat, 10 , 20 ));
        list.add(String.format(sqlFormat, 11 , 21 ));
        list.add(String.format(sqlFormat, 12 ,22 ));
        list.add(String.format(sqlFormat, 13 , 23 ));
        list.add(String.format(sqlFormat, 14 , 24 ));
        list.add(String.format(sqlFormat, 6, 25 ));
        list.add(String.format(sqlFormat, 99, 99 ));
        return list;
    }
}
