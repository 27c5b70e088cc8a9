/*
 * Shows the state of one kettle on the main page: the roundel shows an error, a keep-warm name, or
 * the current temperature with a state name, and the panels below switch between mode selection
 * and stop depending on whether the kettle is working. The kettle field is restored from a saved
 * guid or taken from DeviceManager's current device, and a DeviceSelectedEvent replaces it.
 * Lifecycle callbacks and main-thread event handlers all funnel into invokeRefresh, which runs
 * switchWidget and then picks one display case. Title and network-flag updates happen only while
 * the app is in the foreground and the main screen is on home. The tips tool on the sliding loader
 * is skipped for the Russian OEM version.
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellazo.common.OemSetting;
import com.bellazo.common.api.MiscApi;
import com.bellazo.common.device.AuthState;
import com.bellazo.common.device.DeviceManager;
import com.bellazo.common.device.event.DeviceAuthStateChangedEvent;
import com.bellazo.common.device.event.DeviceConnectivtyChangedEvent;
import com.bellazo.common.device.event.DeviceSelectedEvent;
import com.bellazo.common.event.AppInitCompletedEvent;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.ui.dialog.DialogHelper;
import com.bellazo.ikettle.AppConst;
import com.bellazo.ikettle.AppTextMsg;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.device.IKettle;
import com.bellazo.ikettle.device.KettleHelper;
import com.bellazo.ikettle.device.event.KetActualityEvent;
import com.bellazo.ikettle.device.event.KetWarmEvent;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.WorkState;
import com.bellazo.ikettle.entity.WorkWarm;
import com.bellazo.ikettle.entity.helper.TipsHelper;
import com.bellazo.ikettle.entity.helper.WorkLogHelper;
import com.bellazo.ikettle.event.NewTipsEvent;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.PageKey;
import com.bellazo.ikettle.ui.UiHelper;
import com.bellazo.ikettle.ui.loader.SlidingLoader;
import com.bellazo.ikettle.ui.widget.RoundelView;
import com.bellazo.ikettle.ui.widget.SelectModePanel;
import com.bellazo.ikettle.ui.widget.StopModePanel;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 主界面
 * 
 * 
 */
@SuppressLint("InflateParams")
public class HomePage extends BasePage {
	/**
	 * Holds both mode panels; they are added once in onCreateView and afterwards only toggled by
	 * visibility.
	 */
	private ViewGroup modePanel;
	private RoundelView roundel;
	private View imgAnim;
	private TextView btnHistory;
	private TextView btnClock;
	private SelectModePanel pnlSelect;
	private StopModePanel pnlStop;
	private SlidingLoader loader;
	/**
	 * Set by NewTipsEvent and cleared when the tips tool is clicked; notifyTips uses it to choose
	 * which icon to register.
	 */
	private boolean hasNewTips;
	private TextView txtClock;
	private View pnlClock;
	/**
	 * The kettle whose state is shown; when it is null, invokeRefresh reports that there is no
	 * device.
	 */
	private IKettle kettle;

	final static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
	/**
	 * Bundle key for the kettle's key string, used both in saved state and in the arguments passed
	 * to the History and Subscribe pages.
	 */
	final static String GUID = "guid";

	public HomePage() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("app", "onCreateView:HomePage");
		View view = inflater.inflate(R.layout.frame_home, null);
		modePanel = (ViewGroup) view.findViewById(R.id.modePanel);
		roundel = (RoundelView) view.findViewById(R.id.roundelView);
		btnHistory = (TextView) view.findViewById(R.id.btnLeft);
		btnClock = (TextView) view.findViewById(R.id.btnRight);
		txtClock = (TextView) view.findViewById(R.id.txtClock);
		pnlClock = view.findViewById(R.id.pnlClock);
		imgAnim = view.findViewById(R.id.imgAnim);
		// Stays hidden until switchWidget finds the kettle working.
		imgAnim.setVisibility(View.GONE);

		pnlSelect = new SelectModePanel(cx);
		pnlStop = new StopModePanel(cx);
		// The stop panel is added before the select panel, and both stay in the container;
		// switchWidget keeps exactly one of them visible.
		modePanel.addView(pnlStop);
		modePanel.addView(pnlSelect);

		btnHistory.setOnClickListener(historyClickListener);
		btnClock.setOnClickListener(subcribeClickListener);

		// Restoring by saved guid comes first; if that yields no kettle, the code falls back to
		// the device currently selected in DeviceManager.
		if (savedInstanceState != null) {
			String guid = savedInstanceState.getString(GUID);
			kettle = KettleHelper.getKettle(guid);
		}

