package com.dorsazo.autodebug;

public final class R {
    private R() {}

    public static final class anim {
        public static final int alpha_scale_invisible_anim = 2130771980;
        public static final int alpha_scale_visible_anim = 2130771981;
        public static final int check_net_stable_invisible = 2130771994;
        public static final int check_net_stable_visible = 2130771995;
        public static final int enter_dialog_anim = 2130772002;
        public static final int exit_dialog_anim = 2130772003;
        public static final int load_animation = 2130772011;
        private anim() {}
    }

    public static final class attr {
        public static final int arcColor = 2130968635;
        public static final int bgColor = 2130968698;
        public static final int bigSliceCount = 2130968699;
        public static final int circleRadius = 2130968798;
        public static final int headerRadius = 2130969202;
        public static final int headerTextSize = 2130969204;
        public static final int headerTitle = 2130969205;
        public static final int maxValue = 2130969466;
        public static final int measureTextSize = 2130969469;
        public static final int minValue = 2130969479;
        public static final int pointerRadius = 2130969626;
        public static final int radius = 2130969662;
        public static final int realTimeValue = 2130969667;
        public static final int sliceCountInOneBigSlice = 2130969760;
        public static final int startAngle = 2130969773;
        public static final int stripeMode = 2130969793;
        public static final int stripeWidth = 2130969794;
        public static final int sweepAngle = 2130969815;
        public static final int textColor = 2130969899;
        private attr() {}
    }

    public static final class color {
        public static final int black = 2131099683;
        public static final int black_line = 2131099685;
        public static final int blue_focues = 2131099687;
        public static final int colorAccent = 2131099702;
        public static final int colorPrimary = 2131099703;
        public static final int colorPrimaryDark = 2131099704;
        public static final int common = 2131099706;
        public static final int gray = 2131099756;
        public static final int green = 2131099757;
        public static final int green_aplha = 2131099758;
        public static final int light_gray = 2131099824;
        public static final int line = 2131099825;
        public static final int red = 2131100495;
        public static final int red_alpha = 2131100496;
        public static final int select_off = 2131100504;
        public static final int select_on = 2131100505;
        public static final int time_select = 2131100515;
        public static final int transparent = 2131100518;
        public static final int white = 2131100521;
        public static final int white_ahlpa = 2131100522;
        public static final int white_alpha = 2131100523;
        public static final int yellow = 2131100525;
        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165265;
        public static final int activity_vertical_margin = 2131165266;
        public static final int button_text_size = 2131165268;
        public static final int dp_0 = 2131165334;
        public static final int dp_10 = 2131165335;
        public static final int dp_15 = 2131165338;
        public static final int dp_16 = 2131165339;
        public static final int dp_18 = 2131165340;
        public static final int dp_20 = 2131165341;
        public static final int dp_5 = 2131165344;
        public static final int dp_50 = 2131165345;
        public static final int error_textview_margin = 2131165347;
        public static final int sp_18 = 2131166271;
        public static final int sp_25 = 2131166272;
        public static final int tip_text_size = 2131166278;
        private dimen() {}
    }

