package com.dorsazo.leansettings;

public final class R {
  private R() {}

  public static final class anim {
    public static final int dialog_in = 2130772000;

    public static final int dialog_out = 2130772001;

    public static final int enter_dialog_anim = 2130772002;

    public static final int exit_dialog_anim = 2130772003;

    public static final int load_animation = 2130772011;

    public static final int slide_in_left = 2130772023;

    public static final int slide_in_right = 2130772024;

    public static final int slide_out_left = 2130772025;

    public static final int slide_out_right = 2130772026;

    private anim() {}
  }

  public static final class array {
    public static final int am_pm = 2130903040;

    public static final int ethernet_mode_location = 2130903041;

    public static final int ethernet_mode_values = 2130903042;

    public static final int hdmi_resolution_values = 2130903043;

    public static final int set_screen_orientation_entries = 2130903044;

    public static final int set_screen_orientation_values = 2130903045;

    public static final int weeks = 2130903046;

    public static final int wifi_eap_method = 2130903047;

    public static final int wifi_ip_settings = 2130903048;

    public static final int wifi_peap_phase2_entries = 2130903049;

    public static final int wifi_phase2_entries = 2130903050;

    public static final int wifi_proxy_settings = 2130903051;

    public static final int wifi_security = 2130903052;

    public static final int wifi_security_no_eap = 2130903053;

    public static final int wifi_signal = 2130903054;

    public static final int wifi_status = 2130903055;

    public static final int wifi_status_with_ssid = 2130903056;

    private array() {}
  }

  public static final class attr {
    public static final int apnPreferenceStyle = 2130968632;

    public static final int borderDrawable = 2130968700;

    public static final int className = 2130968800;

    public static final int fillColor = 2130969086;

    public static final int fillColorSecondary = 2130969087;

    public static final int followAxis = 2130969127;

    public static final int keywords = 2130969299;

    public static final int labelColor = 2130969302;

    public static final int labelSize = 2130969303;

    public static final int labelTemplate = 2130969305;

    public static final int neighborMargin = 2130969533;

    public static final int packageName = 2130969570;

    public static final int preferenceBackgroundColor = 2130969633;

    public static final int primaryDrawable = 2130969652;

    public static final int safeRegion = 2130969694;

    public static final int screen = 2130969696;

    public static final int secondaryDrawable = 2130969709;

    public static final int strokeColor = 2130969795;

    public static final int sweepDrawable = 2130969816;

    public static final int switchBarMarginEnd = 2130969817;

    public static final int switchBarMarginStart = 2130969818;

    public static final int switchBarTheme = 2130969819;

    public static final int texture = 2130969913;

    public static final int x = 2130970026;

    public static final int y = 2130970027;

    private attr() {}
  }

  public static final class color {
    public static final int background_gradient_end = 2131099679;

    public static final int background_gradient_start = 2131099680;

    public static final int black = 2131099683;

    public static final int black_ivory = 2131099684;

    public static final int blue = 2131099686;

    public static final int color_ether = 2131099705;

    public static final int common = 2131099706;

    public static final int cutting_line = 2131099707;

    public static final int default_background = 2131099708;

    public static final int fastlane_background = 2131099753;

    public static final int gray = 2131099756;

    public static final int green = 2131099757;

    public static final int guid_bg = 2131099759;

    public static final int icon_alt_background = 2131099762;

    public static final int icon_background = 2131099763;

    public static final int purple_200 = 2131100492;

    public static final int purple_500 = 2131100493;

    public static final int purple_700 = 2131100494;

    public static final int red = 2131100495;

    public static final int search_opaque = 2131100499;

    public static final int select_off = 2131100504;

    public static final int selected_background = 2131100506;

    public static final int teal_200 = 2131100513;

    public static final int teal_700 = 2131100514;

    public static final int transparent = 2131100518;

    public static final int wheel_bg = 2131100519;

    public static final int wheel_unselect_text = 2131100520;

    public static final int white = 2131100521;

    public static final int wifi_common_color = 2131100524;

    private color() {}
  }

  public static final class dimen {
    public static final int c = 2131165269;

    public static final int card_height = 2131165270;

    public static final int card_width = 2131165271;

    public static final int dp_10 = 2131165335;

    public static final int dp_100 = 2131165336;

    public static final int dp_14 = 2131165337;

    public static final int dp_16 = 2131165339;

    public static final int dp_18 = 2131165340;

    public static final int dp_20 = 2131165341;

    public static final int dp_24 = 2131165342;

    public static final int dp_30 = 2131165343;

    public static final int dp_5 = 2131165344;

    public static final int dp_70 = 2131165346;

    public static final int grid_item_height = 2131165351;

    public static final int grid_item_width = 2131165352;

    public static final int textSize = 2131166277;

    private dimen() {}
  }

  public static final class drawable {
    public static final int about = 2131230840;

    public static final int add = 2131230841;

    public static final int android_header = 2131230842;

    public static final int back = 2131230848;

    public static final int background = 2131230849;

    public static final int buttonselector = 2131230859;

    public static final int color = 2131230861;

    public static final int default_background = 2131230864;

    public static final int dialog_fillet = 2131230871;

    public static final int dialog_shape = 2131230872;

    public static final int dotted_line_480px = 2131230915;

    public static final int down = 2131230916;

    public static final int hardware = 2131230919;

    public static final int ic_guidedstep_option_a = 2131230931;

    public static final int ic_guidedstep_option_b = 2131230932;

    public static final int ic_guidedstep_option_c = 2131230933;

    public static final int ic_launcher_background = 2131230935;

    public static final int ic_launcher_foreground = 2131230936;

    public static final int ic_wifi_lock_signal_0_teal = 2131230945;

    public static final int ic_wifi_lock_signal_1_teal = 2131230946;

    public static final int ic_wifi_lock_signal_2_teal = 2131230947;

    public static final int ic_wifi_lock_signal_3_teal = 2131230948;

    public static final int ic_wifi_lock_signal_4_teal = 2131230949;

