/*
 * Registration request body: the account, nickname, password, figure and verifyCode values are
 * sent under keys that match their Java names. Each value is passed as given, with no checking
 * here, and only the constructor sets them.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.rest.json.BaseRequest;

/** Register接口请求参数 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class RegistRequest extends BaseRequest{
	
	public RegistRequest(String account, String nickname, String password, String figure, String verifyCode){
		this.account = account;
		this.nickname = nickname;
		this.password = password;
		this.figure = figure;
		this.verifyCode = verifyCode;
	}
	
	@JsonProperty("account")
	private String account;
	@JsonProperty("nickname")
	private String nickname;
	@JsonProperty("password")
	private String password;
	@JsonProperty("figure")
	private String figure;
	@JsonProperty("verifyCode")
	private String verifyCode;
}
