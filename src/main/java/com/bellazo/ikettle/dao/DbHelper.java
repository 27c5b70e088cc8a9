/*
 * An ORMLite SQLite helper for the app database, kept as a singleton bound to AppConst.AppContext.
 * When no database exists, onCreate builds the Device, WorkMode, WorkLog and Tips tables. When an
 * existing database reports a version below DATABASE_VERSION, onUpgrade applies each missing
 * version step in turn. A failure in either method is rethrown unchecked, so it reaches the code
 * that opened the database.
 */
package com.bellazo.ikettle.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.bellazo.common.dao.AbsDbHelper;
import com.bellazo.ikettle.AppConst;
import com.bellazo.ikettle.dao.version.V2Helper;
import com.bellazo.ikettle.dao.version.V3Helper;
import com.bellazo.ikettle.dao.version.V4Helper;
import com.bellazo.ikettle.entity.Device;
import com.bellazo.ikettle.entity.Tips;
import com.bellazo.ikettle.entity.WorkLog;
import com.bellazo.ikettle.entity.WorkMode;

public class DbHelper extends AbsDbHelper {
    private final static String DATABASE_NAME = AppConst.DB_NAME;

    /**
     * If this number is raised, add a matching step to onUpgrade, and make onCreate produce the
     * newest schema directly.
     */
    private static final int DATABASE_VERSION = 4;


    private static DbHelper instance;

    public static synchronized DbHelper getInstance(){
        if ( null == instance ){
            // AppConst.AppContext must be set before the first call.
            instance = new DbHelper(AppConst.AppContext);
        }
        return instance;
    }

    private DbHelper(Context cx) {
        super(cx,  DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        try {
            TableUtils.createTable(cs, Device.class);
            TableUtils.createTable(cs, WorkMode.class);
            TableUtils.createTable(cs, WorkLog.class);
            TableUtils.createTable(cs, Tips.class);
            Log.d("app", "DB created");
        } catch (Exception e) {
            // Rethrowing makes a failed table creation propagate instead of leaving the database
            // silently without some tables.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
        try {

            // These are independent ifs, not else-if, so the steps add up. From version 1, V2, V3
            // and V4 all run in that order. From version 3, only V4 runs.
            if(oldVersion<2) V2Helper.onUpgrade(this, db, cs, oldVersion, newVersion);
            if(oldVersion<3) V3Helper.onUpgrade(this, db, cs, oldVersion, newVersion);
            if(oldVersion<4) V4Helper.onUpgrade(this, db, cs, oldVersion, newVersion);


        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
