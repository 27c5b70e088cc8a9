/*
 * Event object that carries the User who logged out, returned by getUser.
 */
package com.bellazo.common.auth.event;

import com.bellazo.common.auth.entity.User;

public class UserLogoutEvent {
	User user;
	public UserLogoutEvent(User user){
		this.user = user;
	}
	
	public User getUser() {
		return user;
	}

}
