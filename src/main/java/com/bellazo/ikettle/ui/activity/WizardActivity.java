/*
 * Hosts the wizard form in its own layout; MainActivity opens it when the home page finds no
 * devices.
 */
package com.bellazo.ikettle.ui.activity;

import com.bellazo.ikettle.R;
import com.bellazo.ikettle.ui.BaseActivity;
import com.bellazo.ikettle.ui.FormKey;

public class WizardActivity extends BaseActivity {

	@Override
	protected String createFormKey() {
		return FormKey.WizardForm;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_wizard);
	}

}
