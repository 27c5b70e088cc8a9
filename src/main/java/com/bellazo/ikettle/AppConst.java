/*
 * App-wide static values. AID, PhoneNum, RestUrlPrefix and Font stay null until
 * KettleApp.globalSetting assigns them.
 */
package com.bellazo.ikettle;

import android.graphics.Typeface;

import com.bellazo.common.Const;

public class AppConst extends Const {
	public static String      DB_NAME     = "juning.db";
	public static  String	   AID;
	public static  String	   PhoneNum;
	public static          String RestUrlPrefix;
	public static Typeface Font;
	
	/**
	 * Asset path that globalSetting passes to Typeface.createFromAsset to build Font.
	 */
	static final String FontFile="fonts/Helvetica LT 35 Thin.ttf";
}
