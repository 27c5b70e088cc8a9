/*
 * Shared fields for report-style requests: phone number, app version, source, info text and MAC.
 */
package com.bellazo.common.rest.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.Const;
import com.bellazo.common.api.PackageApi;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportRequest extends BaseRequest {

	@JsonProperty("phoneNumber")
	public String phoneNumber;
	
	@JsonProperty("version")
	public String version = PackageApi.getVersionName(Const.AppContext);
	
	@JsonProperty("source")
	public int source = 0;
	
	@JsonProperty("info")
	public String info;
	
	@JsonProperty("mac")
	public String mac;
}
