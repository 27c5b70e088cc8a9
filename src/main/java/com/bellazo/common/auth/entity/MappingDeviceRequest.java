/*
 * Request body that ties devices to an account: userId and the guids array are public fields that
 * Jackson writes under the same keys.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.rest.json.BaseRequest;

/** 与账号绑定的设备管理 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class MappingDeviceRequest extends BaseRequest {
	@JsonProperty("userId")
	public long userId;
	
	/** 设备编号 */
	@JsonProperty("guids")
	public String[] guids;
	
	/**
	 * Stores the given array reference itself, so later changes to that array show up in this
	 * request.
	 */
	public MappingDeviceRequest(long _userId, String[] _guids) {
		userId = _userId;
		guids = _guids;
	}
}
