/*
 * User-facing texts, each read once from Android string resources when this class is first
 * initialized. Fields prefixed Ex_ hold error texts, Ts_ hold success and status texts, and Nt_
 * hold titles, messages and tickers. Because every field is a static final copied at class load,
 * the text stays in the locale that was active then, and a later locale change is not reflected
 * here. AppConst.AppContext must already be set before any field of this class is first touched.
 */
package com.bellazo.ikettle;

import android.content.Context;
import android.content.res.Resources;

import com.bellazo.common.ui.BaseTextMsg;

public class AppTextMsg extends BaseTextMsg {
	/**
	 * This is read during static initialization. If AppConst.AppContext is still null at that
	 * point, cx.getResources() on the next line throws and the whole class fails to initialize.
	 */
	static final Context       cx = AppConst.AppContext;
	static final Resources     r  = cx.getResources();

	//错误提示
	public static final String Ex_NoDevice  = r.getString(R.string.device_noDevice);
	public static final String Ex_NoConnect = r.getString(R.string.device_noConnection);
	public static final String Ex_NoWifi = r.getString(R.string.device_noWifi);
	public static final String Ex_Timeout   = r.getString(R.string.device_timeout);

	/**
	 * Ex_OpCloud_Offline is the cloud-offline variant of the generic Ex_OpFailure text. Both are
	 * fixed strings with no format arguments filled in here.
	 */
	public static final String Ex_OpFailure = r.getString(R.string.common_opera_failure);
	public static final String Ex_OpCloud_Offline = r.getString(R.string.device_opera_cloud_offline_err);
	public static final String Ex_SetFailure = r.getString(R.string.common_set_failure);
	public static final String Ex_OldPwdError = r.getString(R.string.common_pwdTip_oldPwd_error);

	public static final String Ex_SetPwdError = r.getString(R.string.device_set_pwd_error);

	public static final String Ex_Wizard_AuthFailure =  r.getString(R.string.wizard_auth_failure);

	//成功提示
	public static final String Ts_Succes_Edit = r.getString(R.string.common_edit_success);
	public static final String Ts_Succes_Opera = r.getString(R.string.common_opera_success);
	public static final String Ts_Succes_Set = r.getString(R.string.common_set_success);

	public static final String Ts_ExitApp = r.getString(R.string.home_exit_app);
	public static final String Ts_FeedBack = r.getString(R.string.feedback_submit_success);
	public static final String Ts_WizardComplete = r.getString(R.string.wizard_complete);

	/**
	 * These three texts come from the device_mode resources.
	 */
	public static final String Ts_ModeBusying  = r.getString(R.string.device_mode_busying);
	public static final String Ts_ModeUncancle = r.getString(R.string.device_mode_uncancel);
	public static final String Ts_ModeFreed    = r.getString(R.string.device_mode_freed);

	/**
	 * These texts match the start, stop and finish device events.
	 */
	public static final String Ts_Event_Start  = r.getString(R.string.device_event_notify_start);
	public static final String Ts_Event_Stop  = r.getString(R.string.device_event_notify_stop);
	public static final String Ts_Event_Finish = r.getString(R.string.device_event_notify_finish);

	/**
	 * Nt_EN_Finish_Ticker and Nt_EN_Finish_Title are separate resources from Ts_Event_Finish, so
	 * changing one text does not change the others.
	 */
	public static final String Nt_WarmTitle=r.getString(R.string.device_warm_title);
	public static final String Nt_WarmMsg=r.getString(R.string.device_warm_message);
	public static final String Nt_UpgradeTitle=r.getString(R.string.update_title);
	public static final String Nt_EN_Finish_Ticker=r.getString(R.string.device_eventFinish_ticker);
	public static final String Nt_EN_Finish_Title=r.getString(R.string.device_eventFinish_title);
}