    public static final int ic_wifi_signal_0_dark = 2131230950;

    public static final int ic_wifi_signal_1_dark = 2131230951;

    public static final int ic_wifi_signal_2_dark = 2131230952;

    public static final int ic_wifi_signal_3_dark = 2131230953;

    public static final int ic_wifi_signal_4_dark = 2131230954;

    public static final int item_backgrount = 2131230956;

    public static final int kuang = 2131230957;

    public static final int lcd_bg_gradient_blue = 2131231009;

    public static final int lcd_bg_gradient_green = 2131231010;

    public static final int lcd_bg_gradient_red = 2131231011;

    public static final int lcd_bg_gradient_white = 2131231012;

    public static final int left = 2131231013;

    public static final int listview_background = 2131231016;

    public static final int music_icon = 2131231077;

    public static final int net = 2131231079;

    public static final int onoff = 2131231094;

    public static final int other_networks_bg = 2131231095;

    public static final int other_networks_bg_focused = 2131231096;

    public static final int parameter = 2131231100;

    public static final int prompt_dialog_background = 2131231103;

    public static final int radiobutton_background = 2131231104;

    public static final int radiobuttonselector = 2131231105;

    public static final int remote_back = 2131231106;

    public static final int remote_back_ok = 2131231107;

    public static final int remote_down = 2131231108;

    public static final int remote_down_ok = 2131231109;

    public static final int remote_home = 2131231110;

    public static final int remote_home_ok = 2131231111;

    public static final int remote_left = 2131231112;

    public static final int remote_left_ok = 2131231113;

    public static final int remote_menu = 2131231114;

    public static final int remote_menu_ok = 2131231115;

    public static final int remote_mute = 2131231116;

    public static final int remote_mute_ok = 2131231117;

    public static final int remote_ok = 2131231118;

    public static final int remote_ok_ok = 2131231119;

    public static final int remote_right = 2131231120;

    public static final int remote_right_ok = 2131231121;

    public static final int remote_setting = 2131231122;

    public static final int remote_setting_ok = 2131231123;

    public static final int remote_up = 2131231124;

    public static final int remote_up_ok = 2131231125;

    public static final int remote_volume_down = 2131231126;

    public static final int remote_volume_down_ok = 2131231127;

    public static final int remote_volume_up = 2131231128;

    public static final int remote_volume_up_ok = 2131231129;

    public static final int right = 2131231130;

    public static final int seekbar_selector = 2131231134;

    public static final int selector_other_net = 2131231135;

    public static final int settings_icon = 2131231138;

    public static final int shopid_button_bg = 2131231143;

    public static final int switch_common_selected = 2131231144;

    public static final int time_select_wheel_bg = 2131231148;

    public static final int tv_a_00010 = 2131231151;

    public static final int up = 2131231152;

    public static final int wifi_gridview_button_background = 2131231153;

    public static final int wifi_listview_background = 2131231154;

    public static final int wifi_signal_lock_teal = 2131231155;

    public static final int wifi_signal_open_teal = 2131231156;

    private drawable() {}
  }

  public static final class id {
    public static final int account_id = 2131361854;

    public static final int activate_cancle_bt = 2131361878;

    public static final int activate_sure_bt = 2131361879;

    public static final int add_wifi_button = 2131361883;

    public static final int add_wifi_textview = 2131361884;

    public static final int advancedSettingFragment = 2131361885;

    public static final int app_delete = 2131361893;

    public static final int app_name = 2131361894;

    public static final int app_start = 2131361895;

    public static final int app_storage_app = 2131361896;

    public static final int app_storage_cache = 2131361897;

    public static final int app_storage_data = 2131361898;

    public static final int app_storage_sd = 2131361899;

    public static final int app_storage_total = 2131361900;

    public static final int app_storage_usb = 2131361901;

    public static final int app_version = 2131361902;

    public static final int backlight_seekbar = 2131361918;

    public static final int backlight_sure_bt = 2131361919;

    public static final int baidu_radiaobutton = 2131361920;

    public static final int barcodeB = 2131361924;

    public static final int bind_linearLayout = 2131361929;

    public static final int bind_state = 2131361930;

    public static final int bind_status = 2131361931;

    public static final int blue_seekbar = 2131361933;

    public static final int bluetooth_cancel_bt = 2131361934;

    public static final int bluetooth_checkBox = 2131361935;

    public static final int bluetooth_tip = 2131361936;

    public static final int brightness_seekbar = 2131361940;

    public static final int button_null = 2131361952;

    public static final int camera_cancel_bt = 2131361955;

    public static final int camera_surfaceView = 2131361956;

    public static final int camera_tip = 2131361957;

    public static final int chinese_b = 2131361970;

    public static final int clean_up_storage_cache = 2131361973;

    public static final int clean_up_storage_data = 2131361974;

    public static final int content = 2131361985;

    public static final int contrast_bright = 2131361992;

    public static final int contrast_dark = 2131361993;

    public static final int current_backlight = 2131362003;

    public static final int current_brightness = 2131362004;

    public static final int current_env = 2131362005;

    public static final int current_volume = 2131362007;

    public static final int custom_add_dns1 = 2131362010;

    public static final int custom_add_dns2 = 2131362011;

    public static final int custom_add_gateway = 2131362012;

    public static final int custom_add_ip_fields = 2131362013;

    public static final int custom_add_ipaddress = 2131362014;

    public static final int custom_add_mCancle_Button = 2131362015;

    public static final int custom_add_mConnect_Button = 2131362016;

    public static final int custom_add_mDhcpIp_RadioButton = 2131362017;

    public static final int custom_add_mStaticIP_RadioButton = 2131362018;

    public static final int custom_add_mWifi_RadioGroup = 2131362019;

    public static final int custom_add_network_prefix_length = 2131362020;

    public static final int custom_add_password = 2131362021;

    public static final int custom_add_staticip = 2131362022;

    public static final int custom_add_wifi_advanced_fields = 2131362023;

    public static final int custom_add_wifiname = 2131362024;

    public static final int custom_dns1 = 2131362025;

