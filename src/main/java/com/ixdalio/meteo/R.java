package com.ixdalio.meteo;

public final class R {
    private R() {
    }

    public static final class color {
        public static int colorAccent = 2131034180;
        public static int colorPrimary = 2131034181;
        public static int colorPrimaryDark = 2131034182;
        public static int compliant_screen_background = 2131034194;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165461;
        public static int ic_launcher_ch = 2131165462;
        public static int ic_launcher_fr = 2131165463;
        public static int launch_background = 2131165515;
        public static int splash_by_meteonews = 2131165633;
        public static int splash_title = 2131165634;
        public static int splashscreen31 = 2131165635;

        private drawable() {
        }
    }

    public static final class id {
        public static int appwidget = 2131230831;
        public static int city = 2131230888;
        public static int image = 2131231003;
        public static int root = 2131231194;
        public static int station = 2131231253;
        public static int temperature = 2131231279;
        public static int text = 2131231288;
        public static int time = 2131231312;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_spike = 2131427358;
        public static int appwidget_layout = 2131427362;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_background = 2131492865;
        public static int ic_launcher_foreground = 2131492866;
        public static int ic_launcher_monochrome = 2131492867;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int meteo_crt = 2131558403;
        public static int meteo_old_crt = 2131558404;
        public static int pro_swiss_traffic_com_crt = 2131558405;
        public static int zerossl_crt = 2131558406;
        public static int zerossl_pem = 2131558407;

        private raw() {
        }
    }

    public static final class string {
        public static int adincube_app_key = 2131623968;
        public static int admob_app_id = 2131623970;
        public static int admob_app_open_ad_id = 2131623971;
        public static int admob_banner_id = 2131623972;
        public static int admob_interstitial_id = 2131623973;
        public static int admob_native_advanced_swipe2_id = 2131623975;
        public static int admob_native_advanced_swipe_id = 2131623976;
        public static int amazon_app_key = 2131623982;
        public static int app_name = 2131623985;
        public static int app_name_complete = 2131623986;
        public static int default_web_client_id = 2131624042;
        public static int dfp_ad_unit_id = 2131624046;
        public static int dfp_app_open_ad_id = 2131624050;
        public static int dfp_details_ad_unit_id = 2131624051;
        public static int dfp_radars_ad_unit_id = 2131624055;
        public static int dfp_swipe_ad_unit_id = 2131624056;
        public static int dfp_webtv_ad_unit_id = 2131624057;
        public static int facebook_app_id = 2131624070;
        public static int facebook_banner_placement_id = 2131624073;
        public static int facebook_banner_video_placement_id = 2131624075;
        public static int facebook_interstitial_placement_id = 2131624077;
        public static int facebook_native_details_placement_id = 2131624078;
        public static int facebook_native_graphs_placement_id = 2131624079;
        public static int facebook_native_placement_id = 2131624080;
        public static int facebook_native_swipe2_placement_id = 2131624081;
        public static int facebook_native_swipe_placement_id = 2131624082;
        public static int firebase_database_url = 2131624090;
        public static int flurry_api_key = 2131624093;
        public static int franceweather = 2131624097;
        public static int ga_tracking_id = 2131624098;
        public static int gcm_defaultSenderId = 2131624099;
        public static int google_api_key = 2131624100;
        public static int google_app_id = 2131624101;
        public static int google_crash_reporting_api_key = 2131624102;
        public static int google_licence_key = 2131624103;
        public static int google_storage_bucket = 2131624104;
        public static int huawei_app_id = 2131624109;
        public static int huawei_banner = 2131624110;
        public static int huawei_interstitial = 2131624112;
        public static int huawei_native = 2131624114;
        public static int inmobi_banner_property_id = 2131624123;
        public static int inmobi_interstitial_property_id = 2131624124;
        public static int inmobi_native_property_id = 2131624125;
        public static int leadbolt_api_key = 2131624164;
        public static int leadbolt_banner_320x50_section_id = 2131624165;
        public static int leadbolt_banner_468x60_section_id = 2131624166;
        public static int leadbolt_banner_728x90_section_id = 2131624167;
        public static int leadbolt_banner_section_id = 2131624168;
        public static int leadbolt_interstitial_section_id = 2131624169;
        public static int leadbolt_swipe_1024x768_section_id = 2131624170;
        public static int leadbolt_swipe_300x250_section_id = 2131624171;
        public static int leadbolt_swipe_320x480_section_id = 2131624172;
        public static int leadbolt_swipe_320x568_section_id = 2131624173;
        public static int leadbolt_swipe_480x320_section_id = 2131624174;
        public static int leadbolt_swipe_568x320_section_id = 2131624175;
        public static int leadbolt_swipe_768x1024_section_id = 2131624176;
        public static int mobfox_publisher_id = 2131624212;
        public static int mogoads_product_id = 2131624213;
        public static int ogury_app_key = 2131624249;
        public static int project_id = 2131624325;
        public static int smaato_banner_adspace_id = 2131624372;
        public static int smaato_interstitial_phone_adspace_id = 2131624373;
        public static int smaato_interstitial_tablet_adspace_id = 2131624374;
        public static int smaato_leaderboard_adspace_id = 2131624375;
        public static int smaato_native_adspace_id = 2131624376;
        public static int smaato_publisher_id = 2131624377;
        public static int swissweather = 2131624402;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131689478;
        public static int LaunchTheme = 2131689637;

        private style() {
        }
    }
}
