/*
 * Loads web images through a local cache and looks up HTTP headers by name. getWebImage names the
 * cache file after the URL's last path segment in lowercase. If a bitmap loads from that file in
 * the image cache directory, it is returned at once. Otherwise the URL is downloaded into that
 * file through RestHelper and the file is decoded. Results and errors reach the caller only
 * through the callback.
 */
package com.bellazo.common.rest;

import android.graphics.Bitmap;

import com.bellazo.common.Const;
import com.bellazo.common.utils.FileUtils;

import java.io.File;
import java.util.Locale;

import org.apache.http.Header;

public class HttpUtils {

	public static final String JSESSIONID = "JSESSIONID";

	public static final String HeaderKey_SetCookie = "Set-Cookie";
	public static final String HeaderKey_Cookie = "Cookie";

	/**
	 * 获取网络图片
	 * 
	 * @param imgUrl
	 * @param callback
	 */
	public static void getWebImage(String imgUrl, final GetWebImageCallback callback) {
		String imgName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
		imgName = imgName.toLowerCase(Locale.getDefault());
		if (imgName == null || imgName.length() == 0) {
			callback.onError(new Exception("can not get image file's name"));
			return;
		}
		String fileName = String.format("%s/%s", Const.ImageCachePath, imgName);
		Bitmap img = FileUtils.getImage(fileName);
		if (img == null) {
			File imgFile = FileUtils.getTargetFile(fileName);
			RestHelper.getFile(imgUrl, imgFile, new DownloadCallback2() {

				@Override
				public void onSuccess(File file) {
					Bitmap img = FileUtils.getImage(file);
					callback.onGetImage(img);
				}

				@Override
				public void onFailure(Throwable e) {
					e.printStackTrace();
					callback.onError(new Exception(e));
				}

			});
		} else {
			callback.onGetImage(img);
		}
	}

	public static String getHeaderValue(Header[] headers, String headerKey) {
		Header h = getHeader(headers, headerKey);
		return h != null ? h.getValue() : null;
	}

	public static Header getHeader(Header[] headers, String headerKey) {
		if (headers != null && headers.length > 0) {
			for (Header h : headers) {
				// The name match is case-sensitive, and the first matching header wins.
				if (h.getName().equals(headerKey)) {
					return h;
				}
			}
		}
		return null;
	}

	public static interface GetWebImageCallback {

		public void onGetImage(Bitmap bitmap);

		public void onError(Exception e);
	}

}
