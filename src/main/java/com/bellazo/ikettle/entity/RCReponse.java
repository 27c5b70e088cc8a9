/*
 * Base reply adding the rc integer, read from JSON key rc, to BaseReponse; the chat replies extend
 * it.
 */
package com.bellazo.ikettle.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.rest.json.BaseReponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RCReponse extends BaseReponse {

    @JsonProperty("rc")
    private int rc;

    public int getRC() {
        return rc;
    }

}