    public static final int custom_dns2 = 2131362026;

    public static final int custom_gateway = 2131362027;

    public static final int custom_ipaddress = 2131362028;

    public static final int custom_mCancle_Button = 2131362029;

    public static final int custom_mConnect_Button = 2131362030;

    public static final int custom_mDhcpIp_RadioButton = 2131362031;

    public static final int custom_mStaticIP_RadioButton = 2131362032;

    public static final int custom_mWifi_RadioGroup = 2131362033;

    public static final int custom_network_prefix_length = 2131362034;

    public static final int custom_password = 2131362035;

    public static final int custom_radiaobutton = 2131362036;

    public static final int custom_security_fields = 2131362037;

    public static final int custom_wifi_advanced_fields = 2131362038;

    public static final int custom_wifiname = 2131362039;

    public static final int custom_wifisvaedName = 2131362040;

    public static final int device_activate_e = 2131362070;

    public static final int device_activate_request_result = 2131362071;

    public static final int device_model = 2131362072;

    public static final int device_sn = 2131362073;

    public static final int device_sn_linear = 2131362074;

    public static final int dialog_size = 2131362078;

    public static final int dialog_title = 2131362079;

    public static final int dns1 = 2131362086;

    public static final int dns2 = 2131362087;

    public static final int engineering_mode = 2131362107;

    public static final int engineering_mode_bt = 2131362108;

    public static final int engineering_mode_cancle_bt = 2131362109;

    public static final int engineering_mode_e = 2131362110;

    public static final int english_b = 2131362111;

    public static final int ethernet_mCancle_Button = 2131362116;

    public static final int ethernet_mConnect_Button = 2131362117;

    public static final int ethernet_mac_address = 2131362118;

    public static final int exit = 2131362119;

    public static final int floatball_cancel_bt = 2131362138;

    public static final int floatball_sure_bt = 2131362139;

    public static final int gamma_b_value = 2131362146;

    public static final int gamma_g_value = 2131362147;

    public static final int gamma_r_value = 2131362148;

    public static final int gamma_sure = 2131362149;

    public static final int gateway = 2131362150;

    public static final int gradual_change_blue = 2131362154;

    public static final int gradual_change_green = 2131362155;

    public static final int gradual_change_red = 2131362156;

    public static final int gradual_change_white = 2131362157;

    public static final int green_seekbar = 2131362160;

    public static final int guidance_breadcrumb = 2131362165;

    public static final int guidance_description = 2131362167;

    public static final int guidance_icon = 2131362168;

    public static final int guidance_title = 2131362169;

    public static final int hdmi_mode_button = 2131362190;

    public static final int hdmi_scale_seekbar = 2131362191;

    public static final int hdmi_sure_bt = 2131362192;

    public static final int header_icon = 2131362193;

    public static final int header_label = 2131362194;

    public static final int horizontal = 2131362201;

    public static final int input_activate_code_linears = 2131362218;

    public static final int ip_address = 2131362221;

    public static final int ipaddress = 2131362222;

    public static final int lLayoutStatic = 2131362227;

    public static final int lan_radiaobutton = 2131362230;

    public static final int launcher_linear = 2131362231;

    public static final int launcher_version = 2131362232;

    public static final int lcd_gradient_test = 2131362266;

    public static final int lcd_graylevel_blackview = 2131362267;

    public static final int lcd_graylevel_whiteview = 2131362268;

    public static final int lcdtestexit = 2131362269;

    public static final int lcdtestview = 2131362270;

    public static final int lcdtextTitle = 2131362271;

    public static final int left_voice = 2131362274;

    public static final int ll_time_add = 2131362285;

    public static final int ll_time_min = 2131362286;

    public static final int main_frame = 2131362295;

    public static final int music_icon_imageview = 2131362368;

    public static final int music_name = 2131362369;

    public static final int name = 2131362370;

    public static final int navigation_cancel_bt = 2131362377;

    public static final int navigation_sure_bt = 2131362379;

    public static final int navigation_tip = 2131362380;

    public static final int net_ping_progressbar = 2131362385;

    public static final int net_ping_test_cancle_bt = 2131362386;

    public static final int net_ping_test_e = 2131362387;

    public static final int net_ping_test_radiogroup = 2131362388;

    public static final int net_ping_test_result = 2131362389;

    public static final int net_ping_test_sure_bt = 2131362390;

    public static final int network_prefix_length = 2131362391;

    public static final int normal_voice = 2131362396;

    public static final int off_macmainal = 2131362401;

    public static final int offtime_linear = 2131362402;

    public static final int on_macmianal = 2131362404;

    public static final int ontime_linear = 2131362406;

    public static final int parent_layout_button = 2131362438;

    public static final int peripheralSettingFragment = 2131362446;

    public static final int player_linear = 2131362453;

    public static final int player_version = 2131362454;

    public static final int radioButton1 = 2131362464;

    public static final int radioButton2 = 2131362465;

    public static final int radioGroup = 2131362466;

    public static final int reboot_cancel_bt = 2131362468;

    public static final int reboot_sure_bt = 2131362469;

    public static final int red_seekbar = 2131362472;

    public static final int relativelayout = 2131362473;

    public static final int remote_back = 2131362474;

    public static final int remote_control_icon = 2131362475;

    public static final int remote_down = 2131362476;

    public static final int remote_home = 2131362477;

    public static final int remote_left = 2131362478;

    public static final int remote_menu = 2131362479;

    public static final int remote_ok = 2131362480;

    public static final int remote_onoff = 2131362481;

    public static final int remote_right = 2131362482;

    public static final int remote_setting = 2131362483;

    public static final int remote_up = 2131362484;

    public static final int remote_volume_down = 2131362485;

    public static final int remote_volume_mute = 2131362486;

    public static final int remote_volume_up = 2131362487;

    public static final int restore_cancel_bt = 2131362489;

    public static final int restore_sure_bt = 2131362490;

    public static final int right_voice = 2131362496;

    public static final int rom_version = 2131362497;

