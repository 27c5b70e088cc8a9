/*
 * Wraps a set of account endpoints on a REST server as static asynchronous calls: each method
 * builds a request entity or query parameters, hands it to RestHelper with the expected response
 * class, and forwards the outcome to the caller's AsyncCallback. Most methods pass back only the
 * integer from getRC(), while a few return the whole parsed response. The two login methods also
 * read the Set-Cookie header and hand the session id to RestHelper through setCookie, and logout
 * calls clearCookie, so the session is shared state held in RestHelper rather than in this class.
 * Every failure reaches the caller as a new Exception whose cause is the original Throwable.
 */
package com.bellazo.common.auth;

import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.bellazo.common.Const;
import com.bellazo.common.async.AsyncCallback;
import com.bellazo.common.auth.entity.Bind3rdRequest;
import com.bellazo.common.auth.entity.GetStReponse;
import com.bellazo.common.auth.entity.GetStRequest;
import com.bellazo.common.auth.entity.GetUserReponse;
import com.bellazo.common.auth.entity.GetVerifyCodeReponse;
import com.bellazo.common.auth.entity.IfAccountRegisterRequest;
import com.bellazo.common.auth.entity.LoginFrom3rdRequest;
import com.bellazo.common.auth.entity.LoginReponse;
import com.bellazo.common.auth.entity.LoginRequest;
import com.bellazo.common.auth.entity.LogoutRequest;
import com.bellazo.common.auth.entity.MappingDeviceRequest;
import com.bellazo.common.auth.entity.RCReponse;
import com.bellazo.common.auth.entity.RegistRequest;
import com.bellazo.common.auth.entity.ResetPwdByEmailRequest;
import com.bellazo.common.auth.entity.ResetPwdByPhoneRequest;
import com.bellazo.common.auth.entity.Unbind3rdRequest;
import com.bellazo.common.auth.entity.UpdateFigureReponse;
import com.bellazo.common.auth.entity.UpdateFigureRequest;
import com.bellazo.common.auth.entity.UpdatePasswordRequest;
import com.bellazo.common.auth.entity.UpdateUserRequest;
import com.bellazo.common.auth.entity.User;
import com.bellazo.common.rest.HttpUtils;
import com.bellazo.common.rest.RestCallback;
import com.bellazo.common.rest.RestHelper;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;

public class AuthHelper {

  /**
   * Log tag used by setCookie's debug line.
   */
  public static final String TAG = "REST";

  /**
   * Built once when the class loads, from the same host constant that setCookie uses as the cookie
   * domain; every endpoint URL below appends one path segment to it.
   */
  public static final String Prefix =
      String.format("http://%s:%s/rest/casAuth/", Const.SIP, Const.SP_REST);

  /**
   * Each URL is Prefix plus the endpoint name, so URL_Login ends in "/rest/casAuth/loginFromApp".
   */
  static String URL_Regist = Prefix.concat("register");
  static String URL_Login = Prefix.concat("loginFromApp");
  static String URL_LoginFrom3rd = Prefix.concat("loginFrom3rd");
  static String URL_Logout = Prefix.concat("logoutFromApp");
  static String URL_GetST = Prefix.concat("getST");
  static String URL_GetUser = Prefix.concat("getUserInfo");
  static String URL_UpdateUser = Prefix.concat("updateUserInfo");
  static String URL_UPdateFigure = Prefix.concat("updateFigure");
  static String URL_UpdatePwd = Prefix.concat("modifyPwd");
  static String URL_Bind3rd = Prefix.concat("bind3rd");
  static String URL_Unbind3rd = Prefix.concat("unbind3rd");
  static String URL_BindDevice = Prefix.concat("bindDevice");
  static String URL_UnbindDevice = Prefix.concat("unbindDevice");
  static String URL_GetVerifyCode = Prefix.concat("getVerifyCode");
  static String URL_ResetPwdByPhone = Prefix.concat("resetPwdByPhone");
  static String URL_ResetPwdByEmail = Prefix.concat("resetPwdByEmail");
  static String URL_IfAccountRegister = Prefix.concat("ifAccountRegister");


