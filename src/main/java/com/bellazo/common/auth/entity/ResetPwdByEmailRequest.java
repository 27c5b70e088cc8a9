/*
 * Request body naming the email whose password should be reset; the constructor's account argument
 * is stored as email and sent under that key.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.rest.json.BaseRequest;

/** 通过邮箱重置密码接口请求参数 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ResetPwdByEmailRequest extends BaseRequest{
	
	public ResetPwdByEmailRequest(String account){
		this.email = account;
	}
	
	@JsonProperty("email")
	private String email;
}
