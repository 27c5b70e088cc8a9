package com.bellazo.common.auth;

public final class R{

	public static final class string{
		public static final int app_name = 2131427341;
		public static final int api_camera = 2131427342;
		public static final int api_photo = 2131427343;
		public static final int error_app_crashed = 2131427344;
		public static final int error_download_service = 2131427345;
		
		public static final int weibo_oauth_regiseter = 2131427351;
		public static final int website = 2131427352;
		public static final int weibo_upload_content = 2131427353;
		public static final int wechat_client_inavailable = 2131427354;
		public static final int google_plus_client_inavailable = 2131427355;
		public static final int qq_client_inavailable = 2131427356;
		public static final int pinterest_client_inavailable = 2131427357;
		public static final int instagram_client_inavailable = 2131427358;
		public static final int yixin_client_inavailable = 2131427359;
		public static final int line_client_inavailable = 2131427360;
		public static final int sinaweibo = 2131427361;
		public static final int tencentweibo = 2131427362;
		public static final int qzone = 2131427363;
		public static final int wechat = 2131427364;
		public static final int wechatmoments = 2131427365;
		public static final int wechatfavorite = 2131427366;
		public static final int facebook = 2131427367;
		public static final int twitter = 2131427368;
		
		public static final int renren = 2131427369;
		public static final int kaixin = 2131427370;
		public static final int email = 2131427371;
		public static final int shortmessage = 2131427372;
		public static final int sohumicroblog = 2131427373;
		public static final int sohusuishenkan = 2131427374;
		public static final int neteasemicroblog = 2131427375;
		public static final int douban = 2131427376;
		public static final int youdao = 2131427377;
		public static final int evernote = 2131427378;
		public static final int linkedin = 2131427379;
		public static final int googleplus = 2131427380;
		public static final int foursquare = 2131427381;
		public static final int qq = 2131427382;
		public static final int pinterest = 2131427383;
		public static final int flickr = 2131427384;
		public static final int tumblr = 2131427385;
		public static final int dropbox = 2131427386;
		public static final int vkontakte = 2131427387;
		public static final int instagram = 2131427388;
		public static final int yixin = 2131427389;
		public static final int yixinmoments = 2131427390;
		public static final int mingdao = 2131427391;
		public static final int line = 2131427392;
		public static final int share_to_qzone = 2131427393;
		public static final int share_to_qq = 2131427394;
		public static final int mingdao_share_content = 2131427395;
		public static final int share_to_mingdao = 2131427396;
		public static final int share_to_qzone_default = 2131427397;
		
		public static final int use_login_button = 2131427398;
		
		public static final int login3rd_cancel = 2131427399;
		public static final int request_failure = 2131427400;
		
		public static final int Faliure_ExistedPhone = 2131427401;
		public static final int Faliure_ExistedEmail = 2131427402;
		public static final int Faliure_InvalidPhone = 2131427403;
		public static final int Faliure_InvalidEmail = 2131427404;
		public static final int Faliure_InvalidPhoneAndEmail = 2131427405;
		public static final int Faliure_FaceSizeError = 2131427406;
		public static final int Faliure_InvalidVerifyCode = 2131427407;
		public static final int Faliure_OldPwdError = 2131427408;
		public static final int Faliure_SendSmsError = 2131427409;
		public static final int Faliure_GetSmsTooFast = 2131427410;
		public static final int Faliure_UnregistPhone = 2131427411;
		public static final int Faliure_UnregistEmail = 2131427412;
		public static final int Failure_InvaidAccountOrPwd = 2131427413;
		public static final int Failure_InvalidUser = 2131427414;
		public static final int Failure_ExistedBindUser = 2131427415;
		
		public static final int Failure_UnregistAccount =  2131427416;
		public static final int Failure_RegistedAccount =  2131427417;
		public static final int AliSdkErr_SysError =  2131427418;
		public static final int AliSdkErr_EmptyParam =  2131427419;
		public static final int AliSdkErr_ErrorParam =  2131427420;
		public static final int AliSdkErr_GetTopTokenErr =  2131427421;
		public static final int AliSdkErr_GetAlinkTokenErr =  2131427422;
	}
	
	public static final class drawable{
		public static final int ssdk_auth_title_back = 2130837846;
		public static final int ssdk_back_arr = 2130837847;
		public static final int ssdk_logo = 2130837848;
		public static final int ssdk_title_div = 2130837849;
	}
	
	public static final class style{
		public static final int AppBaseTheme = 2131492953;
		public static final int AppTheme = 2131492954;
	}
}
