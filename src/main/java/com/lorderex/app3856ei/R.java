package com.lorderex.app3856ei;

/**
 * Master class holding all resources defined as XML files in "res" directory.
 */
public final class R {
	private R() {}

	public static final class color {
		private color() {}

		public static final int black = 0x7f050021;
		/**
		 * Background color of ic_launcher icon
		 */
		public static final int ic_launcher_background = 0x7f05006d;
		public static final int purple_200 = 0x7f050281;
		public static final int purple_500 = 0x7f050282;
		public static final int purple_700 = 0x7f050283;
		public static final int splash = 0x7f05028a;
		public static final int splash_bg = 0x7f05028b;
		/**
		 * Status bar color.
		 */
		public static final int statusBar = 0x7f05028c;
		public static final int teal_200 = 0x7f050293;
		public static final int teal_700 = 0x7f050294;
		public static final int white = 0x7f050297;
		public static final int windowSplashScreenBackground = 0x7f050298;
	}
	public static final class dimen {
		private dimen() {}

		public static final int gif_size = 0x7f060099;
	}
	public static final class drawable {
		private drawable() {}

		public static final int baseline_arrow_back_24 = 0x7f070079;
		public static final int baseline_content_copy_24 = 0x7f07007a;
		public static final int baseline_settings_24 = 0x7f07007b;
		public static final int ic_launcher = 0x7f0700a6;
		public static final int ic_launcher_background = 0x7f0700a7;
		public static final int ic_launcher_foreground = 0x7f0700a8;
		public static final int ic_launcher_round = 0x7f0700a9;
		public static final int ic_stat_name = 0x7f0700b2;
		public static final int splash = 0x7f0700fd;
	}
	public static final class id {
		private id() {}

		public static final int gif_img_view = 0x7f0800dc;
		public static final int ibtn_settings = 0x7f0800ea;
		public static final int ll_background = 0x7f08010a;
		public static final int ted_fcm_token = 0x7f0801dc;
		public static final int til_fcm_token = 0x7f0801ed;
		public static final int toolbar = 0x7f0801f3;
		public static final int web_view_container = 0x7f08020d;
	}
	public static final class layout {
		private layout() {}

		public static final int activity_settings = 0x7f0b001c;
		public static final int activity_web_view = 0x7f0b001d;
	}
	public static final class mipmap {
		private mipmap() {}

		public static final int ic_launcher = 0x7f0d0000;
		public static final int ic_launcher_foreground = 0x7f0d0001;
		public static final int ic_launcher_round = 0x7f0d0002;
	}
	public static final class string {
		private string() {}

		public static final int app_name = 0x7f10001c;
		public static final int app_update_btn_title = 0x7f10001d;
		public static final int app_update_later_btn_title = 0x7f10001e;
		public static final int app_update_title = 0x7f10001f;
		public static final int channel_description = 0x7f100028;
		public static final int channel_name = 0x7f100029;
		public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f10002e;
		public static final int default_web_client_id = 0x7f100042;
		public static final int fatal_error_button_positive = 0x7f10004b;
		public static final int fatal_error_message = 0x7f10004c;
		public static final int fatal_error_title = 0x7f10004d;
		public static final int fcm_token = 0x7f10004f;
		public static final int gcm_defaultSenderId = 0x7f100050;
		public static final int google_api_key = 0x7f100051;
		public static final int google_app_id = 0x7f100052;
		public static final int google_crash_reporting_api_key = 0x7f100053;
		public static final int google_storage_bucket = 0x7f100054;
		public static final int notification_permission_button_negative = 0x7f1000b9;
		public static final int notification_permission_button_positive = 0x7f1000ba;
		public static final int notification_permission_message = 0x7f1000bb;
		public static final int notification_permission_title = 0x7f1000bc;
		public static final int project_id = 0x7f1000c2;
		public static final int update_webview_button = 0x7f1000ca;
		public static final int update_webview_message = 0x7f1000cb;
		public static final int update_webview_title = 0x7f1000cc;
		public static final int web_view_missing_message = 0x7f1000cd;
		public static final int web_view_missing_negative = 0x7f1000ce;
		public static final int web_view_missing_positive = 0x7f1000cf;
		public static final int web_view_missing_title = 0x7f1000d0;
	}
	public static final class style {
		private style() {}

		public static final int Theme_App_Starting = 0x7f110217;
		/**
		 * Application theme.
		 */
		public static final int Theme_LordeRexTradingDemo = 0x7f11027f;
	}
	public static final class xml {
		private xml() {}

		public static final int data_extraction_rules = 0x7f130000;
	}
}
