/*
 * Commands sent to a device: enable switch, start and stop a WorkMode, read live state, read and
 * write the default mode, authenticate and change password; the methods taking an IMsgCallback
 * report through it, and processMsg takes incoming KetMsg messages.
 */
package com.bellazo.ikettle.device.part;

import com.bellazo.common.io.msg.IMsgCallback;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.io.msg.KetMsg;

public interface IControlPart extends IPart {

	void setEnable(boolean enabled);

	void startMode(WorkMode mode, IMsgCallback callback);

	void getActuality(IMsgCallback callback);

	void stopMode(IMsgCallback callback);

	void getDefaultMode(IMsgCallback callback);

	void setDefaultMode(WorkMode mode, IMsgCallback callback);

	void auth(String pwd, IMsgCallback callback);

	void setPassword(String oldPwd, String newPwd, IMsgCallback callback);

	void processMsg(KetMsg msg);
}
