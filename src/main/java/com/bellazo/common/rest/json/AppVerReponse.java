/*
 * Response body carrying an app version code, version name and download URL; unknown JSON fields
 * are skipped when it is read.
 */
package com.bellazo.common.rest.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppVerReponse extends BaseReponse {
	@JsonProperty("verCode")
	public int verCode;	
	
	@JsonProperty("verName")
	public String verName;	
	
	@JsonProperty("downUrl")
	public String downUrl;	
	
	
}
