/*
 * Marker interface for response types; unknown JSON properties are ignored on read.
 */
package com.bellazo.common.rest.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public interface IRestReponse {
}
