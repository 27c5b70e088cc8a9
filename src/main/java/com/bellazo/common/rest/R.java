package com.bellazo.common.rest;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
	public static final class string {
		public static final int api_camera = 0x7f0b000e;
		public static final int api_photo = 0x7f0b000f;
		public static final int app_name = 0x7f0b000d;
		public static final int error_app_crashed = 0x7f0b0010;
		public static final int error_download_service = 0x7f0b0011;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f0c0059;
		public static final int AppTheme = 0x7f0c005a;
	}
}
