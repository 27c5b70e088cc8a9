/*
 * Request body that removes a third-party binding: userId and platType identify which user's
 * binding on which platform, sent under the same keys.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.rest.json.BaseRequest;

/** 解绑第三方账号接口请求参数 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Unbind3rdRequest extends BaseRequest {

	public Unbind3rdRequest(long _userId, int _platType) {
		userId = _userId;
		platType = _platType;
	}

	@JsonProperty("userId")
	private long userId;
	@JsonProperty("platType")
	private int platType;
}
