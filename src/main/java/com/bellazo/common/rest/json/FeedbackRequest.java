/*
 * Report request that adds nothing to the fields of ReportRequest.
 */
package com.bellazo.common.rest.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackRequest extends ReportRequest {
	
}
