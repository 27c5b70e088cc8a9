/*
 * Hosts the main form and covers its first half-second with the action bar hidden and a
 * non-cancelable loading dialog. The dialog goes away once app initialisation is done. Each resume
 * and pause posts an AppVisibleEvent. On resume, the user is sent to the user screen when no
 * device is connected and nobody is signed in, or to the wizard when the home page has no devices.
 */
package com.bellazo.ikettle.ui.activity;

import android.content.Intent;
import android.view.Window;

import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.event.AppInitCompletedEvent;
import com.bellazo.common.event.AppVisibleEvent;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.ui.dialog.JunProgress;
import com.bellazo.common.utils.AsyncUtils;
import com.bellazo.common.utils.EventUtils;
import com.bellazo.ikettle.AppConst;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.device.VirtualKettle;
import com.bellazo.ikettle.entity.helper.DeviceHelper;
import com.bellazo.ikettle.ui.BaseActivity;
import com.bellazo.ikettle.ui.FormKey;

public class MainActivity extends BaseActivity {
	private JunProgress progress;

	@Override
	protected void requestWindowFeature() {
		super.requestWindowFeature();
		// Requests the action bar that delayHideDialog hides and later shows.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
	}

	@Override
	protected String createFormKey() {
		return FormKey.MainForm;
	}

	@Override
	protected void initOnCreate() {
		super.initOnCreate();
		delayHideDialog();
	}


	@Override
	protected void onResume() {
		super.onResume();
		EventUtils.postEvent(new AppVisibleEvent(true));

		// Short-circuit order matters: the device-count check runs only when checkAuth did not
		// open the user screen, so each resume starts at most one screen.
		if (!checkAuth() && checkDeviceCount()) {

		}
	}



	@Override
	protected void onPause() {
		super.onPause();
		EventUtils.postEvent(new AppVisibleEvent(false));
	}

	public void onEventMainThread(AppInitCompletedEvent evnet) {
		hideDialog();
	}


	private void delayHideDialog() {
		getActionBar().hide();
		showDialog();
		AsyncUtils.postTaskOnMainThread(new Runnable() {
			@Override
			public void run() {
				getActionBar().show();
				// Handles initialisation that already finished by the time of this 500 ms check;
				// otherwise onEventMainThread hides the dialog when the completion event arrives.
				if (AppConst.App.isInited()) {
					hideDialog();
				}
			}
		}, 500);
	}

	private void showDialog() {
		progress = new JunProgress(this);
		progress.setMsg(getString(R.string.home_loading));
		progress.setCancelable(false);
		progress.show();
	}

	private void hideDialog() {
		// The null check lets both the timer and the event call this; whichever comes second does
		// nothing.
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}


	private boolean checkAuth() {
		boolean isShow = false;

		// not connect to device
		if (!VirtualKettle.existed()) {
			// check auth
			boolean isAuth = AuthManager.getInstance().isAuth();

			// bind user device
			if (isAuth) {
				DeviceHelper.bindUserDevice();
			}
			// or open reg
			else {
				startActivity(new Intent(this, UserActivity.class));
				isShow = true;
			}
		}

		return isShow;
	}

	private boolean checkDeviceCount() {
		boolean isShow = false;

		if (UIManager.getInstance().getMain().isHome()) {
			int cnt = DeviceHelper.getCount();
			if (cnt <= 0) {
				startActivity(new Intent(this, WizardActivity.class));
				isShow = true;
			}
		}

		return isShow;
	}

}