    public static final int scale_textview = 2131362510;

    public static final int screenKeyQr = 2131362513;

    public static final int screen_direction = 2131362514;

    public static final int screen_id = 2131362515;

    public static final int screen_name = 2131362516;

    public static final int select_time_cancel_btn = 2131362537;

    public static final int select_time_layout = 2131362538;

    public static final int select_time_sure_btn = 2131362539;

    public static final int select_time_wheel_left = 2131362540;

    public static final int select_time_wheel_right = 2131362541;

    public static final int server_version = 2131362549;

    public static final int set_time_zone = 2131362550;

    public static final int settingsFragment = 2131362551;

    public static final int shop_id = 2131362554;

    public static final int show_id_Qr = 2131362559;

    public static final int signalSourceFragment = 2131362561;

    public static final int sim_state = 2131362562;

    public static final int ssid_TextView = 2131362582;

    public static final int startBadPointCheck = 2131362586;

    public static final int staticip = 2131362592;

    public static final int storage_detection = 2131362595;

    public static final int storage_result = 2131362596;

    public static final int sure_bt = 2131362601;

    public static final int system_settings = 2131362605;

    public static final int system_time = 2131362606;

    public static final int system_time_tv = 2131362607;

    public static final int system_zone_tv = 2131362608;

    public static final int text_null = 2131362638;

    public static final int text_title_null = 2131362639;

    public static final int time_add_left = 2131362648;

    public static final int time_add_right = 2131362649;

    public static final int time_min_left = 2131362650;

    public static final int time_min_right = 2131362651;

    public static final int timing_off = 2131362652;

    public static final int timing_on = 2131362653;

    public static final int title = 2131362655;

    public static final int unbind_result = 2131362680;

    public static final int verifyCode = 2131362687;

    public static final int vertical = 2131362688;

    public static final int voice_detection = 2131362698;

    public static final int volume_seekbar = 2131362699;

    public static final int week_layout = 2131362700;

    public static final int wifiDetail_cancle_Button = 2131362701;

    public static final int wifiDetail_connect_Button = 2131362702;

    public static final int wifiDetail_frequency = 2131362703;

    public static final int wifiDetail_ipadress = 2131362704;

    public static final int wifiDetail_name = 2131362705;

    public static final int wifiDetail_security = 2131362706;

    public static final int wifiDetail_signal = 2131362707;

    public static final int wifiDetail_speed = 2131362708;

    public static final int wifiDetail_stateinfo = 2131362709;

    public static final int wifiFragment = 2131362710;

    public static final int wifiFragmentLayout = 2131362711;

    public static final int wifi_ListView = 2131362712;

    public static final int wifi_level = 2131362713;

    public static final int wifi_mac_address = 2131362714;

    public static final int wifi_onoff_state = 2131362715;

    public static final int wifi_onoff_switch = 2131362716;

    public static final int wifi_or_ethernet = 2131362717;

    public static final int wifi_signal_intensity = 2131362718;

    public static final int wifi_signal_intensity_linear = 2131362719;

    public static final int wifi_state_TextView = 2131362720;

    public static final int wifisvaed_mCancleSaved_Button = 2131362721;

    public static final int wifisvaed_mCancle_Button = 2131362722;

    public static final int wifisvaed_mConnect_Button = 2131362723;

    private id() {}
  }

  public static final class integer {
    public static final int dialog_animation_time = 2131427336;

    private integer() {}
  }

  public static final class layout {
    public static final int activity_apps = 2131558428;

    public static final int activity_main = 2131558429;

    public static final int advanced_setting_fragment = 2131558430;

    public static final int backlight_dialog = 2131558433;

    public static final int bluetooth_dialog = 2131558434;

    public static final int boot_option_fragment = 2131558435;

    public static final int brightness_dialog = 2131558436;

    public static final int camera_dialog = 2131558437;

    public static final int checklist = 2131558438;

    public static final int custom_add_wifi_net_dialog = 2131558439;

    public static final int custom_net_check_dialog = 2131558441;

    public static final int custom_preference = 2131558442;

    public static final int customwificonntectdialog = 2131558443;

    public static final int customwifisaveddialog = 2131558444;

    public static final int device_activate_dialog = 2131558460;

    public static final int device_info = 2131558461;

    public static final int dialog_wheel_select_time = 2131558462;

    public static final int display_fragment = 2131558463;

    public static final int engineering_mode_dialog = 2131558464;

    public static final int ethernet_main = 2131558465;

    public static final int ethernet_preference = 2131558466;

    public static final int float_ball_dialog = 2131558468;

    public static final int gamma_dialog = 2131558469;

    public static final int guidedstep_second_guidance = 2131558470;

    public static final int hardware_detection = 2131558471;

    public static final int hdmi_dialog = 2131558472;

    public static final int icon_header_item = 2131558473;

    public static final int installed_app_details = 2131558476;

    public static final int item_boxed = 2131558477;

    public static final int language_dialog = 2131558478;

    public static final int lcd_gradient_test = 2131558538;

    public static final int lcdtest = 2131558539;

    public static final int navigation_dialog = 2131558601;

    public static final int net_4g_dialog = 2131558602;

    public static final int null_prompt = 2131558620;

    public static final int off_option_fragment = 2131558621;

    public static final int one_key_recovery_dialog = 2131558622;

    public static final int other_net_dialog = 2131558625;

    public static final int peripheral_setting_fragment = 2131558626;

    public static final int reboot_dialog = 2131558644;

    public static final int remote_control = 2131558645;

    public static final int restore_factory_dialog = 2131558647;

    public static final int shop_id_qr_dialog = 2131558652;

    public static final int show = 2131558653;

    public static final int signal_source_fragment = 2131558654;

    public static final int static_ethernet_setting_dialog_layout = 2131558656;

    public static final int storage_dialog = 2131558657;

    public static final int time_zone_dialog = 2131558661;

    public static final int voice_detection_dialog = 2131558663;

    public static final int volume_dialog = 2131558664;

    public static final int week_parameter_dialog = 2131558665;

