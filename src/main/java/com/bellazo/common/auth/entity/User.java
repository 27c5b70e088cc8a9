/*
 * Account record from the authentication service. Jackson fills it from the userId, thirdBind,
 * phone, email, nickname, password and figureUrl keys, and at runtime it also takes tickets, the
 * login platform and a cached avatar bitmap. The setters for phone, email and figureUrl turn empty
 * strings into null. Bound third-party accounts sit in one map keyed by platform id, which
 * bind3rd, unbind3rd, getUser3rd and getMap3rd all share. getFaceFromWeb downloads the avatar
 * through HttpUtils and caches it for getFaceFromLocal.
 */
package com.bellazo.common.auth.entity;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.bellazo.common.rest.HttpUtils;
import com.bellazo.common.utils.MD5Utils;

import java.util.Map;

/** 认证服务的User */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
	private String TGT;
	private String ST;

	/** 获取用户的唯一标识 */
	public long getUserId() {
		return userId;
	}

	/** 获取用户账号（可能是手机号，也可能是邮箱） */
	public String getAccount() {
		// Prefers the phone and falls back to the email, so a user with only an email returns the
		// email, and one with neither returns the email field, which may be null.
		return !Strings.isNullOrEmpty(phone) ? phone : email;
	}

	public User3rd getUser3rd(int platId) {
		// The map starts empty but JSON can replace it, even with null, so both the null check and
		// the key check lead to returning null.
		if (mapThirdParty != null && mapThirdParty.containsKey(platId))
			return mapThirdParty.get(platId);
		return null;
	}

	/** 获取用户的手机号，可以为null */
	public String getPhone() {
		return phone;
	}

	/** 设置用户的手机号 */
	public void setPhone(String value) {
		// Empty input is stored as null so that absence looks the same to getAccount and other
		// readers.
		if (Strings.isNullOrEmpty(value))
			phone = null;
		else
			phone = value;
	}

	/** 获取用户的邮箱，可以为null */
	public String getEmail() {
		return email;
	}

	/** 设置用户的邮箱 */
	public void setEmail(String value) {
		if (Strings.isNullOrEmpty(value))
			email = null;
		else
			email = value;
	}

	/** 获取用户的昵称 */
	public String getNickname() {
		return nickname;
	}

	/** 设置用户的昵称 */
	public void setNickname(String value) {
		nickname = value;
	}

	/** 获取用户的MD5签名密码，可以为null */
	public String getPassword() {
		return password;
	}

	/** 设置用户的MD5签名密码 */
	public void setPassword(String value) {
		password = value;
	}

	/** 获取用户头像的URL */
	public String getFigureUrl() {
		return figureUrl;
	}

	/** 设置用户头像的URL */
	public void setFigureUrl(String value) {
		if (Strings.isNullOrEmpty(value))
			figureUrl = null;
		else
			figureUrl = value;
	}

	/** 获取本地缓存的用户头像 */
	public Bitmap getFaceFromLocal() {
		return bmpFace;
	}

	/** 从网络刷新并获取用户头像 */
	public void getFaceFromWeb(final HttpUtils.GetWebImageCallback callback) {
		// Without a URL no request is made; the caller gets an error at once.
		if (Strings.isNullOrEmpty(figureUrl)) {
			callback.onError(new Exception("no image source"));
			return;
		}

		HttpUtils.getWebImage(figureUrl, new HttpUtils.GetWebImageCallback() {

			@Override
			public void onGetImage(Bitmap image) {
				// Caches before forwarding, so getFaceFromLocal returns this bitmap from then on;
				// a failed download keeps any earlier cached image.
				bmpFace = image;
				callback.onGetImage(image);
			}

			@Override
			public void onError(Exception e) {
				callback.onError(e);
			}
		});
	}

	/**
	 * Returns the live map, not a copy, so changes made by callers alter this user's bindings.
	 */
	public Map<Integer, User3rd> getMap3rd() {
		return mapThirdParty;
	}

	/** 获取用户授权到的TGT */
	public String getTGT() {
		return TGT;
	}

	/** 更新用户授权到的TGT */
	public void setTGT(String value) {
		TGT = value;
	}

	/** 获取用户授权到的ST */
	public String getST() {
		return ST;
	}

	/** 更新用户授权到的ST */
	public void setST(String value) {
		ST = value;
	}

	/** 绑定第三方账号 */
	public void bind3rd(int platId, User3rd user) {
		// Recreates the map if JSON set it to null, so binding always has somewhere to store the
		// entry.
		if (mapThirdParty == null) {
			mapThirdParty = Maps.newHashMap();
		}
		mapThirdParty.put(platId, user);
	}

	/** 解绑定第三方账号 */
	public void unbind3rd(int platId) {
		if (mapThirdParty != null) {
			mapThirdParty.remove(platId);
		}
	}

	/** 获取登录的平台 */
	public int getLoginPlatId() {
		return loginPlatId;
	}

	/** 设置登录的平台 */
	public void setLoginPlatId(int platId) {
		loginPlatId = platId;
	}

	/** 是否设置过密码 */
	public boolean hasPassword() {
		// Returns false only when the stored password equals getEmptyPwd's Md5 of an empty string,
		// which this class treats as no password set.
		return !Objects.equal(password, getEmptyPwd());
	}

	@Override
	public String toString() {
		// The password and ST are left out of this text.
		return String.format("userId:%s name:%s phone:%s email:%s TGT:%s",
				userId, nickname, phone, email, TGT);
	}

	public static String getEmptyPwd() {
		return MD5Utils.Md5("");
	}

	/** 用户的唯一标志 */
	@JsonProperty("userId")
	private long userId;
	/** 用户绑定的第三方账号，可以没有，是map类型 */
	@JsonProperty("thirdBind")
	private Map<Integer, User3rd> mapThirdParty = Maps.newHashMap();
	/** 用户绑定的手机号，可以没有 */
	@JsonProperty("phone")
	private String phone;
	/** 用户绑定的邮箱，可以没有 */
	@JsonProperty("email")
	private String email;
	/** 昵称 */
	@JsonProperty("nickname")
	private String nickname;
	/** MD5签名密码 */
	@JsonProperty("password")
	private String password;
	/** 头像的URL地址 */
	@JsonProperty("figureUrl")
	private String figureUrl;
	/** 用户的头像，如果曾经获取过，就在内存中保存 */
	private Bitmap bmpFace;
	/** 登录的平台 */
	private int loginPlatId;
}
