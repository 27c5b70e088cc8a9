/*
 * Dialog button labels read once from the app's string resources when the class loads, so
 * Const.AppContext must be set before first use.
 */
package com.bellazo.common.ui;

import android.content.res.Resources;

import com.bellazo.common.Const;

public class BaseTextMsg {
	static final Resources r = Const.AppContext.getResources();
	
	public static final String Dlg_Yes = r.getString(R.string.dialog_Yes);
	public static final String Dlg_No = r.getString(R.string.dialog_No);
	public static final String Dlg_OK = r.getString(R.string.dialog_OK);
	public static final String Dlg_Cancel = r.getString(R.string.dialog_Cancle);

}
