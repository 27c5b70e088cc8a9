/*
 * Request body for logging in with a third-party identity; all five values are set once by the
 * constructor and written by Jackson.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.rest.json.BaseRequest;

/** 第三方授权登录接口请求参数 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class LoginFrom3rdRequest extends BaseRequest {
	
	public LoginFrom3rdRequest(int platId, String account, String nickname, String figureUrl, String token){
		this.platId = platId;
		this.account = account;
		this.nickname = nickname;
		this.figureUrl = figureUrl;
		this.token = token;
	}
	
	/**
	 * The Java names differ from the wire names: platId is sent under the key type, and token
	 * under cert.
	 */
	@JsonProperty("type")
	private int platId;
	@JsonProperty("account")
	private String account;
	@JsonProperty("nickname")
	private String nickname;
	@JsonProperty("figureUrl")
	private String figureUrl;
	@JsonProperty("cert")
	private String token;
}
