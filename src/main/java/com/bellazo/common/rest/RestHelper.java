package com.bellazo.common.rest;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bellazo.common.Const;
import com.bellazo.common.utils.FileUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helper that shares one client, one mapper and one remembered cookie. Every method uses
 * whichever client is current, including one swapped in by a subclass.
 */
public class RestHelper {

	public static final String ChartSet = "UTF-8";
	public static final String ContentType_Json = "application/json";
	public static final String ContentType_Multi = "multipart/form-data";

	public static final String TAG = "REST";
	protected static AsyncHttpClient client;
	protected static ObjectMapper omMapper;
	protected static JsonFactory jsonFactory;
	protected static Cookie cookie;

	public static final String USER_AGENT = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; QQDownload 1.7; .NET CLR 1.1.4322; CIBA; .NET CLR 2.0.50727)";

	static {
		// Runs once at class load so the static methods have a client and a mapper.
		init();
	}

	/**
	 * 初始化
	 */
	public static void init() {
		// Builds a new client, so headers, cookie store and timeout set on the old client do not
		// carry over.
		client = new AsyncHttpClient();
		client.addHeader("Content-Type", ContentType_Json);
		client.addHeader("Accept-Charset", ChartSet);
		client.addHeader("User-Agent", USER_AGENT);
		jsonFactory = new JsonFactory();
		omMapper = new ObjectMapper();
		omMapper.setLocale(Locale.getDefault());
		// Null properties are left out of the serialized JSON instead of being written as null.
		omMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		omMapper.setTimeZone(TimeZone.getDefault());
	}

	/**
	 * 重置REST
	 */
	public static void resetClient() {
		// Must run before client is cleared, since clearCookie calls into client.
		clearCookie();
		client = null;
		omMapper = null;
		jsonFactory = null;
		init();
	}

	/**
	 * 添加cookie
	 * 
	 * @param cookie
	 */
	public static void addCookie(Cookie cookie) {
		// A null cookie changes nothing; the stored cookie and the store stay as they were.
		if (cookie != null) {
			// A new store is installed on each call. The cookie is remembered so later requests
			// add it again.
			PersistentCookieStore cookieStore = new PersistentCookieStore(Const.AppContext);
			cookieStore.addCookie(cookie);
			client.setCookieStore(cookieStore);
			RestHelper.cookie = cookie;
		}
	}

	/**
	 * 清除cookie
	 */
	public static void clearCookie() {
		// Empties the store held in the client's context before the client drops it.
		CookieStore cookieStore = getCookieStore();
		if (cookieStore != null) {
			cookieStore.clear();
		}
		client.setCookieStore(null);
		cookie = null;
	}

	/**
	 * 获取当前cookie
	 * 
	 * @return
	 */
	public static CookieStore getCookieStore() {
		CookieStore cookieStore = (CookieStore) client.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
		return cookieStore;
	}

	/**
	 * 设置超时
	 * 
	 * @param second
	 */
	public static void setTimeout(int second) {
		// Seconds are converted to milliseconds: 30 gives 30000.
		client.setTimeout(second * 1000);
	}

	/**
	 * 获取client
	 * 
	 * @return
	 */
	public static AsyncHttpClient getClient() {
		return client;
	}

	/**
	 * pojo转json
	 * 
	 * @param pojo
	 * @return
	 * @throws Exception
	 */
	public static String pojo2Json(Object pojo) throws Exception {
		return omMapper.writeValueAsString(pojo);
	}

	/**
	 * json转为对象
	 * 
	 * @param json
	 * @param clazz
	 * @return
	 * @throws Exception
	 */
	public static <T> T json2Pojo(String json, Class<T> clazz) throws Exception {
		return omMapper.readValue(json, clazz);
	}

	/**
	 * json转为List
	 * 
	 * @param json
	 * @param clazz
	 * @return
	 */
	public static <T> List<T> json2List(String json, Class<T> clazz) {
		// Returns null when parsing fails; the error is only printed.
		List<T> list = null;
		try {
			final JavaType javaType = getCollectionType(ArrayList.class, clazz);
			list = omMapper.readValue(json, javaType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * A method to construct a JavaType for use with the JSON
	 * serialization/deserialization methods
	 * 
	 * @param collectionClass
	 * @param elementClasses
	 * @return
	 */
	public static JavaType getCollectionType(Class<?> collectionClass, Class<?>... elementClasses) {
		return omMapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
	}

	/**
	 * pojo转RequestParams（只有加了JsonProperty注解的字段才会被转换）
	 * 
	 * @param pojo
	 * @return
	 */
	public static RequestParams pojo2Prams(Object pojo) {
		// Reads only public fields, inherited ones included, and sends each value as its toString.
		// A field that is null or cannot be read is left out without notice.
		RequestParams params = new RequestParams();
		Class<?> c = pojo.getClass();
		Field fields[] = c.getFields();
		for (Field f : fields) {
			JsonProperty jp = f.getAnnotation(JsonProperty.class);
			if (jp != null) {
				try {
					Object v = f.get(pojo);
					params.put(jp.value(), v.toString());
				} catch (Exception e) {
				}
			}
		}
		return params;
	}

	/**
	 * Perform a HTTP GET request, with specified parameters.
	 * 
	 * @param url
	 *            the URL to send the request to.
	 * @param params
	 *            additional GET parameters to send with the request.
	 * @param responseHandler
	 *            the response handler instance that should handle the response.
	 */
	public static RequestHandle get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		// Adds the remembered cookie again before each request. Before any cookie is set, the
		// client's current store is used unchanged.
		addCookie(cookie);
		logCookie(url);
		return client.get(null, url, params, responseHandler);
	}

	/**
	 * Perform a HTTP POST request, with specified parameters.
	 * 
	 * @param url
	 *            the URL to send the request to.
	 * @param responseHandler
	 *            the response handler instance that should handle the response.
	 */
	public static RequestHandle post(String url, HttpEntity entity, ResponseHandlerInterface responseHandler) {
		// The body content type defaults to JSON.
		return post(url, entity, ContentType_Json, responseHandler);
	}

	/**
	 * Perform a HTTP POST request, with specified parameters.
	 * 
	 * @param url
	 *            the URL to send the request to.
	 * @param contentType
	 *            the content type of the payload you are sending, for example
	 *            application/json if sending a json payload.
	 * @param responseHandler
	 *            the response handler instance that should handle the response.
	 */
	public static RequestHandle post(String url, HttpEntity entity, String contentType, ResponseHandlerInterface responseHandler) {
		addCookie(cookie);
		logCookie(url);
		return client.post(null, url, entity, contentType, responseHandler);
	}

	/**
	 * Perform a HTTP DELETE request.
	 * 
	 * @param url
	 *            the URL to send the request to.
	 * @param responseHandler
	 *            the response handler instance that should handle the response.
	 */
	public static RequestHandle delete(String url, ResponseHandlerInterface responseHandler) {
		// Delete and put add the cookie again but do not call logCookie.
		addCookie(cookie);
		return client.delete(null, url, responseHandler);
	}

	/**
	 * Perform a HTTP PUT request, with specified entity.
	 * 
	 * @param url
	 *            the URL to send the request to.
	 * @param responseHandler
	 *            the response handler instance that should handle the response.
	 */
	public static RequestHandle put(String url, HttpEntity entity, ResponseHandlerInterface responseHandler) {
		addCookie(cookie);
		return client.put(null, url, entity, ContentType_Json, responseHandler);
	}

	/**
	 * Perform a HTTP GET request, without any parameters.
	 * 
	 * @param url
	 *            the URL to send the request to.
	 * @param responseHandler
	 *            the response handler instance that should handle the response.
	 */
	public static RequestHandle get(String url, ResponseHandlerInterface responseHandler) {
		return get(url, null, responseHandler);
	}

	/**
	 * 获取字符串
	 * 
	 * @param url
	 * @param callback
	 */
	public static void getString(String url, final RestCallback<String> callback) {
		getString(url, null, callback);
	}

	/**
	 * 获取字符串
	 * 
	 * @param url
	 * @param params
	 * @param callback
	 */
	public static void getString(String url, RequestParams params, final RestCallback<String> callback) {
		get(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				callback.onSuccess(statusCode, headers, responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				callback.onFailure(statusCode, headers, error);
			}
		});
	}

	/**
	 * 获取单条记录Json对象
	 * 
	 * @param url
	 * @param callback
	 */
	public static void getJSONObject(String url, final RestCallback<JSONObject> callback) {
		getJSONObject(url, null, callback);
	}

	/**
	 * 获取单条记录Json对象
	 * 
	 * @param url
	 * @param params
	 * @param callback
	 */
	public static void getJSONObject(String url, RequestParams params, final RestCallback<JSONObject> callback) {
		get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				callback.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				callback.onFailure(statusCode, headers, e);
			}
		});
	}

	/**
	 * 获取记录Json对象列表
	 * 
	 * @param url
	 * @param callback
	 */
	public static void getJSONArray(String url, final RestCallback<JSONArray> callback) {
		getJSONArray(url, null, callback);
	}

	/**
	 * 获取记录Json对象列表
	 * 
	 * @param url
	 * @param params
	 * @param callback
	 */
	public static void getJSONArray(String url, RequestParams params, final RestCallback<JSONArray> callback) {
		get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				callback.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
				callback.onFailure(statusCode, headers, e);
			}
		});
	}

	/**
	 * 获取Pojo结果
	 * 
	 * @param url
	 * @param resultClassType
	 * @param callback
	 */
	public static <T> void getPojo(final String url, final Class<T> resultClassType, final RestCallback<T> callback) {
		getPojo(url, null, resultClassType, callback);
	}

	/**
	 * 获取Pojo结果
	 * 
	 * @param url
	 * @param params
	 * @param resultClassType
	 * @param callback
	 */
	public static <T> void getPojo(final String url, RequestParams params, final Class<T> resultClassType, final RestCallback<T> callback) {
		get(url, params, new BaseJsonHttpResponseHandler<T>() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, String responseError, T pojoResult) {
				callback.onFailure(statusCode, headers, e);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String reponseString, T pojoResult) {
				callback.onSuccess(statusCode, headers, pojoResult);
			}

			@Override
			protected T parseResponse(String responseBody, boolean isFailure) throws Throwable {
				T o = null;
				try {
					o = json2Pojo(responseBody, resultClassType);
				} catch (Exception ex) {
					logError(url, ex);
					// Thrown on, so the callback gets onFailure with it.
					throw ex;
				}
				return o;
			}

		});
	}

	/**
	 * 获取二进制数据
	 * 
	 * @param url
	 * @param responseHandler
	 */
	public static void getBinary(String url, BinaryHttpResponseHandler responseHandler) {
		get(url, responseHandler);
	}

	/**
	 * 获取Binary文件
	 * 
	 * @param url
	 * @param fileName
	 * @param callback
	 */
	public static void getFile(String url, String fileName, final DownloadCallback2 callback) {
		// The name is placed under Const.CachePath: a.bin becomes CachePath/a.bin.
		String localFileName = String.format("%s/%s", Const.CachePath, fileName);
		File file = FileUtils.getTargetFile(localFileName);
		getFile(url, file, callback);
	}

	/**
	 * 获取Binary文件
	 * 
	 * @param url
	 * @param file
	 * @param callback
	 */
	public static void getFile(String url, File file, final DownloadCallback2 callback) {
		// Adapts to the full callback and drops the start, progress and finish steps.
		getFile(url, file, new DownloadCallback() {

			@Override
			public void onSuccess(File file) {
				callback.onSuccess(file);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int percent) {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable t) {
				callback.onFailure(t);
			}
		});
	}

	/**
	 * 获取Binary文件
	 * 
	 * @param url
	 * @param file
	 * @param callback
	 */
	public static void getFile(String url, File file, final DownloadCallback callback) {
		// Calls client directly, so the remembered cookie is not added for downloads.
		client.get(url, new FileAsyncHttpResponseHandler(file) {

			@Override
			public void onStart() {
				callback.onStart();
			}

			@Override
			public void onFinish() {
				callback.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// Example: 512 of 2048 bytes gives 25. Progress below 1 percent, or of an unknown size, is
				// not passed on.
				int percent = totalSize > 0 ? (int) (bytesWritten * 100L / totalSize) : 0;
				if (percent > 0) {
					callback.onProgress(percent);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, File file) {
				callback.onFailure(e);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				callback.onSuccess(file);
			}

		});
	}

	/**
	 * Perform a HTTP POST request, without any parameters.
	 * 
	 * @param url
	 *            the URL to send the request to.
	 * @param responseHandler
	 *            the response handler instance that should handle the response.
	 */
	public static RequestHandle post(String url, ResponseHandlerInterface responseHandler) {
		// Sends no body and does not add the remembered cookie.
		return client.post(url, responseHandler);
	}

	/**
	 * 发送Pojo并获取反馈
	 * 
	 * @param url
	 * @param pojoParam
	 * @param responseHandler
	 */
	public static <P> void post(String url, P pojoParam, ResponseHandlerInterface responseHandler) {
		String json;
		try {
			// If serialization fails, no request is sent and the handler gets the failure.
			json = pojo2Json(pojoParam);
			final HttpEntity entity = new StringEntity(json, ChartSet);
			post(url, entity, responseHandler);
		} catch (Exception e) {
			logError(url, e);
			responseHandler.sendFailureMessage(0, null, null, e);
		}
	}

	/**
	 * 发送Post请求并获取反馈
	 * 
	 * @param url
	 * @param resultClassType
	 * @param callback
	 */
	public static <T> void post(final String url, final Class<T> resultClassType, final RestCallback<T> callback) {
		// Jackson serializes a null pojo as the JSON text null, and that becomes the body.
		post(url, null, resultClassType, callback);
	}

	/**
	 * 发送Pojo并获取反馈
	 * 
	 * @param url
	 * @param pojoParam
	 * @param resultClassType
	 * @param callback
	 */
	public static <T, P> void post(final String url, P pojoParam, final Class<T> resultClassType, final RestCallback<T> callback) {
		String json;
		try {
			// If serialization fails, no request is sent and the callback gets onFailure.
			json = pojo2Json(pojoParam);
			final HttpEntity entity = new StringEntity(json, ChartSet);
			post(url, entity, new BaseJsonHttpResponseHandler<T>() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable e, String responseError, T pojoResult) {
					callback.onFailure(statusCode, headers, e);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String reponseString, T pojoResult) {
					callback.onSuccess(statusCode, headers, pojoResult);
				}

				@Override
				protected T parseResponse(String responseBody, boolean isFailure) throws Throwable {
					T o = null;
					try {
						// A parse failure is thrown on, so the callback gets onFailure with it.
						o = json2Pojo(responseBody, resultClassType);
					} catch (Exception e) {
						logError(url, e);
						throw e;
					}
					return o;
				}

			});
		} catch (Exception e) {
			logError(url, e);
			callback.onFailure(0, null, e);
		}
	}

	/**
	 * 发送Delete请求并获取反馈
	 * 
	 * @param url
	 * @param callback
	 */
	public static void delete(String url, final RestCallback<String> callback) {
		// Both failure overloads forward to the callback, so it sees failures with either body
		// form.
		delete(url, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				callback.onSuccess(statusCode, headers, responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable e) {
				callback.onFailure(statusCode, headers, e);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBytes, Throwable e) {
				callback.onFailure(statusCode, headers, e);
			}

		});
	}

	/**
	 * 发送Put请求并获取反馈
	 * 
	 * @param url
	 * @param resultClassType
	 * @param callback
	 */
	public static <T> void put(final String url, final Class<T> resultClassType, final RestCallback<T> callback) {
		// Jackson serializes a null pojo as the JSON text null, and that becomes the body.
		put(url, null, resultClassType, callback);
	}

	/**
	 * 发送Put请求并获取反馈
	 * 
	 * @param url
	 * @param pojoParam
	 * @param resultClassType
	 * @param callback
	 */
	public static <T> void put(String url, Object pojoParam, final Class<T> resultClassType, final RestCallback<T> callback) {
		String json;
		try {
			// If serialization fails, no request is sent and the callback gets onFailure.
			json = pojo2Json(pojoParam);
			final HttpEntity entity = new StringEntity(json, ChartSet);
			put(url, entity, resultClassType, callback);
		} catch (Exception e) {
			logError(url, e);
			callback.onFailure(0, null, e);
		}
	}

	/**
	 * 发送Pojo并获取反馈
	 * 
	 * @param url
	 * @param entity
	 * @param resultClassType
	 * @param callback
	 */
	public static <T> void put(final String url, HttpEntity entity, final Class<T> resultClassType, final RestCallback<T> callback) {
		put(url, entity, new BaseJsonHttpResponseHandler<T>() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, String responseError, T pojoResult) {
				callback.onFailure(statusCode, headers, e);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String reponseString, T pojoResult) {
				callback.onSuccess(statusCode, headers, pojoResult);
			}

			@Override
			protected T parseResponse(String responseBody, boolean isFailure) throws Throwable {
				T o = null;
				try {
					// A parse failure is thrown on, so the callback gets onFailure with it.
					o = json2Pojo(responseBody, resultClassType);
				} catch (Exception e) {
					logError(url, e);
					throw e;
				}
				return o;
			}

		});
	}

	private static void logCookie(String url) {
	}

	/**
	 * 记录错误
	 * 
	 * @param url
	 * @param ex
	 */
	private static void logError(String url, Exception ex) {
		// Logs only the url and the stack trace; no caller is notified.
		Log.e(TAG, "发生错误：" + url);
		ex.printStackTrace();
	}
}
