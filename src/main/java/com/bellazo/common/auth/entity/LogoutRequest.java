/*
 * Request body that ends a login session by sending the tgt value under the key tgt; only the
 * constructor sets it.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.rest.json.BaseRequest;

/** 注销登录接口请求参数 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class LogoutRequest extends BaseRequest {
	
	public LogoutRequest(String tgt){
		this.tgt = tgt;
	}
	
	@JsonProperty("tgt")
	private String tgt;
}
