/*
 * Wraps the Alink SDK access object in a single instance, created when the class loads, and turns
 * its asynchronous token request into the app's third-party auth callback. authorize passes the
 * app key and secret to getAccessToken. On success, the returned map's token and account entries
 * become a PlatformUser that is handed to onAuthCompleted. On failure, the map's msg entry is
 * wrapped in a Throwable for onError.
 */
package com.bellazo.common.auth.custom;

import android.content.Context;

import com.alibaba.alink.sdk.AlinkAccess;
import com.alibaba.alink.sdk.ICallback;
import com.google.common.base.Strings;
import com.bellazo.common.auth.ThirdPartyAuthManager;
import com.bellazo.common.auth.entity.PlatformUser;

import java.util.Map;

/** 与阿里百川平台交互的接口 */
public class AliPlatfom {

	/** 注册的百川SDKKey */
	static final String Key = "YOUR_APP_KEY";
	/** 注册的百川SDKSecret */
	static final String Secret = "YOUR_APP_SECRET";
	
	AlinkAccess alinkAccess = null;

	public static synchronized AliPlatfom getInstance() {
		return instance;
	}

	/**
	 * Built during class initialisation, so getInstance never returns null and the private
	 * constructor fetches the SDK instance exactly once.
	 */
	static AliPlatfom instance = new AliPlatfom();

	private AliPlatfom() {
		alinkAccess = AlinkAccess.getInstance();
	}

	public void authorize(Context cx, final ThirdPartyAuthManager.Auth3rdCallback callback) {

		alinkAccess.getAccessToken(cx, new ICallback() {

			@Override
			public void success(Map map) {

				String token = map.get(Key_Token).toString();
				String account = map.get(Key_Account).toString();
				// With the nickname fixed to null, getfaceUrl returns null, so the PlatformUser
				// carries no avatar URL.
				String nickname = null; // 百川平台这个属性为空
				String faceUrl = getfaceUrl(nickname);
				PlatformUser platUser = new PlatformUser(account, nickname,
						faceUrl, token);
				callback.onAuthCompleted(platUser);
			}

			@Override
			public void fail(Map map) {
				String msg = map.get(Key_Msg).toString();
				Throwable error = new Throwable(msg);
				callback.onError(error);
			}
			
		}, Key, Secret);
	}
	
	/**
	 * Returns null for a null or empty nickname; otherwise fills the nickname into FaceUrlFormat's
	 * single %s slot.
	 */
	String getfaceUrl(String nickname)
	{
		if (Strings.isNullOrEmpty(nickname))
			return null;
		else
			return String.format(FaceUrlFormat, nickname);
	}
	
	static final String FaceUrlFormat = "http://wwc.taobaocdn.com/avatar/getAvatar.do?userNick=%s&width=100&height=100&type=sns";
	static final String Key_Token = "token";
	static final String Key_Code = "code";
	static final String Key_Msg = "msg";
	static final String Key_Account = "account";
	
	static final int AliSdkErr_SysError = 5001;//系统错误
	static final int AliSdkErr_EmptyParam = 5002;//空参数
	static final int AliSdkErr_ErrorParam = 5003;//参数错误
	static final int AliSdkErr_GetTopTokenErr = 6010;//获取oauth code出错
	static final int AliSdkErr_GetAlinkTokenErr = 6011;//获取百川平台access token出错
}
