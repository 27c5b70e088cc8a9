package com.bellazo.common.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * Base of the app's database helper. ORMLite's helper runs onCreate and onUpgrade with a
 * connection on the open database, so DAOs can be used inside them.
 */
public abstract class AbsDbHelper extends OrmLiteSqliteOpenHelper {

	public AbsDbHelper(Context cx, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
		super(cx, dbName, factory, version);
	}
}