		if (kettle == null) {
			kettle = (IKettle) DeviceManager.getInstance().getCurrent();
		}

		// The loader hosts the dynamic title-bar tool used for tips.
		loader = (SlidingLoader) UIManager.getInstance().getLoader();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The guid is saved only when there is a kettle; without it, restore falls back to the
		// current device.
		if (kettle != null) {
			outState.putString(GUID, kettle.getKey().toString());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// invokeRefresh returns early while the app is in the background, so events handled then
		// change nothing on screen; this call catches up on resume.
		setTitle(kettle);
		invokeRefresh();
	}

	@Override
	public void onStart() {
		super.onStart();
		// This cast assumes the imgAnim background is an AnimationDrawable. The animation runs
		// from start to stop even while the view is GONE.
		AnimationDrawable anim = (AnimationDrawable) imgAnim.getBackground();
		anim.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		AnimationDrawable anim = (AnimationDrawable) imgAnim.getBackground();
		anim.stop();
	}

	@Override
	public void onPageActivated() {
		super.onPageActivated();
		setTitle(kettle);
		invokeRefresh();

		if (enableTips()) {
			// Registers the tips tool icon before TipsHelper.beginUpdate is called.
			notifyTips();
			TipsHelper.beginUpdate();
		}
	}

	@Override
	public void onPageInActivated() {
		super.onPageInActivated();

		// Clears the network flag in the title when the page is left.
		UiHelper.setTitleNetFlag(false, 0);

		if (enableTips()) {
			// Undoes the registration made in onPageActivated under the same enableTips condition.
			loader.unregsiteDynamicTool();
		}
	}

	public void onEventMainThread(AppInitCompletedEvent evnet) {
		// Refreshes made before initialisation returned early at the isInited check; this handler
		// runs the refresh once initialisation is done.
		invokeRefresh();
	}

	public void onEventMainThread(NewTipsEvent evnet) {
		if (enableTips()) {
			hasNewTips = true;
			notifyTips();
		}
	}

	/**
	 * The title is updated on every selection, but the page refreshes only when the selected
	 * device is a different object from the current kettle.
	 */
	public void onEventMainThread(DeviceSelectedEvent event) {
		IKettle dev = (IKettle) event.getDevice();
		setTitle(dev);

		if (kettle != dev) {
			kettle = dev;
			invokeRefresh();
		}
	}

	public void onEventMainThread(DeviceConnectivtyChangedEvent event) {
		// Devices are compared by identity, so events for any other device are ignored.
		if (event.getDevice() == kettle) {
			setTitleNetFlag(kettle);
			invokeRefresh();
		}
	}

	public void onEventMainThread(DeviceAuthStateChangedEvent event) {
		if (event.getDevice() == kettle) {
			invokeRefresh();
		}
	}

	public void onEventMainThread(KetWarmEvent event) {
		if (event.getDevice() == kettle) {
			invokeRefresh();
		}
	}

	public void onEventMainThread(KetActualityEvent event) {
		if (event.getDevice() == kettle) {
			invokeRefresh();
		}
	}

	/**
	 * The parameter shadows the field. A null kettle shows the app name as the title.
	 */
	private void setTitle(IKettle kettle) {
		if (!MiscApi.isBackground(cx) && UIManager.getInstance().getMain().isHome()) {
			UiHelper.setTitle(kettle != null ? KettleHelper.getPojo(kettle).getName() : getString(R.string.app_name));
			setTitleNetFlag(kettle);
		}
	}

	private void setTitleNetFlag(IKettle dc) {
		if (!MiscApi.isBackground(cx) && UIManager.getInstance().getMain().isHome()) {
			boolean hasDevice = dc != null;
			// This stays 0 when there is no device, and UiHelper receives hasDevice false with it.
			int imgResId = 0;
			if (hasDevice)
				imgResId = UiHelper.getNetFlagResId(dc);
			UiHelper.setTitleNetFlag(hasDevice, imgResId);
		}
	}

	private void notifyTips() {
		int iconResId = hasNewTips ? R.drawable.tips_new : R.drawable.titlebar_tips;
		// Calling this again replaces the icon, which is how a new-tips badge appears after
		// NewTipsEvent.
		loader.regsiteDynamicTool(iconResId, dynamicToolClickedListener);
	}

