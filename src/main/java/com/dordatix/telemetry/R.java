package com.dordatix.telemetry;

public final class R {
    public static final class attr {
        public static final int cameraBearing = 2130772200;
        public static final int cameraTargetLat = 2130772201;
        public static final int cameraTargetLng = 2130772202;
        public static final int cameraTilt = 2130772203;
        public static final int cameraZoom = 2130772204;
        public static final int circleCrop = 2130772198;
        public static final int imageAspectRatio = 2130772197;
        public static final int imageAspectRatioAdjust = 2130772196;
        public static final int liteMode = 2130772205;
        public static final int mapType = 2130772199;
        public static final int uiCompass = 2130772206;
        public static final int uiMapToolbar = 2130772214;
        public static final int uiRotateGestures = 2130772207;
        public static final int uiScrollGestures = 2130772208;
        public static final int uiTiltGestures = 2130772209;
        public static final int uiZoomControls = 2130772210;
        public static final int uiZoomGestures = 2130772211;
        public static final int useViewLifecycle = 2130772212;
        public static final int zOrderOnTop = 2130772213;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131558437;
        public static final int common_signin_btn_dark_text_default = 2131558438;
        public static final int common_signin_btn_dark_text_disabled = 2131558439;
        public static final int common_signin_btn_dark_text_focused = 2131558440;
        public static final int common_signin_btn_dark_text_pressed = 2131558441;
        public static final int common_signin_btn_default_background = 2131558442;
        public static final int common_signin_btn_light_text_default = 2131558443;
        public static final int common_signin_btn_light_text_disabled = 2131558444;
        public static final int common_signin_btn_light_text_focused = 2131558445;
        public static final int common_signin_btn_light_text_pressed = 2131558446;
        public static final int common_signin_btn_text_dark = 2131558539;
        public static final int common_signin_btn_text_light = 2131558540;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837617;
        public static final int common_ic_googleplayservices = 2130837618;
        public static final int common_signin_btn_icon_dark = 2130837619;
        public static final int common_signin_btn_icon_disabled_dark = 2130837620;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837621;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837622;
        public static final int common_signin_btn_icon_disabled_light = 2130837623;
        public static final int common_signin_btn_icon_focus_dark = 2130837624;
        public static final int common_signin_btn_icon_focus_light = 2130837625;
        public static final int common_signin_btn_icon_light = 2130837626;
        public static final int common_signin_btn_icon_normal_dark = 2130837627;
        public static final int common_signin_btn_icon_normal_light = 2130837628;
        public static final int common_signin_btn_icon_pressed_dark = 2130837629;
        public static final int common_signin_btn_icon_pressed_light = 2130837630;
        public static final int common_signin_btn_text_dark = 2130837631;
        public static final int common_signin_btn_text_disabled_dark = 2130837632;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837633;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837634;
        public static final int common_signin_btn_text_disabled_light = 2130837635;
        public static final int common_signin_btn_text_focus_dark = 2130837636;
        public static final int common_signin_btn_text_focus_light = 2130837637;
        public static final int common_signin_btn_text_light = 2130837638;
        public static final int common_signin_btn_text_normal_dark = 2130837639;
        public static final int common_signin_btn_text_normal_light = 2130837640;
        public static final int common_signin_btn_text_pressed_dark = 2130837641;
        public static final int common_signin_btn_text_pressed_light = 2130837642;
        public static final int ic_launcher = 2130837663;
        public static final int powered_by_google_dark = 2130837750;
        public static final int powered_by_google_light = 2130837751;
    }

    public static final class id {
        public static final int adjust_height = 2131623988;
        public static final int adjust_width = 2131623989;
        public static final int hybrid = 2131623990;
        public static final int none = 2131623953;
        public static final int normal = 2131623949;
        public static final int satellite = 2131623991;
        public static final int terrain = 2131623992;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131427346;
    }

    public static final class string {
        public static final int app_name = 2131165268;
        public static final int auth_google_play_services_client_facebook_display_name = 2131165270;
        public static final int auth_google_play_services_client_google_display_name = 2131165271;
        public static final int auto_start_charging = 2131165272;
        public static final int auto_start_off = 2131165273;
        public static final int auto_start_on = 2131165274;
        public static final int common_android_wear_notification_needs_update_text = 2131165219;
        public static final int common_android_wear_update_text = 2131165220;
        public static final int common_android_wear_update_title = 2131165221;
        public static final int common_google_play_services_api_unavailable_text = 2131165222;
        public static final int common_google_play_services_enable_button = 2131165223;
        public static final int common_google_play_services_enable_text = 2131165224;
        public static final int common_google_play_services_enable_title = 2131165225;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131165226;
        public static final int common_google_play_services_install_button = 2131165227;
        public static final int common_google_play_services_install_text_phone = 2131165228;
        public static final int common_google_play_services_install_text_tablet = 2131165229;
        public static final int common_google_play_services_install_title = 2131165230;
        public static final int common_google_play_services_invalid_account_text = 2131165231;
        public static final int common_google_play_services_invalid_account_title = 2131165232;
        public static final int common_google_play_services_needs_enabling_title = 2131165233;
        public static final int common_google_play_services_network_error_text = 2131165234;
        public static final int common_google_play_services_network_error_title = 2131165235;
        public static final int common_google_play_services_notification_needs_update_title = 2131165236;
        public static final int common_google_play_services_notification_ticker = 2131165237;
        public static final int common_google_play_services_sign_in_failed_text = 2131165238;
        public static final int common_google_play_services_sign_in_failed_title = 2131165239;
        public static final int common_google_play_services_unknown_issue = 2131165240;
        public static final int common_google_play_services_unsupported_text = 2131165241;
        public static final int common_google_play_services_unsupported_title = 2131165242;
        public static final int common_google_play_services_update_button = 2131165243;
        public static final int common_google_play_services_update_text = 2131165244;
        public static final int common_google_play_services_update_title = 2131165245;
        public static final int common_google_play_services_updating_text = 2131165246;
        public static final int common_google_play_services_updating_title = 2131165247;
        public static final int common_open_on_phone = 2131165248;
        public static final int common_signin_button_text = 2131165249;
        public static final int common_signin_button_text_long = 2131165250;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361804;
        public static final int AppTheme = 2131361933;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = { 2130772196, 2130772197, 2130772198 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs = { 2130772199, 2130772200, 2130772201, 2130772202, 2130772203, 2130772204, 2130772205, 2130772206, 2130772207, 2130772208, 2130772209, 2130772210, 2130772211, 2130772212, 2130772213, 2130772214 };
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
    }
}
