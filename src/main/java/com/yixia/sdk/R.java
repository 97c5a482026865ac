package com.yixia.sdk;

public final class R {
	public static final class id {
        public static final int xvideo_video=0x7f0d0666;
        public static final int splash_image=0x7f0d065e;
        public static final int live_player_image=0x7f0d0652;
        public static final int ad_mark_icon=0x7f0d064a;
        public static final int splash_video_buffering=0x7f0d0661;
        public static final int ad_mark_text=0x7f0d064b;
        public static final int player_video_buffering=0x7f0d065b;
        public static final int splash_video_home=0x7f0d065f;
        public static final int live_player_image_small=0x7f0d0656;
        public static final int player_video_home=0x7f0d0659;
        public static final int ad_timer_text=0x7f0d064c;
        public static final int live_player_timer=0x7f0d0657;
        public static final int ad_timer_skip=0x7f0d064e;
        public static final int live_player_video_buffering=0x7f0d0655;
        public static final int topbar_title=0x7f0d0664;
        public static final int live_player_video_home=0x7f0d0653;
        public static final int player_image=0x7f0d0658;
        public static final int topbar_right=0x7f0d0665;

        public static final int full_window_webview = 0x7f0d0651;
        public static final int full_window_topbar = 0x7f0d0650;
        public static final int topbar_left = 0x7f0d0663;
        public static final int ad_timer_close=0x7f0d064d;

        public static final int live_player_video=0x7f0d0654;
        public static final int player_click=0x7f0d065d;

        public static final int splash_video=0x7f0d0660;;
        public static final int player_timer=0x7f0d065c;
        public static final int player_video=0x7f0d065a;
        public static final int splash_timer=0x7f0d0662;
        public static final int xvideo_image=0x7f0d0667;
    }
    public static final class attr {
		public static final int xcid=0x7f010229;
		public static final int xheight=0x7f01022b;
		public static final int xwidth=0x7f01022a;
	}
	public static final class color {
		public static final int font_color_ad_timer=0x7f0c0085;
		public static final int stroke_color_ad_timer=0x7f0c00e7;
		public static final int translucence=0x7f0c00f6;
	}
	public static final class dimen {
		public static final int background_radius_ad_timer=0x7f080057;
		public static final int background_radius_ad_click=0x7f080056;
		public static final int font_size_ad_click=0x7f080084;
		public static final int font_size_ad_mark=0x7f080085;
		public static final int font_size_ad_timer=0x7f080086;
		public static final int font_size_ad_timer_second=0x7f080087;
		public static final int interval_timer_element=0x7f08008a;
		public static final int layout_height_ad_click=0x7f08008e;
		public static final int layout_height_ad_mark=0x7f08008f;;
		public static final int layout_height_ad_timer=0x7f080090;
		public static final int margin_player_click=0x7f080091;;
		public static final int padding_ad_timer=0x7f08009a;
		public static final int radius_ad_mark=0x7f0800a4;
	}
	public static final class drawable {
		public static final int background_ad_click=0x7f020065;
		public static final int background_ad_mark_lb=0x7f020066;
		public static final int background_ad_mark_lt=0x7f020067;
		public static final int background_ad_mark_rb=0x7f020068;
		public static final int background_ad_mark_rt=0x7f020069;
		public static final int background_ad_timer=0x7f02006a;

		public static final int icon_topbar_back = 0x7f020234;
		public static final int icon_topbar_save = 0x7f020235;
	}
	public static final class layout {
        public static final int widget_full_window = 0x7f0301f3;
        public static final int widget_topbar = 0x7f0301f7;
        public static final int widget_live_player=0x7f0301f4;
        public static final int widget_splash=0x7f0301f6;
        public static final int widget_xvideo_view=0x7f0301f8;

        public static final int view_ad_timer=0x7f0301eb;
        public static final int view_ad_mark=0x7f0301ea;

        public static final int widget_player=0x7f0301f5;
	}
	public static final class string {
        public static final int sdk_close = 0x7f06061d;
        public static final int sdk_skip = 0x7f06061f;
        public static final int sdk_ad_mark = 0x7f06061c;
        public static final int app_name = 0x7f06004a;
        public static final int click_text = 0x7f06056e;
        public static final int details = 0x7f0605bb;
        public static final int sdk_second = 0x7f06061e;
        public static final int sdk_timer_text = 0x7f060620;
	}
	public static final class style {
        public static final int fullscreen_dialog = 0x7f0901b7;
    }
    public static final class styleable {
		public static final int[] params = {
			0x7f010229, 0x7f01022a, 0x7f01022b
		};
		public static final int params_xcid = 0;
		public static final int params_xheight = 2;
		public static final int params_xwidth = 1;
	};
}
