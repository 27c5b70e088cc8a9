/*
 * Manages the signed-in user through one eagerly created singleton. Each public call forwards to
 * AuthHelper with its own AsyncCallback. That callback maps the returned result code to either a
 * success value or an Exception whose message is a string resource, and hands it to the caller's
 * callback, which may be null. A successful own-account or third-party login sets curUser, caches
 * the user by id, writes what auto-login needs into PreferenceApi and posts a UserLoginEvent. init
 * replays the last saved login and logout clears it; calls that act on a user id need that user to
 * have logged in during this process.
 */
package com.bellazo.common.auth;

import android.content.Context;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.bellazo.common.Const;
import com.bellazo.common.api.PreferenceApi;
import com.bellazo.common.async.AsyncCallback;
import com.bellazo.common.auth.entity.GetStReponse;
import com.bellazo.common.auth.entity.GetUserReponse;
import com.bellazo.common.auth.entity.GetVerifyCodeReponse;
import com.bellazo.common.auth.entity.LoginReponse;
import com.bellazo.common.auth.entity.PlatformUser;
import com.bellazo.common.auth.entity.UpdateFigureReponse;
import com.bellazo.common.auth.entity.User;
import com.bellazo.common.auth.entity.User3rd;
import com.bellazo.common.auth.event.UserInfoChangedEvent;
import com.bellazo.common.auth.event.UserLoginEvent;
import com.bellazo.common.auth.event.UserLogoutEvent;
import com.bellazo.common.interfaces.IDispose;
import com.bellazo.common.interfaces.IInitialize;
import com.bellazo.common.utils.AsyncUtils;
import com.bellazo.common.utils.EventUtils;

import java.util.Map;

public class AuthManager implements IInitialize, IDispose{
	public static final String TAG = "REST";
	/**
	 * Platform ids; PlatId_Self is stored as the login platform of own-account users and is also
	 * the value LastPlatId reads back as when it was never written.
	 */
	public static final int PlatId_Self = 0;
	public static final int PlatId_QQ = 1;
	public static final int PlatId_Sina = 2;
	public static final int PlatId_Ali = 3;
	/**
	 * Preference keys. The value saved under LastOwnAccount is itself used as a key, under which
	 * that account's password is stored.
	 */
	private static final String IsOwnUser = "IsOwnUser";//标记是否本地用户登录,否则第三方用户
	private static final String LastAccount = "LastAccount";//暂存上次登录账号
	private static final String LastOwnAccount = "LastOwnAccount";//暂存上次本地用户登录账号
	private static final String LastPlatId = "LastPlatId";//暂存上次第三方用户信息
	private static final String LastPlat3rd_Nickname = "LastPlat3rd_Nickname";
	private static final String LastPlat3rd_FaceUrl = "LastPlat3rd_FaceUrl";
	private static final String LastPlat3rd_Cert = "LastPlat3rd_Cert";
	
