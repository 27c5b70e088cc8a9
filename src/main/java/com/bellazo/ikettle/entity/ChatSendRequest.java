/*
 * Request holding one chat text for a user under the JSON keys userId and message; unlike the chat
 * query requests it does not override getParams.
 */
package com.bellazo.ikettle.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.rest.json.BaseRequest;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatSendRequest extends BaseRequest {

    @JsonProperty("userId")
    public long userId;

    @JsonProperty("message")
    public String content;

    public ChatSendRequest(long userId, String content) {
        this.userId = userId;
        this.content = content;
    }

}
