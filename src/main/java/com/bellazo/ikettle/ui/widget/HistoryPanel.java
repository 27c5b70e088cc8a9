/*
 * Shows a stored work mode with buttons to start it now or at a later time. attachData must run
 * before any button is clicked, because both listeners read the kettle and mode it stores. It also
 * swaps in a usual or normal mode panel and hands it the mode. Starting goes through
 * UiHelper.startMode with no time. Scheduling passes the mode's default time, or a time the user
 * picks, moved to tomorrow if it has already passed.
 */
package com.bellazo.ikettle.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bellazo.common.ui.dialog.TimeDialog;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.device.IKettle;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.ui.UiHelper;

import java.util.Calendar;
import java.util.Date;

public class HistoryPanel extends LinearLayout {

	Context cx;
	Resources r;
	static final String GUID = "guid";
	IKettle kettle;
	WorkMode mode;
	ViewGroup modePanel;
	View btnStart;
	View btnSubcribe;

	public HistoryPanel(Context context) {
		super(context);
		init(context);
	}

	public HistoryPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HistoryPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context cx) {
		this.cx = cx;
		r = cx.getResources();
		LayoutInflater.from(cx).inflate(R.layout.frame_history_panel, this, true);
		modePanel = (ViewGroup) findViewById(R.id.modePanel);
		btnStart = findViewById(R.id.btnStart);
		btnSubcribe = findViewById(R.id.btnSubcribe);
		btnStart.setOnClickListener(startClickListener);
		btnSubcribe.setOnClickListener(subcribeClickListener);
	}

	/**
	 * Replaces the mode panel shown with one for this mode.
	 */
	public void attachData(IKettle kettle, WorkMode mode) {
		this.kettle = kettle;
		this.mode = mode;
		// Clearing first means repeated calls replace the earlier panel instead of stacking
		// panels.
		modePanel.removeAllViews();
		View panel = null;
		if (mode.isUsual()) {
			panel = new UsualModePanel(getContext());
		} else {
			panel = new NormalModePanel(getContext());
		}
		if (panel != null) {
			modePanel.addView(panel);
			// Only a panel implementing IWorkModePanel receives the mode, and only after it has
			// been added.
			if (panel instanceof IWorkModePanel) {
				IWorkModePanel wp = (IWorkModePanel) panel;
				wp.attachWorkMode(mode);
			}
		}
	}

	private OnClickListener startClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			UiHelper.startMode(cx, kettle, mode, null, true);
		}
	};

	private OnClickListener subcribeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Date defTime = mode.getDefaultSubcribeTime();
			if (defTime != null) {
				UiHelper.startMode(cx, kettle, mode, defTime, false);
			} else {
				// With no default time the dialog opens at now plus ten minutes, e.g. 14:05
				// becomes 14:15.
				Calendar c = Calendar.getInstance();
				c.add(Calendar.MINUTE, 10);
				String title = cx.getString(R.string.mode_dialog_set_time);
				TimeDialog.show(cx, title, c.getTime(), new TimeDialog.TimeSeletedCallback() {
					@Override
					public void onTimeSeleted(Date time) {
						// E.g. today 08:00 returned at 14:05 falls before now and becomes tomorrow
						// 08:00; later times pass unchanged.
						Calendar c = Calendar.getInstance();
						c.setTime(time);
						// a time already passed today means tomorrow
						if (c.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
							c.add(Calendar.DATE, 1);
						}
						UiHelper.startMode(cx, kettle, mode, c.getTime(), false);
					}
				});
			}
		}
	};
}
