/*
 * Splash screen that shows the app version and shows the standard logo only when no OEM setting is
 * present. It moves to MainActivity 500 ms after app initialisation completes. Either
 * initOnCreate, when initialisation has already finished, or the completion event can trigger that
 * move.
 */
package com.bellazo.ikettle.ui.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellazo.common.OemSetting;
import com.bellazo.common.api.PackageApi;
import com.bellazo.common.event.AppInitCompletedEvent;
import com.bellazo.common.utils.AsyncUtils;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.ui.BaseActivity;
import com.bellazo.ikettle.ui.FormKey;

public class WelcomeActivity extends BaseActivity {


	@Override
	protected String createFormKey() {
		return FormKey.WelcomeForm;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_welcome);
		String ver = "V" + PackageApi.getVersionName(this);

		TextView txtVer = (TextView) findViewById(R.id.txtVer);
		txtVer.setText(ver);
		
		ImageView imgLogo = (ImageView)findViewById(R.id.imgLogo);
		
		if (OemSetting.getVer() == OemSetting.None) {
			imgLogo.setImageResource(R.drawable.welcome_logo);
		} else {
			// With any OEM setting the logo image is cleared instead of being left at the layout's
			// default.
			imgLogo.setImageBitmap(null);
		}
		
	}

	/**
	 * Initialisation may have completed before this activity registered for its event.
	 */
	@Override
	protected void initOnCreate() {
		super.initOnCreate();
		if (app.isInited()) {
			delayShow();
		}
	}

	public void onEventMainThread(AppInitCompletedEvent evnet) {
		delayShow();
	}

	private void delayShow() {
		AsyncUtils.postTaskOnMainThread(new Runnable() {

			@Override
			public void run() {
				// Both the check in initOnCreate and the event may get here; the first one leaves.
				if (isFinishing()) {
					return;
				}
				startActivity(new Intent(WelcomeActivity.this,
						MainActivity.class));
				// Finishing here removes the splash from the back stack and makes any later queued
				// run return early.
				WelcomeActivity.this.finish();
			}
		}, 500);

	}

}