    public static final class drawable {
        public static final int auto_check = 2131230843;
        public static final int auto_focues = 2131230844;
        public static final int autodebug_loading = 2131230845;
        public static final int background = 2131230849;
        public static final int background_xml = 2131230850;
        public static final int buttonselectord = 2131230860;
        public static final int color = 2131230861;
        public static final int connect = 2131230862;
        public static final int correct = 2131230863;
        public static final int devices = 2131230870;
        public static final int dialog_shape = 2131230872;
        public static final int dots_100000 = 2131230873;
        public static final int dots_100001 = 2131230874;
        public static final int dots_100002 = 2131230875;
        public static final int dots_100003 = 2131230876;
        public static final int dots_100004 = 2131230877;
        public static final int dots_100005 = 2131230878;
        public static final int dots_100006 = 2131230879;
        public static final int dots_100007 = 2131230880;
        public static final int dots_100008 = 2131230881;
        public static final int dots_100009 = 2131230882;
        public static final int dots_100010 = 2131230883;
        public static final int dots_100011 = 2131230884;
        public static final int dots_100012 = 2131230885;
        public static final int dots_100013 = 2131230886;
        public static final int dots_100014 = 2131230887;
        public static final int dots_100015 = 2131230888;
        public static final int dots_100016 = 2131230889;
        public static final int dots_100017 = 2131230890;
        public static final int dots_100018 = 2131230891;
        public static final int dots_100019 = 2131230892;
        public static final int dots_100020 = 2131230893;
        public static final int dots_100021 = 2131230894;
        public static final int dots_100022 = 2131230895;
        public static final int dots_100023 = 2131230896;
        public static final int dots_100024 = 2131230897;
        public static final int dots_100025 = 2131230898;
        public static final int dots_100026 = 2131230899;
        public static final int dots_100027 = 2131230900;
        public static final int dots_100028 = 2131230901;
        public static final int dots_100029 = 2131230902;
        public static final int dots_100030 = 2131230903;
        public static final int dots_100031 = 2131230904;
        public static final int dots_100032 = 2131230905;
        public static final int dots_100033 = 2131230906;
        public static final int dots_100034 = 2131230907;
        public static final int dots_100035 = 2131230908;
        public static final int dots_100036 = 2131230909;
        public static final int dots_100037 = 2131230910;
        public static final int dots_100038 = 2131230911;
        public static final int dots_100039 = 2131230912;
        public static final int dots_100040 = 2131230913;
        public static final int dots_100041 = 2131230914;
        public static final int error = 2131230917;
        public static final int fouse_on = 2131230918;
        public static final int heng = 2131230920;
        public static final int ic_launcher_background = 2131230935;
        public static final int ic_launcher_foreground = 2131230936;
        public static final int layer_list_progress_drawable_1 = 2131230958;
        public static final int left = 2131231013;
        public static final int link_check = 2131231014;
        public static final int linkage = 2131231015;
        public static final int load_net_frame_anim = 2131231017;
        public static final int loadings = 2131231018;
        public static final int no_connect = 2131231080;
        public static final int outnet = 2131231097;
        public static final int outnet64 = 2131231098;
        public static final int outnet96 = 2131231099;
        public static final int physical_rotate_check_bg = 2131231101;
        public static final int routing = 2131231131;
        public static final int routing64 = 2131231132;
        public static final int routing96 = 2131231133;
        public static final int server = 2131231137;
        public static final int shape_progressbar_bg = 2131231141;
        public static final int shape_progressbar_progress = 2131231142;
        public static final int text_foces_right = 2131231146;
        public static final int text_focuse_left = 2131231147;
        private drawable() {}
    }

    public static final class id {
        public static final int anim = 2131361890;
        public static final int appupt_item_name = 2131361903;
        public static final int appupt_item_state = 2131361904;
        public static final int appupt_item_state_image = 2131361905;
        public static final int avageSpeedTextView = 2131361913;
        public static final int cancel = 2131361958;
        public static final int dashboard_view = 2131362042;
        public static final int devices = 2131362075;
        public static final int devices_outside_anim = 2131362076;
        public static final int dialog_title = 2131362079;
        public static final int fragment = 2131362143;
        public static final int icon = 2131362203;
        public static final int info = 2131362211;
        public static final int inner = 2131362217;
        public static final int linkage_image = 2131362279;
        public static final int linkage_linear = 2131362280;
        public static final int linkage_text = 2131362281;
        public static final int logic_check = 2131362287;
        public static final int logic_prompt_imageview = 2131362288;
        public static final int logic_text = 2131362289;
        public static final int logic_text1 = 2131362290;
        public static final int net = 2131362382;
        public static final int netSpeed_check = 2131362383;
        public static final int net_check = 2131362384;
        public static final int normal = 2131362395;
        public static final int outer = 2131362421;
        public static final int outside_net = 2131362423;
        public static final int outside_server = 2131362424;
        public static final int package_loss_rate_ImageView = 2131362426;
        public static final int package_loss_rate_button = 2131362427;
        public static final int package_loss_rate_liner = 2131362428;
        public static final int package_loss_rate_text = 2131362429;
        public static final int pager_title = 2131362433;
        public static final int prompt_imageview1 = 2131362461;
        public static final int prompt_imageview2 = 2131362462;
        public static final int routing = 2131362499;
        public static final int routing_outside_anim = 2131362500;
        public static final int screenId = 2131362512;
        public static final int server = 2131362546;
        public static final int server_devices = 2131362547;
        public static final int server_devices_outside_anim = 2131362548;
        public static final int show_test_result = 2131362560;
        public static final int speed = 2131362572;
        public static final int stable_frame = 2131362583;
        public static final int sure = 2131362600;
        public static final int system = 2131362603;
        public static final int system_check = 2131362604;
        public static final int systemcheck_prompt_imageview = 2131362609;
        public static final int systemcheck_text = 2131362610;
        public static final int systemcheck_text1 = 2131362611;
        public static final int text = 2131362626;
        public static final int text1 = 2131362627;
        public static final int text2 = 2131362628;
        public static final int text5 = 2131362629;
        public static final int tip = 2131362654;
        public static final int top_linear = 2131362664;
        public static final int update_progressbar = 2131362685;
        private id() {}
    }

