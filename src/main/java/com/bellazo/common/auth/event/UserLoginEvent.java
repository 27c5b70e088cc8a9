/*
 * Event object that carries the User who logged in, returned by getUser.
 */
package com.bellazo.common.auth.event;

import com.bellazo.common.auth.entity.User;

public class UserLoginEvent {

	User user;
	public UserLoginEvent(User user){
		this.user = user;
	}
	
	public User getUser() {
		return user;
	}
	
}
