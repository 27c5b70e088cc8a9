/*
 * Reply holding the inherited rc code and a User object mapped from the user field; unknown fields
 * are ignored.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** 获取用户信息接口请求的应答 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GetUserReponse extends RCReponse {
	public User getUser() { 
		return user; 
	}
	@JsonProperty("user")
	private User user;
}
