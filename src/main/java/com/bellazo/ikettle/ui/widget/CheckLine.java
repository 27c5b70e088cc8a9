/*
 * Shows one settings row: a title, an optional divider and a toggle, each first set from XML
 * attributes. Toggle changes go to one optional callback, which gets the row itself rather than
 * the toggle, so one listener can serve many rows by id. The toggle's listener also fires when the
 * state changes from code, so setChecked reports through the callback too.
 */
package com.bellazo.ikettle.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bellazo.ikettle.R;

public class CheckLine extends FrameLayout implements CompoundButton.OnCheckedChangeListener {

	public interface OnCheckedChangeCallback {
		void onCheckedChange(View view, boolean isChecked);
	}

	final static int LabelMaxWidth = LineViewConst.LineTitle_MaxLength;
	protected View split;
	protected TextView txtTitle;
	protected ToggleButton chkBtn;
	protected OnCheckedChangeCallback callback;

	/**
	 * Skips init: nothing is inflated and the child fields stay null, so every other method needs
	 * a constructor that takes attributes.
	 */
	public CheckLine(Context context) {
		super(context);
	}

	public CheckLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CheckLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context cx, AttributeSet attrs) {
		// Attaching to this view makes the inflated children its own, so the findViewById calls
		// below can find them.
		LayoutInflater.from(cx).inflate(R.layout.view_check_line, this, true);
		split = this.findViewById(R.id.split);
		txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		chkBtn = (ToggleButton) this.findViewById(R.id.chkButton);
		TypedArray ta = cx.obtainStyledAttributes(attrs, R.styleable.CheckLine);
		boolean showSplit = ta.getBoolean(R.styleable.CheckLine_lineShowSplit, true);
		boolean chcked = ta.getBoolean(R.styleable.CheckLine_lineChecked, true);
		String title = ta.getString(R.styleable.CheckLine_lineTitle);
		// Read as a plain integer of pixels; when absent it falls back to half the screen width.
		int lblMaxWidth = ta.getInt(R.styleable.CheckLine_lineLabelMaxWidth, LabelMaxWidth);
		ta.recycle();
		split.setVisibility(showSplit ? View.VISIBLE : View.GONE);
		txtTitle.setText(title);
		txtTitle.setMaxWidth(lblMaxWidth);
		// The initial state is set before the listener is attached, so the XML value never fires
		// the callback.
		chkBtn.setChecked(chcked);
		chkBtn.setOnCheckedChangeListener(this);
	}

	public void setTitle(String title) {
		txtTitle.setText(title);
	}

	public void setShowSplit(boolean isShowSplit) {
		split.setVisibility(isShowSplit ? View.VISIBLE : View.GONE);
	}

	public void setOnCheckedChangeCallback(OnCheckedChangeCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean checked) {
		switch (btn.getId()) {
		case R.id.chkButton:
			if (callback != null) {
				callback.onCheckedChange(this, getChecked());
			}
			break;
		}
	}

	public boolean getChecked() {
		return chkBtn.isChecked();
	}

	public void setChecked(boolean checked) {
		chkBtn.setChecked(checked);
	}
}
