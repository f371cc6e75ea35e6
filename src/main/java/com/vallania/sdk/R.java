package com.vallania.sdk;

public final class R {
    private R() {}
    
    public static final class bool {
        private bool() {}
        public static int exported_flag = 2131034118;
    }
    
    public static final class color {
        private color() {}
        public static int ad_close_dra_solid = 2131099715;
        public static int black = 2131099745;
        public static int card_view_dra_solid = 2131099769;
        public static int co_26 = 2131099774;
        public static int co_app_name = 2131099775;
        public static int co_card_view_bg = 2131099776;
        public static int co_container_video_view_bg = 2131099777;
        public static int co_cta_ed1 = 2131099778;
        public static int co_desc = 2131099779;
        public static int co_desc_80 = 2131099780;
        public static int co_end_card1_cta_dra = 2131099781;
        public static int co_end_card1_desc = 2131099782;
        public static int co_end_card1_title = 2131099783;
        public static int co_endcard = 2131099784;
        public static int co_land_scape_line = 2131099785;
        public static int co_normal = 2131099786;
        public static int co_press = 2131099787;
        public static int co_tv_count = 2131099788;
        public static int co_white = 2131099789;
        public static int cta_button_color = 2131099819;
        public static int end_card1_cta_button_color = 2131099884;
        public static int no_ad_cta_button_color = 2131100847;
        public static int purple_200 = 2131100885;
        public static int purple_500 = 2131100886;
        public static int purple_700 = 2131100887;
        public static int teal_200 = 2131100903;
        public static int teal_700 = 2131100904;
        public static int volume_dra_solid = 2131100929;
        public static int white = 2131100930;
        public static int zmoticoo_icon_solid = 2131100931;
    }
    
    public static final class dimen {
        private dimen() {}
        public static int ad_100dp = 2131165265;
        public static int ad_10dp = 2131165266;
        public static int ad_12dp = 2131165267;
        public static int ad_140dp = 2131165268;
        public static int ad_16dp = 2131165269;
        public static int ad_1dp = 2131165270;
        public static int ad_200dp = 2131165271;
        public static int ad_20dp = 2131165272;
        public static int ad_20sp = 2131165273;
        public static int ad_22dp = 2131165274;
        public static int ad_235dp = 2131165275;
        public static int ad_24dp = 2131165276;
        public static int ad_25dp = 2131165277;
        public static int ad_26dp = 2131165278;
        public static int ad_28dp = 2131165279;
        public static int ad_2dp = 2131165280;
        public static int ad_300dp = 2131165281;
        public static int ad_30dp = 2131165282;
        public static int ad_320dp = 2131165283;
        public static int ad_32dp = 2131165284;
        public static int ad_335dp = 2131165285;
        public static int ad_343dp = 2131165286;
        public static int ad_34dp = 2131165287;
        public static int ad_3dp = 2131165288;
        public static int ad_40dp = 2131165289;
        public static int ad_44dp = 2131165290;
        public static int ad_48dp = 2131165291;
        public static int ad_4dp = 2131165292;
        public static int ad_50dp = 2131165293;
        public static int ad_54dp = 2131165294;
        public static int ad_5dp = 2131165295;
        public static int ad_60dp = 2131165296;
        public static int ad_64dp = 2131165297;
        public static int ad_6dp = 2131165298;
        public static int ad_75dp = 2131165299;
        public static int ad_80dp = 2131165300;
        public static int ad_8dp = 2131165301;
        public static int ad_90dp = 2131165302;
        public static int ad_close_margin_left_6dp = 2131165303;
        public static int co_app_name_18px = 2131165328;
        public static int cta_button_70dp = 2131165352;
        public static int cta_button_dra = 2131165353;
        public static int cta_button_margin_bottom12 = 2131165354;
        public static int cta_button_margin_bottom16 = 2131165355;
        public static int cta_button_margin_bottom_58dp = 2131165356;
        public static int cta_button_margin_left12 = 2131165357;
        public static int cta_button_margin_left32 = 2131165358;
        public static int cta_button_margin_right12 = 2131165359;
        public static int cta_button_margin_top12 = 2131165360;
        public static int cta_button_margin_top16 = 2131165361;
        public static int cta_button_margin_top_154dp = 2131165362;
        public static int cta_button_max_width = 2131165363;
        public static int cta_button_text_size16 = 2131165364;
        public static int cta_button_text_size18 = 2131165365;
        public static int di_tv_count = 2131165437;
        public static int ed_icon_corners = 2131166131;
        public static int ic_volume_margin5 = 2131166218;
        public static int ic_volume_margin8 = 2131166219;
        public static int no_ad_cta_button_dra = 2131167238;
        public static int video_bottom_app_img = 2131167422;
        public static int video_bottom_app_margin_left12 = 2131167423;
        public static int video_bottom_app_margin_right12 = 2131167424;
        public static int video_bottom_app_margin_top16 = 2131167425;
        public static int video_header_view_margin15 = 2131167426;
        public static int video_header_view_margin16 = 2131167427;
        public static int video_header_view_margin5 = 2131167428;
        public static int volume_radius_dp = 2131167429;
        public static int zmoticoo_icon_margin_right2dp = 2131167430;
        public static int zmoticoo_icon_margin_top2dp = 2131167431;
        public static int zmoticoo_icon_radius = 2131167432;
    }
    
