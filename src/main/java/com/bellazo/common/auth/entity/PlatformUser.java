/*
 * Holds an identity obtained from a third-party platform. The constructor sets id, nickname,
 * avatar URL and token once, and only getters are public, while the fields stay reachable inside
 * the package.
 */
package com.bellazo.common.auth.entity;

public class PlatformUser {
	
	/** 构造函数 */
	public PlatformUser(final String id, final String nickname, final String faceUrl, final String token){
		this.userId = id;
		this.nickname = nickname;
		this.faceUrl = faceUrl;
		this.token = token;
	}
	
	/** 获取用户的唯一标识 */
	public String getUserId(){ return userId; }
	
	/** 获取用户的昵称 */
	public String getNickname(){ return nickname; }
	
	/** 获取用户头像的URL */
	public String getFaceUrl(){ return faceUrl; }
	
	/**
	 * AliPlatfom fills this with the token entry of the SDK's success map.
	 */
	public String getToken(){ return token;}
	
	/** 用户ID */
	String userId;
	/** 平台上用户的昵称（如新浪微博平台上用户的昵称） */
	String nickname;
	/** 平台上用户头像 */
	String faceUrl;
	/** 平台授权得到的令牌 */
	String token;
}