    public static final int wifi_add_wifi_listitem = 2131558666;

    public static final int wifi_content_main = 2131558667;

    public static final int wifi_gridview_adapter = 2131558668;

    public static final int wifi_listitem = 2131558669;

    public static final int wifi_main_fragment = 2131558670;

    public static final int wificonnectdetailinfo = 2131558671;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 2131689472;

    public static final int ic_launcher_round = 2131689473;

    private mipmap() {}
  }

  public static final class raw {
    public static final int music = 2131820549;

    private raw() {}
  }

  public static final class string {
    public static final int LcdTestStart = 2131886081;

    public static final int LcdTestTitle = 2131886082;

    public static final int about_device = 2131886111;

    public static final int account_id = 2131886113;

    public static final int activation_code_used = 2131886114;

    public static final int add_wifi = 2131886115;

    public static final int add_wifi_net = 2131886116;

    public static final int advanced_setting = 2131886117;

    public static final int anti_burn_screen = 2131886121;

    public static final int app_delete = 2131886123;

    public static final int app_detail_info = 2131886124;

    public static final int app_name = 2131886127;

    public static final int app_start = 2131886128;

    public static final int app_storage_app = 2131886129;

    public static final int app_storage_cache = 2131886130;

    public static final int app_storage_data = 2131886131;

    public static final int app_storage_info = 2131886132;

    public static final int app_storage_sd = 2131886133;

    public static final int app_storage_total = 2131886134;

    public static final int app_storage_usb = 2131886135;

    public static final int app_version = 2131886137;

    public static final int backlight_brightness = 2131886141;

    public static final int backlight_tip_mes = 2131886142;

    public static final int bind_request_timeout = 2131886144;

    public static final int bind_screen_id = 2131886145;

    public static final int bind_status = 2131886146;

    public static final int binded = 2131886147;

    public static final int bluetooth = 2131886148;

    public static final int bluetooth_onoff = 2131886149;

    public static final int bluth_mac = 2131886150;

    public static final int bluth_name = 2131886151;

    public static final int bluth_open = 2131886152;

    public static final int bluth_unopen = 2131886153;

    public static final int boot_app = 2131886154;

    public static final int boot_hdmi1 = 2131886155;

    public static final int boot_hdmi2 = 2131886156;

    public static final int boot_hdmi_auto = 2131886157;

    public static final int boot_option = 2131886158;

    public static final int boot_showtop = 2131886159;

    public static final int boot_start_app = 2131886160;

    public static final int brightness_values = 2131886167;

    public static final int calculation = 2131886169;

    public static final int camera = 2131886177;

    public static final int cancle = 2131886179;

    public static final int canclesvaed = 2131886180;

    public static final int check = 2131886185;

    public static final int chinese = 2131886191;

    public static final int clean_up_storage_cache = 2131886192;

    public static final int clean_up_storage_data = 2131886193;

    public static final int close = 2131886195;

    public static final int closing_wifi = 2131886196;

    public static final int code_expired = 2131886198;

    public static final int color_temperature = 2131886199;

    public static final int config_bind_failed = 2131886200;

    public static final int config_bind_successed = 2131886201;

    public static final int config_binding = 2131886202;

    public static final int conmunictaestate = 2131886203;

    public static final int connected_via_wfa = 2131886205;

    public static final int contrast_bright = 2131886206;

    public static final int contrast_dark = 2131886207;

    public static final int control_remote_ir_open_close = 2131886208;

    public static final int current_env = 2131886211;

    public static final int date_time = 2131886214;

    public static final int demand_onoff = 2131886217;

    public static final int detailed_frequency = 2131886218;

    public static final int detailed_ipadress = 2131886219;

    public static final int detailed_security = 2131886220;

    public static final int detailed_signal = 2131886221;

    public static final int detailed_speed = 2131886222;

    public static final int detailed_stateinfo = 2131886223;

    public static final int device_activation = 2131886229;

    public static final int device_info = 2131886231;

    public static final int device_info_default = 2131886232;

    public static final int device_model = 2131886234;

    public static final int device_not_active_switch = 2131886235;

    public static final int device_sn = 2131886236;

    public static final int device_terminal_id_error = 2131886238;

    public static final int dialog_tip = 2131886240;

    public static final int display = 2131886242;

    public static final int display_color_adjust = 2131886243;

    public static final int display_color_mode = 2131886244;

    public static final int display_color_mode_cool = 2131886245;

    public static final int display_color_mode_standard = 2131886246;

    public static final int display_color_mode_warm = 2131886247;

    public static final int effective_a_r = 2131886255;

    public static final int english = 2131886256;

    public static final int enter_engineering_mode = 2131886257;

    public static final int ether_state_connected = 2131886262;

    public static final int ether_state_connecting = 2131886263;

    public static final int ether_state_disconnected = 2131886264;

    public static final int ether_state_unavailabe = 2131886265;

    public static final int ethernet = 2131886266;

    public static final int ethernet_cancel = 2131886267;

    public static final int ethernet_dns1 = 2131886268;

    public static final int ethernet_dns2 = 2131886269;

    public static final int ethernet_gateway = 2131886270;

    public static final int ethernet_info_getting = 2131886271;

    public static final int ethernet_ip_addr = 2131886272;

    public static final int ethernet_mac_address = 2131886273;

    public static final int ethernet_mode_title = 2131886274;

    public static final int ethernet_netmask = 2131886275;

    public static final int ethernet_netmask_hint = 2131886276;

    public static final int ethernet_quick_toggle_summary_off = 2131886277;

    public static final int ethernet_quick_toggle_summary_on = 2131886278;

    public static final int ethernet_quick_toggle_summary_reset = 2131886279;

    public static final int ethernet_quick_toggle_title = 2131886280;

    public static final int ethernet_settings = 2131886281;

    public static final int exit = 2131886284;

    public static final int external_speakers = 2131886290;

    public static final int file_size = 2131886310;

    public static final int finish = 2131886311;

    public static final int float_ball = 2131886312;