    public static final class drawable {
        private drawable() {}
        public static int ad_close_dra = 2131230872;
        public static int banner_button_ba = 2131230932;
        public static int browser_forwrad = 2131231095;
        public static int card_view_dra = 2131231109;
        public static int cta_area_dra = 2131231163;
        public static int cta_button_dra = 2131231164;
        public static int cta_button_has_app_dra = 2131231165;
        public static int cta_button_press_dra = 2131231166;
        public static int cta_button_press_has_app_dra = 2131231167;
        public static int cta_press_has_app_selector = 2131231168;
        public static int cta_press_selector = 2131231169;
        public static int ed1_icon_dra = 2131231198;
        public static int ed2_icon_dra = 2131231199;
        public static int end_card1_cta_button_dra = 2131231201;
        public static int end_card1_cta_button_white_dra = 2131231202;
        public static int end_card1_land_scape_cta_button_dra = 2131231203;
        public static int end_card1_middle_dra = 2131231204;
        public static int ic_launcher_background = 2131231354;
        public static int ic_launcher_foreground = 2131231355;
        public static int ic_sound_selector = 2131231382;
        public static int video_bottom_app_img_fra_dra = 2131231899;
        public static int volume_dra = 2131231901;
        public static int zm_video_progress_bar = 2131231904;
        public static int vallania_btn_gold_bg = 2131231905;
        public static int vallania_btn_gray_bg = 2131231906;
        public static int vallania_dialog_bg = 2131231907;
        public static int vallania_dialog_header_bg = 2131231908;
        public static int vallania_text_bg_native_close_reason = 2131231909;
        public static int zmoticoo_icon_dra = 2131231910;
        public static int zmoticoo_shape_white_8 = 2131231911;
    }
    
    public static final class id {
        private id() {}
        public static int ad_close = 2131361893;
        public static int bannerClosedView = 2131361992;
        public static int banner_ad_label = 2131361996;
        public static int banner_advertisers_choices = 2131361998;
        public static int banner_card_view = 2131361999;
        public static int banner_close = 2131362000;
        public static int banner_cta_button = 2131362003;
        public static int banner_description = 2131362004;
        public static int banner_right_top_logo = 2131362006;
        public static int banner_title = 2131362007;
        public static int banner_video_container = 2131362008;
        public static int banner_webview_container = 2131362009;
        public static int btn_back = 2131362114;
        public static int btn_forward = 2131362124;
        public static int btn_refresh = 2131362130;
        public static int card_view = 2131362153;
        public static int card_view_no_app = 2131362154;
        public static int closeReasonView = 2131362180;
        public static int container_end_card1_middle = 2131362206;
        public static int container_video_view = 2131362207;
        public static int count_fra = 2131362215;
        public static int ctaView = 2131362219;
        public static int cta_button = 2131362221;
        public static int description = 2131362238;
        public static int dialog_confirm_close = 2131362246;
        public static int dialog_continue_watch = 2131362247;
        public static int dialog_game_logo = 2131362248;
        public static int dialog_message = 2131362249;
        public static int disclaimerLayout = 2131362256;
        public static int disclaimerMenu = 2131362257;
        public static int ed_ad_icon = 2131362294;
        public static int ed_bottom_icon_image = 2131362295;
        public static int endcard_container = 2131362313;
        public static int endcard_container_img = 2131362314;
        public static int fra_container = 2131362398;
        public static int ic_volume = 2131362488;
        public static int img_safety = 2131362507;
        public static int iv_close_reason_back = 2131362757;
        public static int layout_ad_root = 2131362776;
        public static int layout_video_container = 2131362780;
        public static int layout_webview_container = 2131362781;
        public static int lea_404 = 2131362783;
        public static int lea_description = 2131362784;
        public static int llAbout = 2131362799;
        public static int llCopyLink = 2131362800;
        public static int logView = 2131362808;
        public static int native_image_container = 2131363079;
        public static int native_video_container = 2131363081;
        public static int refresh_button = 2131363255;
        public static int rela_container = 2131363256;
        public static int rela_main = 2131363257;
        public static int startButton = 2131363354;
        public static int text_lea = 2131363400;
        public static int title = 2131363415;
        public static int tvAboutDesc = 2131363448;
        public static int tvAdvertiserInfo = 2131363449;
        public static int tvRewardTime = 2131363451;
        public static int tv_close_not_interested = 2131363454;
        public static int tv_close_title = 2131363455;
        public static int tv_count = 2131363459;
        public static int video_bottom_icon_image = 2131363484;
        public static int video_header_view = 2131363487;
        public static int video_progress = 2131363490;
        public static int volume_fra = 2131363503;
        public static int vallania_icon = 2131363521;
    }
    
