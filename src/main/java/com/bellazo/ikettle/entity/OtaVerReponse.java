/*
 * Version reply with the fields of AppVerReponse, ignoring unknown JSON keys.
 */
package com.bellazo.ikettle.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.bellazo.common.rest.json.AppVerReponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OtaVerReponse extends AppVerReponse {
}
