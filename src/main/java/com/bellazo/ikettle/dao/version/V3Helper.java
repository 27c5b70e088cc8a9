/*
 * Upgrade step that adds three BIT flag columns to WorkMode and fills them in. onUpgrade first
 * alters the table and sets every existing row to not fixed, not a group and inner. A batch then
 * marks cm 10, 11 and 12 as fixed. Finally, each top-level row (parentcode 0) that has at least
 * one child is marked as a group. The steps must run in this order, because the later updates need
 * the new columns and start from the defaults set first.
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


public class V3Helper {
    
    public static void onUpgrade(DbHelper dbHelper, final SQLiteDatabase db,
                final ConnectionSource cs, int oldVersion, int newVersion) throws Exception {
        final WorkModeDao dao = DaoFactory.getInstance().getWorkModeDao();
        final Dao<WorkMode, Long> daoRaw =  dao.getDao();
        String sql = "ALTER TABLE WorkMode ADD COLUMN isFixed BIT;";
        daoRaw.executeRawNoArgs(sql);
        sql = "ALTER TABLE WorkMode ADD COLUMN isGroup BIT;";
        daoRaw.executeRawNoArgs(sql);
        sql = "ALTER TABLE WorkMode ADD COLUMN isInner BIT;";
        daoRaw.executeRawNoArgs(sql);
        sql = "update workmode set [isFixed] = 0, [isGroup] = 0, [isInner] = 1;";
        daoRaw.executeRawNoArgs(sql);
        daoRaw.callBatchTasks(new Callable<Boolean> () {

            @Override
            public Boolean call() throws Exception {
                List<String> sqlList = getUpgradeSqlList();
                for (String sql : sqlList) {
                    daoRaw.updateRaw(sql);
                }
                return Boolean.TRUE;
            }
            
        });
        // Example: a row with cm 30 and parentcode 0 becomes a group only if some row has
        // parentcode 30, and a top-level row with no children keeps isGroup 0.
        sql = "select cm from workmode where parentcode = 0";
        List<String[]> list = daoRaw.queryRaw(sql).getResults();
        for (String[] ss : list){
            int cm = Integer.valueOf(ss[0]);
            sql = String.format("select count(*) from workmode where parentcode = %s" , cm);
            // count(*) returns one row with one column, and its text is parsed as an int.
            int count = Integer.valueOf(daoRaw.queryRaw(sql).getFirstResult()[0]);
            if (count > 0) {
                sql = String.format("update workmode set [isGroup] = 1 where cm = %s", cm);
                daoRaw.updateRaw(sql);
            }
        }
    }
    
    static List<String> getUpgradeSqlList(){
        List<String> list = new ArrayList<String>();
        String sqlFormat = "update workmode set [isFixed] = %s where cm = %s ;";
        list.add(String.format(sqlFormat, 1 , 10 ));
        list.add(String.format(sqlFormat, 1, 11 ));
        list.add(String.format(sqlFormat, 1 , 12));
        return list;
    }

}
