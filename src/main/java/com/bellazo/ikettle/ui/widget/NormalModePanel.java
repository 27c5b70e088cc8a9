/*
 * Shows one work mode's parameters in an inflated layout: the name, an optional sub-name, the
 * target temperature with a °C suffix, a DT line built from a string-resource format, and the mode
 * icon. Construction inflates the layout and caches its child views. attachWorkMode then fills
 * those views, or shows placeholders when there is no usable mode.
 */
package com.bellazo.ikettle.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.WorkMode;

/**
 * 普通模式参数
 */
public class NormalModePanel extends LinearLayout implements IWorkModePanel {
	static final String UNIT = "°C";
	TextView txtName, txtSubName, txtTarget, txtDT;
	View split_horizontal;
	View pnlDT;
	ImageView imgMode;
	Context cx;
	Resources r;
	String fromatDT;
	public NormalModePanel(Context context) {
		super(context);
		init(context);
	}

	public NormalModePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NormalModePanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Every constructor calls this method. The child lookups need the layout already inflated into
	 * this panel, because findViewById searches only this view's children.
	 */
	private void init(Context cx) {
		this.cx = cx;
		r = cx.getResources();
		LayoutInflater.from(cx).inflate(R.layout.home_mode_param_normal, this, true);
		txtName = (TextView) findViewById(R.id.txtName);
		txtSubName = (TextView) findViewById(R.id.txtSubName);
		txtTarget = (TextView) findViewById(R.id.txtTarget);
		txtDT = (TextView) findViewById(R.id.txtDT);
		imgMode = (ImageView) findViewById(R.id.imgMode);
		split_horizontal = findViewById(R.id.split_horizontal);
		pnlDT = findViewById(R.id.pnlDT);
		fromatDT = cx.getResources().getString(R.string.mode_format_dt);
	}

	@Override
	public void attachWorkMode(WorkMode mode) {
		String invalidStr;
		this.mode = mode;
		// A null mode and a free mode both show "---" placeholders and a DT of 0. This branch
		// leaves the sub-name, divider and DT panel visible or hidden as the previous mode set
		// them.
		if (mode == null || mode.isFreeMode()) {
			invalidStr = "---"; // 无效数据
			txtName.setText(invalidStr);
			txtSubName.setText(null);
			txtTarget.setText(String.format("%s%s", invalidStr, UNIT));
			txtDT.setText(String.format(fromatDT, 0));
			imgMode.setImageDrawable(null);
		} else {
			String subName = mode.getSubName();
			txtName.setText(mode.getName());
			txtSubName.setText(subName);
			txtTarget.setText(String.format("%s%s", mode.getTT(), UNIT));
			// DT is divided by 60 before formatting, so a DT of 300 puts 5 into the format string.
			txtDT.setText(String.format(fromatDT, mode.getDT() / 60));
			imgMode.setImageResource(mode.getIconResId(cx));

			boolean withoutSubName = (subName == null || subName.length() == 0);
			txtSubName.setVisibility(withoutSubName ? View.GONE : View.VISIBLE);

			// A DT of zero or less hides the divider and the DT panel together.
			boolean hasDT = mode.getDT() > 0;
			int visibility = hasDT ? View.VISIBLE : View.GONE;
			split_horizontal.setVisibility(visibility);
			pnlDT.setVisibility(visibility);
		}
	}
	WorkMode mode;
}
