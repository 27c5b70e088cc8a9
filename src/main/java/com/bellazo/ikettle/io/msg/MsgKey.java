package com.bellazo.ikettle.io.msg;

/**消息码*/
public class MsgKey {
	
	/**解析错误的消息*/
	public static final int Unknown = 0;
	
	/**扫描设备列表*/
	public static final int MapDevices = 101;
	/**鉴权不通过*/
	public static final int Auth = 102;
	
	
	/**用户所需要的实时参数*/
	public static final int GetActuality = 201;
	/**用户获取当前默认模式*/
	public static final int GetDefaultMode = 202;
	
	/**Key：通用参数全集*/
	public static final int ReportActuality = 400;
	/**Key：预警全集*/
	public static final int ReportWarm = 401;
	
	/**设置密码*/
	public static final int SetPassword = 300;
	/**启动模式*/
	public static final int StartMode = 301;
	/**停止动作*/
	public static final int StopMod = 302;
	/**设置默认模式*/
	public static final int SetDefaultMode = 303;
	/**设置参数信息*/
	public static final int SetConfig = 305;
	/**设置AP参数信息*/
	public static final int SetAP = 306;
	/**通知*/
	public static final int ReportNotify = 402;
	
	/**固件更新*/
	public static final int ArmUpdate = 500;
	
}
