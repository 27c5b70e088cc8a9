/*
 * Shows a 24-hour time picker in an alert dialog, starting at the given time or at the current
 * time when none is given. Both buttons share one listener. Only OK with a non-null callback
 * reports a result: the date captured when show ran, with the picked hour and minute.
 */
package com.bellazo.common.ui.dialog;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.TimePicker;

import com.bellazo.common.ui.BaseTextMsg;

import java.util.Calendar;
import java.util.Date;

public class TimeDialog {
	
	public interface TimeSeletedCallback {
		void onTimeSeleted(Date time);
	}

	public static void show(final Context cx, String title, Date time, final TimeSeletedCallback callback) {
		
		final Date res = Calendar.getInstance().getTime();
		final TimePicker tpView = new TimePicker(cx);
		// Blocking descendant focus keeps the picker's inner fields from taking focus.
		tpView.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		tpView.setIs24HourView(true);
		tpView.setCurrentHour(time!=null?time.getHours():res.getHours());
		tpView.setCurrentMinute(time!=null?time.getMinutes():res.getMinutes());
		
		OnClickListener clickListener = new OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tpView.clearFocus();
				DialogHelper.setDialogShowField(dialog, true);
				if(which == DialogInterface.BUTTON_POSITIVE && callback!=null) {
					// Only hour and minute are replaced, so the date, seconds and milliseconds
					// stay as they were when show ran.
					res.setHours(tpView.getCurrentHour());
					res.setMinutes(tpView.getCurrentMinute());
					callback.onTimeSeleted(res);
				}
			}
		};

		Builder builder = new Builder(cx);
		builder.setTitle(title);
		builder.setView(tpView);
		builder.setNegativeButton(BaseTextMsg.Dlg_Cancel, clickListener);
		builder.setPositiveButton(BaseTextMsg.Dlg_OK, clickListener);
		AlertDialog dlg = builder.create();
		dlg.show();
	}
}
