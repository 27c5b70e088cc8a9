/*
 * JSON body for changing a password: userId with oldPwd and newPwd, each sent under its own
 * property name exactly as the caller passed it.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.rest.json.BaseRequest;

/** 修改密码接口请求参数，新旧密码均为MD5 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class UpdatePasswordRequest extends BaseRequest {

	public UpdatePasswordRequest(long userId, String oldPwd, String newPwd){
		this.userId = userId;
		this.oldPwd = oldPwd;
		this.newPwd = newPwd;
	}

	@JsonProperty("userId")
	private long userId;
	@JsonProperty("oldPwd")
	private String oldPwd;
	@JsonProperty("newPwd")
	private String newPwd;
}
