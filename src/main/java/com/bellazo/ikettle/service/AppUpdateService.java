/*
 * Checks for a newer app build and installs it. checkVersion saves the caller's context and
 * resources in shared fields that download, onNewest, onWithout and onFailure later read, so it
 * must run before them. The check either fetches a version XML file or asks a REST endpoint, and
 * in both cases reports a server version code above the installed one to the listener along with a
 * download URL. A download first goes through the system download task and falls back to a direct
 * fetch followed by an APK install.
 */
package com.bellazo.ikettle.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;

import com.bellazo.common.Const;
import com.bellazo.common.OemSetting;
import com.bellazo.common.api.DownloadApi;
import com.bellazo.common.api.PackageApi;
import com.bellazo.common.api.ToastApi;
import com.bellazo.common.rest.DownloadCallback2;
import com.bellazo.common.rest.RestCallback;
import com.bellazo.common.rest.RestHelper;
import com.bellazo.common.rest.json.AppVerReponse;
import com.bellazo.common.rest.json.AppVerRequest;
import com.bellazo.common.service.AbsUpdateService;
import com.bellazo.common.ui.dialog.DialogHelper;
import com.bellazo.ikettle.AppConst;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.RestUrl;
import com.bellazo.ikettle.device.KetType;
import com.bellazo.ikettle.entity.VerInfo;

import java.io.File;

import org.apache.http.Header;

/**
 * App自动升级
 * 
 *
 */
public class AppUpdateService extends AbsUpdateService {
	
	
	static final String UpdateXmlApk = "apk.xml";	
	static final String APK_NAME = "kettle.apk";	
	
	/**
	 * Base folder for the XML check; the version file and the APK name it lists are both resolved
	 * against it.
	 */
	static String UpdateXmlUrl = String.format("http://%s/update/", AppConst.SIP);
	
	/**
	 * Created eagerly, so getInstance only ever returns this one object.
	 */
	private static AppUpdateService instance = new AppUpdateService();
	
	public static synchronized AppUpdateService getInstance() { 
		return instance; 
	}
	
	private AppUpdateService()
	{
	}
	
	Context cx;
	Resources r;
	@Override
	public void checkVersion(Context cx, CheckVersionListener listener)
	{
		this.cx = cx;
		this.r = cx.getResources();
		// This OEM build replaces the static base URL before the XML check, and the new value
		// stays in place for later calls.
		if(OemSetting.getVer() == OemSetting.Russian){
			UpdateXmlUrl = String.format("http://%s/update/", "bbs.example");
			checkByXml(listener);
		}else{
			checkByJson(listener);
		}
	}
	
	@Override
	protected void download(String downUrl){
		ToastApi.showLongToast(R.string.update_downloading);
		
		// If starting the system download task throws, the catch fetches the file directly and
		// installs it on success, showing any failure message as a toast.
		try {
			String title = r.getString(R.string.update_title);
			String description = r.getString(R.string.update_description);
			
			DownloadApi.newAppDownloadTask(getClass().getSimpleName(), downUrl)
			.download(APK_NAME, title, description);
		} catch (Exception e1) {
			

			RestHelper.getFile(downUrl, APK_NAME, new DownloadCallback2() {
					@Override
					public void onSuccess(File file) {
						Uri uri = Uri.fromFile(file);
						PackageApi.installApk(Const.AppContext, uri);
					}
					@Override
					public void onFailure(Throwable t) {
						ToastApi.showToast(t.getMessage());
					}
			});
		}
	}
	
	private void checkByJson(final CheckVersionListener listener)
	{
		//1 请求
		String url = RestUrl.Url_AppUpdate;
		AppVerRequest req = new AppVerRequest();
		// The request carries the current kettle type's key as deviceType.
		req.deviceType = KetType.getInstance().getKey().toString();
		
		RestHelper.getPojo(url, req.getParams(), AppVerReponse.class, new RestCallback<AppVerReponse>() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, AppVerReponse pojo) {
				if(listener != null){
					int currentVercode = PackageApi.getVersionCode(AppUpdateService.this.cx);
					// Only a strictly greater server version code counts as an update; an equal
					// one reports no update.
					if(pojo.verCode > currentVercode) {
						//有可用升级
						listener.onWithNewest(pojo.downUrl);
					} else {
						//无可用升级
						listener.onWithoutNewest();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e) {
				if(listener != null){
					listener.onCheckFailure(new Exception(e));
				}
			}
		});
	}
	
	private void checkByXml(final CheckVersionListener listener){
		// The XML is saved as apk.xml and parsed into VerInfo; the download URL is the base folder
		// plus the file name it gives.
		final String URL = UpdateXmlUrl;
		final String XmlFileName = UpdateXmlApk;
		String xmlUrl = URL.concat(XmlFileName);
		// Unlike the JSON path, the listener is called here without a null check, so it must be
		// non-null.
		RestHelper.getFile(xmlUrl, XmlFileName, new DownloadCallback2() {
				@Override
				public void onSuccess(File file) {
					VerInfo verInfo = VerInfo.getVerInfo(file);
					
					String downUrl = URL.concat(verInfo.getFileName());
					int currentVercode = PackageApi.getVersionCode(AppUpdateService.this.cx);
					if(verInfo.getVerCode() > currentVercode) {
						//有可用升级
						listener.onWithNewest(downUrl);
					} else {
						//无可用升级
						listener.onWithoutNewest();
					}
				}
				@Override
				public void onFailure(Throwable e) {
					listener.onCheckFailure(new Exception(e));
				}
		});
	}

	@Override
	protected void onNewest(final String downUrl) {
		String title = r.getString(R.string.update_title);
		String msg = r.getString(R.string.update_confirm);
		// Only the positive button starts the download; touching outside cannot dismiss the
		// dialog, so the user must choose.
		AlertDialog dialog = DialogHelper.newDialog_YesNo(cx, title, msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE)
				{
					download(downUrl);
				}
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	@Override
	protected void onWithout() {
		String msg = r.getString(R.string.update_newest);
		ToastApi.showToast(msg);
	}
	@Override
	protected void onFailure(Exception ex) {
		String msg = r.getString(R.string.update_check_failure);
		ToastApi.showToast(msg);
	}
}
