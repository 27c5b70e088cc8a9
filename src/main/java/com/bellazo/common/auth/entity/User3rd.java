/*
 * One bound third-party account as read from JSON; the no-argument constructor lets Jackson build
 * it and fill thirdId and nickname, skipping unknown properties.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** 用户绑定的第三方账号（User 的 thirdBind 的值） */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User3rd {

	public User3rd() {
	}

	public User3rd(String thirdId, String nickname) {
		this.thirdId = thirdId;
		this.nickname = nickname;
	}

	/** 获取第三方平台上的用户昵称 */
	public String getNickname() {
		return nickname;
	}

	/** 第三方平台上的用户标识 */
	@JsonProperty("thirdId")
	private String thirdId;
	/** 第三方平台上的用户昵称 */
	@JsonProperty("nickname")
	private String nickname;
}
