/*
 * Event object that carries the User whose information changed, returned by getUser.
 */
package com.bellazo.common.auth.event;

import com.bellazo.common.auth.entity.User;

public class UserInfoChangedEvent {

	User user;
	public UserInfoChangedEvent(User user){
		this.user = user;
	}
	
	public User getUser() {
		return user;
	}
	
}
