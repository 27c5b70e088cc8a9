/*
 * Resource and asset helpers that turn names into ids and files into bytes or text. Ids come by
 * two routes: Resources.getIdentifier for "type/name" strings, and reflection over the generated
 * R$type class of the app's package. Asset text is built on the byte reader, and the XML helper
 * walks a compiled resource and prints it back as indented markup.
 */
package com.bellazo.common.api;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public abstract class ResourcesApi {
	/*
	 * 获取Asset文件内容
	 */
	public static String getStringFromAsset(Context cx, String fileName) {
		String text = null;
		// A null byte array, from any read failure, makes the result null too.
		byte[] buffer = getBytesFromAsset(cx, fileName);
		if (buffer != null) {
			text = EncodingUtils.getString(buffer, "utf-8");
		}

		return text;
	}

	/*
	 * 获取Asset文件字节
	 */
	public static byte[] getBytesFromAsset(Context cx, String fileName) {
		byte[] buffer = null;
		InputStream in = null;
		try {
			in = cx.getResources().getAssets().open(fileName);
			// The buffer is sized from available() and filled by a single read call.
			int lenght = in.available();
			buffer = new byte[lenght];
			in.read(buffer);
		} catch (Exception e) {
			// Any failure, such as a missing asset, is reported as null rather than thrown.
			buffer = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}

		return buffer;
	}

	/**
	 * 通过字符串获取资源ID
	 */
	public static int getResIdByString(Context cx, String strResName) {
		int resId = -1;
		if (strResName != null) {
			try {
				String pn = cx.getApplicationInfo().packageName;
				String resName = strResName;
				// "@string/app_name" becomes "<package>:string/app_name", the full form
				// getIdentifier parses when type and package are null. -1 remains only for a null
				// name or an exception, and an unknown name gives getIdentifier's 0.
				if (strResName.startsWith("@")) {
					resName = strResName.substring(1);
				}

				resName = String.format("%s:%s", pn, resName);

				resId = cx.getResources().getIdentifier(resName, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return resId;
	}

	/**
	 * 获取xml
	 */
	public static String getTextFromXml(Context cx, int xmlResId) {
		String text = null;
		if (cx != null) {
			XmlResourceParser parser = null;
			Resources r = cx.getResources();
			try {
				StringBuilder sb = new StringBuilder();
				parser = r.getXml(xmlResId);
				// The first next() moves past START_DOCUMENT to the root tag.
				parser.next();
				int eventType = parser.getEventType();
				String tab = "";
				while (eventType != XmlResourceParser.END_DOCUMENT) {
					// Each depth level adds one tab: the root (depth 1) gets one tab, and its
					// children get two.
					int depth = parser.getDepth();
					tab = "";
					for (int i = 0; i < depth; ++i) {
						tab = tab.concat("\t");
					}
					if (eventType == XmlResourceParser.START_TAG) {
						sb.append(tab);
						sb.append("<").append(parser.getName());
						int count = parser.getAttributeCount();
						if (count > 0) {
							for (int i = 0; i < count; ++i) {
								// Each attribute goes on its own line, one tab deeper than its
								// tag.
								sb.append("\n").append(tab).append("\t");
								sb.append(parser.getAttributeName(i)).append("=");
								sb.append("\"").append(parser.getAttributeValue(i)).append("\"");
							}
							sb.append(" >\n");
						} else {
							sb.append(">\n");
						}
					} else if (eventType == XmlResourceParser.TEXT) {
						String value = parser.getText();
						if (value != null) {
							sb.append(value);
						}
					} else if (eventType == XmlResourceParser.END_TAG) {
						sb.append(tab);
						sb.append("</").append(parser.getName()).append(">\n");
					}

					eventType = parser.next();
				}

				text = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (parser != null) {
					parser.close();
				}
			}
		}

		return text;
	}

	/**
	 * 从R类中获取字符串
	 */
	public static String getString(Context context, String resourceName) throws Exception {
		int resourcesId = getStringResourcesId(context, resourceName);

		// Integer.MIN_VALUE is the "no such field" marker from getResourcesIdByType.
		return resourcesId == Integer.MIN_VALUE ? null : context.getString(resourcesId);
	}

	/**
	 * 获取逻辑布局的ID
	 */
	public static int getLayoutResourcesId(Context context, String resourceName) throws Exception {
		return getResourcesIdByType(context, resourceName, "layout");
	}

	/**
	 * 获取R类中String的ID
	 */
	public static int getStringResourcesId(Context context, String resourceName) throws Exception {
		return getResourcesIdByType(context, resourceName, "string");
	}

	/**
	 * 获取R类中资源ID
	 */
	public static int getIdResourcesId(Context context, String resourceName) throws Exception {
		return getResourcesIdByType(context, resourceName, "id");
	}

	/**
	 * 通过反射来加载R类中某种类型资源的ID
	 */
	public static int getResourcesIdByType(Context context, String resourceName, String type) throws Exception {
		// A missing R class throws, while a missing field is logged and gives Integer.MIN_VALUE.
		Class<?> clazz = getResouceClass(context, type);
		try {
			return ((Integer) clazz.getField(resourceName).get(null)).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Integer.MIN_VALUE;
	}

	/**
	 * 通过反射加载资源类
	 */
	protected static Class<?> getResouceClass(Context context, String type) throws Exception {
		String packageName = context.getPackageName();
		StringBuilder sb = new StringBuilder();
		// Package a.b and type "string" give a.b.R$string, so the R class must sit in a Java
		// package equal to the app's package name.
		sb.append(packageName).append(".R$").append(type);

		String className = sb.toString();
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new Exception("resouce class is not found. class is " + className, e);
		}
	}
}