    public static final int float_ball_tip = 2131886313;

    public static final int font_default = 2131886314;

    public static final int font_large = 2131886315;

    public static final int font_largest = 2131886316;

    public static final int font_size = 2131886317;

    public static final int font_small = 2131886318;

    public static final int free_memory = 2131886319;

    public static final int gamma_adjust = 2131886320;

    public static final int gamma_blue = 2131886321;

    public static final int gamma_green = 2131886322;

    public static final int gamma_red = 2131886323;

    public static final int get_failed = 2131886330;

    public static final int getting_verifycode = 2131886331;

    public static final int getting_wifi_ip = 2131886332;

    public static final int gradual_change_blue = 2131886333;

    public static final int gradual_change_green = 2131886334;

    public static final int gradual_change_red = 2131886335;

    public static final int gradual_change_white = 2131886336;

    public static final int gray_level = 2131886337;

    public static final int guidedstep_action_description = 2131886338;

    public static final int guidedstep_action_title = 2131886339;

    public static final int guidedstep_cancel = 2131886340;

    public static final int guidedstep_continue = 2131886341;

    public static final int guidedstep_first_breadcrumb = 2131886342;

    public static final int guidedstep_first_description = 2131886343;

    public static final int guidedstep_first_title = 2131886344;

    public static final int guidedstep_letsdoit = 2131886345;

    public static final int guidedstep_nevermind = 2131886346;

    public static final int guidedstep_second_breadcrumb = 2131886347;

    public static final int guidedstep_second_description = 2131886348;

    public static final int guidedstep_second_title = 2131886349;

    public static final int guidedstep_third_breadcrumb = 2131886350;

    public static final int guidedstep_third_command = 2131886351;

    public static final int guidedstep_third_title = 2131886352;

    public static final int hardware_detection = 2131886353;

    public static final int hdmi_mode = 2131886354;

    public static final int header_icon = 2131886355;

    public static final int horizontal_screen = 2131886360;

    public static final int horn = 2131886361;

    public static final int hour = 2131886362;

    public static final int internal_memory = 2131886369;

    public static final int ip_address = 2131886371;

    public static final int is_unbind = 2131886372;

    public static final int language = 2131886377;

    public static final int launcher_version = 2131886386;

    public static final int left_voice = 2131886425;

    public static final int lian_dong_debug = 2131886426;

    public static final int minute = 2131886474;

    public static final int month = 2131886479;

    public static final int month_ = 2131886480;

    public static final int music_name = 2131886546;

    public static final int navigation = 2131886547;

    public static final int net_4g = 2131886548;

    public static final int net_4g_check = 2131886549;

    public static final int net_4g_state_error = 2131886550;

    public static final int net_4g_state_normal = 2131886551;

    public static final int net_check = 2131886553;

    public static final int net_ping_baidu_test = 2131886555;

    public static final int net_ping_custom_test = 2131886556;

    public static final int net_ping_lan_test = 2131886557;

    public static final int net_ping_test = 2131886558;

    public static final int net_set = 2131886559;

    public static final int normal_detection = 2131886571;

    public static final int not_installed = 2131886572;

    public static final int off_hint_text = 2131886575;

    public static final int off_mode = 2131886576;

    public static final int off_set = 2131886577;

    public static final int on_hint_text = 2131886579;

    public static final int on_set = 2131886580;

    public static final int one_key_recovery = 2131886581;

    public static final int one_key_recovery_tip = 2131886582;

    public static final int open = 2131886583;

    public static final int open_factory_mode = 2131886584;

    public static final int openning_wlan = 2131886585;

    public static final int other_networks = 2131886587;

    public static final int parameter_set = 2131886589;

    public static final int peripheral_detection = 2131886595;

    public static final int peripheral_interface = 2131886596;

    public static final int peripheral_wifi = 2131886597;

    public static final int player_version = 2131886598;

    public static final int please_input_address = 2131886600;

    public static final int please_input_passwd = 2131886601;

    public static final int power_on_mode = 2131886602;

    public static final int pref_key_screen_general = 2131886603;

    public static final int pref_key_screen_signin = 2131886604;

    public static final int pref_title_login_description = 2131886605;

    public static final int pref_title_password = 2131886606;

    public static final int pref_title_screen_general = 2131886607;

    public static final int pref_title_screen_signin = 2131886608;

    public static final int pref_title_username = 2131886609;

    public static final int qlease_open_wlan = 2131886611;

    public static final int quick_response = 2131886612;

    public static final int ram_memory = 2131886613;

    public static final int ram_memory_L = 2131886614;

    public static final int read_test_ex = 2131886615;

    public static final int read_u_disk = 2131886616;

    public static final int reboot = 2131886617;

    public static final int reboot_tip = 2131886618;

    public static final int remote_control = 2131886625;

    public static final int remote_control_disabled = 2131886626;

    public static final int rest_display_color_mode = 2131886628;

    public static final int resting_screen = 2131886629;

    public static final int restore_factory = 2131886630;

    public static final int restore_factory_tip = 2131886631;

    public static final int right_vvoice = 2131886632;

    public static final int rom_version = 2131886634;

    public static final int scale = 2131886637;

    public static final int scanning_wifi = 2131886639;

    public static final int screen = 2131886640;

    public static final int screen_already_bind_by_other = 2131886642;

    public static final int screen_already_bind_by_self = 2131886643;

    public static final int screen_binded = 2131886644;

    public static final int screen_direction = 2131886645;

    public static final int screen_id = 2131886646;

    public static final int screen_is_invalid = 2131886647;

    public static final int screen_just_can_be_edit_by_self_owner = 2131886648;

    public static final int screen_name = 2131886649;

    public static final int screen_off_timeout = 2131886650;

    public static final int screen_timeout_minutes = 2131886651;

    public static final int screen_timeout_never = 2131886652;

    public static final int screen_timeout_seconds = 2131886653;

    public static final int screen_unbinded = 2131886654;

    public static final int screentestfinish = 2131886655;

    public static final int sd_read_test = 2131886656;

