/*
 * Request that identifies a device by its guid, serialized by Jackson under the key guid.
 */
package com.bellazo.ikettle.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.rest.json.BaseRequest;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OtaVerRequest extends BaseRequest {

    @JsonProperty("guid")
    public String guid;
}
