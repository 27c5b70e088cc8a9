/*
 * JSON body of the login request, carrying account and password under those property names and
 * nothing else of its own.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.rest.json.BaseRequest;

/** Login接口请求参数，密码为MD5 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class LoginRequest extends BaseRequest {

	public LoginRequest(String account, String password){
		this.account = account;
		this.password = password;
	}

	@JsonProperty("account")
	private String account;
	@JsonProperty("password")
	private String password;
}
