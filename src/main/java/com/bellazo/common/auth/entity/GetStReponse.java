/*
 * Reply to a service-ticket request, holding the inherited rc code plus the ticket read from the
 * st field.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** 获取Service Ticket API请求应答 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GetStReponse extends RCReponse {
	public String getST() { 
		return st; 
	}
	@JsonProperty("st")
	private String st;
}
