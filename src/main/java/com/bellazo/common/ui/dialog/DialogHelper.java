/*
 * Builds alert dialogs whose button texts come from BaseTextMsg. All the buttons of one dialog
 * share the single listener that the caller passes. The file also has a reflective switch for a
 * dialog's showing flag.
 */
package com.bellazo.common.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.bellazo.common.ui.BaseTextMsg;

import java.lang.reflect.Field;

/**
 * Builds the common alert dialogs (not shown).
 */
public class DialogHelper {

	/**
	 * Sets the dialog's showing flag: false keeps an alert dialog open after a button click, true
	 * lets it close.
	 */
	public static void setDialogShowField(DialogInterface dialog, boolean shown) {
		try {
			// mShowing is a private field of android.app.Dialog, reached by reflection; if the
			// platform lacks it, the stack trace is printed and the dialog is left unchanged.
			Field field = Dialog.class.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, shown);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * create only builds the dialog; the caller must still call show.
	 */
	public static AlertDialog newOKDialog(Context cx, String title, String msg, OnClickListener listener) {
		return new AlertDialog.Builder(cx).setTitle(title).setMessage(msg)
				.setPositiveButton(BaseTextMsg.Dlg_OK, listener).create();
	}

	/**
	 * Both buttons share one listener, which tells them apart by its which argument,
	 * BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	public static AlertDialog newDialog_YesNo(Context cx, String title, String msg, OnClickListener listener) {
		return new AlertDialog.Builder(cx).setTitle(title).setMessage(msg)
				.setPositiveButton(BaseTextMsg.Dlg_Yes, listener)
				.setNegativeButton(BaseTextMsg.Dlg_No, listener).create();
	}

	public static AlertDialog newDialog_OkCancel(Context cx, String title, String msg, OnClickListener listener) {
		return new AlertDialog.Builder(cx).setTitle(title).setMessage(msg)
				.setPositiveButton(BaseTextMsg.Dlg_OK, listener)
				.setNegativeButton(BaseTextMsg.Dlg_Cancel, listener).create();
	}
}
