/*
 * Upgrade step that inserts built-in work modes, but only when OemSetting.getVer() equals
 * OemSetting.None. Each code in NewModeArray is turned into a WorkMode by
 * WorkModeHelper.getInnerWorkMode. Each mode is then stored with its own create call through the
 * WorkMode DAO, outside any batch.
 */
package com.bellazo.ikettle.dao.version;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.bellazo.common.OemSetting;
import com.bellazo.ikettle.dao.DaoFactory;
import com.bellazo.ikettle.dao.DbHelper;
import com.bellazo.ikettle.dao.collection.WorkModeDao;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;

public class V4Helper {
    public static void onUpgrade(DbHelper dbHelper, final SQLiteDatabase db,
        final ConnectionSource cs, int oldVersion, int newVersion) throws Exception {
        if (OemSetting.getVer() == OemSetting.None) {
            for (int i=0;i<NewModeArray.length;i++){
                addInnerMode(NewModeArray[i]);
            }
            
        }
    }
    
    static void addInnerMode(int CM){
        WorkMode mode = WorkModeHelper.getInnerWorkMode(CM);
        WorkModeDao dao = DaoFactory.getInstance().getWorkModeDao();
        dao.create(mode);
    }
   
    /**
     * The codes are inserted in this order, one row for each entry.
     */
    static final int[] NewModeArray = new int[]{
        30 , 3001, 3002, 3003, 3004, 3005, 3006
    };

}