    public static final class layout {
        private layout() {}
        public static int activity_adflow_component_test = 2131558461;
        public static int activity_zm_end_card1 = 2131558470;
        public static int activity_zm_end_card1_land_scape = 2131558471;
        public static int activity_zm_end_card2 = 2131558472;
        public static int activity_zm_end_card2_land_scape = 2131558473;
        public static int activity_zm_fullscreen_banner_vertical = 2131558474;
        public static int activity_zm_inner = 2131558475;
        public static int activity_zm_video_land_scape = 2131558476;
        public static int activity_zm_video_vertical = 2131558477;
        public static int container_end_card1_land_scape_middle = 2131558687;
        public static int container_end_card1_middle = 2131558688;
        public static int container_end_card2_land_scape_middle = 2131558689;
        public static int container_end_card2_middle = 2131558690;
        public static int container_end_card_header = 2131558691;
        public static int container_video_bottom_has_app = 2131558692;
        public static int container_video_bottom_has_app_land_scape = 2131558693;
        public static int container_video_bottom_no_app = 2131558694;
        public static int container_video_bottom_no_app_land_scape = 2131558695;
        public static int container_video_header = 2131558696;
        public static int container_video_header_land_scape = 2131558697;
        public static int container_wb_header = 2131558698;
        public static int zm_banner_video_layout = 2131558986;
        public static int zm_banner_view_layout = 2131558987;
        public static int zm_disclaimer_pop = 2131558988;
        public static int zm_native_image_layout = 2131558989;
        public static int zm_native_video_layout = 2131558990;
        public static int vallania_activity_banner_ads = 2131558991;
        public static int vallania_exit_confirm_dialog = 2131558992;
        public static int vallania_exit_confirm_dialog_vertical = 2131558993;
        public static int vallania_layout_close_reason_small = 2131558994;
        public static int vallania_layout_closed_small = 2131558995;
    }
    
    public static final class mipmap {
        private mipmap() {}
        public static int ad_choices = 2131755008;
        public static int endcard_img = 2131755012;
        public static int exit_confirm_detail = 2131755013;
        public static int vallania_about1 = 2131755020;
        public static int vallania_about2 = 2131755021;
        public static int vallania_ad_close = 2131755022;
        public static int vallania_ad_icon = 2131755023;
        public static int vallania_ad_icon2 = 2131755024;
        public static int vallania_ad_large_close = 2131755025;
        public static int vallania_b_404 = 2131755026;
        public static int vallania_b_close = 2131755027;
        public static int vallania_banner_close_small = 2131755028;
        public static int vallania_banner_right_below_logo = 2131755029;
        public static int vallania_banner_zm_right_top_logo_small = 2131755030;
        public static int vallania_browser_left = 2131755031;
        public static int vallania_browser_right = 2131755032;
        public static int vallania_copy_link = 2131755033;
        public static int vallania_end_card_app_icon = 2131755034;
        public static int vallania_end_card_app_icon_b = 2131755035;
        public static int vallania_ic_arrow_left = 2131755036;
        public static int vallania_ic_logo_small = 2131755037;
        public static int vallania_ic_volume_off = 2131755038;
        public static int vallania_ic_volume_up = 2131755039;
        public static int vallania_more = 2131755040;
        public static int vallania_rectangle = 2131755041;
        public static int vallania_refresh = 2131755042;
        public static int vallania_right = 2131755043;
    }
    
    public static final class raw {
        private raw() {}
        public static int omsdk_v1 = 2131886095;
    }
    
    public static final class string {
        private string() {}
        public static int app_name = 2131951661;
        public static int confirm_close = 2131951800;
        public static int vallania_ad_close_reason_not_interested_short = 2131952354;
        public static int vallania_ad_close_reason_title = 2131952355;
        public static int vallania_ad_closed_tip = 2131952356;
        public static int vallania_reward_time = 2131952357;
    }
    
    public static final class xml {
        private xml() {}
        public static int zm_network_security_config = 2132148240;
    }
}
