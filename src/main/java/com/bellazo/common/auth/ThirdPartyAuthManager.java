package com.bellazo.common.auth;

import android.content.Context;

import com.bellazo.common.auth.custom.AliPlatfom;
import com.bellazo.common.auth.entity.PlatformUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 第三方平台授权管理<br>
 * 授权结果按平台保存，直到 removeAuth / clearAllAuth，之后的 authorize 重新向平台请求授权。
 * Only the Ali platform (3) has code here; QQ (1), Sina (2) and any other id answer onError with
 * the "client unavailable" string.
 */
public class ThirdPartyAuthManager {

	/** 第三方授权回调，可能在工作线程中回调 */
	public interface Auth3rdCallback {
		void onAuthCompleted(PlatformUser user);

		void onError(Throwable t);

		void onCancel();
	}

	private static ThirdPartyAuthManager instance = new ThirdPartyAuthManager();

	public static synchronized ThirdPartyAuthManager getInstance() {
		return instance;
	}

	/** 已授权的平台用户 */
	private Map<Integer, PlatformUser> auths = Collections.synchronizedMap(new HashMap<Integer, PlatformUser>());

	private ThirdPartyAuthManager() {
	}

	/** 初始化平台SDK */
	public void init() {
		AliPlatfom.getInstance();
	}

	public void dispose() {
		clearAllAuth();
	}

	/**
	 * 向平台请求授权；已授权的平台直接返回其用户
	 */
	public void authorize(Context cx, final int platId, final Auth3rdCallback callback) {
		PlatformUser user = auths.get(platId);
		if (user != null) {
			callback.onAuthCompleted(user);
			return;
		}

		Auth3rdCallback cb = new Auth3rdCallback() {
			@Override
			public void onAuthCompleted(PlatformUser user) {
				auths.put(platId, user);
				callback.onAuthCompleted(user);
			}

			@Override
			public void onError(Throwable t) {
				callback.onError(t);
			}

			@Override
			public void onCancel() {
				callback.onCancel();
			}
		};

		switch (platId) {
		case AuthManager.PlatId_Ali:
			AliPlatfom.getInstance().authorize(cx, cb);
			break;
		default:
			// QQ and Sina have no client here; the library has one "client unavailable" text.
			cb.onError(new Throwable(cx.getString(R.string.qq_client_inavailable)));
			break;
		}
	}

	/** 取消平台授权，下次 authorize 重新授权 */
	public void removeAuth(int platId) {
		auths.remove(platId);
	}

	public void clearAllAuth() {
		auths.clear();
	}
}
