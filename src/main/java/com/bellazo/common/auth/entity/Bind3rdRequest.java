/*
 * JSON body that binds the third-party account thirdId, with its nickname on platform platType, to
 * the user userId; each field goes under its own property name.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.rest.json.BaseRequest;

/** 绑定第三方账号接口请求参数 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Bind3rdRequest extends BaseRequest {

	public Bind3rdRequest(long userId, int platType, String thirdId, String nickname) {
		this.userId = userId;
		this.platType = platType;
		this.thirdId = thirdId;
		this.nickname = nickname;
	}

	@JsonProperty("userId")
	private long userId;
	@JsonProperty("platType")
	private int platType;
	@JsonProperty("thirdId")
	private String thirdId;
	@JsonProperty("nickname")
	private String nickname;
}
