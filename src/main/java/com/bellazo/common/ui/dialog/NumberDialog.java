/*
 * Shows a number picker in an alert dialog and passes the picked value back through a callback.
 */
package com.bellazo.common.ui.dialog;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.NumberPicker;

import com.bellazo.common.ui.BaseTextMsg;

public class NumberDialog {

	public interface NumberSeletedCallback {
		void onNumberSeleted(int value);
	}

	/**
	 * A number picker from min to max starting at value; the callback gets the number on OK only.
	 */
	public static void show(final Context cx, String title, int min, int max, int value, final NumberSeletedCallback callback) {
		final NumberPicker picker = new NumberPicker(cx);
		// Keeps the picker's inner text field from taking focus, so no keyboard opens and the
		// value changes only by scrolling.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);

		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sets the showing flag back to true, so the click closes the dialog as usual.
				DialogHelper.setDialogShowField(dialog, true);
				if (which == DialogInterface.BUTTON_POSITIVE && callback != null) {
					// The value is read at click time, so the number the user scrolled to is the
					// one reported.
					callback.onNumberSeleted(picker.getValue());
				}
			}
		};

		Builder builder = new Builder(cx);
		builder.setTitle(title);
		builder.setView(picker);
		builder.setNegativeButton(BaseTextMsg.Dlg_Cancel, clickListener);
		builder.setPositiveButton(BaseTextMsg.Dlg_OK, clickListener);
		AlertDialog dlg = builder.create();
		dlg.show();
	}
}
