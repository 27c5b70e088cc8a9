/*
 * Contract for requests that render themselves as form parameters or as an HTTP body; both
 * accessors stay out of JSON output.
 */
package com.bellazo.common.rest.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;

@JsonIgnoreProperties(ignoreUnknown = true)
public interface IRestRequest {
	@JsonIgnore
	RequestParams getParams();

	@JsonIgnore
	HttpEntity getHttpEntity();

}
