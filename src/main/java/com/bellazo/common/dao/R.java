package com.bellazo.common.dao;

public final class R {
	public static final class string {
		public static final int api_camera = 2131427342;
		public static final int api_photo = 2131427343;

		public static final int app_name = 2131427341;

		public static final int error_app_crashed = 2131427344;

		public static final int error_download_service = 2131427345;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131492953;

		public static final int AppTheme = 2131492954;
	}
}
