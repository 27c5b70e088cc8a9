/*
 * Shows the running work mode with a stop button. A usual-mode panel and a normal-mode panel are
 * created once and added to the layout's modePanel. attachDevice gives both the same mode and
 * shows only one of them. The stop button passes the last kettle and mode to UiHelper.stopMode.
 */
package com.bellazo.ikettle.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bellazo.ikettle.R;
import com.bellazo.ikettle.device.IKettle;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.ui.UiHelper;

/**
 * 工作模式停止面板
 */
public class StopModePanel extends LinearLayout {
	View btnStop;
	Context cx;
	Resources r;
	IKettle kettle;
	WorkMode mode;
	
	ViewGroup modePanel;
	UsualModePanel usualModePanel; // 日常模式
	NormalModePanel normalModePanel; // 普通模式参数
	
	public StopModePanel(Context context) {
		super(context);
		init(context);
	}

	public StopModePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StopModePanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context cx) {
		this.cx = cx;
		r = cx.getResources();
		LayoutInflater.from(cx).inflate(R.layout.home_panel_stop_mode, this, true);


		modePanel = (ViewGroup) findViewById(R.id.modePanel);
		
		usualModePanel = new UsualModePanel(cx);
		normalModePanel = new NormalModePanel(cx);
		
		modePanel.addView(usualModePanel);
		modePanel.addView(normalModePanel);
		
		btnStop = findViewById(R.id.btnStop);
		btnStop.setOnClickListener(stopClickListener);
	}
	public void attachDevice(IKettle kettle) {
		this.kettle = kettle;
		// The mode is replaced only when the device check passes. Otherwise the mode from an
		// earlier call, or null, is kept and shown.
		if (UiHelper.checkDeviceWithoutToast(cx, kettle)) {
			this.mode = kettle.getWorkingMode();
		}
		usualModePanel.attachWorkMode(mode);
		normalModePanel.attachWorkMode(mode);
		
		// A null or non-usual mode shows the normal panel, which renders a null mode as
		// placeholders.
		boolean isUsual = mode != null && mode.isUsual();
		usualModePanel.setVisibility(isUsual ? View.VISIBLE:View.GONE);
		normalModePanel.setVisibility(isUsual ? View.GONE: View.VISIBLE);
	}
	private OnClickListener stopClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			UiHelper.stopMode(cx, kettle, mode);
		}
	};
}