    public static final class layout {
        public static final int app_main_function_check_layout = 2131558431;
        public static final int appupt_list_item = 2131558432;
        public static final int net_check_layout = 2131558603;
        public static final int net_stable_layout = 2131558604;
        public static final int optimize_autodebug_main = 2131558623;
        public static final int optimize_autodebug_main_p = 2131558624;
        public static final int physical_rotate_check_layout = 2131558627;
        public static final int remote_debug = 2131558646;
        public static final int server_check_layout = 2131558651;
        public static final int speed_check_layout = 2131558655;
        public static final int sysapp_update_dialog = 2131558659;
        public static final int system_check_layout = 2131558660;
        private layout() {}
    }

    public static final class string {
        public static final int IPAddress = 2131886080;
        public static final int WIFI = 2131886083;
        public static final int access_cloud_server_resources_normal = 2131886112;
        public static final int analysis = 2131886118;
        public static final int analysis_domin_exception_please_check_net = 2131886119;
        public static final int aotu_dia = 2131886122;
        public static final int app_internal_error = 2131886125;
        public static final int app_main_function = 2131886126;
        public static final int app_name = 2131886127;
        public static final int app_upt_tip = 2131886136;
        public static final int auto = 2131886139;
        public static final int auto_check = 2131886140;
        public static final int being_downloaded = 2131886143;
        public static final int cache_has = 2131886168;
        public static final int cancel = 2131886178;
        public static final int cant_get_lookup_by_device_proper = 2131886181;
        public static final int check_info = 2131886186;
        public static final int check_lan_network = 2131886187;
        public static final int check_local_net_paramet = 2131886188;
        public static final int check_to = 2131886189;
        public static final int checking_system_info = 2131886190;
        public static final int cloud_server_connect_normal = 2131886197;
        public static final int connect_server_exception = 2131886204;
        public static final int cs_node_detection_succeeded = 2131886209;
        public static final int cs_node_inaccessible = 2131886210;
        public static final int current_system_time = 2131886212;
        public static final int data_remaining_space = 2131886213;
        public static final int debug_tip_text = 2131886215;
        public static final int default_video = 2131886216;
        public static final int detect_cloud_server_connect = 2131886224;
        public static final int detect_cloud_server_resource_access = 2131886225;
        public static final int detect_external_net_connection = 2131886226;
        public static final int detection_completed = 2131886227;
        public static final int devcie_storage_detection = 2131886228;
        public static final int device_dia = 2131886230;
        public static final int device_mem_detection_normal = 2131886233;
        public static final int device_system_process_detection_normal = 2131886237;
        public static final int diagniote_tool = 2131886239;
        public static final int disconnect_net_number = 2131886241;
        public static final int dns1 = 2131886248;
        public static final int dns2 = 2131886249;
        public static final int do_not_connect_devices_to_public_wifi = 2131886250;
        public static final int doing_check = 2131886251;
        public static final int domin_analysis_completed = 2131886252;
        public static final int done_check = 2131886253;
        public static final int dressing_mirror_detection = 2131886254;
        public static final int environmental_analysis_completed = 2131886258;
        public static final int error_check = 2131886260;
        public static final int ethernet = 2131886266;
        public static final int exception_multicast_message = 2131886282;
        public static final int exception_receive_multicast_message = 2131886283;
        public static final int exit_dia = 2131886285;
        public static final int external_inaccessible = 2131886288;
        public static final int external_network_detection_normal = 2131886289;
        public static final int face_un_install = 2131886293;
        public static final int face_version_islow = 2131886294;
        public static final int failed_download_file_please_check_net = 2131886295;
        public static final int failed_obtain_cs_node_info = 2131886296;
        public static final int failed_obtain_domin_check_config = 2131886297;
        public static final int failed_obtain_gc_node_info = 2131886298;
        public static final int failed_obtain_released_version = 2131886299;
        public static final int failed_obtain_ugcbe_node_info = 2131886300;
        public static final int failed_obtain_us_node_info = 2131886301;
        public static final int failed_parse_released_version = 2131886302;
        public static final int failed_please_check_net_config = 2131886303;
        public static final int failed_received_callnum_info = 2131886304;
        public static final int failed_received_callservice_info = 2131886305;
        public static final int failed_to_obtain_ip = 2131886306;
        public static final int failed_to_obtain_lookup = 2131886307;
        public static final int file_download_check_completed = 2131886308;
        public static final int file_download_outtime_please_check_net = 2131886309;
        public static final int gate = 2131886324;
        public static final int gateway_address_incorrect = 2131886325;
        public static final int gc_node_detection_succeeded = 2131886326;
        public static final int gc_node_response_code = 2131886327;
        public static final int gc_node_url_error = 2131886328;
        public static final int gc_request_error = 2131886329;
        public static final int get_failed = 2131886330;
        public static final int hk_camera_error = 2131886357;
        public static final int hk_camera_history = 2131886358;
        public static final int hk_camera_normal = 2131886359;
        public static final int incorrect_ip = 2131886364;
        public static final int install_finish = 2131886365;
        public static final int installation_fails = 2131886366;
        public static final int installed_software_normal = 2131886367;
        public static final int instruct_dia = 2131886368;
        public static final int internet_connect_normal = 2131886370;
        public static final int is_update = 2131886373;
        public static final int lan_connect_normal = 2131886375;
        public static final int lan_detection = 2131886376;
        public static final int launch_back_mode = 2131886378;
        public static final int launch_back_mode_launch = 2131886379;
        public static final int launch_back_mode_next = 2131886380;
        public static final int launch_check_failed = 2131886381;
        public static final int launch_default = 2131886382;
        public static final int launch_default_mirr = 2131886383;
        public static final int launch_default_player = 2131886384;
        public static final int launch_links = 2131886385;
        public static final int line_null = 2131886427;
        public static final int linkage = 2131886428;
        public static final int lookup_address_check_complete = 2131886429;
        public static final int lookup_uninstall_magicshell = 2131886430;
        public static final int loss_package_rate = 2131886431;
        public static final int magicshell_detection = 2131886448;
        public static final int magicshell_uninstwalled = 2131886449;
        public static final int main_function_is_ok = 2131886450;
        public static final int mask = 2131886451;
        public static final int monitor_check_channel_error = 2131886475;
        public static final int monitor_check_error = 2131886476;
        public static final int monitor_check_ip_error = 2131886477;
        public static final int monitor_check_port_error = 2131886478;
        public static final int multicast_detection_normal = 2131886543;
        public static final int multicast_message_received = 2131886544;
        public static final int multicast_message_send_receive_normal = 2131886545;
        public static final int net_avage_speed = 2131886552;
        public static final int net_check = 2131886553;
        public static final int net_dia = 2131886554;
        public static final int net_stable = 2131886560;
        public static final int net_stable_dia = 2131886561;
        public static final int net_type = 2131886562;
        public static final int network_connected_Obtaining_IP = 2131886563;
        public static final int network_connection_detection_complete = 2131886564;
        public static final int network_not_connected = 2131886565;
        public static final int network_parameter_detection_complete = 2131886566;
        public static final int network_speed_detection_complete = 2131886567;
        public static final int new_version = 2131886568;
        public static final int no = 2131886569;
        public static final int no_have_permission_check_mem = 2131886570;
        public static final int null_sdcard = 2131886573;
        public static final int obtaining_lookup_outtime = 2131886574;
        public static final int ok = 2131886578;
        public static final int package_loss_rate = 2131886588;
        public static final int player_version_islow = 2131886599;
        public static final int public_wifi_normal = 2131886610;
        public static final int recognition_engine_check = 2131886619;
        public static final int recommend_engine_check = 2131886620;
        public static final int recongnition_failed = 2131886621;
        public static final int release_app_version_detection_normal = 2131886622;
        public static final int release_app_version_isnot_latest_version = 2131886623;
        public static final int remain_time = 2131886624;
        public static final int required_software_installed = 2131886627;
        public static final int rom_has_newversion = 2131886633;
        public static final int router_inaccessible = 2131886635;
        public static final int router_loss_package = 2131886636;
        public static final int scan_qr_check_procedure = 2131886638;
        public static final int screenId = 2131886641;
        public static final int sdcard_remaining_space = 2131886659;
        public static final int second = 2131886666;
        public static final int server_base_URL_missing = 2131886667;
        public static final int server_check = 2131886668;
        public static final int server_connection_detection_normal = 2131886669;
        public static final int server_inaccessible = 2131886670;
        public static final int server_ntp_check_error = 2131886671;
        public static final int server_request_detection_normal = 2131886672;
        public static final int software = 2131886691;
        public static final int speed_check = 2131886692;
        public static final int speed_jiaocha = 2131886693;
        public static final int speed_jicha = 2131886694;
        public static final int speed_lianghao = 2131886695;
        public static final int speed_zhengchang = 2131886696;
        public static final int stable = 2131886697;
        public static final int start_chek = 2131886699;
        public static final int start_detecting_installation_package = 2131886700;
        public static final int start_installing_app = 2131886701;
        public static final int stop_chek = 2131886706;
        public static final int support_system_rotate = 2131886721;
        public static final int sure = 2131886722;
        public static final int system_available_mem_small = 2131886723;
        public static final int system_check = 2131886724;
        public static final int system_check_isok = 2131886725;
        public static final int system_process_mem_too_large = 2131886726;
        public static final int system_rom = 2131886727;
        public static final int system_time_check = 2131886729;
        public static final int system_time_check_error = 2131886730;
        public static final int teft_space = 2131886731;
        public static final int template_check = 2131886732;
        public static final int template_check_error = 2131886733;
        public static final int template_locale_data_error = 2131886734;
        public static final int template_no_video = 2131886735;
        public static final int template_normal = 2131886736;
        public static final int test_file_404 = 2131886738;
        public static final int the_network_is_fine = 2131886740;
        public static final int time_time = 2131886743;
        public static final int tip = 2131886747;
        public static final int tips_ethernet = 2131886748;
        public static final int tips_router = 2131886749;
        public static final int tips_wifi = 2131886750;
        public static final int total_space = 2131886751;
        public static final int ugcbe_node_detection_successed = 2131886753;
        public static final int ugcbe_node_inaccessible = 2131886754;
        public static final int unstable = 2131886760;
        public static final int unsupport_system_rotate = 2131886761;
        public static final int us_node_detection_succeeded = 2131886763;
        public static final int us_node_response_code = 2131886764;
        public static final int us_node_url_error = 2131886765;
        public static final int us_request_error = 2131886766;
        public static final int video_template_error = 2131886774;
        public static final int video_template_url_error = 2131886775;
        public static final int wifi_disabled = 2131886786;
        public static final int xxxth_multicast_message_sending = 2131886826;
        public static final int yes = 2131886829;
        private string() {}
    }

