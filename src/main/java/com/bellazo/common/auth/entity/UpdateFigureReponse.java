/*
 * Reply to an avatar update, holding the inherited rc code and the new avatar URL from the
 * figureUrl field.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** 修改头像接口请求的应答 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class UpdateFigureReponse extends RCReponse {
	public String getFigureUrl() { return figureUrl; }
	@JsonProperty("figureUrl")
	private String figureUrl;
}
