/*
 * Request body for resetting a password by phone: it carries the phone number, the new password
 * and the verification code, and only the constructor sets these three values.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.rest.json.BaseRequest;

/** 通过手机号重置密码接口请求参数 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ResetPwdByPhoneRequest extends BaseRequest{
	
	public ResetPwdByPhoneRequest(String phone, String password, String verifyCode){
		this.phone = phone;
		this.password = password;
		this.verifyCode = verifyCode;
	}
	
	@JsonProperty("phone")
	private String phone;
	@JsonProperty("password")
	private String password;
	@JsonProperty("verifyCode")
	private String verifyCode;
}