	/**
	 * Built when the class is first loaded and the constructor is private, so getInstance always
	 * returns this same object.
	 */
	private static AuthManager instance = new AuthManager();
	public static synchronized AuthManager getInstance(){
		return instance;
	}
	private AuthManager(){
	}
	/**
	 * Filled only by the two login paths and never emptied, not even on logout; getUserById reads
	 * from it.
	 */
	private Map<Long, User> users = Maps.newHashMap();
	/**
	 * Read once from Const.AppContext while the singleton is constructed, so that context must
	 * already be set when AuthManager is first touched, or getStr fails later.
	 */
	private Context cx = Const.AppContext;
	/**
	 * Non-null from a successful login until logout; isAuth and getCurrentUser are derived from
	 * it.
	 */
	private User curUser;
	/**
	 * 是否已登录
	 * @return
	 */
	public boolean isAuth(){
		return curUser != null;
	}
	/**
	 * 当前用户
	 * @return null if not auth;otherwise, return auth user
	 */
	public User getCurrentUser(){
		return curUser;
	}
		
	
	@Override
	public void init(Object... objs) {
		// Runs later on the main thread and ignores objs. The auto-login gets a null callback, so
		// its outcome shows only through the UserLoginEvent posted on success.
		AsyncUtils.postTaskOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				ThirdPartyAuthManager.getInstance().init();
				loginByLastAccount(null);
			}
		});
	}
	@Override
	public void dispose() {
		// Releases only ThirdPartyAuthManager; curUser, the cached users and the saved preferences
		// stay as they are.
		ThirdPartyAuthManager.getInstance().dispose();
	}
	/**
	 * 第三方授权登录
	 * @param cx
	 * @param platId
	 * @param callback
	 */
	public void authByPlat(Context cx, final int platId, final AsyncCallback<User> callback){
		// Two stages: platform authorization first, then a server login with the returned id,
		// nickname, face URL and token. A cancel reaches the caller as a failure carrying the
		// login3rd_cancel string.
		authorizeBy3rd(cx, platId, new ThirdPartyAuthManager.Auth3rdCallback() {
			
			@Override
			public void onError(Throwable t) {
				onException(callback, t);
			}
			
			@Override
			public void onAuthCompleted(PlatformUser platUser) {
				final String userId = platUser.getUserId();
				final String nickname = platUser.getNickname();
				final String faceUrl = platUser.getFaceUrl();
				final String token = platUser.getToken();
				
				// The server login is posted to the main thread rather than started inside the
				// platform callback.
				AsyncUtils.postTaskOnMainThread(new Runnable() {
					
					@Override
					public void run() {
						loginFrom3rd(platId, userId, nickname, faceUrl, token, callback);
					}
				});
			}
			
			@Override
			public void onCancel() {
				onException(callback, R.string.login3rd_cancel);
			}
		});
	}
	/**
	 * 第三方绑定本地账号
	 * @param cx
	 * @param platId
	 * @param callback
	 */
	public void bindAccount(Context cx, final int platId, final AsyncCallback<PlatformUser> callback){
		// Drops any stored authorization for platId before authorizing again. The PlatformUser is
		// returned as is, without logging in or touching curUser.
		ThirdPartyAuthManager.getInstance().removeAuth(platId);
		authorizeBy3rd(cx, platId, new ThirdPartyAuthManager.Auth3rdCallback() {
			
			@Override
			public void onError(Throwable t) {
				onException(callback, t);
			}
			
			@Override
			public void onAuthCompleted(PlatformUser user) {
				onResult(callback, user);
			}
			
			@Override
			public void onCancel() {
				onException(callback, R.string.login3rd_cancel);
			}
		});
	}
	/**
	 * 获取上次本地注册用户
	 * @return
	 */
	public String getLastOwnAccount(){
		// Survives logout, since onLogout clears LastAccount but not LastOwnAccount; returns null
		// only if no own account ever logged in.
		return PreferenceApi.getString(LastOwnAccount, null);
	}
	/**
	 * 注册
	 * @param account
	 * @param nickName
	 * @param pwd
	 * @param figure
	 * @param callback
	 */
	public void regist(String account,
					   String nickName, 
					   String pwd, 
					   String figure,
					   String verifyCode,
					   final AsyncCallback<Void> callback){
		// Success yields null and does not log the new account in. Only the listed codes reach the
		// callback; any other code calls neither method.
		AuthHelper.regist(account, nickName, pwd, figure, verifyCode, new AsyncCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer rc) {
				switch (rc) {
				case Faliure_ExistedPhone:
					onException(callback, R.string.Faliure_ExistedPhone);
					break;
				case Faliure_ExistedEmail:
					onException(callback, R.string.Faliure_ExistedEmail);
					break;
				case Faliure_InvalidPhone:
					onException(callback, R.string.Faliure_InvalidPhone);
					break;
				case Faliure_InvalidEmail:
					onException(callback, R.string.Faliure_InvalidEmail);
					break;
				case Faliure_InvalidPhoneAndEmail:
					onException(callback, R.string.Faliure_InvalidPhoneAndEmail);
					break; 
				case Faliure_FaceSizeError:
					onException(callback, R.string.Faliure_FaceSizeError);
					break;
				case Faliure_InvalidVerifyCode:
					onException(callback, R.string.Faliure_InvalidVerifyCode);
					break;
				case Result_Success:
					onResult(callback, null);
					break;
				case Result_Failure:
					onException(callback, R.string.request_failure);
					break;
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				onException(callback, e);
			}
		});
	}
	/**
	 * 本地用户登录
	 * @param account
	 * @param pwd
	 * @param callback
	 */
	public void login(String account, final String pwd, final AsyncCallback<User> callback){
		AuthHelper.login(account, pwd, new AsyncCallback<LoginReponse>() {
			
			@Override
			public void onSuccess(LoginReponse rep) {
				switch (rep.getRC()) {
				case Failure_InvaidAccountOrPwd:
					onException(callback, R.string.Failure_InvaidAccountOrPwd);
					break;
				case Result_Success:
					User user = rep.getUser();
					// The TGT and password must be set before onLoginForOwnUser, which persists
					// user.getPassword() for auto-login.
					user.setTGT(rep.getTGT());
					user.setPassword(pwd);
					// State is updated and the login event posted before the caller hears of
					// success, so its callback already sees isAuth() true.
					onLoginForOwnUser(user);
					onResult(callback, user);
					break;
				case Result_Failure:
					onException(callback, R.string.request_failure);
					break;
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				onException(callback, e);
			}
		});
	}
	/**
	 * 第三方登录
	 * @param platId
	 * @param userId
	 * @param nickname
	 * @param faceUrl
	 * @param token
	 * @param callback
	 */
	public void loginFrom3rd(final int platId, final String userId, final String nickname, 
			final String faceUrl,final String token, final AsyncCallback<User> callback) {
		// Only success and generic failure are mapped here. On success, the platform values are
		// saved so loginByLastAccount can replay this login.
		AuthHelper.loginFrom3rd(platId, userId, nickname, faceUrl, token, new AsyncCallback<LoginReponse>() {
			
			@Override
			public void onSuccess(LoginReponse rep) {
				switch (rep.getRC()) {
				case Result_Success:
					User user = rep.getUser();
					user.setTGT(rep.getTGT());
					onLoginForThirdParty(user, platId, userId, nickname, faceUrl, token);
					onResult(callback, user);//成功登录
					break;
				case Result_Failure:
					onException(callback, R.string.request_failure);
					break;
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				onException(callback, e);
			}
		});
		
	}
	/**
	 * Does nothing when no one is logged in. The server logout has a null callback and is not
	 * awaited; local state is cleared at once whatever the server answers.
	 */
	public void logout(){
		if(curUser != null){
			AuthHelper.logout(curUser.getTGT(), null);
			onLogout(curUser);
		}
	}
	/**
	 * 获取业务服务授权凭证
	 * @param serviceUrl
	 * @param callback
	 */
	protected void getST(String serviceUrl, User user, final AsyncCallback<String> callback) {
		// Uses the TGT of the user passed in, which need not be curUser.
		AuthHelper.getST(user.getTGT(), serviceUrl, new AsyncCallback<GetStReponse>() {
			
			@Override
			public void onSuccess(GetStReponse rep) {
				switch (rep.getRC()) {
				case Result_Success:
					onResult(callback, rep.getST());
					break;
				case Result_Failure:
					onException(callback, R.string.request_failure);
					break;
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				onException(callback, e);
			}
		});
	}
	/**
	 * 根据id获取用户
	 * @param callback
	 */
	public void getUser(long userId, final AsyncCallback<User> callback) {
		// The fetched user is only handed to the callback; it is neither cached in users nor made
		// current.
		AuthHelper.getUser(userId, new AsyncCallback<GetUserReponse>() {
			
			@Override
			public void onSuccess(GetUserReponse rep) {
				switch (rep.getRC()) {
				case Result_Success:
					onResult(callback, rep.getUser());
					break;
				case Result_Failure:
					onException(callback, R.string.request_failure);
					break;
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				onException(callback, e);
			}
		});
	}
	/**
	 * 更新用户信息
	 * @param user
	 */
	public void updateUser(final User user, final AsyncCallback<Void> callback) {
		// On success, saveOwnAccount only rewrites stored credentials when this exact object is
		// curUser (identity, not equality), so passing a copy of the current user updates the
		// server but not the auto-login data.
		AuthHelper.updateUser(user, new AsyncCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer rc) {
				switch (rc) {
				case Faliure_ExistedPhone:
					onException(callback, R.string.Faliure_ExistedPhone);
					break;
				case Faliure_ExistedEmail:
					onException(callback, R.string.Faliure_ExistedEmail);
					break;
				case Faliure_InvalidPhone:
					onException(callback, R.string.Faliure_InvalidPhone);
					break;
				case Faliure_InvalidEmail:
					onException(callback, R.string.Faliure_InvalidEmail);
					break;
				case Faliure_InvalidPhoneAndEmail:
					onException(callback, R.string.Faliure_InvalidPhoneAndEmail);
					break; 
				case Result_Success:
					saveOwnAccount(user);
					EventUtils.postEvent(new UserInfoChangedEvent(user));
					onResult(callback, null);
					break;
				case Result_Failure:
					onException(callback, R.string.request_failure);
					break;
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				onException(callback, e);
			}
		});
	}
	/**
	 * 修改头像
	 * @param userId
	 * @param figure
	 * @param callback
	 */
	public void updateFigure(final long userId, String figure, final AsyncCallback<String> callback) {
		// getUserById runs inside the success branch, so an id not cached in users throws there.
		// The new figure URL goes only to the callback and is not set on the cached User by this
		// code.
		AuthHelper.updateFigure(userId, figure, new AsyncCallback<UpdateFigureReponse>() {
			
			@Override
			public void onSuccess(UpdateFigureReponse rep) {
				switch (rep.getRC()) {
				case Faliure_FaceSizeError:
					onException(callback, R.string.Faliure_FaceSizeError);
					break;
				case Result_Success:
					EventUtils.postEvent(new UserInfoChangedEvent(getUserById(userId)));
					onResult(callback, rep.getFigureUrl());
					break;
				case Result_Failure:
					onException(callback, R.string.request_failure);
					break;
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				onException(callback, e);
				
			}
		});
	}
	/**
	 * 修改用户密码
	 * @param userId
	 * @param oldPwd
	 * @param newPwd
	 * @param callback
	 */
	public void updatePwd(final long userId, String oldPwd, final String newPwd, final AsyncCallback<Void> callback) {
		// On success the cached user gets the new password before saveOwnAccount runs, so
		// auto-login stores the new password rather than the old one; an uncached userId throws
		// inside this branch.
		AuthHelper.updatePwd(userId, oldPwd, newPwd, new AsyncCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer rc) {
				switch (rc) {
				case Faliure_OldPwdError:
					onException(callback, R.string.Faliure_OldPwdError);
					break;
				case Result_Success:
					getUserById(userId).setPassword(newPwd);
					saveOwnAccount(getUserById(userId));
					EventUtils.postEvent(new UserInfoChangedEvent(getUserById(userId)));
					onResult(callback, null);
					break;
				case Result_Failure:
					onException(callback, R.string.request_failure);
					break;
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				onException(callback, e);
				
			}
		});
	}
	/**
	 * 绑定第三方账号到指定用户
	 * @param userId
	 * @param platType
	 * @param thirdId
	 * @param nickname
	 * @param callback
	 */
	public void bind3rd(final long userId, final int platType, final String thirdId, final String nickname, final AsyncCallback<Void> callback) {
		// The lookup runs before any request, so an uncached userId throws NullPointerException
		// here and nothing is sent. The User3rd is built up front but attached to the user only on
		// success.
		final User user = getUserById(userId);
		final User3rd u3 = new User3rd(thirdId, nickname);
		AuthHelper.bind3rd(userId, platType, thirdId, nickname, new AsyncCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer rc) {
				switch (rc) {
				case Failure_ExistedBindUser:
					onException(callback, R.string.Failure_ExistedBindUser);
					break;
				case Failure_InvalidUser:
					onException(callback, R.string.Failure_InvalidUser);
					break;
				case Result_Success:
					user.bind3rd(platType, u3);
					EventUtils.postEvent(new UserInfoChangedEvent(user));
					onResult(callback, null);
					break;
				case Result_Failure:
					onException(callback, R.string.request_failure);
					break;
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				onException(callback, e);
				
			}
		});
	}
	/**
	 * 解绑用户上的第三方账号
	 * @param userId
	 * @param platType
	 * @param callback
	 */
	public void unbind3rd(final long userId, final int platType, final AsyncCallback<Void> callback) {
		// As in bind3rd, an uncached userId fails before the request. On success, platType is also
		// treated as the platform id whose stored authorization is removed.
		final User user = getUserById(userId);
		AuthHelper.unbind3rd(userId, platType, new AsyncCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer rc) {
				switch (rc) {
				case Failure_InvalidUser:
					onException(callback, R.string.Failure_InvalidUser);
					break;
				case Result_Success:
					user.unbind3rd(platType);
					ThirdPartyAuthManager.getInstance().removeAuth(platType);
					EventUtils.postEvent(new UserInfoChangedEvent(user));
					onResult(callback, null);
					break;
				case Result_Failure:
					onException(callback, R.string.request_failure);
					break;
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				onException(callback, e);
				
			}
		});
	}
	/**
	 * 绑定用户设备
	 * @param userId
	 * @param guids
	 * @param callback
	 */
	public void bindUserDevice(long userId, String[] guids, final AsyncCallback<Void> callback){
		// Success and failure are both logged under TAG before the callback runs.
		AuthHelper.bindUserDevice(userId, guids, new AsyncCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer rc) {
				switch (rc) {
				case Result_Success:
					Log.d(TAG, "bindUserDevice success");
					onResult(callback, null);
					break;
				case Result_Failure:
					Log.w(TAG, "bindUserDevice failure");
					onException(callback, R.string.request_failure);
					break;
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				Log.w(TAG, "bindUserDevice failure:"+e.getMessage());
				onException(callback, e);
			}
		});
	}
	/**
	 * 解绑用户设备
	 * @param userId
	 * @param guid
	 * @param callback
	 */
	public void unbindUserDevice(long userId, String guid, final AsyncCallback<Void> callback){
		AuthHelper.unbindUserDevice(userId, guid, new AsyncCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer rc) {
				switch (rc) {
				case Result_Success:
					onResult(callback, null);
					break;
				case Result_Failure:
					onException(callback, R.string.request_failure);
					break;
				}
				
			}
			
			@Override
			public void onFailure(Exception e) {
				onException(callback, e);
			}
		});
	}
	/**
	 * 获取验证码
	 * @param phone
	 * @param callback
	 */
	public void getVerifyCode(String phone, final AsyncCallback<String> callback){
		// The verify code from the response is handed back to the caller; code 1010 reports
		// requests made too fast.
		AuthHelper.getVerifyCode(phone, new AsyncCallback<GetVerifyCodeReponse>() {
			
			@Override
			public void onSuccess(GetVerifyCodeReponse rep) {
				switch (rep.getRC()) {
				case Faliure_InvalidPhone:
					onException(callback, R.string.Faliure_InvalidPhone);
					break;
				case Faliure_SendSmsError:
					onException(callback, R.string.Faliure_SendSmsError);
					break;
				case Faliure_GetSmsTooFast:
					onException(callback, R.string.Faliure_GetSmsTooFast);
					break;
				case Result_Success:
					onResult(callback, rep.getVerifyCode());
					break;
				case Result_Failure:
					onException(callback, R.string.request_failure);
					break;
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				onException(callback, e);
			}
		});
	}
	/**
	 * 根据手机修改密码
	 * @param phone
	 * @param newPwd
	 * @param verifyCode
	 * @param callback
	 */
	public void resetPwdByPhone(String phone, String newPwd, String verifyCode, final AsyncCallback<Void> callback){
		// Changes nothing locally; the password saved for auto-login stays as it was.
		AuthHelper.resetPwdByPhone(phone, newPwd, verifyCode, new AsyncCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer rc) {
				switch (rc) {
				case Faliure_UnregistPhone:
					onException(callback, R.string.Faliure_UnregistPhone);
					break;
				case Faliure_InvalidVerifyCode:
					onException(callback, R.string.Faliure_InvalidVerifyCode);
					break;
				case Result_Success:
					onResult(callback, null);
					break;
				case Result_Failure:
					onException(callback, R.string.request_failure);
					break;
				}
				
			}
			
			@Override
			public void onFailure(Exception e) {
				onException(callback, e);
			}
		});
	}
	/**
	 * 根据邮箱重置密码
	 * @param email
	 * @param callback
	 */
	public void resetPwdByEmail(String email, final AsyncCallback<Void> callback){
		AuthHelper.resetPwdByEmail(email, new AsyncCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer rc) {
				switch (rc) {
				case Faliure_UnregistEmail:
					onException(callback, R.string.Faliure_UnregistEmail);
					break;
				case Result_Success:
					onResult(callback, null);
					break;
				case Result_Failure:
					onException(callback, R.string.request_failure);
					break;
				}
				
			}
			
			@Override
			public void onFailure(Exception e) {
				onException(callback, e);
			}
		});
	}
	/**
	 * 检测账号是否存在
	 * @param account
	 * @param callback
	 */
	public void ifAccountRegister(String account, final AsyncCallback<Boolean> callback) {
		// Two failure-named codes carry the answer: 1016 gives false and 1017 gives true. Only
		// these and the two error codes listed reach the callback.
		AuthHelper.ifAccountRegister(account, new AsyncCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer rc) {
				switch (rc) {
				case Failure_UnregistAccount:
					onResult(callback, false);
					break;
				case Failure_RegistedAccount:
					onResult(callback, true);
					break;
				case Faliure_InvalidPhoneAndEmail:
					onException(callback, R.string.Faliure_InvalidPhoneAndEmail);
					break;
				case Result_Failure:
					onException(callback, R.string.request_failure);
					break;
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				onException(callback, e);
			}
		});
	}
	
	/**
	 * Preconditions.checkNotNull throws NullPointerException when the id was never cached by a
	 * login in this process.
	 */
	private User getUserById(long userId) {
		User user = users.get(userId);
		Preconditions.checkNotNull(user);
		return user;
	}
	private void onLoginForOwnUser(User user){
		// Sets all login state before posting UserLoginEvent, so listeners see isAuth() true and
		// the user already in the cache.
		Log.i(TAG, "login byOwn:"+user);
		user.setLoginPlatId(PlatId_Self);
		curUser = user;
		users.put(user.getUserId(), user);
		
		//本地登录，保存本地账号信息(账号与密码）
		PreferenceApi.setBool(IsOwnUser, true);
		String account = user.getAccount();
		PreferenceApi.setString(LastAccount, account);
		PreferenceApi.setString(LastOwnAccount, account);
		// The password is stored under the account string itself as key; for account "a" it goes
		// under key "a".
		PreferenceApi.setString(account, user.getPassword());
		
		EventUtils.postEvent(new UserLoginEvent(user));
	}
	private void onLoginForThirdParty(User user, int platId, String platUserId, String nickname,
			String faceUrl, String cert){
		Log.i(TAG, "login by3rd:"+user);
		user.setLoginPlatId(platId);
		curUser = user;
		users.put(user.getUserId(), user);
		
		//第三方登录，保存第三方账号信息(ID,昵称,头像,授权码（token）)
		PreferenceApi.setBool(IsOwnUser, false);
		PreferenceApi.setInt(LastPlatId, platId);
		PreferenceApi.setString(LastAccount, platUserId);
		PreferenceApi.setString(LastPlat3rd_Nickname, nickname);
		PreferenceApi.setString(LastPlat3rd_FaceUrl, faceUrl);
		PreferenceApi.setString(LastPlat3rd_Cert, cert);
		
		EventUtils.postEvent(new UserLoginEvent(user));
	}
	/**
	 * After an own account changes its phone, e-mail or password, the next auto-login uses the new ones.
	 */
	private void saveOwnAccount(User user) {
		// Applies only when user is the same object as curUser and it logged in with its own
		// account; third-party logins and other objects are skipped.
		if (user == curUser && user.getLoginPlatId() == PlatId_Self) {
			// getLastOwnAccount is read before LastOwnAccount is overwritten. Changing account "a"
			// to "b" clears the password under "a", records "b" in both keys, then stores the
			// password under "b".
			String account = user.getAccount();
			PreferenceApi.setString(getLastOwnAccount(), null);// the password kept under the old account goes
			PreferenceApi.setString(LastAccount, account);
			PreferenceApi.setString(LastOwnAccount, account);
			PreferenceApi.setString(account, user.getPassword());
		}
	}
	private void onLogout(User user) {
		// The logout event goes out while curUser is still set; every platform authorization is
		// then dropped.
		EventUtils.postEvent(new UserLogoutEvent(user));
		ThirdPartyAuthManager.getInstance().clearAllAuth();
		// With LastAccount empty, the next init's auto-login does nothing. IsOwnUser,
		// LastOwnAccount and the third-party fields are kept.
		PreferenceApi.setString(LastAccount, null);
		PreferenceApi.setString(getLastOwnAccount(), null);// the kept password goes with the auto-login
		curUser = null;
	}
	private void loginByLastAccount(final AsyncCallback<User> callback){
		// Null or empty LastAccount means no login is tried and the callback is never called.
		String account = PreferenceApi.getString(LastAccount, null);
		if(!Strings.isNullOrEmpty(account)){
			// A missing IsOwnUser flag counts as an own account. For LastAccount "x", the password
			// is read from key "x" and may be null.
			boolean isOwnUser = PreferenceApi.getBool(IsOwnUser, true);
			if(isOwnUser){//本地登录
				String pwd = PreferenceApi.getString(account, null);
				login(account, pwd, new AsyncCallback<User>() {
					
					@Override
					public void onSuccess(User user) {
						onResult(callback, user);
					}
					
					@Override
					public void onFailure(Exception e) {
						onException(callback, e);
					}
				});
			} else {//第三方登录
				// A missing LastPlatId reads as 0, which is PlatId_Self.
				int platId = PreferenceApi.getInt(LastPlatId, 0);
				String nickname = PreferenceApi.getString(LastPlat3rd_Nickname, null);
				String faceUrl = PreferenceApi.getString(LastPlat3rd_FaceUrl, null);
				String cert = PreferenceApi.getString(LastPlat3rd_Cert, null);
				loginFrom3rd(platId, account, nickname, faceUrl, cert, new AsyncCallback<User>() {
					
					@Override
					public void onSuccess(User user) {
						onResult(callback, user);
					}
					
					@Override
					public void onFailure(Exception e) {
						onException(callback, e);
					}
				});
			}
		}
	}
	/**
	 * 第三方平台授权
	 * @param cx
	 * @param platId
	 * @param callback
	 */
	private void authorizeBy3rd(Context cx, final int platId, ThirdPartyAuthManager.Auth3rdCallback callback){
		ThirdPartyAuthManager.getInstance().authorize(cx, platId, callback);
	}
	/**
	 * Every result path goes through here or onException, so all public methods accept a null
	 * callback.
	 */
	private <T> void onResult(AsyncCallback<T> callback, T result){
		if(callback != null){
			callback.onSuccess(result);
		}
	}
	/**
	 * Turns a string resource id into an Exception whose message is the text from cx.
	 */
	private <T> void onException(AsyncCallback<T> callback, int errResId){
		onException(callback, new Exception(getStr(errResId)));
	}
	/**
	 * Throwable from platform callbacks is wrapped as the cause of a new Exception. Java picks the
	 * Exception overload for an Exception argument, so failures from AuthHelper pass through
	 * unwrapped.
	 */
	private <T> void onException(AsyncCallback<T> callback, Throwable t){
		onException(callback, new Exception(t));
	}
	private <T> void onException(AsyncCallback<T> callback, Exception e){
		if(callback != null){
			callback.onFailure(e);
		}
	}
	private String getStr(int resId){
		return cx.getString(resId);
	}
	
	/**
	 * Server result codes: 0 is success, -1 a generic failure, and 1001 to 1017 specific failures,
	 * each mapped above to the string resource of the same name. Only the values matter, not the
	 * order they are declared in.
	 */
	private static final int Result_Success = 0;
	private static final int Result_Failure = -1;
	private static final int Faliure_ExistedPhone = 1001;
	private static final int Faliure_ExistedEmail = 1002;
	private static final int Faliure_InvalidPhone = 1003;
	private static final int Faliure_InvalidEmail = 1004;
	private static final int Faliure_InvalidPhoneAndEmail = 1005;
	private static final int Faliure_InvalidVerifyCode = 1007;
	private static final int Faliure_SendSmsError = 1009;
	private static final int Faliure_GetSmsTooFast = 1010;
	private static final int Faliure_UnregistPhone = 1011;
	private static final int Faliure_UnregistEmail = 1012;
	private static final int Failure_InvaidAccountOrPwd = 1013;
	private static final int Failure_ExistedBindUser = 1014;
	private static final int Failure_InvalidUser = 1015;
	private static final int Failure_RegistedAccount = 1017;
	private static final int Failure_UnregistAccount = 1016;
	private static final int Faliure_OldPwdError = 1008;
	private static final int Faliure_FaceSizeError = 1006;
}
