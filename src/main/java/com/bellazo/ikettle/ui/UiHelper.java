/*
 * Static UI helpers for the kettle app: device-state checks, title-bar updates, navigation home,
 * and starting or stopping work modes. startMode and stopMode first run checkException, and any
 * failure is shown as a toast. An authentication failure also opens AuthDialog; on success, the
 * same call is posted to the main looper so the check runs again. Once the check passes, startMode
 * sends morning-drink modes through a time dialog, warm-up modes through a number dialog, and
 * other modes through an optional yes/no confirmation. Each route ends in start, which checks the
 * subscribe time before sending the mode to the kettle and returning home.
 */
package com.bellazo.ikettle.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.bellazo.common.api.ToastApi;
import com.bellazo.common.device.AuthState;
import com.bellazo.common.device.ChannelType;
import com.bellazo.common.device.IDevice;
import com.bellazo.common.device.exception.NullDeviceException;
import com.bellazo.common.io.exception.InvalidConnectionException;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.ui.abs.ILayoutLoader;
import com.bellazo.common.ui.dialog.DialogHelper;
import com.bellazo.common.ui.dialog.NumberDialog;
import com.bellazo.common.ui.dialog.TimeDialog;
import com.bellazo.common.utils.GraphicUtils;
import com.bellazo.ikettle.AppConst;
import com.bellazo.ikettle.AppTextMsg;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.device.IKettle;
import com.bellazo.ikettle.device.KettleHelper;
import com.bellazo.ikettle.device.VirtualKettle;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.helper.DeviceHelper;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;
import com.bellazo.ikettle.exception.DeviceAuthException;
import com.bellazo.ikettle.ui.activity.MainActivity;
import com.bellazo.ikettle.ui.dialog.AuthDialog;
import com.bellazo.ikettle.ui.loader.SlidingLoader;

import java.util.Calendar;
import java.util.Date;

/**
 * ui辅助类
 */
public class UiHelper {

	/** 是否显示虚拟热水壶 */
	public static boolean isShowVirtual() {
		// The virtual kettle is offered only when no real device is counted.
		return DeviceHelper.getCount() == 0;
	}

	/** 虚拟热水壶是否存在 */
	public static boolean isVirtual() {
		boolean isVirtual = VirtualKettle.existed();
		if (isVirtual) {
			// The toast is a side effect, so a caller can simply abandon the action when this
			// returns true.
			ToastApi.showToast(AppConst.AppContext.getString(R.string.device_virtual_notsupport));
		}
		return isVirtual;
	}

	/** 图片转base64并压缩 */
	public static String ConvertFace2Base64(Bitmap bmp) {
		// Quality 80 is on JPEG's 0 to 100 scale, trading some detail for a shorter Base64 string.
		return GraphicUtils.bitmap2Base64(bmp, Bitmap.CompressFormat.JPEG, 80);
	}

	/** 返回主界面 */
	public static void returnHome(Activity atv) {
		// Inside MainActivity the UIManager rewinds to home; any other activity starts
		// MainActivity and finishes itself so it does not stay on the back stack.
		if (atv instanceof MainActivity) {
			UIManager.getInstance().returnHome();
		} else {
			Intent intent = new Intent(atv, MainActivity.class);
			atv.startActivity(intent);
			atv.finish();
		}
	}

	/** 获取设备连接的图标 */
	public static int getNetFlagResId(IDevice dc) {
		int imgResId = R.drawable.net_broken;
		// Both conditions must hold for a network icon: a kettle that is connected but whose auth
		// state is still Unknown shows net_broken.
		if (dc.isConnected() && dc.getAuthState() != AuthState.Unknown) {
			if (dc.getChannelType() == ChannelType.Local) {
				imgResId = R.drawable.net_local;
			} else {
				imgResId = R.drawable.net_cloud;
			}
		}
		return imgResId;
	}

	/** 设置页面标题 */
	public static void setTitle(String title) {
		ILayoutLoader laoutLoader = UIManager.getInstance().getLoader();
		// Only a SlidingLoader carries a title bar; with any other loader the call does nothing.
		if (laoutLoader instanceof SlidingLoader) {
			final SlidingLoader loader = (SlidingLoader) laoutLoader;
			if (loader != null) {
				loader.setTitle(title);
			}
		}
	}

