/*
 * Request body with one field, sent under the key account, used to ask whether that account is
 * already registered; only the constructor sets it.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.rest.json.BaseRequest;

/** 查询账号是否已注册接口请求参数 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class IfAccountRegisterRequest extends BaseRequest{
	
	public IfAccountRegisterRequest(String account){
		this.account = account;
	}
	
	@JsonProperty("account")
	private String account;
}
