/*
 * Hosts the user form and shows a register panel that opens the UserRegist page when tapped. The
 * panel is visible only while the form sits on its home page.
 */
package com.bellazo.ikettle.ui.activity;

import android.view.View;

import com.bellazo.common.ui.FormManager;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.ui.event.PageChangedEvent;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.ui.BaseActivity;
import com.bellazo.ikettle.ui.FormKey;
import com.bellazo.ikettle.ui.PageKey;

public class UserActivity extends BaseActivity {
	private View pnlRegist;

	@Override
	protected String createFormKey() {
		return FormKey.UserForm;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_user);
	}

	@Override
	protected void initOnCreate() {
		super.initOnCreate();
		pnlRegist = findViewById(R.id.pnlRegist);
		pnlRegist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				UIManager.getInstance().postPage(PageKey.UserRegist.toString());
			}
		});
	}

	public void onEvent(PageChangedEvent event) {
		FormManager fm = UIManager.getInstance().getFormManager(formKey);
		// INVISIBLE rather than GONE keeps the panel's space, so the layout does not shift between
		// pages.
		pnlRegist.setVisibility(fm.isHome() ? View.VISIBLE : View.INVISIBLE);
	}
}