	/** 设置页面网络连接图标是否可见 */
	public static void setTitleNetFlag(boolean visible, int imgResId) {
		// Same loader rule as setTitle: no SlidingLoader, no change.
		ILayoutLoader laoutLoader = UIManager.getInstance().getLoader();
		if (laoutLoader instanceof SlidingLoader) {
			final SlidingLoader loader = (SlidingLoader) laoutLoader;
			if (loader != null) {
				loader.setNetFlag(visible, imgResId);
			}
		}
	}

	/** 开始模式 */
	public static void startMode(final Context cx, String guid, WorkMode mode, Date date, boolean needConfirm) {
		// A guid with no matching kettle passes null on, which checkException reports as no
		// device.
		final IKettle kettle = KettleHelper.getKettle(guid);
		startMode(cx, kettle, mode, date, needConfirm);
	}

	/** 开始模式 */
	public static void startMode(final Context cx, final IKettle kettle, final WorkMode mode, final Date date, final boolean needConfirm) {
		try {
			checkException(kettle);
		} catch (Exception e) {
			ToastApi.showToast(e.getMessage());

			// 尝试登录验证
			if (e instanceof DeviceAuthException) {
				// Only an authentication failure offers recovery; a missing or disconnected kettle
				// just gets the toast.
				AuthDialog.show(cx, kettle, new AuthDialog.OnAuthSucces() {
					@Override
					public void onAuth() {
						// 必须切换到主线程中执行
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// The retry goes through startMode again, so checkException
								// re-runs against the state after login.
								startMode(cx, kettle, mode, date, needConfirm);
							}
						});
					}
				});
			}
			// Leaving here keeps anything from being sent while the auth dialog is pending.
			return;
		}

		final int cm = mode.getCM();
		// 晨饮
		if (cm == WorkModeHelper.Morning_Drink) {
			startMorningDrink(cx, kettle, mode, date);
		}
		// 保温
		else if (cm == WorkModeHelper.Usual_WarmUp) {
			startWarmup(cx, kettle, mode, date);
		} else if (!needConfirm) {
			start(cx, kettle, mode, date);
		} else {
			// 其它模式
			final String title = mode.toString();
			final String message = cx.getResources().getString(R.string.home_mode_start_confirm);
			AlertDialog dialog = DialogHelper.newDialog_YesNo(cx, title, message, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == AlertDialog.BUTTON_POSITIVE) {
						start(cx, kettle, mode, date);
					}
				}
			});
			dialog.show();
		}
	}

	/** 停止模式 */
	public static void stopMode(final Context cx, final IKettle kettle, final WorkMode mode) {
		try {
			checkException(kettle);
		} catch (Exception e) {
			ToastApi.showToast(e.getMessage());

			// 尝试登录验证
			if (e instanceof DeviceAuthException) {
				AuthDialog.show(cx, kettle, new AuthDialog.OnAuthSucces() {
					@Override
					public void onAuth() {
						// 必须切换到主线程中执行
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								stopMode(cx, kettle, mode);
							}
						});
					}
				});
			}
			return;
		}

		final Resources r = cx.getResources();
		final String title = mode.toString();
		final String message = r.getString(R.string.home_mode_stop_confirm);
		AlertDialog dialog = DialogHelper.newDialog_YesNo(cx, title, message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == AlertDialog.BUTTON_POSITIVE) {
					// Stops the mode and returns home only after the positive button; any other
					// button leaves the kettle running.
					kettle.stopMode(null);
					UIManager.getInstance().returnHome();
				}
			}
		});
		dialog.show();
	}

	/** 判断设备状态是否可以 */
	public static boolean checkDevice(Context cx, IKettle kettle) {
		try {
			checkException(kettle);
		} catch (Exception e) {
			ToastApi.showToast(e.getMessage());
			// The message comes from whichever check in checkException failed.
			return false;
		}
		return true;
	}

	/** 判断设备状态是否可以 */
	public static boolean checkDeviceWithoutToast(Context cx, IKettle kettle) {
		try {
			checkException(kettle);
		} catch (Exception e) {
			// Same check as checkDevice, but silent, for callers that only need the answer.
			return false;
		}
		return true;
	}

	/** 判断设备能否控制 */
	private static void checkException(IKettle kettle) throws Exception {
		// 没有设备
		if (kettle == null) {
			throw new NullDeviceException(AppTextMsg.Ex_NoDevice);
		}
		// 设备已断开
		else if (!kettle.isConnected()) {
			throw new InvalidConnectionException(AppTextMsg.Ex_NoConnect);
		}
		// 设备认证已失效
		else if (kettle.getAuthState() == AuthState.Failure) {
			throw new DeviceAuthException();
		}
	}

	/** 开启模式 */
	private static void start(Context cx, IKettle kettle, WorkMode mode, Date date) {
		// An explicit date overrides the mode's default subscribe time; if both are null, the
		// validation below is skipped and the mode starts immediately with a null subscribe time.
		Date time = mode.getDefaultSubcribeTime();
		if (date != null) {
			time = date;
		}
		if (time != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(time);
			// 预约时间小于当前时间6分钟
			Calendar c2 = Calendar.getInstance();
			// Example: at 8:00 the limit is 8:06, so a subscribe time of 8:05 is rejected, while
			// 8:06 passes because the test is strictly less than.
			c2.add(Calendar.MINUTE, 6);
			if (c.getTimeInMillis() < c2.getTimeInMillis()) {
				ToastApi.showToast(cx.getResources().getString(R.string.home_mode_subscribe_timeError));
				return;
			}

			// 预约时间和水烧开时间间隔
			int presetMinute = WorkModeHelper.calcPresetTime(mode, kettle.getFT());
			if (presetMinute > 0) {
				Calendar preset = Calendar.getInstance();
				preset.add(Calendar.MINUTE, presetMinute);
				if (preset.getTimeInMillis() > c.getTimeInMillis()) {
					ToastApi.showToast(cx.getResources().getString(R.string.home_mode_subscribe_preset_error));
					return;
				}
			}
		}

		// The time is stored on the mode before startMode so the kettle receives it together with
		// the mode.
		mode.setSubscribeTime(time);
		kettle.startMode(mode, null);
		UIManager.getInstance().returnHome();
	}

	/** 开启晨饮模式 */
	private static void startMorningDrink(final Context cx, final IKettle kettle, final WorkMode mode, final Date date) {
		Date defTime = mode.getDefaultSubcribeTime();
		if (date != null) {
			defTime = date;
		}
		String title = cx.getString(R.string.mode_dialog_set_time);
		TimeDialog.show(cx, title, defTime, new TimeDialog.TimeSeletedCallback() {
			@Override
			public void onTimeSeleted(Date time) {
				// A picked time already earlier than now is moved forward one day, so the mode
				// schedules for the next occurrence rather than failing start's six-minute check.
				if (time.before(Calendar.getInstance().getTime())) {
					Calendar c = Calendar.getInstance();
					c.setTime(time);
					c.add(Calendar.DAY_OF_YEAR, 1);
					time = c.getTime();
				}
				start(cx, kettle, mode, time);
			}
		});
	}

	/** 开启保温模式 */
	private static void startWarmup(final Context cx, final IKettle kettle, final WorkMode mode, final Date date) {
		int min = mode.getTtMin();
		int max = mode.getTtMax();
		String title = cx.getResources().getString(R.string.mode_warmup_target);
		NumberDialog.show(cx, title, min, max, mode.getTT(), new NumberDialog.NumberSeletedCallback() {

			@Override
			public void onNumberSeleted(int value) {
				// The chosen target is written to the mode and saved via updateWorkMode before
				// start runs, so it persists even if start then rejects the subscribe time. The
				// dialog limits the choice to the mode's TtMin..TtMax.
				mode.setTT(value);
				WorkModeHelper.updateWorkMode(mode);
				start(cx, kettle, mode, date);
			}
		});
	}
}