    public static final int sd_write_test = 2131886657;

    public static final int sdcard_memory = 2131886658;

    public static final int sdreadtestusetime = 2131886660;

    public static final int sdwritetestusetime = 2131886661;

    public static final int server_version = 2131886673;

    public static final int set_adb = 2131886674;

    public static final int set_time_zone = 2131886675;

    public static final int set_usb1 = 2131886676;

    public static final int set_usb2 = 2131886677;

    public static final int shop_id = 2131886678;

    public static final int shutdown = 2131886679;

    public static final int signal_show = 2131886682;

    public static final int signal_source = 2131886683;

    public static final int signal_source_hdmi = 2131886684;

    public static final int signal_switch_tip_cacel = 2131886685;

    public static final int signal_switch_tip_mes = 2131886686;

    public static final int signal_switch_tip_sure = 2131886687;

    public static final int sim_state = 2131886688;

    public static final int sim_state_absent = 2131886689;

    public static final int sim_state_ready = 2131886690;

    public static final int standby = 2131886698;

    public static final int start_ping_test = 2131886702;

    public static final int start_request = 2131886703;

    public static final int staticip_save = 2131886704;

    public static final int storage = 2131886707;

    public static final int supplicant_state_authenticating = 2131886709;

    public static final int supplicant_state_authentication_failed = 2131886710;

    public static final int supplicant_state_blocked = 2131886711;

    public static final int supplicant_state_captive_portal_check = 2131886712;

    public static final int supplicant_state_connected = 2131886713;

    public static final int supplicant_state_connecting = 2131886714;

    public static final int supplicant_state_disconnected = 2131886715;

    public static final int supplicant_state_disconnecting = 2131886716;

    public static final int supplicant_state_failed = 2131886717;

    public static final int supplicant_state_obtaining_ipaddr = 2131886718;

    public static final int supplicant_state_suspended = 2131886719;

    public static final int supplicant_state_verifying_poor_link = 2131886720;

    public static final int sure = 2131886722;

    public static final int system_settings = 2131886728;

    public static final int terminaldeviceid = 2131886737;

    public static final int test_sussful = 2131886739;

    public static final int the_saved = 2131886741;

    public static final int this_device_support_ethernet_close = 2131886742;

    public static final int time_zone = 2131886744;

    public static final int time_zone_v = 2131886745;

    public static final int timer = 2131886746;

    public static final int two_back = 2131886752;

    public static final int unbind_failed = 2131886755;

    public static final int unbind_successfully = 2131886756;

    public static final int unbinded = 2131886757;

    public static final int unconnectcamera = 2131886758;

    public static final int unfindbluthdrive = 2131886759;

    public static final int update_mode = 2131886762;

    public static final int use_static_eth = 2131886767;

    public static final int usedhcp = 2131886768;

    public static final int usestatic = 2131886769;

    public static final int verify_code = 2131886772;

    public static final int vertical_screen = 2131886773;

    public static final int voice = 2131886776;

    public static final int voice_detection = 2131886777;

    public static final int volume = 2131886778;

    public static final int volume_v = 2131886779;

    public static final int wait_ping_test = 2131886780;

    public static final int white_balance = 2131886781;

    public static final int wifi = 2131886782;

    public static final int wifi_band_24ghz = 2131886783;

    public static final int wifi_band_5ghz = 2131886784;

    public static final int wifi_connect = 2131886785;

    public static final int wifi_dns1 = 2131886787;

    public static final int wifi_dns1_hint = 2131886788;

    public static final int wifi_dns1_hint_num = 2131886789;

    public static final int wifi_dns2 = 2131886790;

    public static final int wifi_dns2_hint = 2131886791;

    public static final int wifi_dns2_hint_num = 2131886792;

    public static final int wifi_gateway = 2131886793;

    public static final int wifi_gateway_hint = 2131886794;

    public static final int wifi_ip_address = 2131886795;

    public static final int wifi_ip_address_hint = 2131886796;

    public static final int wifi_ip_dhcp = 2131886797;

    public static final int wifi_ip_static = 2131886798;

    public static final int wifi_mac_address = 2131886799;

    public static final int wifi_name = 2131886800;

    public static final int wifi_network_prefix_length = 2131886801;

    public static final int wifi_network_prefix_length_hint = 2131886802;

    public static final int wifi_password = 2131886803;

    public static final int wifi_security_eap = 2131886804;

    public static final int wifi_security_none = 2131886805;

    public static final int wifi_security_psk_generic = 2131886806;

    public static final int wifi_security_short_eap = 2131886807;

    public static final int wifi_security_short_psk_generic = 2131886808;

    public static final int wifi_security_short_wep = 2131886809;

    public static final int wifi_security_short_wpa = 2131886810;

    public static final int wifi_security_short_wpa2 = 2131886811;

    public static final int wifi_security_short_wpa_wpa2 = 2131886812;

    public static final int wifi_security_wep = 2131886813;

    public static final int wifi_security_wpa = 2131886814;

    public static final int wifi_security_wpa2 = 2131886815;

    public static final int wifi_security_wpa_wpa2 = 2131886816;

    public static final int wifi_setting_text = 2131886817;

    public static final int wifi_signal_intensity = 2131886818;

    public static final int wificonnected = 2131886819;

    public static final int wired_network = 2131886820;

    public static final int wireless_network = 2131886821;

    public static final int work_day = 2131886822;

    public static final int write_test_ex = 2131886823;

    public static final int wrong_identity_infor_when_custom_bind_screen = 2131886824;

    public static final int wu = 2131886825;

    public static final int year = 2131886827;

    public static final int year_ = 2131886828;

    private string() {}
  }

  public static final class style {
    public static final int AlertDialogCustom = 2131951618;

    public static final int LeanbackPreferences = 2131951918;

    public static final int MyEditText1 = 2131951939;

    public static final int MyFloatDialog = 2131951940;

    public static final int MyFloatDialogAnimation = 2131951941;

    public static final int Theme_Example_Leanback_GuidedStep = 2131952247;

