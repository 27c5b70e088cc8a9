/*
 * Reply adding the ChatMsg list under JSON key messages to the rc code of RCReponse.
 */
package com.bellazo.ikettle.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatQueryListReponse extends RCReponse {

    @JsonProperty("messages")
    public List<ChatMsg> msgList;
}
