/*
 * Request body asking for a service ticket: Jackson writes the tgt value under tgt and the target
 * service URL under service, and only the constructor sets either one.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.rest.json.BaseRequest;

/** 获取Service Ticket API请求参数 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GetStRequest extends BaseRequest {
	
	public GetStRequest(String tgt, String serviceUrl) {
		this.tgt = tgt;
		this.service = serviceUrl;
 	}
	
	@JsonProperty("tgt")
	private String tgt;
	@JsonProperty("service")
	private String service;
}