    public static final int Theme_Example_Leanback_GuidedStep_First = 2131952248;

    public static final int Theme_LeanSettings = 2131952249;

    public static final int Theme_TestProject2 = 2131952338;

    public static final int Widget_Example_Leanback_FirstStepGuidanceIconStyle = 2131952539;

    public static final int Widget_Example_Leanback_GuidanceIconStyle = 2131952540;

    public static final int Widget_Example_Leanback_SecondStepGuidanceIconStyle = 2131952541;

    public static final int WindowActivity = 2131952916;

    public static final int adialog = 2131952917;

    public static final int dialog_anim = 2131952918;

    public static final int dialog_cutting_line_style = 2131952919;

    public static final int dialog_left_btn_style = 2131952920;

    public static final int dialog_normal_style = 2131952921;

    public static final int dialog_right_btn_style = 2131952922;

    public static final int mydialog = 2131952923;

    public static final int select_month = 2131952924;

    public static final int select_month_cancel = 2131952925;

    public static final int select_year = 2131952926;

    public static final int select_year_cancel = 2131952927;

    public static final int time_dialog = 2131952928;

    public static final int wifi_conntect_button = 2131952929;

    public static final int wifi_item = 2131952930;

    public static final int wifi_item_edit_content = 2131952931;

    public static final int wifi_item_label = 2131952932;

    public static final int wifi_section = 2131952933;

    private style() {}
  }

  public static final class styleable {
    public static final int[] AllAppsGridView = { 2130969913 };

    public static final int AllAppsGridView_texture = 0;

    public static final int[] ChartGridView = { 16842804, 16842904, 2130968700, 2130969652,
        2130969709 };

    public static final int ChartGridView_android_textAppearance = 0;

    public static final int ChartGridView_android_textColor = 1;

    public static final int ChartGridView_borderDrawable = 2;

    public static final int ChartGridView_primaryDrawable = 3;

    public static final int ChartGridView_secondaryDrawable = 4;

    public static final int[] ChartNetworkSeriesView = { 2130969086, 2130969087, 2130969694,
        2130969795 };

    public static final int ChartNetworkSeriesView_fillColor = 0;

    public static final int ChartNetworkSeriesView_fillColorSecondary = 1;

    public static final int ChartNetworkSeriesView_safeRegion = 2;

    public static final int ChartNetworkSeriesView_strokeColor = 3;

    public static final int[] ChartSweepView = { 2130969127, 2130969302, 2130969303, 2130969305,
        2130969533, 2130969694, 2130969816 };

    public static final int ChartSweepView_followAxis = 0;

    public static final int ChartSweepView_labelColor = 1;

    public static final int ChartSweepView_labelSize = 2;

    public static final int ChartSweepView_labelTemplate = 3;

    public static final int ChartSweepView_neighborMargin = 4;

    public static final int ChartSweepView_safeRegion = 5;

    public static final int ChartSweepView_sweepDrawable = 6;

    public static final int[] Favorite = { 2130968800, 2130969570, 2130969696, 2130970026,
        2130970027 };

    public static final int Favorite_className = 0;

    public static final int Favorite_packageName = 1;

    public static final int Favorite_screen = 2;

    public static final int Favorite_x = 3;

    public static final int Favorite_y = 4;

    public static final int[] Preference = { 16842754, 16842765, 16842766, 16842994, 16843233,
        16843238, 16843240, 16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491,
        16844124, 16844129, 2130968621, 2130968623, 2130968964, 2130968967, 2130969026, 2130969143,
        2130969228, 2130969233, 2130969263, 2130969295, 2130969299, 2130969310, 2130969563,
        2130969596, 2130969714, 2130969733, 2130969755, 2130969812, 2130969947, 2130970015 };

    public static final int Preference_allowDividerAbove = 16;

    public static final int Preference_allowDividerBelow = 17;

    public static final int Preference_android_defaultValue = 11;

    public static final int Preference_android_dependency = 10;

    public static final int Preference_android_enabled = 2;

    public static final int Preference_android_fragment = 13;

    public static final int Preference_android_icon = 0;

    public static final int Preference_android_iconSpaceReserved = 15;

    public static final int Preference_android_key = 6;

    public static final int Preference_android_layout = 3;

    public static final int Preference_android_order = 8;

    public static final int Preference_android_persistent = 1;

    public static final int Preference_android_selectable = 5;

    public static final int Preference_android_shouldDisableView = 12;

    public static final int Preference_android_singleLineTitle = 14;

    public static final int Preference_android_summary = 7;

    public static final int Preference_android_title = 4;

    public static final int Preference_android_widgetLayout = 9;

    public static final int Preference_defaultValue = 18;

    public static final int Preference_dependency = 19;

    public static final int Preference_enabled = 20;

    public static final int Preference_fragment = 21;

    public static final int Preference_icon = 22;

    public static final int Preference_iconSpaceReserved = 23;

    public static final int Preference_isPreferenceVisible = 24;

    public static final int Preference_key = 25;

    public static final int Preference_keywords = 26;

    public static final int Preference_layout = 27;

    public static final int Preference_order = 28;

    public static final int Preference_persistent = 29;

    public static final int Preference_selectable = 30;

    public static final int Preference_shouldDisableView = 31;

    public static final int Preference_singleLineTitle = 32;

    public static final int Preference_summary = 33;

    public static final int Preference_title = 34;

    public static final int Preference_widgetLayout = 35;

    private styleable() {}
  }

  public static final class xml {
    public static final int advanced_setting = 2132148224;

    public static final int backup_rules = 2132148225;

    public static final int boot_option_settings = 2132148226;

    public static final int data_extraction_rules = 2132148227;

    public static final int default_workspace = 2132148228;

    public static final int display_settings = 2132148229;

    public static final int ethernet_settings = 2132148230;

    public static final int network_security_config = 2132148231;

    public static final int off_option_settings = 2132148232;

    public static final int peripheral_setting = 2132148233;

    public static final int signal_source = 2132148234;

    private xml() {}
  }
}
