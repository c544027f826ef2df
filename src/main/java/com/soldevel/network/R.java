package com.soldevel.network;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int notification_action_background = 2131230936;
        public static final int notification_bg = 2131230937;
        public static final int notification_bg_low = 2131230938;
        public static final int notification_bg_low_normal = 2131230939;
        public static final int notification_bg_low_pressed = 2131230940;
        public static final int notification_bg_normal = 2131230941;
        public static final int notification_bg_normal_pressed = 2131230942;
        public static final int notification_icon_background = 2131230943;
        public static final int notification_template_icon_bg = 2131230944;
        public static final int notification_template_icon_low_bg = 2131230945;
        public static final int notification_tile_bg = 2131230946;
        public static final int notify_panel_notification_icon_bg = 2131230947;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165323;
        public static final int compat_button_inset_vertical_material = 2131165324;
        public static final int compat_button_padding_horizontal_material = 2131165325;
        public static final int compat_button_padding_vertical_material = 2131165326;
        public static final int compat_control_corner_material = 2131165327;
        public static final int notification_action_icon_size = 2131165461;
        public static final int notification_action_text_size = 2131165462;
        public static final int notification_big_circle_margin = 2131165463;
        public static final int notification_content_margin_start = 2131165464;
        public static final int notification_large_icon_height = 2131165465;
        public static final int notification_large_icon_width = 2131165466;
        public static final int notification_main_column_padding_top = 2131165467;
        public static final int notification_media_narrow_margin = 2131165468;
        public static final int notification_right_icon_size = 2131165469;
        public static final int notification_right_side_padding_top = 2131165470;
        public static final int notification_small_icon_background_padding = 2131165471;
        public static final int notification_small_icon_size_as_large = 2131165472;
        public static final int notification_subtext_size = 2131165473;
        public static final int notification_top_pad = 2131165474;
        public static final int notification_top_pad_large_text = 2131165475;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099848;
        public static final int notification_icon_bg_color = 2131099849;
        public static final int ripple_material_light = 2131099876;
        public static final int secondary_text_default_material_light = 2131099878;

        private color() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361811;

        private integer() {
        }
    }

    public static final class attr {
        public static final int font = 2130968831;
        public static final int fontProviderAuthority = 2130968833;
        public static final int fontProviderCerts = 2130968834;
        public static final int fontProviderFetchStrategy = 2130968835;
        public static final int fontProviderFetchTimeout = 2130968836;
        public static final int fontProviderPackage = 2130968837;
        public static final int fontProviderQuery = 2130968838;
        public static final int fontStyle = 2130968839;
        public static final int fontWeight = 2130968841;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131492985;
        public static final int notification_action_tombstone = 2131492986;
        public static final int notification_template_custom_big = 2131492987;
        public static final int notification_template_icon_group = 2131492988;
        public static final int notification_template_part_chronometer = 2131492989;
        public static final int notification_template_part_time = 2131492990;

        private layout() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296276;
        public static final int action_divider = 2131296278;
        public static final int action_image = 2131296279;
        public static final int action_text = 2131296286;
        public static final int actions = 2131296287;
        public static final int async = 2131296297;
        public static final int blocking = 2131296306;
        public static final int chronometer = 2131296391;
        public static final int forever = 2131296462;
        public static final int icon = 2131296488;
        public static final int icon_group = 2131296489;
        public static final int info = 2131296496;
        public static final int italic = 2131296498;
        public static final int line1 = 2131296526;
        public static final int line3 = 2131296527;
        public static final int normal = 2131296561;
        public static final int notification_background = 2131296562;
        public static final int notification_main_column = 2131296563;
        public static final int notification_main_column_container = 2131296564;
        public static final int right_icon = 2131296602;
        public static final int right_side = 2131296603;
        public static final int text = 2131296679;
        public static final int text2 = 2131296680;
        public static final int time = 2131296690;
        public static final int title = 2131296693;

        private id() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886371;
        public static final int TextAppearance_Compat_Notification_Info = 2131886372;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886373;
        public static final int TextAppearance_Compat_Notification_Time = 2131886374;
        public static final int TextAppearance_Compat_Notification_Title = 2131886375;
        public static final int Widget_Compat_NotificationActionContainer = 2131886544;
        public static final int Widget_Compat_NotificationActionText = 2131886545;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820584;
        public static final int common_exception_data_empty = 2131820600;
        public static final int common_exception_data_invalid = 2131820601;
        public static final int common_exception_error_params = 2131820602;
        public static final int common_exception_file_download = 2131820603;
        public static final int common_exception_json_mapping = 2131820604;
        public static final int common_exception_json_parse = 2131820605;
        public static final int common_exception_null_params = 2131820606;
        public static final int common_exception_socket_timeout = 2131820607;
        public static final int common_exception_unknown = 2131820608;
        public static final int common_exception_unknown_host = 2131820609;
        public static final int common_exception_url_origin = 2131820610;
        public static final int common_fail_save_image = 2131820611;
        public static final int common_success_file_download = 2131820612;
        public static final int common_success_file_open = 2131820613;
        public static final int common_success_save_image = 2131820614;
        public static final int common_upload_image_limit = 2131820629;
        public static final int print_attention_text = 2131820702;
        public static final int print_order_text_about = 2131820703;
        public static final int status_bar_notification_info_overflow = 2131820725;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {
                2130968833, 2130968834, 2130968835, 2130968836, 2130968837, 2130968838
        };

        public static final int[] FontFamilyFont = {
                16844082, 16844083, 16844095, 16844143, 16844144,
                2130968831, 2130968839, 2130968840, 2130968841, 2130969268
        };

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
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {
        }
    }
}
