/*
 * Request body for changing a user's avatar: it sends the userId and the figure value under keys
 * of the same names, both set by the constructor.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.rest.json.BaseRequest;

/** 修改头像接口请求参数 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class UpdateFigureRequest extends BaseRequest {
	
	public UpdateFigureRequest(long userId, String figure){
		this.userId = userId;
		this.figure = figure;
	}
	
	@JsonProperty("userId")
	private long userId;
	@JsonProperty("figure")
	private String figure;
}
