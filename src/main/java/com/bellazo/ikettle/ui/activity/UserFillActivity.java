/*
 * Hosts the user-fill form in its own layout and closes the screen when the back key is pressed.
 */
package com.bellazo.ikettle.ui.activity;

import com.bellazo.ikettle.R;
import com.bellazo.ikettle.ui.BaseActivity;
import com.bellazo.ikettle.ui.FormKey;

public class UserFillActivity extends BaseActivity {

	@Override
	protected String createFormKey() {
		return FormKey.UserFillForm;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_user_fill);
	}

	@Override
	protected void onKeyDown_Back() {
		finish();
	}
}
