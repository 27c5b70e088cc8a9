/*
 * Reply carrying only the rc code from RCReponse; unknown keys are ignored.
 */
package com.bellazo.ikettle.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatSendReponse extends RCReponse {
}
