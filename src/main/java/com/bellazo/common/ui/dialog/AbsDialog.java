/*
 * Base dialog that inflates the layout from getViewResId during construction, sets it as the
 * content, then passes it to initView for subclass setup.
 */
package com.bellazo.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bellazo.common.ui.R;

public abstract class AbsDialog extends Dialog {

	public AbsDialog(Context cx) {
		this(cx, R.style.AppDialog);
	}

	public AbsDialog(Context cx, int theme) {
		super(cx, theme);
		// Runs inside the constructor, so subclass field initialisers have not run yet when
		// getViewResId and initView execute.
		loadView(cx);
	}
	
	protected void loadView(Context cx) {
		LayoutInflater inflater = (LayoutInflater)cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(getViewResId(), null);
		this.setContentView(view);
		initView(view);
	}
	
	protected void initView(View view) {}
	
	protected abstract int getViewResId();
}
