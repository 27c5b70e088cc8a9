/*
 * Checked exception for device authentication failures; the no-argument form takes its message
 * from the localized password-error string through the application context held in Const.
 */
package com.bellazo.ikettle.exception;

import com.bellazo.common.Const;
import com.bellazo.ikettle.R;

public class DeviceAuthException extends Exception {

	public DeviceAuthException() {
		this(Const.AppContext.getString(R.string.common_pwdTip_pwd_error));
	}

	public DeviceAuthException(String string) {
		super(string);
	}


}
