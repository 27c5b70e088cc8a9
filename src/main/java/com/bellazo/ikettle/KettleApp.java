/*
 * Application subclass that sets up the shared framework for the kettle app. globalSetting fills
 * AppConst with the device MAC, a phone number or IMEI, the REST URL prefix and the font.
 * onAppInit initializes the UI config, then the auth, chat, device and notify singletons, then the
 * entity helper and discovery. onReportBug posts a bug log to the server, but only in builds that
 * are not debuggable. RestUrl reads AppConst.RestUrlPrefix when it is first loaded, so
 * globalSetting must have run before RestUrl is touched.
 */
package com.bellazo.ikettle;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;

import com.bellazo.common.App;
import com.bellazo.common.Const;
import com.bellazo.common.api.TelephonyApi;
import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.device.DeviceManager;
import com.bellazo.common.emw.DiscoverService;
import com.bellazo.common.rest.RestHelper;
import com.bellazo.common.rest.json.BugReportRequest;
import com.bellazo.common.ui.UIManager;
import com.bellazo.ikettle.entity.helper.EntitiesHelper;
import com.bellazo.ikettle.service.ChatService;
import com.bellazo.ikettle.service.NotifyService;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class KettleApp extends App {

	@Override
	protected void onAppInit() {
		super.onAppInit();
		// UIManager is loaded from the ui_config XML resource before any service starts.
		UIManager.getInstance().init(R.xml.ui_config);
		
		AuthManager.getInstance().init();
		ChatService.getInstance().init();

		DeviceManager.getInstance().init();
		NotifyService.getInstance().init();
		EntitiesHelper.init(cx);
		DiscoverService.getInstance().init();
	}

	@Override
	protected void globalSetting(Context cx) {
		super.globalSetting(cx);
		
		// The MAC is stored with its colons removed. It is null if NetworkApi returns none.
		AppConst.AID = Utils.getLocalMac(cx);
		String phNum = TelephonyApi.getPhoneNumber(cx);
        // If the phone number is null or empty, the IMEI is used instead.
        if(phNum==null || phNum.length()==0){
        	phNum = TelephonyApi.getIMEI(cx);
        }
		AppConst.PhoneNum = phNum;

		AppConst.RestUrlPrefix = String.format("http://%s:%s/rest/app/", Const.SIP, Const.SP_REST);
		AppConst.Font = Typeface.createFromAsset(cx.getAssets(), AppConst.FontFile);
	}
	
	@Override
	protected void onReportBug(String bugLog) {
		// FLAG_DEBUGGABLE is set for debuggable builds. Reports are sent only when that bit is
		// clear.
		boolean isDebuggable =  (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	    
		if(!isDebuggable){
			String url = RestUrl.Url_BugReport;
			if(url!=null && bugLog!=null){
				BugReportRequest param = new BugReportRequest();
				param.mac = Const.MAC;
				param.phoneNumber = Const.PhoneNum;
				param.info = bugLog;
				  
				try {
					// Both callbacks ignore the response, so the upload is fire-and-forget. An
					// exception thrown while starting the post is only printed.
					RestHelper.post(url, param, new TextHttpResponseHandler(){

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						}
					});
				} catch (Exception e) {
					 e.printStackTrace();
				}
			}
		}		
	}
	
}
