/*
 * Shows one settings row with a title, a value, a tappable link text and an optional divider, all
 * first set from XML attributes. Only a tap on the link text reaches the optional callback, which
 * gets the row itself and the current value text, not the link text. The value and link text can
 * be read and replaced later.
 */
package com.bellazo.ikettle.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellazo.ikettle.R;

public class LinkLine extends FrameLayout implements View.OnClickListener {

	public interface OnLinkClickCallback {
		void onClick(View view, String value);
	}

	final static int LabelMaxWidth = LineViewConst.LineTitle_MaxLength;

	protected View split;
	protected TextView txtTitle;
	protected TextView txtValue;
	protected TextView txtLink;

	protected OnLinkClickCallback callback;

	/**
	 * Skips init, so the child fields stay null and every other method needs one of the attribute
	 * constructors.
	 */
	public LinkLine(Context context) {
		super(context);
	}

	public LinkLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public LinkLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context cx, AttributeSet attrs) {
		LayoutInflater.from(cx).inflate(R.layout.view_link_line, this, true);
		split = this.findViewById(R.id.split);
		txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		txtValue = (TextView) this.findViewById(R.id.txtValue);
		txtLink = (TextView) this.findViewById(R.id.txtLink);
		// Only the link text is clickable; taps elsewhere on the row reach no callback.
		txtLink.setOnClickListener(this);
		TypedArray ta = cx.obtainStyledAttributes(attrs, R.styleable.LinkLine);
		boolean showSplit = ta.getBoolean(R.styleable.LinkLine_lineShowSplit, true);
		String title = ta.getString(R.styleable.LinkLine_lineTitle);
		// Read as an integer of pixels, defaulting to half the screen width.
		int lblMaxWidth = ta.getInt(R.styleable.LinkLine_lineLabelMaxWidth, LabelMaxWidth);
		String value = ta.getString(R.styleable.LinkLine_lineValue);
		String lnkTitle = ta.getString(R.styleable.LinkLine_lineLinkText);
		ta.recycle();
		split.setVisibility(showSplit ? View.VISIBLE : View.GONE);
		txtTitle.setText(title);
		txtTitle.setMaxWidth(lblMaxWidth);
		txtValue.setText(value);
		txtLink.setText(lnkTitle);
	}

	public void setTitle(String title) {
		txtTitle.setText(title);
	}

	public void setShowSplit(boolean isShowSplit) {
		split.setVisibility(isShowSplit ? View.VISIBLE : View.GONE);
	}

	public void setOnClickCallback(OnLinkClickCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.txtLink:
			if (callback != null) {
				// The row, not the link view, is passed so a shared callback can tell rows apart
				// by id.
				callback.onClick(this, getText());
			}
			break;
		}
	}

	/**
	 * A missing lineValue attribute leaves the text empty, so this returns an empty string rather
	 * than null.
	 */
	public String getText() {
		return txtValue.getText().toString();
	}

	public void setText(String value) {
		txtValue.setText(value);
	}

	public String getLinkText() {
		return txtLink.getText().toString();
	}

	public void setLinkText(String lnkText) {
		txtLink.setText(lnkText);
	}
}
