package com.bellazo.common.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bellazo.common.ui.R;

/**
 * Modal progress dialog: a turning image and a message.
 */
public class JunProgress extends AbsDialog {

	// Set from initView, which AbsDialog calls from its constructor: no initializer here.
	private TextView txtMsg;

	public JunProgress(Context cx) {
		super(cx);
	}

	@Override
	protected int getViewResId() {
		return R.layout.dialog_progress;
	}

	@Override
	protected void initView(View view) {
		txtMsg = (TextView) view.findViewById(R.id.txtMsg);
		View img = view.findViewById(R.id.loadingImageView);
		img.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.anim_loading));
	}

	public void setMsg(String msg) {
		txtMsg.setText(msg);
	}
}
