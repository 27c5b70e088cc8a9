/*
 * Base for replies that carry a numeric result code: Jackson reads rc into an int, which stays 0
 * when the field is absent.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.rest.json.BaseReponse;

/** RC应答 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class RCReponse extends BaseReponse {
	public int getRC() { return rc; }
	@JsonProperty("rc")
	private int rc;
}
