/*
 * Login reply: Jackson fills the rc code, the tgt value and the User from JSON. cookieValue has no
 * JSON mapping, so it stays null until a caller stores it with setCookieValue.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** 登录接口请求的应答 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class LoginReponse extends RCReponse{
	/** 获取TGT(用户身份凭证)  */
	public String getTGT() {
		return tgt;
	}
	
	/** 获取登录的用户 */
	public User getUser() {
		return user;
	}
	
	/** 获取登录产生的cookie的值 */
	public String getCookieValue(){
		return cookieValue;
	}
	
	/** 设置登录产生的cookie的值 */
	public void setCookieValue(String value){
		cookieValue = value;
	}
	
	@JsonProperty("tgt")
	private String tgt;
	@JsonProperty("user")
	private User user;
	/** cookie中保存的值 */
	private String cookieValue;
}