  /**
   * Posts a RegistRequest and reports only the server's return code. The callback is used without
   * a null check, so passing null makes the response handler throw a NullPointerException.
   */
  public static void regist(final String account, String nickName, String pwd, String figure,
      String verifyCode, final AsyncCallback<Integer> callback) {

    RegistRequest r = new RegistRequest(account, nickName, pwd, figure, verifyCode);
    RestHelper.post(URL_Regist, r, RCReponse.class, new RestCallback<RCReponse>() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, RCReponse pojoResult) {
        // The rest of the RCReponse is discarded; callers see just the integer code.
        callback.onSuccess(pojoResult.getRC());
      }


      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable e) {
        // The HTTP status code and headers are dropped here, so a caller can only inspect the
        // wrapped Throwable, not the response status.
        callback.onFailure(new Exception(e));
      }
    });

  }

  /**
   * Posts the credentials and, on success, captures the session cookie before handing the full
   * LoginReponse to the caller.
   */
  public static void login(final String account, final String password,
      final AsyncCallback<LoginReponse> callback) {

    LoginRequest req = new LoginRequest(account, password);
    RestHelper.post(URL_Login, req, LoginReponse.class, new RestCallback<LoginReponse>() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, LoginReponse pojoResult) {
        try {
          // The raw Set-Cookie header, in the "JSESSIONID=value;..." form that setCookie expects.
          String cookie = HttpUtils.getHeaderValue(headers, "Set-Cookie");
          // Stored on the response before setCookie runs, so the caller still receives the raw
          // header even if parsing it fails.
          pojoResult.setCookieValue(cookie);
          // Throws IllegalArgumentException for a null or empty header and
          // StringIndexOutOfBoundsException when the header has no ';'; both are caught below.
          setCookie(cookie);
        } catch (Exception e) {
          // Errors are only printed, and onSuccess still runs, so a caller can get a successful
          // login while RestHelper holds no session cookie.
          e.printStackTrace();
        }
        callback.onSuccess(pojoResult);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable e) {
        callback.onFailure(new Exception(e));
      }
    });

  }

  /**
   * Same cookie capture and error handling as login, but with a LoginFrom3rdRequest built from the
   * platform id and external account details.
   */
  public static void loginFrom3rd(int platId, String account, String nickname, String figureUrl,
      String token, final AsyncCallback<LoginReponse> callback) {

    LoginFrom3rdRequest req =
        new LoginFrom3rdRequest(platId, account, nickname, figureUrl, token);
    RestHelper.post(URL_LoginFrom3rd, req, LoginReponse.class, new RestCallback<LoginReponse>() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, LoginReponse pojoResult) {
        try {
          String cookie = HttpUtils.getHeaderValue(headers, "Set-Cookie");
          pojoResult.setCookieValue(cookie);
          setCookie(cookie);
        } catch (Exception e) {
          e.printStackTrace();
        }
        callback.onSuccess(pojoResult);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable e) {
        callback.onFailure(new Exception(e));
      }
    });
  }


  /**
   * The only method here that accepts a null callback; both handlers skip the call in that case.
   */
  public static void logout(String tgt, final AsyncCallback<Integer> callback) {


    LogoutRequest req = new LogoutRequest(tgt);
    RestHelper.post(URL_Logout, req, RCReponse.class, new RestCallback<RCReponse>() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, RCReponse pojoResult) {
        if (callback != null) callback.onSuccess(pojoResult.getRC());
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable e) {
        if (callback != null) callback.onFailure(new Exception(e));
      }
    });
    // Runs right after the request is handed to RestHelper, outside the callbacks, so the local
    // session state is reset whether the server call succeeds, fails or has not yet answered.
    clearCookie();
  }

  /**
   * Posts the tgt and service URL and forwards the whole GetStReponse to the caller.
   */
  public static void getST(String tgt, String serviceUrl, final AsyncCallback<GetStReponse> callback) {


    GetStRequest req = new GetStRequest(tgt, serviceUrl);

    RestHelper.post(URL_GetST, req, GetStReponse.class, new RestCallback<GetStReponse>() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, GetStReponse pojoResult) {
        callback.onSuccess(pojoResult);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable e) {
        callback.onFailure(new Exception(e));
      }
    });
  }

  /**
   * Uses a GET with query parameters instead of a posted entity, and returns the full
   * GetUserReponse.
   */
  public static void getUser(long userId, final AsyncCallback<GetUserReponse> callback) {

    RequestParams param = new RequestParams();
    // The only query parameter sent; the user id travels in the query, not in a body.
    param.put("userId", userId);

    RestHelper.getPojo(URL_GetUser, param, GetUserReponse.class, new RestCallback<GetUserReponse>() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, GetUserReponse pojoResult) {
        callback.onSuccess(pojoResult);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable e) {
        callback.onFailure(new Exception(e));
      }
    });

  }

  /**
   * Posts the given User wrapped in an UpdateUserRequest; only the return code comes back.
   */
  public static void updateUser(User user, final AsyncCallback<Integer> callback) {

    UpdateUserRequest req = new UpdateUserRequest(user);

    RestHelper.post(URL_UpdateUser, req, RCReponse.class, new RestCallback<RCReponse>() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, RCReponse pojoResult) {
        callback.onSuccess(pojoResult.getRC());
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable t) {
        callback.onFailure(new Exception(t));
      }
    });
  }


  /**
   * Unlike the other update calls, this returns the whole UpdateFigureReponse rather than just a
   * code.
   */
  public static void updateFigure(long userId, String figure,
      final AsyncCallback<UpdateFigureReponse> callback) {

    UpdateFigureRequest req = new UpdateFigureRequest(userId, figure);

    RestHelper.post(URL_UPdateFigure, req, UpdateFigureReponse.class,
        new RestCallback<UpdateFigureReponse>() {
          @Override
          public void onSuccess(int statusCode, Header[] headers, UpdateFigureReponse pojoResult) {
            callback.onSuccess(pojoResult);
          }

          @Override
          public void onFailure(int statusCode, Header[] headers, Throwable e) {
            callback.onFailure(new Exception(e));
          }
        });
  }


  /**
   * Sends both old and new password in one request; the caller gets only the return code.
   */
  public static void updatePwd(long userId, String oldPwd, String newPwd,
      final AsyncCallback<Integer> callback) {
    UpdatePasswordRequest req = new UpdatePasswordRequest(userId, oldPwd, newPwd);
    RestHelper.post(URL_UpdatePwd, req, RCReponse.class, new RestCallback<RCReponse>() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, RCReponse pojoResult) {
        callback.onSuccess(pojoResult.getRC());
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable t) {
        callback.onFailure(new Exception(t));
      }
    });

  }

  /**
   * Links an external account, identified by platType and thirdId, to userId; reports the return
   * code.
   */
  public static void bind3rd(long userId, int platType, String thirdId, String nickname,
      final AsyncCallback<Integer> callback) {

    Bind3rdRequest req = new Bind3rdRequest(userId, platType, thirdId, nickname);
    RestHelper.post(URL_Bind3rd, req, RCReponse.class, new RestCallback<RCReponse>() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, RCReponse pojoResult) {
        callback.onSuccess(pojoResult.getRC());
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable t) {
        callback.onFailure(new Exception(t));
      }
    });
  }

  /**
   * Needs only userId and platType; the external id and nickname sent by bind3rd are not part of
   * this request.
   */
  public static void unbind3rd(long userId, int platType, final AsyncCallback<Integer> callback) {

    Unbind3rdRequest req = new Unbind3rdRequest(userId, platType);
    RestHelper.post(URL_Unbind3rd, req, RCReponse.class, new RestCallback<RCReponse>() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, RCReponse pojoResult) {
        callback.onSuccess(pojoResult.getRC());
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable t) {
        callback.onFailure(new Exception(t));
      }
    });
  }

  /**
   * Sends all guids in one MappingDeviceRequest, so the whole array is bound in a single call.
   */
  public static void bindUserDevice(long userId, String[] guids,
      final AsyncCallback<Integer> callback) {

    MappingDeviceRequest req = new MappingDeviceRequest(userId, guids);
    RestHelper.post(URL_BindDevice, req, RCReponse.class, new RestCallback<RCReponse>() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, RCReponse pojoResult) {
        callback.onSuccess(pojoResult.getRC());
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable t) {
        callback.onFailure(new Exception(t));
      }
    });
  }

  public static void unbindUserDevice(long userId, String guid,
      final AsyncCallback<Integer> callback) {

    // A single guid is wrapped in a one-element array so the same request entity as bindUserDevice
    // can be reused.
    MappingDeviceRequest req = new MappingDeviceRequest(userId, new String[]{guid});
    RestHelper.post(URL_UnbindDevice, req, RCReponse.class, new RestCallback<RCReponse>() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, RCReponse pojoResult) {
        callback.onSuccess(pojoResult.getRC());
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable t) {
        callback.onFailure(new Exception(t));
      }
    });
  }

  /**
   * GET with the phone number as the only query parameter; the whole GetVerifyCodeReponse is
   * forwarded.
   */
  public static void getVerifyCode(String phone, final AsyncCallback<GetVerifyCodeReponse> callback) {

    RequestParams param = new RequestParams();

    param.put("phone", phone);

    RestHelper.getPojo(URL_GetVerifyCode, param, GetVerifyCodeReponse.class,
        new RestCallback<GetVerifyCodeReponse>() {
          @Override
          public void onSuccess(int statusCode, Header[] headers, GetVerifyCodeReponse pojoResult) {
            callback.onSuccess(pojoResult);
          }

          @Override
          public void onFailure(int statusCode, Header[] headers, Throwable e) {
            callback.onFailure(new Exception(e));
          }
        });

  }

  /**
   * The verify code is expected to come from an earlier getVerifyCode call for the same phone;
   * only the return code is reported.
   */
  public static void resetPwdByPhone(String phone, String newPwd, String verifyCode,
      final AsyncCallback<Integer> callback) {

    ResetPwdByPhoneRequest req = new ResetPwdByPhoneRequest(phone, newPwd, verifyCode);
    RestHelper.post(URL_ResetPwdByPhone, req, RCReponse.class, new RestCallback<RCReponse>() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, RCReponse pojoResult) {
        callback.onSuccess(pojoResult.getRC());
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable t) {
        callback.onFailure(new Exception(t));
      }
    });
  }

  /**
   * Sends only the email address, with no new password or code; reports the return code.
   */
  public static void resetPwdByEmail(String email, final AsyncCallback<Integer> callback) {

    ResetPwdByEmailRequest req = new ResetPwdByEmailRequest(email);
    RestHelper.post(URL_ResetPwdByEmail, req, RCReponse.class, new RestCallback<RCReponse>() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, RCReponse pojoResult) {
        callback.onSuccess(pojoResult.getRC());
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable t) {
        callback.onFailure(new Exception(t));
      }
    });
  }

  /**
   * Posts the phone number and reports the server's return code as the answer.
   */
  public static void ifAccountRegister(String phone, final AsyncCallback<Integer> callback) {

    IfAccountRegisterRequest req = new IfAccountRegisterRequest(phone);
    RestHelper.post(URL_IfAccountRegister, req, RCReponse.class, new RestCallback<RCReponse>() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, RCReponse pojoResult) {
        callback.onSuccess(pojoResult.getRC());
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable t) {
        callback.onFailure(new Exception(t));
      }
    });
  }


  /**
   * Parses a Set-Cookie header that must start with "JSESSIONID=" and contain a ';'. For
   * "JSESSIONID=abc123; Path=/" the value runs from index 11 to the ';' at 17, giving "abc123".
   * The prefix is not checked, so another cookie name would still lose its first 11 characters.
   */
  static void setCookie(String cookieHeader) {
    // Throws IllegalArgumentException for null or empty input; login and loginFrom3rd catch it.
    Preconditions.checkArgument(!Strings.isNullOrEmpty(cookieHeader), "cookieHeader is null");
    // value between the "JSESSIONID=" prefix and the first ';'
    String cookieValue =
        cookieHeader.substring("JSESSIONID=".length(), cookieHeader.indexOf(";"));

    // Logs only that a cookie arrived, never its value.
    Log.d(TAG, "cookie value received");

    BasicClientCookie newCookie = new BasicClientCookie("JSESSIONID", cookieValue);
    newCookie.setVersion(0);
    // Domain is the same host constant used in Prefix, tying the cookie to the endpoints above.
    newCookie.setDomain(Const.SIP);
    newCookie.setPath("/");
    newCookie.setSecure(false);
    // A null expiry date makes this a session cookie with no persistent lifetime.
    newCookie.setExpiryDate(null);
    // From here on, RestHelper holds the session; this class keeps no copy of it.
    RestHelper.addCookie(newCookie);
  }

  /**
   * Called by logout; the session is ended by having RestHelper reset its client rather than by
   * removing the JSESSIONID cookie set by setCookie.
   */
  static void clearCookie() {
    RestHelper.resetClient();
  }

}