	/**
	 * The steps run in this order: gate on initialisation and foreground, then always run
	 * switchWidget so the panels match even in error cases, then check for errors by priority (no
	 * device, not connected, authentication failure), and only then show values.
	 */
	private void invokeRefresh() {
		if (!AppConst.App.isInited())
			return;
		if (MiscApi.isBackground(cx))
			return;

		switchWidget();

		if (kettle == null) {
			showError(AppTextMsg.Ex_NoDevice);
			return;
		}

		if (!kettle.isConnected()) {
			showError(AppTextMsg.Ex_NoConnect);
			return;
		}

		if (kettle.getAuthState() == AuthState.Failure) {
			showError(getString(R.string.common_pwdTip_pwd_error));
			return;
		}

		// The working mode is assumed to be non-null here, and also in isWorking.
		WorkWarm warm = kettle.getWorkWarm();
		WorkMode mode = kettle.getWorkingMode();
		WorkState state = mode.getWorkState();

		if (warm.isNoWarm()) {
			// A current temperature of Integer.MIN_VALUE is treated as no reading and shown as no
			// connection.
			if (kettle.getCT() == Integer.MIN_VALUE) {
				showError(AppTextMsg.Ex_NoConnect);
				return;
			}

			showValue(kettle.getCT(), state.getName());
		} else {
			showWarm(warm.getName());
		}

		// switchWidget already hid the clock panel when the kettle is not working; this step runs
		// later, so a subscription can still make the panel visible. For example, an OAT of
		// "07-30" is shown as "07:30".
		boolean isTiming = mode.isSubscribing();
		if (isTiming) {
			String oat = mode.getOAT().replace("-", ":");
			txtClock.setText(oat);
			pnlClock.setVisibility(View.VISIBLE);
		} else {
			pnlClock.setVisibility(View.GONE);
		}
	}

	private void showError(String error) {
		roundel.showError(error);
	}

	private void showWarm(String warm) {
		roundel.showWarm(warm);
	}

	private void showValue(int value, String stateMsg) {
		roundel.showValue(value, stateMsg);
	}

	private void switchWidget() {
		// Both panels are attached to the kettle, even when it is null, before their visibility is
		// set.
		boolean isWorking = isWorking();
		pnlSelect.attachDevice(kettle);
		pnlStop.attachDevice(kettle);

		pnlStop.setVisibility(isWorking ? View.VISIBLE : View.GONE);
		pnlSelect.setVisibility(!isWorking ? View.VISIBLE : View.GONE);
		imgAnim.setVisibility(isWorking ? View.VISIBLE : View.GONE);
		btnHistory.setVisibility(!isWorking ? View.VISIBLE : View.GONE);
		// The subscribe button and the history button are visible only while the kettle is not
		// working.
		btnClock.setVisibility(isWorking ? View.GONE : View.VISIBLE);

		if (!isWorking) {
			pnlClock.setVisibility(View.GONE);
		}
	}

	private boolean isWorking() {
		// Working means non-null, connected, authentication not failed, and not in free mode.
		// These are the same conditions as invokeRefresh's first three error checks, so the stop
		// panel is not paired with those errors.
		return kettle != null && kettle.isConnected() && kettle.getAuthState() != AuthState.Failure && !kettle.getWorkingMode().isFreeMode();
	}

	private boolean enableTips() {
		// Tips are enabled for every OEM version except Russian.
		return (OemSetting.getVer() != OemSetting.Russian);
	}

	private View.OnClickListener historyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (kettle != null) {
				String guid = kettle.getKey().toString();
				// When there are no logged history entries, an OK dialog opens instead of an empty
				// History page. Nothing happens when there is no kettle.
				int count = WorkLogHelper.countOfHistory(guid);
				if (count > 0) {
					Bundle bd = new Bundle();
					bd.putString(GUID, guid);
					UIManager.getInstance().postPage(PageKey.History.toString(), bd);
				} else {
					String msg = r.getString(R.string.history_no_record);
					AlertDialog dialog = DialogHelper.newOKDialog(cx, null, msg, null);
					dialog.show();
				}
			}
		}
	};

	private View.OnClickListener subcribeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the Subscribe page with the kettle's guid; without a kettle the click does
			// nothing.
			if (kettle != null) {
				String guid = kettle.getKey().toString();
				Bundle bd = new Bundle();
				bd.putString(GUID, guid);
				UIManager.getInstance().postPage(PageKey.Subscribe.toString(), bd);
			}
		}
	};

	private SlidingLoader.OnDynamicToolClickedListener dynamicToolClickedListener = new SlidingLoader.OnDynamicToolClickedListener() {

		@Override
		public void onDynamicToolClicked() {
			// Reset before navigating, so the next notifyTips registers the plain icon.
			hasNewTips = false;
			UIManager.getInstance().postPage(PageKey.Tips.toString(), null);
		}
	};
}
