/*
 * Request that asks for app version details, sending a device type that defaults to "ikett".
 */
package com.bellazo.common.rest.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppVerRequest extends BaseRequest {	
	@JsonProperty("deviceType")
	public String deviceType = "ikett";
}
