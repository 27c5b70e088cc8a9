/*
 * Copies the id, nickname, phone and email of a User into the JSON body of the profile update
 * request.
 */
package com.bellazo.common.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.bellazo.common.rest.json.BaseRequest;

/** 更新用户信息接口请求参数 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class UpdateUserRequest extends BaseRequest {

	/** 只取用户的基本字段；空的手机号、邮箱以 "" 发送，表示清除 */
	public UpdateUserRequest(User user){
		this.userId = user.getUserId();
		this.nickname = user.getNickname();
		// nullToEmpty makes the server receive "" rather than null for a missing phone or email;
		// nickname is passed through as it is.
		this.phone = Strings.nullToEmpty(user.getPhone());
		this.email = Strings.nullToEmpty(user.getEmail());
	}

	@JsonProperty("userId")
	private long userId;
	@JsonProperty("nickname")
	private String nickname;
	@JsonProperty("phone")
	private String phone;
	@JsonProperty("email")
	private String email;
}
