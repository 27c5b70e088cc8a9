package com.bellazo.ikettle.io.msg;

/**
 * 指令参数
 *
 */
public class MsgParam {
	
	/**状态码*/
	public static final String RC = "RC";// ERROR 0 没有错误
	
	/**指令*/
	public static final String CM = "CM";// 指令码
	/**错误消息*/
	public static final String EC = "EC"; // 错误码 ERROR CODE

	/**外网IP地址*/
	public static final String GA = "GA";
	
	/**通用：水壶名称*/
	public static final String DN = "DN";// Device Name,string 水壶名称
	
	/**智能模式*/
	public static final String SPT = "SPT";
	/**智能配置*/
	public static final String TT = "TT";
	/**测量水量*/
	public static final String IB = "IB";

	/** 产品ID */
	public static final String CPC = "CPC";
	
	/** MAC地址 */
	public static final String MAC = "MAC";
	
	/**设置密码：旧密码*/
	public static final String OPW = "OPW";
	/**设置密码：新密码*/
	public static final String NPW = "NPW";
	
	/** 保暖温度 */
	public static final String IKW = "IKW";
	/** AP密码 */
	public static final String AS = "AS";
	
	/** 显示模式 DM*/
	public static final String DM = "DM";
	/** 倒计时时间 FT*/
	public static final String FT = "FT";
	/** 机器状态 MS*/
	public static final String MS = "MS";
	/** 透传串口标识符*/
	public static final String CTI = "CTI";
	

	/**全球唯一标识符 UUID*/
	public static final String GUID = "GUID";
	/**手机号码*/
	public static final String MOB = "MOB";
	/**预约时间 ATI*/
	public static final String ATI = "ATI";
	/**内网IP地址*/
	public static final String WS = "WS";
	/**外网服务端的IP地址*/
	public static final String SIP = "SIP";
	/**外网服务端的端口地址*/
	public static final String WP = "WP";
	/**花费的时间毫秒*/
	public static final String CT = "CT";
	
	/**预约时刻*/
	public static final String AID = "AID";
	
	/**预约要开始工作的剩余时间*/
	public static final String DT = "DT";
	
	/**动态密码*/
	public static final String RPW = "RPW";
	/**1路冲泡出水时间*/
	public static final String OAT = "OAT";
	/**1路冲泡出水高度*/
	public static final String ORT = "ORT";
	
	/**A、B模式*/
	public static final String PA = "PA";
	/**恒温请求动画*/
	public static final String HM = "HM";
}
