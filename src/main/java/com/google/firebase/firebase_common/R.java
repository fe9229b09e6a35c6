package com.google.firebase.firebase_common;

public final class R {

    public static final class color {
        public static final int notification_action_color_filter = 2131100048;
        public static final int notification_icon_bg_color = 2131100049;
        public static final int notification_material_background_media_default_color = 2131100050;
        public static final int primary_text_default_material_dark = 2131100057;
        public static final int ripple_material_light = 2131100066;
        public static final int secondary_text_default_material_dark = 2131100067;
        public static final int secondary_text_default_material_light = 2131100068;
    }

    public static final class attr {
        public static final int font = 2130968810;
        public static final int fontProviderAuthority = 2130968814;
        public static final int fontProviderCerts = 2130968815;
        public static final int fontProviderFetchStrategy = 2130968816;
        public static final int fontProviderFetchTimeout = 2130968817;
        public static final int fontProviderPackage = 2130968818;
        public static final int fontProviderQuery = 2130968819;
        public static final int fontStyle = 2130968820;
        public static final int fontWeight = 2130968822;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165283;
        public static final int compat_button_inset_vertical_material = 2131165284;
        public static final int compat_button_padding_horizontal_material = 2131165285;
        public static final int compat_button_padding_vertical_material = 2131165286;
        public static final int compat_control_corner_material = 2131165287;
        public static final int notification_action_icon_size = 2131165458;
        public static final int notification_action_text_size = 2131165459;
        public static final int notification_big_circle_margin = 2131165460;
        public static final int notification_content_margin_start = 2131165461;
        public static final int notification_large_icon_height = 2131165462;
        public static final int notification_large_icon_width = 2131165463;
        public static final int notification_main_column_padding_top = 2131165464;
        public static final int notification_media_narrow_margin = 2131165465;
        public static final int notification_right_icon_size = 2131165466;
        public static final int notification_right_side_padding_top = 2131165467;
        public static final int notification_small_icon_background_padding = 2131165468;
        public static final int notification_small_icon_size_as_large = 2131165469;
        public static final int notification_subtext_size = 2131165470;
        public static final int notification_top_pad = 2131165471;
        public static final int notification_top_pad_large_text = 2131165472;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231285;
        public static final int notification_bg = 2131231286;
        public static final int notification_bg_low = 2131231287;
        public static final int notification_bg_low_normal = 2131231288;
        public static final int notification_bg_low_pressed = 2131231289;
        public static final int notification_bg_normal = 2131231290;
        public static final int notification_bg_normal_pressed = 2131231291;
        public static final int notification_icon_background = 2131231292;
        public static final int notification_template_icon_bg = 2131231293;
        public static final int notification_template_icon_low_bg = 2131231294;
        public static final int notification_tile_bg = 2131231295;
        public static final int notify_panel_notification_icon_bg = 2131231296;
    }

    public static final class id {
        public static final int action0 = 2131296266;
        public static final int action_container = 2131296274;
        public static final int action_divider = 2131296276;
        public static final int action_image = 2131296277;
        public static final int action_text = 2131296283;
        public static final int actions = 2131296284;
        public static final int async = 2131296312;
        public static final int blocking = 2131296333;
        public static final int cancel_action = 2131296376;
        public static final int chronometer = 2131296391;
        public static final int end_padder = 2131296443;
        public static final int forever = 2131296471;
        public static final int icon = 2131296513;
        public static final int icon_group = 2131296514;
        public static final int info = 2131296574;
        public static final int italic = 2131296579;
        public static final int line1 = 2131296607;
        public static final int line3 = 2131296608;
        public static final int media_actions = 2131296666;
        public static final int normal = 2131296705;
        public static final int notification_background = 2131296706;
        public static final int notification_main_column = 2131296707;
        public static final int notification_main_column_container = 2131296708;
        public static final int right_icon = 2131296790;
        public static final int right_side = 2131296792;
        public static final int status_bar_latest_event_content = 2131296922;
        public static final int text = 2131296955;
        public static final int text2 = 2131296956;
        public static final int time = 2131297002;
        public static final int title = 2131297004;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361798;
        public static final int google_play_services_version = 2131361803;
        public static final int status_bar_notification_info_maxnum = 2131361818;
    }

    public static final class layout {
        public static final int notification_action = 2131493034;
        public static final int notification_action_tombstone = 2131493035;
        public static final int notification_media_action = 2131493036;
        public static final int notification_media_cancel_action = 2131493037;
        public static final int notification_template_big_media = 2131493038;
        public static final int notification_template_big_media_custom = 2131493039;
        public static final int notification_template_big_media_narrow = 2131493040;
        public static final int notification_template_big_media_narrow_custom = 2131493041;
        public static final int notification_template_custom_big = 2131493042;
        public static final int notification_template_icon_group = 2131493043;
        public static final int notification_template_lines_media = 2131493044;
        public static final int notification_template_media = 2131493045;
        public static final int notification_template_media_custom = 2131493046;
        public static final int notification_template_part_chronometer = 2131493047;
        public static final int notification_template_part_time = 2131493048;
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131689569;
        public static final int status_bar_notification_info_overflow = 2131689833;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755410;
        public static final int TextAppearance_Compat_Notification_Info = 2131755411;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755412;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755413;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755414;
        public static final int TextAppearance_Compat_Notification_Media = 2131755415;
        public static final int TextAppearance_Compat_Notification_Time = 2131755416;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755417;
        public static final int TextAppearance_Compat_Notification_Title = 2131755418;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755419;
        public static final int Widget_Compat_NotificationActionContainer = 2131755602;
        public static final int Widget_Compat_NotificationActionText = 2131755603;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968810, 2130968820, 2130968821, 2130968822, 2130969175};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