    public static final class style {
        public static final int AppTheme = 2131951628;
        private style() {}
    }

    public static final class styleable {
        public static final int DashboardView_arcColor = 0;
        public static final int DashboardView_bgColor = 1;
        public static final int DashboardView_bigSliceCount = 2;
        public static final int DashboardView_circleRadius = 3;
        public static final int DashboardView_headerRadius = 4;
        public static final int DashboardView_headerTextSize = 5;
        public static final int DashboardView_headerTitle = 6;
        public static final int DashboardView_maxValue = 7;
        public static final int DashboardView_measureTextSize = 8;
        public static final int DashboardView_minValue = 9;
        public static final int DashboardView_pointerRadius = 10;
        public static final int DashboardView_radius = 11;
        public static final int DashboardView_realTimeValue = 12;
        public static final int DashboardView_sliceCountInOneBigSlice = 13;
        public static final int DashboardView_startAngle = 14;
        public static final int DashboardView_stripeMode = 15;
        public static final int DashboardView_stripeWidth = 16;
        public static final int DashboardView_sweepAngle = 17;
        public static final int DashboardView_textColor = 18;
        public static final int[] DashboardView = {
            R.attr.arcColor, R.attr.bgColor, R.attr.bigSliceCount, R.attr.circleRadius, R.attr.headerRadius, R.attr.headerTextSize, R.attr.headerTitle, R.attr.maxValue, R.attr.measureTextSize, R.attr.minValue, R.attr.pointerRadius, R.attr.radius, R.attr.realTimeValue, R.attr.sliceCountInOneBigSlice, R.attr.startAngle, R.attr.stripeMode, R.attr.stripeWidth, R.attr.sweepAngle, R.attr.textColor
        };
        private styleable() {}
    }

    public static final class xml {
        public static final int network_security_config = 2132148231;
        private xml() {}
    }
}
