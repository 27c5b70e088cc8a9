/*
 * Reply holding the inherited rc code and the verification code read from the verifyCode field,
 * exposed read-only through getVerifyCode.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** 获取Verify Code接口请求的应答 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GetVerifyCodeReponse extends RCReponse {
	public String getVerifyCode() { return verifyCode; }
	@JsonProperty("verifyCode")
	private String verifyCode;
}
