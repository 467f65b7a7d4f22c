package com.obbevel.mygold;

/** Flat lookup list of layout resources */
public final class R$layout {

  /** auto-generated layout resource */
  public static final int _xpopup_adapter_text = 0x7f0d0000;

  /** auto-generated layout resource */
  public static final int _xpopup_adapter_text_match = 0x7f0d0001;

  /** auto-generated layout resource */
  public static final int _xpopup_attach_impl_list = 0x7f0d0002;

  /** auto-generated layout resource */
  public static final int _xpopup_attach_popup_view = 0x7f0d0003;

  /** auto-generated layout resource */
  public static final int _xpopup_bottom_impl_list = 0x7f0d0004;

  /** auto-generated layout resource */
  public static final int _xpopup_bottom_popup_view = 0x7f0d0005;

  /** auto-generated layout resource */
  public static final int _xpopup_center_impl_confirm = 0x7f0d0006;

  /** auto-generated layout resource */
  public static final int _xpopup_center_impl_list = 0x7f0d0007;

  /** auto-generated layout resource */
  public static final int _xpopup_center_impl_loading = 0x7f0d0008;

  /** auto-generated layout resource */
  public static final int _xpopup_center_popup_view = 0x7f0d0009;

  /** auto-generated layout resource */
  public static final int _xpopup_divider = 0x7f0d000a;

  /** auto-generated layout resource */
  public static final int _xpopup_drawer_popup_view = 0x7f0d000b;

  /** auto-generated layout resource */
  public static final int _xpopup_image_viewer_popup_view = 0x7f0d000c;

  /** auto-generated layout resource */
  public static final int _xpopup_part_shadow_popup_view = 0x7f0d000d;

  /** auto-generated layout resource */
  public static final int abc_action_bar_title_item = 0x7f0d000e;

  /** auto-generated layout resource */
  public static final int abc_action_bar_up_container = 0x7f0d000f;

  /** auto-generated layout resource */
  public static final int abc_action_menu_item_layout = 0x7f0d0010;

  /** auto-generated layout resource */
  public static final int abc_action_menu_layout = 0x7f0d0011;

  /** auto-generated layout resource */
  public static final int abc_action_mode_bar = 0x7f0d0012;

  /** auto-generated layout resource */
  public static final int abc_action_mode_close_item_material = 0x7f0d0013;

  /** auto-generated layout resource */
  public static final int abc_activity_chooser_view = 0x7f0d0014;

  /** auto-generated layout resource */
  public static final int abc_activity_chooser_view_list_item = 0x7f0d0015;

  /** auto-generated layout resource */
  public static final int abc_alert_dialog_button_bar_material = 0x7f0d0016;

  /** auto-generated layout resource */
  public static final int abc_alert_dialog_material = 0x7f0d0017;

  /** auto-generated layout resource */
  public static final int abc_alert_dialog_title_material = 0x7f0d0018;

  /** auto-generated layout resource */
  public static final int abc_cascading_menu_item_layout = 0x7f0d0019;

  /** auto-generated layout resource */
  public static final int abc_dialog_title_material = 0x7f0d001a;

  /** auto-generated layout resource */
  public static final int abc_expanded_menu_layout = 0x7f0d001b;

  /** auto-generated layout resource */
  public static final int abc_list_menu_item_checkbox = 0x7f0d001c;

  /** auto-generated layout resource */
  public static final int abc_list_menu_item_icon = 0x7f0d001d;

  /** auto-generated layout resource */
  public static final int abc_list_menu_item_layout = 0x7f0d001e;

  /** auto-generated layout resource */
  public static final int abc_list_menu_item_radio = 0x7f0d001f;

  /** auto-generated layout resource */
  public static final int abc_popup_menu_header_item_layout = 0x7f0d0020;

  /** auto-generated layout resource */
  public static final int abc_popup_menu_item_layout = 0x7f0d0021;

  /** auto-generated layout resource */
  public static final int abc_screen_content_include = 0x7f0d0022;

  /** auto-generated layout resource */
  public static final int abc_screen_simple = 0x7f0d0023;

  /** auto-generated layout resource */
  public static final int abc_screen_simple_overlay_action_mode = 0x7f0d0024;

  /** auto-generated layout resource */
  public static final int abc_screen_toolbar = 0x7f0d0025;

  /** auto-generated layout resource */
  public static final int abc_search_dropdown_item_icons_2line = 0x7f0d0026;

  /** auto-generated layout resource */
  public static final int abc_search_view = 0x7f0d0027;

  /** auto-generated layout resource */
  public static final int abc_select_dialog_material = 0x7f0d0028;

  /** auto-generated layout resource */
  public static final int abc_tooltip = 0x7f0d0029;

  /** auto-generated layout resource */
  public static final int activity_article_web = 0x7f0d002a;

  /** auto-generated layout resource */
  public static final int activity_badge = 0x7f0d002b;

  /** auto-generated layout resource */
  public static final int activity_beta_active_alert = 0x7f0d002c;

  /** auto-generated layout resource */
  public static final int activity_chat_gold_log = 0x7f0d002d;

  /** auto-generated layout resource */
  public static final int activity_chat_image_preview = 0x7f0d002e;

  /** auto-generated layout resource */
  public static final int activity_chat_room = 0x7f0d002f;

  /** auto-generated layout resource */
  public static final int activity_create_room = 0x7f0d0030;

  /** auto-generated layout resource */
  public static final int activity_endisable_service = 0x7f0d0031;

  /** auto-generated layout resource */
  public static final int activity_follows = 0x7f0d0032;

  /** auto-generated layout resource */
  public static final int activity_friend_info = 0x7f0d0033;

  /** auto-generated layout resource */
  public static final int activity_game_center = 0x7f0d0034;

  /** auto-generated layout resource */
  public static final int activity_gold_log = 0x7f0d0035;

  /** auto-generated layout resource */
  public static final int activity_guaguaka = 0x7f0d0036;

  /** auto-generated layout resource */
  public static final int activity_help = 0x7f0d0037;

  /** auto-generated layout resource */
  public static final int activity_id_card = 0x7f0d0038;

  /** auto-generated layout resource */
  public static final int activity_immediately_withdraw_log = 0x7f0d0039;

  /** auto-generated layout resource */
  public static final int activity_invite = 0x7f0d003a;

  /** auto-generated layout resource */
  public static final int activity_jd_helper = 0x7f0d003b;

  /** auto-generated layout resource */
  public static final int activity_live_page = 0x7f0d003c;

  /** auto-generated layout resource */
  public static final int activity_long_video_fullscreen = 0x7f0d003d;

  /** auto-generated layout resource */
  public static final int activity_main = 0x7f0d003e;

  /** auto-generated layout resource */
  public static final int activity_main_v2 = 0x7f0d003f;

  /** auto-generated layout resource */
  public static final int activity_mobile_login = 0x7f0d0040;

  /** auto-generated layout resource */
  public static final int activity_post = 0x7f0d0041;

  /** auto-generated layout resource */
  public static final int activity_privacy_config = 0x7f0d0042;

  /** auto-generated layout resource */
  public static final int activity_pushin = 0x7f0d0043;

  /** auto-generated layout resource */
  public static final int activity_reward_video = 0x7f0d0044;

  /** auto-generated layout resource */
  public static final int activity_room_desc = 0x7f0d0045;

  /** auto-generated layout resource */
  public static final int activity_room_members = 0x7f0d0046;

  /** auto-generated layout resource */
  public static final int activity_room_setting = 0x7f0d0047;

  /** auto-generated layout resource */
  public static final int activity_room_typies = 0x7f0d0048;

  /** auto-generated layout resource */
  public static final int activity_score_exchange = 0x7f0d0049;

  /** auto-generated layout resource */
  public static final int activity_search = 0x7f0d004a;

  /** auto-generated layout resource */
  public static final int activity_search_rooms = 0x7f0d004b;

  /** auto-generated layout resource */
  public static final int activity_search_task_web = 0x7f0d004c;

  /** auto-generated layout resource */
  public static final int activity_search_tasks = 0x7f0d004d;

  /** auto-generated layout resource */
  public static final int activity_select_tag = 0x7f0d004e;

  /** auto-generated layout resource */
  public static final int activity_send_packet = 0x7f0d004f;

  /** auto-generated layout resource */
  public static final int activity_simulate = 0x7f0d0050;

  /** auto-generated layout resource */
  public static final int activity_small_video = 0x7f0d0051;

  /** auto-generated layout resource */
  public static final int activity_splash = 0x7f0d0052;

  /** auto-generated layout resource */
  public static final int activity_splash_v2 = 0x7f0d0053;

  /** auto-generated layout resource */
  public static final int activity_taobao_web = 0x7f0d0054;

  /** auto-generated layout resource */
  public static final int activity_test = 0x7f0d0055;

  /** auto-generated layout resource */
  public static final int activity_ttvideo = 0x7f0d0056;

  /** auto-generated layout resource */
  public static final int activity_upload_video = 0x7f0d0057;

  /** auto-generated layout resource */
  public static final int activity_user_videos = 0x7f0d0058;

  /** auto-generated layout resource */
  public static final int activity_walk = 0x7f0d0059;

  /** auto-generated layout resource */
  public static final int activity_wallet = 0x7f0d005a;

  /** auto-generated layout resource */
  public static final int activity_web_gold = 0x7f0d005b;

  /** auto-generated layout resource */
  public static final int activity_webview_plus = 0x7f0d005c;

  /** auto-generated layout resource */
  public static final int activity_wechat_mp_helper = 0x7f0d005d;

  /** auto-generated layout resource */
  public static final int activity_withdraw = 0x7f0d005e;

  /** auto-generated layout resource */
  public static final int activity_withdraw_accept = 0x7f0d005f;

  /** auto-generated layout resource */
  public static final int activity_xw_web = 0x7f0d0060;

  /** auto-generated layout resource */
  public static final int anythink_bt_container = 0x7f0d0061;

  /** auto-generated layout resource */
  public static final int anythink_cm_alertview = 0x7f0d0062;

  /** auto-generated layout resource */
  public static final int anythink_confirm = 0x7f0d0063;

  /** auto-generated layout resource */
  public static final int anythink_more_offer_activity = 0x7f0d0064;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_activity_ad = 0x7f0d0065;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_banner_ad_layout_300x250 = 0x7f0d0066;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_banner_ad_layout_320x50 = 0x7f0d0067;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_banner_ad_layout_320x90 = 0x7f0d0068;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_banner_ad_layout_728x90 = 0x7f0d0069;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_banner_ad_layout_pure_picture = 0x7f0d006a;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_confirm_dialog = 0x7f0d006b;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_feedback = 0x7f0d006c;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_feedback_land = 0x7f0d006d;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_full_screen = 0x7f0d006e;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_half_screen_horizontal = 0x7f0d006f;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_half_screen_vertical = 0x7f0d0070;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_include_splash_4_element = 0x7f0d0071;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_include_splash_ad_layout_skip_area = 0x7f0d0072;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_media_ad_view = 0x7f0d0073;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_panel_view_bottom_banner = 0x7f0d0074;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_panel_view_endcard_horizontal = 0x7f0d0075;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_panel_view_endcard_vertical = 0x7f0d0076;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_panel_view_horizontal = 0x7f0d0077;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_panel_view_horizontal_no_detail_info = 0x7f0d0078;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_panel_view_vertical = 0x7f0d0079;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_splash_ad_layout_asseblem_land = 0x7f0d007a;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_splash_ad_layout_asseblem_port = 0x7f0d007b;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_splash_ad_layout_single_land = 0x7f0d007c;

  /** auto-generated layout resource */
  public static final int anythink_myoffer_splash_ad_layout_single_port = 0x7f0d007d;

  /** auto-generated layout resource */
  public static final int anythink_playercommon_player_view = 0x7f0d007e;

  /** auto-generated layout resource */
  public static final int anythink_plugin_banner_320x50 = 0x7f0d007f;

  /** auto-generated layout resource */
  public static final int anythink_plugin_banner_640x150 = 0x7f0d0080;

  /** auto-generated layout resource */
  public static final int anythink_plugin_banner_auto = 0x7f0d0081;

  /** auto-generated layout resource */
  public static final int anythink_plugin_splash_ad_layout = 0x7f0d0082;

  /** auto-generated layout resource */
  public static final int anythink_plugin_splash_view_layout = 0x7f0d0083;

  /** auto-generated layout resource */
  public static final int anythink_privace_policy_layout = 0x7f0d0084;

  /** auto-generated layout resource */
  public static final int anythink_reward_activity_video_templete = 0x7f0d0085;

  /** auto-generated layout resource */
  public static final int anythink_reward_activity_video_templete_transparent = 0x7f0d0086;

  /** auto-generated layout resource */
  public static final int anythink_reward_clickable_cta = 0x7f0d0087;

  /** auto-generated layout resource */
  public static final int anythink_reward_endcard_h5 = 0x7f0d0088;

  /** auto-generated layout resource */
  public static final int anythink_reward_endcard_native_hor = 0x7f0d0089;

  /** auto-generated layout resource */
  public static final int anythink_reward_endcard_native_land = 0x7f0d008a;

  /** auto-generated layout resource */
  public static final int anythink_reward_endcard_vast = 0x7f0d008b;

  /** auto-generated layout resource */
  public static final int anythink_reward_videoview_item = 0x7f0d008c;

  /** auto-generated layout resource */
  public static final int body_my_profile = 0x7f0d008d;

  /** auto-generated layout resource */
  public static final int bottom_menu_ios = 0x7f0d008e;

  /** auto-generated layout resource */
  public static final int bottom_menu_kongzue = 0x7f0d008f;

  /** auto-generated layout resource */
  public static final int bottom_menu_material = 0x7f0d0090;

  /** auto-generated layout resource */
  public static final int bottom_menu_miui = 0x7f0d0091;

  /** auto-generated layout resource */
  public static final int browser = 0x7f0d0092;

  /** auto-generated layout resource */
  public static final int brvah_quick_view_load_more = 0x7f0d0093;

  /** auto-generated layout resource */
  public static final int chat_comments_header = 0x7f0d0094;

  /** auto-generated layout resource */
  public static final int chat_comments_view = 0x7f0d0095;

  /** auto-generated layout resource */
  public static final int chat_message_ad = 0x7f0d0096;

  /** auto-generated layout resource */
  public static final int chat_message_ad2 = 0x7f0d0097;

  /** auto-generated layout resource */
  public static final int chat_money_log_end = 0x7f0d0098;

  /** auto-generated layout resource */
  public static final int chat_money_log_item = 0x7f0d0099;

  /** auto-generated layout resource */
  public static final int chat_withdraw = 0x7f0d009a;

  /** auto-generated layout resource */
  public static final int content_gold_log = 0x7f0d009b;

  /** auto-generated layout resource */
  public static final int content_help = 0x7f0d009c;

  /** auto-generated layout resource */
  public static final int content_wallet = 0x7f0d009d;

  /** auto-generated layout resource */
  public static final int content_withdraw = 0x7f0d009e;

  /** auto-generated layout resource */
  public static final int cpu = 0x7f0d009f;

  /** auto-generated layout resource */
  public static final int custom_dialog = 0x7f0d00a0;

  /** auto-generated layout resource */
  public static final int ddlist_item_search_room = 0x7f0d00a1;

  /** auto-generated layout resource */
  public static final int design_bottom_navigation_item = 0x7f0d00a2;

  /** auto-generated layout resource */
  public static final int design_bottom_sheet_dialog = 0x7f0d00a3;

  /** auto-generated layout resource */
  public static final int design_layout_snackbar = 0x7f0d00a4;

  /** auto-generated layout resource */
  public static final int design_layout_snackbar_include = 0x7f0d00a5;

  /** auto-generated layout resource */
  public static final int design_layout_tab_icon = 0x7f0d00a6;

  /** auto-generated layout resource */
  public static final int design_layout_tab_text = 0x7f0d00a7;

  /** auto-generated layout resource */
  public static final int design_menu_item_action_area = 0x7f0d00a8;

  /** auto-generated layout resource */
  public static final int design_navigation_item = 0x7f0d00a9;

  /** auto-generated layout resource */
  public static final int design_navigation_item_header = 0x7f0d00aa;

  /** auto-generated layout resource */
  public static final int design_navigation_item_separator = 0x7f0d00ab;

  /** auto-generated layout resource */
  public static final int design_navigation_item_subheader = 0x7f0d00ac;

  /** auto-generated layout resource */
  public static final int design_navigation_menu = 0x7f0d00ad;

  /** auto-generated layout resource */
  public static final int design_navigation_menu_item = 0x7f0d00ae;

  /** auto-generated layout resource */
  public static final int design_text_input_end_icon = 0x7f0d00af;

  /** auto-generated layout resource */
  public static final int design_text_input_start_icon = 0x7f0d00b0;

  /** auto-generated layout resource */
  public static final int dialog_at_once_invite = 0x7f0d00b1;

  /** auto-generated layout resource */
  public static final int dialog_bind_invitecode = 0x7f0d00b2;

  /** auto-generated layout resource */
  public static final int dialog_bind_phone = 0x7f0d00b3;

  /** auto-generated layout resource */
  public static final int dialog_change_wx = 0x7f0d00b4;

  /** auto-generated layout resource */
  public static final int dialog_chat_sign_res = 0x7f0d00b5;

  /** auto-generated layout resource */
  public static final int dialog_chat_withdraw = 0x7f0d00b6;

  /** auto-generated layout resource */
  public static final int dialog_chat_withdraw_v2 = 0x7f0d00b7;

  /** auto-generated layout resource */
  public static final int dialog_chat_withdraw_v3 = 0x7f0d00b8;

  /** auto-generated layout resource */
  public static final int dialog_comment = 0x7f0d00b9;

  /** auto-generated layout resource */
  public static final int dialog_common = 0x7f0d00ba;

  /** auto-generated layout resource */
  public static final int dialog_custom = 0x7f0d00bb;

  /** auto-generated layout resource */
  public static final int dialog_full_screen = 0x7f0d00bc;

  /** auto-generated layout resource */
  public static final int dialog_give_up_real_name = 0x7f0d00bd;

  /** auto-generated layout resource */
  public static final int dialog_huawei_market_helper = 0x7f0d00be;

  /** auto-generated layout resource */
  public static final int dialog_input_text_msg = 0x7f0d00bf;

  /** auto-generated layout resource */
  public static final int dialog_keling_res = 0x7f0d00c0;

  /** auto-generated layout resource */
  public static final int dialog_login = 0x7f0d00c1;

  /** auto-generated layout resource */
  public static final int dialog_market_tip = 0x7f0d00c2;

  /** auto-generated layout resource */
  public static final int dialog_new_login_ok = 0x7f0d00c3;

  /** auto-generated layout resource */
  public static final int dialog_new_login_res = 0x7f0d00c4;

  /** auto-generated layout resource */
  public static final int dialog_new_person_red = 0x7f0d00c5;

  /** auto-generated layout resource */
  public static final int dialog_oppo_market_helper = 0x7f0d00c6;

  /** auto-generated layout resource */
  public static final int dialog_permisson_tip = 0x7f0d00c7;

  /** auto-generated layout resource */
  public static final int dialog_play_voice = 0x7f0d00c8;

  /** auto-generated layout resource */
  public static final int dialog_privacy = 0x7f0d00c9;

  /** auto-generated layout resource */
  public static final int dialog_real_name = 0x7f0d00ca;

  /** auto-generated layout resource */
  public static final int dialog_real_name_success = 0x7f0d00cb;

  /** auto-generated layout resource */
  public static final int dialog_real_name_warrant = 0x7f0d00cc;

  /** auto-generated layout resource */
  public static final int dialog_red_bonus_unlogin_new = 0x7f0d00cd;

  /** auto-generated layout resource */
  public static final int dialog_require_notify = 0x7f0d00ce;

  /** auto-generated layout resource */
  public static final int dialog_reward_got_black = 0x7f0d00cf;

  /** auto-generated layout resource */
  public static final int dialog_reward_got_white = 0x7f0d00d0;

  /** auto-generated layout resource */
  public static final int dialog_reward_install = 0x7f0d00d1;

  /** auto-generated layout resource */
  public static final int dialog_rule = 0x7f0d00d2;

  /** auto-generated layout resource */
  public static final int dialog_score_exchange = 0x7f0d00d3;

  /** auto-generated layout resource */
  public static final int dialog_scratcher_stop_exit = 0x7f0d00d4;

  /** auto-generated layout resource */
  public static final int dialog_scratcher_win = 0x7f0d00d5;

  /** auto-generated layout resource */
  public static final int dialog_select = 0x7f0d00d6;

  /** auto-generated layout resource */
  public static final int dialog_select_ios = 0x7f0d00d7;

  /** auto-generated layout resource */
  public static final int dialog_select_miui = 0x7f0d00d8;

  /** auto-generated layout resource */
  public static final int dialog_share_ios = 0x7f0d00d9;

  /** auto-generated layout resource */
  public static final int dialog_share_kongzue = 0x7f0d00da;

  /** auto-generated layout resource */
  public static final int dialog_share_material = 0x7f0d00db;

  /** auto-generated layout resource */
  public static final int dialog_share_miui = 0x7f0d00dc;

  /** auto-generated layout resource */
  public static final int dialog_sign_in = 0x7f0d00dd;

  /** auto-generated layout resource */
  public static final int dialog_sign_in_ad_reward = 0x7f0d00de;

  /** auto-generated layout resource */
  public static final int dialog_tasks = 0x7f0d00df;

  /** auto-generated layout resource */
  public static final int dialog_wait = 0x7f0d00e0;

  /** auto-generated layout resource */
  public static final int dialog_welcome_scratcher_flow = 0x7f0d00e1;

  /** auto-generated layout resource */
  public static final int dialog_withdraw = 0x7f0d00e2;

  /** auto-generated layout resource */
  public static final int dlg_dislike_custom = 0x7f0d00e3;

  /** auto-generated layout resource */
  public static final int duoduo_chat_profile_header = 0x7f0d00e4;

  /** auto-generated layout resource */
  public static final int editprofile = 0x7f0d00e5;

  /** auto-generated layout resource */
  public static final int exo_list_divider = 0x7f0d00e6;

  /** auto-generated layout resource */
  public static final int exo_playback_control_view = 0x7f0d00e7;

  /** auto-generated layout resource */
  public static final int exo_player_control_view = 0x7f0d00e8;

  /** auto-generated layout resource */
  public static final int exo_player_view = 0x7f0d00e9;

  /** auto-generated layout resource */
  public static final int exo_simple_player_view = 0x7f0d00ea;

  /** auto-generated layout resource */
  public static final int exo_track_selection_dialog = 0x7f0d00eb;

  /** auto-generated layout resource */
  public static final int faq_item = 0x7f0d00ec;

  /** auto-generated layout resource */
  public static final int find_fragment = 0x7f0d00ed;

  /** auto-generated layout resource */
  public static final int fragment_buy = 0x7f0d00ee;

  /** auto-generated layout resource */
  public static final int fragment_chat_main = 0x7f0d00ef;

  /** auto-generated layout resource */
  public static final int fragment_chat_main_header = 0x7f0d00f0;

  /** auto-generated layout resource */
  public static final int fragment_contacts = 0x7f0d00f1;

  /** auto-generated layout resource */
  public static final int fragment_draw = 0x7f0d00f2;

  /** auto-generated layout resource */
  public static final int fragment_follows = 0x7f0d00f3;

  /** auto-generated layout resource */
  public static final int fragment_game_center = 0x7f0d00f4;

  /** auto-generated layout resource */
  public static final int fragment_guaguaka = 0x7f0d00f5;

  /** auto-generated layout resource */
  public static final int fragment_ksfeed = 0x7f0d00f6;

  /** auto-generated layout resource */
  public static final int fragment_kshot = 0x7f0d00f7;

  /** auto-generated layout resource */
  public static final int fragment_ksvideo = 0x7f0d00f8;

  /** auto-generated layout resource */
  public static final int fragment_long_video = 0x7f0d00f9;

  /** auto-generated layout resource */
  public static final int fragment_message = 0x7f0d00fa;

  /** auto-generated layout resource */
  public static final int fragment_my = 0x7f0d00fb;

  /** auto-generated layout resource */
  public static final int fragment_profile = 0x7f0d00fc;

  /** auto-generated layout resource */
  public static final int fragment_ttlive = 0x7f0d00fd;

  /** auto-generated layout resource */
  public static final int fragment_ttnews = 0x7f0d00fe;

  /** auto-generated layout resource */
  public static final int fragment_ttvideo = 0x7f0d00ff;

  /** auto-generated layout resource */
  public static final int fragment_video = 0x7f0d0100;

  /** auto-generated layout resource */
  public static final int fragment_web = 0x7f0d0101;

  /** auto-generated layout resource */
  public static final int fragment_x5_web = 0x7f0d0102;

  /** auto-generated layout resource */
  public static final int fragment_xw_page = 0x7f0d0103;

  /** auto-generated layout resource */
  public static final int fragment_ym_novel = 0x7f0d0104;

  /** auto-generated layout resource */
  public static final int ggk_ad = 0x7f0d0105;

  /** auto-generated layout resource */
  public static final int ggk_ad_card = 0x7f0d0106;

  /** auto-generated layout resource */
  public static final int gold_log_item = 0x7f0d0107;

  /** auto-generated layout resource */
  public static final int gold_toast = 0x7f0d0108;

  /** auto-generated layout resource */
  public static final int head_my_profile = 0x7f0d0109;

  /** auto-generated layout resource */
  public static final int hms_download_progress = 0x7f0d010a;

  /** auto-generated layout resource */
  public static final int home_screen_actionbar = 0x7f0d010b;

  /** auto-generated layout resource */
  public static final int immediately_withdraw_log_item = 0x7f0d010c;

  /** auto-generated layout resource */
  public static final int item_atends = 0x7f0d010d;

  /** auto-generated layout resource */
  public static final int item_bottom_menu_ios = 0x7f0d010e;

  /** auto-generated layout resource */
  public static final int item_bottom_menu_kongzue = 0x7f0d010f;

  /** auto-generated layout resource */
  public static final int item_bottom_menu_material = 0x7f0d0110;

  /** auto-generated layout resource */
  public static final int item_bottom_menu_miui = 0x7f0d0111;

  /** auto-generated layout resource */
  public static final int item_chat_profile_header = 0x7f0d0112;

  /** auto-generated layout resource */
  public static final int item_comment = 0x7f0d0113;

  /** auto-generated layout resource */
  public static final int item_comment_child = 0x7f0d0114;

  /** auto-generated layout resource */
  public static final int item_comment_new_more = 0x7f0d0115;

  /** auto-generated layout resource */
  public static final int item_ks_normal = 0x7f0d0116;

  /** auto-generated layout resource */
  public static final int item_ks_view_container = 0x7f0d0117;

  /** auto-generated layout resource */
  public static final int item_money_withdraw_option = 0x7f0d0118;

  /** auto-generated layout resource */
  public static final int item_money_withdraw_option_v3 = 0x7f0d0119;

  /** auto-generated layout resource */
  public static final int item_profile_header = 0x7f0d011a;

  /** auto-generated layout resource */
  public static final int item_search_suggest = 0x7f0d011b;

  /** auto-generated layout resource */
  public static final int item_search_word = 0x7f0d011c;

  /** auto-generated layout resource */
  public static final int item_share_ios = 0x7f0d011d;

  /** auto-generated layout resource */
  public static final int item_share_kongzue = 0x7f0d011e;

  /** auto-generated layout resource */
  public static final int item_share_material = 0x7f0d011f;

  /** auto-generated layout resource */
  public static final int jc_layout_base = 0x7f0d0120;

  /** auto-generated layout resource */
  public static final int jc_layout_standard = 0x7f0d0121;

  /** auto-generated layout resource */
  public static final int jc_layout_video_player_feed_ = 0x7f0d0122;

  /** auto-generated layout resource */
  public static final int jc_progress_dialog = 0x7f0d0123;

  /** auto-generated layout resource */
  public static final int jc_volume_dialog = 0x7f0d0124;

  /** auto-generated layout resource */
  public static final int ksad_activity_ad_land_page = 0x7f0d0125;

  /** auto-generated layout resource */
  public static final int ksad_activity_ad_video_webview = 0x7f0d0126;

  /** auto-generated layout resource */
  public static final int ksad_activity_ad_webview = 0x7f0d0127;

  /** auto-generated layout resource */
  public static final int ksad_activity_apk_info_landscape = 0x7f0d0128;

  /** auto-generated layout resource */
  public static final int ksad_activity_feed_download = 0x7f0d0129;

  /** auto-generated layout resource */
  public static final int ksad_activity_fullscreen_video = 0x7f0d012a;

  /** auto-generated layout resource */
  public static final int ksad_activity_land_page_horizontal = 0x7f0d012b;

  /** auto-generated layout resource */
  public static final int ksad_activity_playable = 0x7f0d012c;

  /** auto-generated layout resource */
  public static final int ksad_activity_reward_preview = 0x7f0d012d;

  /** auto-generated layout resource */
  public static final int ksad_activity_reward_video = 0x7f0d012e;

  /** auto-generated layout resource */
  public static final int ksad_activity_simple_ad_webview = 0x7f0d012f;

  /** auto-generated layout resource */
  public static final int ksad_activity_title_bar = 0x7f0d0130;

  /** auto-generated layout resource */
  public static final int ksad_ad_land_page_native = 0x7f0d0131;

  /** auto-generated layout resource */
  public static final int ksad_ad_landingpage_layout = 0x7f0d0132;

  /** auto-generated layout resource */
  public static final int ksad_ad_web_card_layout = 0x7f0d0133;

  /** auto-generated layout resource */
  public static final int ksad_app_score = 0x7f0d0134;

  /** auto-generated layout resource */
  public static final int ksad_author_icon = 0x7f0d0135;

  /** auto-generated layout resource */
  public static final int ksad_auto_close = 0x7f0d0136;

  /** auto-generated layout resource */
  public static final int ksad_card_tips = 0x7f0d0137;

  /** auto-generated layout resource */
  public static final int ksad_content_alliance_toast = 0x7f0d0138;

  /** auto-generated layout resource */
  public static final int ksad_content_alliance_toast_2 = 0x7f0d0139;

  /** auto-generated layout resource */
  public static final int ksad_content_alliance_toast_light = 0x7f0d013a;

  /** auto-generated layout resource */
  public static final int ksad_datail_webview_container = 0x7f0d013b;

  /** auto-generated layout resource */
  public static final int ksad_detail_webview = 0x7f0d013c;

  /** auto-generated layout resource */
  public static final int ksad_download_dialog_layout = 0x7f0d013d;

  /** auto-generated layout resource */
  public static final int ksad_download_progress_bar = 0x7f0d013e;

  /** auto-generated layout resource */
  public static final int ksad_download_progress_layout = 0x7f0d013f;

  /** auto-generated layout resource */
  public static final int ksad_draw_card_app = 0x7f0d0140;

  /** auto-generated layout resource */
  public static final int ksad_draw_card_h5 = 0x7f0d0141;

  /** auto-generated layout resource */
  public static final int ksad_draw_download_bar = 0x7f0d0142;

  /** auto-generated layout resource */
  public static final int ksad_draw_layout = 0x7f0d0143;

  /** auto-generated layout resource */
  public static final int ksad_draw_video_tailframe = 0x7f0d0144;

  /** auto-generated layout resource */
  public static final int ksad_feed_app_download = 0x7f0d0145;

  /** auto-generated layout resource */
  public static final int ksad_feed_label_dislike = 0x7f0d0146;

  /** auto-generated layout resource */
  public static final int ksad_feed_open_h5 = 0x7f0d0147;

  /** auto-generated layout resource */
  public static final int ksad_feed_text_above_group_image = 0x7f0d0148;

  /** auto-generated layout resource */
  public static final int ksad_feed_text_above_image = 0x7f0d0149;

  /** auto-generated layout resource */
  public static final int ksad_feed_text_above_video = 0x7f0d014a;

  /** auto-generated layout resource */
  public static final int ksad_feed_text_below_image = 0x7f0d014b;

  /** auto-generated layout resource */
  public static final int ksad_feed_text_below_video = 0x7f0d014c;

  /** auto-generated layout resource */
  public static final int ksad_feed_text_immerse_image = 0x7f0d014d;

  /** auto-generated layout resource */
  public static final int ksad_feed_text_left_image = 0x7f0d014e;

  /** auto-generated layout resource */
  public static final int ksad_feed_text_right_image = 0x7f0d014f;

  /** auto-generated layout resource */
  public static final int ksad_feed_video = 0x7f0d0150;

  /** auto-generated layout resource */
  public static final int ksad_feed_video_palyer_controller = 0x7f0d0151;

  /** auto-generated layout resource */
  public static final int ksad_feed_webview = 0x7f0d0152;

  /** auto-generated layout resource */
  public static final int ksad_fullscreen_detail_top_toolbar = 0x7f0d0153;

  /** auto-generated layout resource */
  public static final int ksad_fullscreen_end_top_toolbar = 0x7f0d0154;

  /** auto-generated layout resource */
  public static final int ksad_install_dialog = 0x7f0d0155;

  /** auto-generated layout resource */
  public static final int ksad_install_tips = 0x7f0d0156;

  /** auto-generated layout resource */
  public static final int ksad_install_tips_bottom = 0x7f0d0157;

  /** auto-generated layout resource */
  public static final int ksad_interstitial = 0x7f0d0158;

  /** auto-generated layout resource */
  public static final int ksad_interstitial_download = 0x7f0d0159;

  /** auto-generated layout resource */
  public static final int ksad_interstitial_exit_intercept_dialog = 0x7f0d015a;

  /** auto-generated layout resource */
  public static final int ksad_interstitial_left_slide_to_next = 0x7f0d015b;

  /** auto-generated layout resource */
  public static final int ksad_interstitial_multi_ad = 0x7f0d015c;

  /** auto-generated layout resource */
  public static final int ksad_interstitial_native = 0x7f0d015d;

  /** auto-generated layout resource */
  public static final int ksad_interstitial_native_above = 0x7f0d015e;

  /** auto-generated layout resource */
  public static final int ksad_interstitial_native_element = 0x7f0d015f;

  /** auto-generated layout resource */
  public static final int ksad_interstitial_right_slide_to_return = 0x7f0d0160;

  /** auto-generated layout resource */
  public static final int ksad_interstitial_toast_layout = 0x7f0d0161;

  /** auto-generated layout resource */
  public static final int ksad_layout_splash_slideview = 0x7f0d0162;

  /** auto-generated layout resource */
  public static final int ksad_live_subscribe_card = 0x7f0d0163;

  /** auto-generated layout resource */
  public static final int ksad_live_subscribe_dialog = 0x7f0d0164;

  /** auto-generated layout resource */
  public static final int ksad_live_subscribe_end_dialog = 0x7f0d0165;

  /** auto-generated layout resource */
  public static final int ksad_logo_layout = 0x7f0d0166;

  /** auto-generated layout resource */
  public static final int ksad_native_video_layout = 0x7f0d0167;

  /** auto-generated layout resource */
  public static final int ksad_no_title_common_dialog_content_layout = 0x7f0d0168;

  /** auto-generated layout resource */
  public static final int ksad_notification_download_completed = 0x7f0d0169;

  /** auto-generated layout resource */
  public static final int ksad_notification_download_progress_with_control = 0x7f0d016a;

  /** auto-generated layout resource */
  public static final int ksad_notification_download_progress_without_control = 0x7f0d016b;

  /** auto-generated layout resource */
  public static final int ksad_play_again_dialog = 0x7f0d016c;

  /** auto-generated layout resource */
  public static final int ksad_play_again_end = 0x7f0d016d;

  /** auto-generated layout resource */
  public static final int ksad_playable_card = 0x7f0d016e;

  /** auto-generated layout resource */
  public static final int ksad_playable_end_info = 0x7f0d016f;

  /** auto-generated layout resource */
  public static final int ksad_playable_pre_tips = 0x7f0d0170;

  /** auto-generated layout resource */
  public static final int ksad_promote_ad_click = 0x7f0d0171;

  /** auto-generated layout resource */
  public static final int ksad_reflux = 0x7f0d0172;

  /** auto-generated layout resource */
  public static final int ksad_reflux_app_download = 0x7f0d0173;

  /** auto-generated layout resource */
  public static final int ksad_reflux_card_divider = 0x7f0d0174;

  /** auto-generated layout resource */
  public static final int ksad_reflux_card_left = 0x7f0d0175;

  /** auto-generated layout resource */
  public static final int ksad_reflux_card_top = 0x7f0d0176;

  /** auto-generated layout resource */
  public static final int ksad_reflux_native = 0x7f0d0177;

  /** auto-generated layout resource */
  public static final int ksad_reflux_native_list_footer = 0x7f0d0178;

  /** auto-generated layout resource */
  public static final int ksad_reward_apk_info_card = 0x7f0d0179;

  /** auto-generated layout resource */
  public static final int ksad_reward_apk_info_card_native = 0x7f0d017a;

  /** auto-generated layout resource */
  public static final int ksad_reward_apk_info_card_tag_item = 0x7f0d017b;

  /** auto-generated layout resource */
  public static final int ksad_reward_apk_info_card_tag_white_item = 0x7f0d017c;

  /** auto-generated layout resource */
  public static final int ksad_reward_coupon_dialog = 0x7f0d017d;

  /** auto-generated layout resource */
  public static final int ksad_reward_detail_top_toolbar = 0x7f0d017e;

  /** auto-generated layout resource */
  public static final int ksad_reward_end_top_toolbar = 0x7f0d017f;

  /** auto-generated layout resource */
  public static final int ksad_reward_follow_card = 0x7f0d0180;

  /** auto-generated layout resource */
  public static final int ksad_reward_follow_dialog = 0x7f0d0181;

  /** auto-generated layout resource */
  public static final int ksad_reward_follow_end_dialog = 0x7f0d0182;

  /** auto-generated layout resource */
  public static final int ksad_reward_followed_card = 0x7f0d0183;

  /** auto-generated layout resource */
  public static final int ksad_reward_jinniu_dialog = 0x7f0d0184;

  /** auto-generated layout resource */
  public static final int ksad_reward_jinniu_end = 0x7f0d0185;

  /** auto-generated layout resource */
  public static final int ksad_reward_order_card = 0x7f0d0186;

  /** auto-generated layout resource */
  public static final int ksad_reward_order_card_coupon = 0x7f0d0187;

  /** auto-generated layout resource */
  public static final int ksad_reward_order_dialog = 0x7f0d0188;

  /** auto-generated layout resource */
  public static final int ksad_reward_order_end_dialog = 0x7f0d0189;

  /** auto-generated layout resource */
  public static final int ksad_reward_order_jinniu = 0x7f0d018a;

  /** auto-generated layout resource */
  public static final int ksad_reward_playend_native = 0x7f0d018b;

  /** auto-generated layout resource */
  public static final int ksad_reward_task_dialog_dash = 0x7f0d018c;

  /** auto-generated layout resource */
  public static final int ksad_reward_task_launch_app_dialog = 0x7f0d018d;

  /** auto-generated layout resource */
  public static final int ksad_reward_task_step_item_checked = 0x7f0d018e;

  /** auto-generated layout resource */
  public static final int ksad_reward_task_step_item_unchecked = 0x7f0d018f;

  /** auto-generated layout resource */
  public static final int ksad_reward_time_close_dialog = 0x7f0d0190;

  /** auto-generated layout resource */
  public static final int ksad_reward_video_area = 0x7f0d0191;

  /** auto-generated layout resource */
  public static final int ksad_shake_center = 0x7f0d0192;

  /** auto-generated layout resource */
  public static final int ksad_shake_tips_title = 0x7f0d0193;

  /** auto-generated layout resource */
  public static final int ksad_skip_view = 0x7f0d0194;

  /** auto-generated layout resource */
  public static final int ksad_splash_action_native = 0x7f0d0195;

  /** auto-generated layout resource */
  public static final int ksad_splash_bottom_view = 0x7f0d0196;

  /** auto-generated layout resource */
  public static final int ksad_splash_rotate_layout = 0x7f0d0197;

  /** auto-generated layout resource */
  public static final int ksad_splash_screen = 0x7f0d0198;

  /** auto-generated layout resource */
  public static final int ksad_splash_shake_layout = 0x7f0d0199;

  /** auto-generated layout resource */
  public static final int ksad_splash_slidelayout = 0x7f0d019a;

  /** auto-generated layout resource */
  public static final int ksad_splash_vplush = 0x7f0d019b;

  /** auto-generated layout resource */
  public static final int ksad_toast_corner = 0x7f0d019c;

  /** auto-generated layout resource */
  public static final int ksad_video_actionbar_app_landscape = 0x7f0d019d;

  /** auto-generated layout resource */
  public static final int ksad_video_actionbar_app_portrait = 0x7f0d019e;

  /** auto-generated layout resource */
  public static final int ksad_video_actionbar_h5 = 0x7f0d019f;

  /** auto-generated layout resource */
  public static final int ksad_video_close_dialog = 0x7f0d01a0;

  /** auto-generated layout resource */
  public static final int ksad_video_close_extend_dialog = 0x7f0d01a1;

  /** auto-generated layout resource */
  public static final int ksad_video_play_bar_app_portrait_for_live = 0x7f0d01a2;

  /** auto-generated layout resource */
  public static final int ksad_video_tf_bar_app_landscape = 0x7f0d01a3;

  /** auto-generated layout resource */
  public static final int ksad_video_tf_bar_app_portrait_horizontal = 0x7f0d01a4;

  /** auto-generated layout resource */
  public static final int ksad_video_tf_bar_app_portrait_vertical = 0x7f0d01a5;

  /** auto-generated layout resource */
  public static final int ksad_video_tf_bar_h5_landscape = 0x7f0d01a6;

  /** auto-generated layout resource */
  public static final int ksad_video_tf_bar_h5_portrait_horizontal = 0x7f0d01a7;

  /** auto-generated layout resource */
  public static final int ksad_video_tf_bar_h5_portrait_vertical = 0x7f0d01a8;

  /** auto-generated layout resource */
  public static final int ksad_video_tf_view_landscape_horizontal = 0x7f0d01a9;

  /** auto-generated layout resource */
  public static final int ksad_video_tf_view_landscape_vertical = 0x7f0d01aa;

  /** auto-generated layout resource */
  public static final int ksad_video_tf_view_portrait_horizontal = 0x7f0d01ab;

  /** auto-generated layout resource */
  public static final int ksad_video_tf_view_portrait_vertical = 0x7f0d01ac;

  /** auto-generated layout resource */
  public static final int ksad_video_tk_dialog_layout = 0x7f0d01ad;

  /** auto-generated layout resource */
  public static final int ksad_web_exit_intercept_content_layout = 0x7f0d01ae;

  /** auto-generated layout resource */
  public static final int layout_main_bottom_view = 0x7f0d01af;

  /** auto-generated layout resource */
  public static final int layout_main_bottom_view_v2 = 0x7f0d01b0;

  /** auto-generated layout resource */
  public static final int layout_normal_pop = 0x7f0d01b1;

  /** auto-generated layout resource */
  public static final int layout_welfare_tab_head = 0x7f0d01b2;

  /** auto-generated layout resource */
  public static final int list_badge_bottom = 0x7f0d01b3;

  /** auto-generated layout resource */
  public static final int list_badge_footer = 0x7f0d01b4;

  /** auto-generated layout resource */
  public static final int list_badge_header = 0x7f0d01b5;

  /** auto-generated layout resource */
  public static final int list_badge_items = 0x7f0d01b6;

  /** auto-generated layout resource */
  public static final int list_item_chat_emoji_item = 0x7f0d01b7;

  /** auto-generated layout resource */
  public static final int list_item_chat_enter = 0x7f0d01b8;

  /** auto-generated layout resource */
  public static final int list_item_chat_message_action = 0x7f0d01b9;

  /** auto-generated layout resource */
  public static final int list_item_chat_message_ad = 0x7f0d01ba;

  /** auto-generated layout resource */
  public static final int list_item_chat_message_image = 0x7f0d01bb;

  /** auto-generated layout resource */
  public static final int list_item_chat_message_normal = 0x7f0d01bc;

  /** auto-generated layout resource */
  public static final int list_item_chat_message_normal_v2 = 0x7f0d01bd;

  /** auto-generated layout resource */
  public static final int list_item_chat_message_notify = 0x7f0d01be;

  /** auto-generated layout resource */
  public static final int list_item_chat_message_redpacket = 0x7f0d01bf;

  /** auto-generated layout resource */
  public static final int list_item_chat_message_redpacket_opened = 0x7f0d01c0;

  /** auto-generated layout resource */
  public static final int list_item_chat_message_redpacket_openedv2 = 0x7f0d01c1;

  /** auto-generated layout resource */
  public static final int list_item_chat_message_sign = 0x7f0d01c2;

  /** auto-generated layout resource */
  public static final int list_item_chat_message_sign_disable = 0x7f0d01c3;

  /** auto-generated layout resource */
  public static final int list_item_chat_message_video = 0x7f0d01c4;

  /** auto-generated layout resource */
  public static final int list_item_chat_message_voice = 0x7f0d01c5;

  /** auto-generated layout resource */
  public static final int list_item_chat_room_tool = 0x7f0d01c6;

  /** auto-generated layout resource */
  public static final int list_item_chat_shanhu_contaner = 0x7f0d01c7;

  /** auto-generated layout resource */
  public static final int list_item_comment_message_normal = 0x7f0d01c8;

  /** auto-generated layout resource */
  public static final int list_item_comment_message_voice = 0x7f0d01c9;

  /** auto-generated layout resource */
  public static final int list_item_duoduo_image = 0x7f0d01ca;

  /** auto-generated layout resource */
  public static final int list_item_duoduo_video = 0x7f0d01cb;

  /** auto-generated layout resource */
  public static final int list_item_empty = 0x7f0d01cc;

  /** auto-generated layout resource */
  public static final int list_item_follow_video = 0x7f0d01cd;

  /** auto-generated layout resource */
  public static final int list_item_follows = 0x7f0d01ce;

  /** auto-generated layout resource */
  public static final int list_item_footer = 0x7f0d01cf;

  /** auto-generated layout resource */
  public static final int list_item_friend = 0x7f0d01d0;

  /** auto-generated layout resource */
  public static final int list_item_good = 0x7f0d01d1;

  /** auto-generated layout resource */
  public static final int list_item_guaguaka_header = 0x7f0d01d2;

  /** auto-generated layout resource */
  public static final int list_item_guaguaka_item = 0x7f0d01d3;

  /** auto-generated layout resource */
  public static final int list_item_guaguaka_winner = 0x7f0d01d4;

  /** auto-generated layout resource */
  public static final int list_item_guaguaka_winners = 0x7f0d01d5;

  /** auto-generated layout resource */
  public static final int list_item_long_video = 0x7f0d01d6;

  /** auto-generated layout resource */
  public static final int list_item_long_video_header_item = 0x7f0d01d7;

  /** auto-generated layout resource */
  public static final int list_item_member = 0x7f0d01d8;

  /** auto-generated layout resource */
  public static final int list_item_post = 0x7f0d01d9;

  /** auto-generated layout resource */
  public static final int list_item_profile_video = 0x7f0d01da;

  /** auto-generated layout resource */
  public static final int list_item_redpacket_recode = 0x7f0d01db;

  /** auto-generated layout resource */
  public static final int list_item_room_types = 0x7f0d01dc;

  /** auto-generated layout resource */
  public static final int list_item_room_types_header = 0x7f0d01dd;

  /** auto-generated layout resource */
  public static final int list_item_search_room = 0x7f0d01de;

  /** auto-generated layout resource */
  public static final int list_item_search_video = 0x7f0d01df;

  /** auto-generated layout resource */
  public static final int list_item_select_tag = 0x7f0d01e0;

  /** auto-generated layout resource */
  public static final int list_item_task_atends = 0x7f0d01e1;

  /** auto-generated layout resource */
  public static final int list_item_task_footer = 0x7f0d01e2;

  /** auto-generated layout resource */
  public static final int list_item_task_game_center_footer = 0x7f0d01e3;

  /** auto-generated layout resource */
  public static final int list_item_task_header = 0x7f0d01e4;

  /** auto-generated layout resource */
  public static final int list_item_task_minigames = 0x7f0d01e5;

  /** auto-generated layout resource */
  public static final int list_item_task_moneygames = 0x7f0d01e6;

  /** auto-generated layout resource */
  public static final int list_item_task_normal = 0x7f0d01e7;

  /** auto-generated layout resource */
  public static final int list_item_task_qq_banner_ad = 0x7f0d01e8;

  /** auto-generated layout resource */
  public static final int list_item_task_shanhu = 0x7f0d01e9;

  /** auto-generated layout resource */
  public static final int list_item_task_signin = 0x7f0d01ea;

  /** auto-generated layout resource */
  public static final int list_item_task_sub_task = 0x7f0d01eb;

  /** auto-generated layout resource */
  public static final int list_item_task_tasks = 0x7f0d01ec;

  /** auto-generated layout resource */
  public static final int list_item_task_tasks_v2 = 0x7f0d01ed;

  /** auto-generated layout resource */
  public static final int list_item_task_withdraw = 0x7f0d01ee;

  /** auto-generated layout resource */
  public static final int list_item_withdraw_v3_bottom = 0x7f0d01ef;

  /** auto-generated layout resource */
  public static final int list_message_item = 0x7f0d01f0;

  /** auto-generated layout resource */
  public static final int listitem_ad_download_btn_layout = 0x7f0d01f1;

  /** auto-generated layout resource */
  public static final int listitem_ad_title_creative_btn_layout = 0x7f0d01f2;

  /** auto-generated layout resource */
  public static final int loading = 0x7f0d01f3;

  /** auto-generated layout resource */
  public static final int login = 0x7f0d01f4;

  /** auto-generated layout resource */
  public static final int moveable_view_timer = 0x7f0d01f5;

  /** auto-generated layout resource */
  public static final int mtrl_alert_dialog = 0x7f0d01f6;

  /** auto-generated layout resource */
  public static final int mtrl_alert_dialog_actions = 0x7f0d01f7;

  /** auto-generated layout resource */
  public static final int mtrl_alert_dialog_title = 0x7f0d01f8;

  /** auto-generated layout resource */
  public static final int mtrl_alert_select_dialog_item = 0x7f0d01f9;

  /** auto-generated layout resource */
  public static final int mtrl_alert_select_dialog_multichoice = 0x7f0d01fa;

  /** auto-generated layout resource */
  public static final int mtrl_alert_select_dialog_singlechoice = 0x7f0d01fb;

  /** auto-generated layout resource */
  public static final int mtrl_calendar_day = 0x7f0d01fc;

  /** auto-generated layout resource */
  public static final int mtrl_calendar_day_of_week = 0x7f0d01fd;

  /** auto-generated layout resource */
  public static final int mtrl_calendar_days_of_week = 0x7f0d01fe;

  /** auto-generated layout resource */
  public static final int mtrl_calendar_horizontal = 0x7f0d01ff;

  /** auto-generated layout resource */
  public static final int mtrl_calendar_month = 0x7f0d0200;

  /** auto-generated layout resource */
  public static final int mtrl_calendar_month_labeled = 0x7f0d0201;

  /** auto-generated layout resource */
  public static final int mtrl_calendar_month_navigation = 0x7f0d0202;

  /** auto-generated layout resource */
  public static final int mtrl_calendar_months = 0x7f0d0203;

  /** auto-generated layout resource */
  public static final int mtrl_calendar_vertical = 0x7f0d0204;

  /** auto-generated layout resource */
  public static final int mtrl_calendar_year = 0x7f0d0205;

  /** auto-generated layout resource */
  public static final int mtrl_layout_snackbar = 0x7f0d0206;

  /** auto-generated layout resource */
  public static final int mtrl_layout_snackbar_include = 0x7f0d0207;

  /** auto-generated layout resource */
  public static final int mtrl_picker_actions = 0x7f0d0208;

  /** auto-generated layout resource */
  public static final int mtrl_picker_dialog = 0x7f0d0209;

  /** auto-generated layout resource */
  public static final int mtrl_picker_fullscreen = 0x7f0d020a;

  /** auto-generated layout resource */
  public static final int mtrl_picker_header_dialog = 0x7f0d020b;

  /** auto-generated layout resource */
  public static final int mtrl_picker_header_fullscreen = 0x7f0d020c;

  /** auto-generated layout resource */
  public static final int mtrl_picker_header_selection_text = 0x7f0d020d;

  /** auto-generated layout resource */
  public static final int mtrl_picker_header_title_text = 0x7f0d020e;

  /** auto-generated layout resource */
  public static final int mtrl_picker_header_toggle = 0x7f0d020f;

  /** auto-generated layout resource */
  public static final int mtrl_picker_text_input_date = 0x7f0d0210;

  /** auto-generated layout resource */
  public static final int mtrl_picker_text_input_date_range = 0x7f0d0211;

  /** auto-generated layout resource */
  public static final int native_ad_item = 0x7f0d0212;

  /** auto-generated layout resource */
  public static final int notification_action = 0x7f0d0213;

  /** auto-generated layout resource */
  public static final int notification_action_tombstone = 0x7f0d0214;

  /** auto-generated layout resource */
  public static final int notification_ios = 0x7f0d0215;

  /** auto-generated layout resource */
  public static final int notification_kongzue = 0x7f0d0216;

  /** auto-generated layout resource */
  public static final int notification_material = 0x7f0d0217;

  /** auto-generated layout resource */
  public static final int notification_media_action = 0x7f0d0218;

  /** auto-generated layout resource */
  public static final int notification_media_cancel_action = 0x7f0d0219;

  /** auto-generated layout resource */
  public static final int notification_template_big_media = 0x7f0d021a;

  /** auto-generated layout resource */
  public static final int notification_template_big_media_custom = 0x7f0d021b;

  /** auto-generated layout resource */
  public static final int notification_template_big_media_narrow = 0x7f0d021c;

  /** auto-generated layout resource */
  public static final int notification_template_big_media_narrow_custom = 0x7f0d021d;

  /** auto-generated layout resource */
  public static final int notification_template_custom_big = 0x7f0d021e;

  /** auto-generated layout resource */
  public static final int notification_template_icon_group = 0x7f0d021f;

  /** auto-generated layout resource */
  public static final int notification_template_lines_media = 0x7f0d0220;

  /** auto-generated layout resource */
  public static final int notification_template_media = 0x7f0d0221;

  /** auto-generated layout resource */
  public static final int notification_template_media_custom = 0x7f0d0222;

  /** auto-generated layout resource */
  public static final int notification_template_part_chronometer = 0x7f0d0223;

  /** auto-generated layout resource */
  public static final int notification_template_part_time = 0x7f0d0224;

  /** auto-generated layout resource */
  public static final int notify_banner_ad_view = 0x7f0d0225;

  /** auto-generated layout resource */
  public static final int pangrowth_luckycat_task_tab_acti = 0x7f0d0226;

  /** auto-generated layout resource */
  public static final int permission_tpis = 0x7f0d0227;

  /** auto-generated layout resource */
  public static final int picture_activity_external_preview = 0x7f0d0228;

  /** auto-generated layout resource */
  public static final int picture_activity_video_play = 0x7f0d0229;

  /** auto-generated layout resource */
  public static final int picture_album_folder_item = 0x7f0d022a;

  /** auto-generated layout resource */
  public static final int picture_alert_dialog = 0x7f0d022b;

  /** auto-generated layout resource */
  public static final int picture_audio_dialog = 0x7f0d022c;

  /** auto-generated layout resource */
  public static final int picture_bottom_bar = 0x7f0d022d;

  /** auto-generated layout resource */
  public static final int picture_camera_view = 0x7f0d022e;

  /** auto-generated layout resource */
  public static final int picture_dialog_camera_selected = 0x7f0d022f;

  /** auto-generated layout resource */
  public static final int picture_empty = 0x7f0d0230;

  /** auto-generated layout resource */
  public static final int picture_image_grid_item = 0x7f0d0231;

  /** auto-generated layout resource */
  public static final int picture_image_preview = 0x7f0d0232;

  /** auto-generated layout resource */
  public static final int picture_item_camera = 0x7f0d0233;

  /** auto-generated layout resource */
  public static final int picture_new_bottom_bar = 0x7f0d0234;

  /** auto-generated layout resource */
  public static final int picture_new_title_bar = 0x7f0d0235;

  /** auto-generated layout resource */
  public static final int picture_play_audio = 0x7f0d0236;

  /** auto-generated layout resource */
  public static final int picture_preview = 0x7f0d0237;

  /** auto-generated layout resource */
  public static final int picture_prompt_dialog = 0x7f0d0238;

  /** auto-generated layout resource */
  public static final int picture_selector = 0x7f0d0239;

  /** auto-generated layout resource */
  public static final int picture_title_bar = 0x7f0d023a;

  /** auto-generated layout resource */
  public static final int picture_wechat_preview_gallery = 0x7f0d023b;

  /** auto-generated layout resource */
  public static final int picture_wechat_style_preview = 0x7f0d023c;

  /** auto-generated layout resource */
  public static final int picture_wechat_style_selector = 0x7f0d023d;

  /** auto-generated layout resource */
  public static final int picture_wind_base_dialog = 0x7f0d023e;

  /** auto-generated layout resource */
  public static final int picture_window_folder = 0x7f0d023f;

  /** auto-generated layout resource */
  public static final int popup_audio_wi_vo = 0x7f0d0240;

  /** auto-generated layout resource */
  public static final int red_packet = 0x7f0d0241;

  /** auto-generated layout resource */
  public static final int redpacket_new = 0x7f0d0242;

  /** auto-generated layout resource */
  public static final int redpacket_new_test = 0x7f0d0243;

  /** auto-generated layout resource */
  public static final int redpacket_res = 0x7f0d0244;

  /** auto-generated layout resource */
  public static final int reward_toast = 0x7f0d0245;

  /** auto-generated layout resource */
  public static final int reward_video_toast = 0x7f0d0246;

  /** auto-generated layout resource */
  public static final int search_view = 0x7f0d0247;

  /** auto-generated layout resource */
  public static final int select_dialog_item_material = 0x7f0d0248;

  /** auto-generated layout resource */
  public static final int select_dialog_multichoice_material = 0x7f0d0249;

  /** auto-generated layout resource */
  public static final int select_dialog_singlechoice_material = 0x7f0d024a;

  /** auto-generated layout resource */
  public static final int share_withwechat_dlg = 0x7f0d024b;

  /** auto-generated layout resource */
  public static final int short_video_ad = 0x7f0d024c;

  /** auto-generated layout resource */
  public static final int splash_privacy_dialog = 0x7f0d024d;

  /** auto-generated layout resource */
  public static final int srl_classics_footer = 0x7f0d024e;

  /** auto-generated layout resource */
  public static final int srl_classics_header = 0x7f0d024f;

  /** auto-generated layout resource */
  public static final int suggest_item = 0x7f0d0250;

  /** auto-generated layout resource */
  public static final int support_simple_spinner_dropdown_item = 0x7f0d0251;

  /** auto-generated layout resource */
  public static final int task_gold_card = 0x7f0d0252;

  /** auto-generated layout resource */
  public static final int task_login_layout = 0x7f0d0253;

  /** auto-generated layout resource */
  public static final int task_profile_info_layout = 0x7f0d0254;

  /** auto-generated layout resource */
  public static final int test_action_chip = 0x7f0d0255;

  /** auto-generated layout resource */
  public static final int test_design_checkbox = 0x7f0d0256;

  /** auto-generated layout resource */
  public static final int test_reflow_chipgroup = 0x7f0d0257;

  /** auto-generated layout resource */
  public static final int test_toolbar = 0x7f0d0258;

  /** auto-generated layout resource */
  public static final int test_toolbar_custom_background = 0x7f0d0259;

  /** auto-generated layout resource */
  public static final int test_toolbar_elevation = 0x7f0d025a;

  /** auto-generated layout resource */
  public static final int test_toolbar_surface = 0x7f0d025b;

  /** auto-generated layout resource */
  public static final int text_edit_float_fragment = 0x7f0d025c;

  /** auto-generated layout resource */
  public static final int text_view_with_line_height_from_appearance = 0x7f0d025d;

  /** auto-generated layout resource */
  public static final int text_view_with_line_height_from_layout = 0x7f0d025e;

  /** auto-generated layout resource */
  public static final int text_view_with_line_height_from_style = 0x7f0d025f;

  /** auto-generated layout resource */
  public static final int text_view_with_theme_line_height = 0x7f0d0260;

  /** auto-generated layout resource */
  public static final int text_view_without_line_height = 0x7f0d0261;

  /** auto-generated layout resource */
  public static final int tt_appdownloader_notification_layout = 0x7f0d0262;

  /** auto-generated layout resource */
  public static final int ttdownloader_activity_app_detail_info = 0x7f0d0263;

  /** auto-generated layout resource */
  public static final int ttdownloader_activity_app_privacy_policy = 0x7f0d0264;

  /** auto-generated layout resource */
  public static final int ttdownloader_dialog_appinfo = 0x7f0d0265;

  /** auto-generated layout resource */
  public static final int ttdownloader_dialog_select_operation = 0x7f0d0266;

  /** auto-generated layout resource */
  public static final int ttdownloader_item_permission = 0x7f0d0267;

  /** auto-generated layout resource */
  public static final int ttdp_act_author = 0x7f0d0268;

  /** auto-generated layout resource */
  public static final int ttdp_act_browser = 0x7f0d0269;

  /** auto-generated layout resource */
  public static final int ttdp_act_draw_play = 0x7f0d026a;

  /** auto-generated layout resource */
  public static final int ttdp_act_fragment_container = 0x7f0d026b;

  /** auto-generated layout resource */
  public static final int ttdp_act_news_detail = 0x7f0d026c;

  /** auto-generated layout resource */
  public static final int ttdp_act_search = 0x7f0d026d;

  /** auto-generated layout resource */
  public static final int ttdp_activity_privacy_setting = 0x7f0d026e;

  /** auto-generated layout resource */
  public static final int ttdp_activity_report = 0x7f0d026f;

  /** auto-generated layout resource */
  public static final int ttdp_banner_view = 0x7f0d0270;

  /** auto-generated layout resource */
  public static final int ttdp_bubble_view = 0x7f0d0271;

  /** auto-generated layout resource */
  public static final int ttdp_dialog_privacy = 0x7f0d0272;

  /** auto-generated layout resource */
  public static final int ttdp_dislike_dialog_index_layout = 0x7f0d0273;

  /** auto-generated layout resource */
  public static final int ttdp_dislike_dialog_layout = 0x7f0d0274;

  /** auto-generated layout resource */
  public static final int ttdp_draw_share_layout = 0x7f0d0275;

  /** auto-generated layout resource */
  public static final int ttdp_frag_detail_text = 0x7f0d0276;

  /** auto-generated layout resource */
  public static final int ttdp_frag_detail_video = 0x7f0d0277;

  /** auto-generated layout resource */
  public static final int ttdp_frag_draw = 0x7f0d0278;

  /** auto-generated layout resource */
  public static final int ttdp_frag_draw_comment = 0x7f0d0279;

  /** auto-generated layout resource */
  public static final int ttdp_frag_draw_comment2 = 0x7f0d027a;

  /** auto-generated layout resource */
  public static final int ttdp_frag_grid = 0x7f0d027b;

  /** auto-generated layout resource */
  public static final int ttdp_frag_live_card = 0x7f0d027c;

  /** auto-generated layout resource */
  public static final int ttdp_frag_report = 0x7f0d027d;

  /** auto-generated layout resource */
  public static final int ttdp_icd_draw_item_ringtone_title = 0x7f0d027e;

  /** auto-generated layout resource */
  public static final int ttdp_icd_draw_item_video_ad_big_card = 0x7f0d027f;

  /** auto-generated layout resource */
  public static final int ttdp_icd_draw_item_video_ad_small_card = 0x7f0d0280;

  /** auto-generated layout resource */
  public static final int ttdp_item_draw_video = 0x7f0d0281;

  /** auto-generated layout resource */
  public static final int ttdp_item_draw_video_ad = 0x7f0d0282;

  /** auto-generated layout resource */
  public static final int ttdp_item_draw_video_ad_native = 0x7f0d0283;

  /** auto-generated layout resource */
  public static final int ttdp_item_draw_video_ad_over_layout = 0x7f0d0284;

  /** auto-generated layout resource */
  public static final int ttdp_item_draw_video_live = 0x7f0d0285;

  /** auto-generated layout resource */
  public static final int ttdp_item_grid_ad = 0x7f0d0286;

  /** auto-generated layout resource */
  public static final int ttdp_item_grid_ad_card = 0x7f0d0287;

  /** auto-generated layout resource */
  public static final int ttdp_item_grid_video = 0x7f0d0288;

  /** auto-generated layout resource */
  public static final int ttdp_item_grid_video_card = 0x7f0d0289;

  /** auto-generated layout resource */
  public static final int ttdp_item_live_card = 0x7f0d028a;

  /** auto-generated layout resource */
  public static final int ttdp_item_live_card_ad = 0x7f0d028b;

  /** auto-generated layout resource */
  public static final int ttdp_item_live_follow_list = 0x7f0d028c;

  /** auto-generated layout resource */
  public static final int ttdp_item_news_ad = 0x7f0d028d;

  /** auto-generated layout resource */
  public static final int ttdp_item_news_ad_mix = 0x7f0d028e;

  /** auto-generated layout resource */
  public static final int ttdp_item_news_big_image = 0x7f0d028f;

  /** auto-generated layout resource */
  public static final int ttdp_item_news_no_image = 0x7f0d0290;

  /** auto-generated layout resource */
  public static final int ttdp_item_news_related_ad = 0x7f0d0291;

  /** auto-generated layout resource */
  public static final int ttdp_item_news_related_image = 0x7f0d0292;

  /** auto-generated layout resource */
  public static final int ttdp_item_news_related_video = 0x7f0d0293;

  /** auto-generated layout resource */
  public static final int ttdp_item_news_small_image = 0x7f0d0294;

  /** auto-generated layout resource */
  public static final int ttdp_item_news_small_video = 0x7f0d0295;

  /** auto-generated layout resource */
  public static final int ttdp_item_news_three_image = 0x7f0d0296;

  /** auto-generated layout resource */
  public static final int ttdp_item_news_video = 0x7f0d0297;

  /** auto-generated layout resource */
  public static final int ttdp_item_report_list = 0x7f0d0298;

  /** auto-generated layout resource */
  public static final int ttdp_item_search_word = 0x7f0d0299;

  /** auto-generated layout resource */
  public static final int ttdp_item_share_dialog = 0x7f0d029a;

  /** auto-generated layout resource */
  public static final int ttdp_item_video_card_ad = 0x7f0d029b;

  /** auto-generated layout resource */
  public static final int ttdp_layer_bottom = 0x7f0d029c;

  /** auto-generated layout resource */
  public static final int ttdp_layer_bottom_progress = 0x7f0d029d;

  /** auto-generated layout resource */
  public static final int ttdp_layer_error = 0x7f0d029e;

  /** auto-generated layout resource */
  public static final int ttdp_layer_fullscreen_title = 0x7f0d029f;

  /** auto-generated layout resource */
  public static final int ttdp_layout_dmt_loading = 0x7f0d02a0;

  /** auto-generated layout resource */
  public static final int ttdp_news_detail_like_layout = 0x7f0d02a1;

  /** auto-generated layout resource */
  public static final int ttdp_news_error_view = 0x7f0d02a2;

  /** auto-generated layout resource */
  public static final int ttdp_news_frag_one_tab = 0x7f0d02a3;

  /** auto-generated layout resource */
  public static final int ttdp_news_frag_tabs = 0x7f0d02a4;

  /** auto-generated layout resource */
  public static final int ttdp_news_loadmore_view = 0x7f0d02a5;

  /** auto-generated layout resource */
  public static final int ttdp_news_refresh_view = 0x7f0d02a6;

  /** auto-generated layout resource */
  public static final int ttdp_news_status_view = 0x7f0d02a7;

  /** auto-generated layout resource */
  public static final int ttdp_push_view = 0x7f0d02a8;

  /** auto-generated layout resource */
  public static final int ttdp_text_chain_item = 0x7f0d02a9;

  /** auto-generated layout resource */
  public static final int ttdp_text_chain_view = 0x7f0d02aa;

  /** auto-generated layout resource */
  public static final int ttdp_video_card_empty_item = 0x7f0d02ab;

  /** auto-generated layout resource */
  public static final int ttdp_video_card_item = 0x7f0d02ac;

  /** auto-generated layout resource */
  public static final int ttdp_video_card_item_footer = 0x7f0d02ad;

  /** auto-generated layout resource */
  public static final int ttdp_video_card_item_header = 0x7f0d02ae;

  /** auto-generated layout resource */
  public static final int ttdp_video_card_view = 0x7f0d02af;

  /** auto-generated layout resource */
  public static final int ttdp_video_single_card_news_view = 0x7f0d02b0;

  /** auto-generated layout resource */
  public static final int ttdp_video_single_card_view = 0x7f0d02b1;

  /** auto-generated layout resource */
  public static final int ttdp_view_draw_ad_comm_layout = 0x7f0d02b2;

  /** auto-generated layout resource */
  public static final int ttdp_view_draw_guide = 0x7f0d02b3;

  /** auto-generated layout resource */
  public static final int ttdp_view_draw_line_bar = 0x7f0d02b4;

  /** auto-generated layout resource */
  public static final int ttdp_view_draw_seek = 0x7f0d02b5;

  /** auto-generated layout resource */
  public static final int ttdp_view_error = 0x7f0d02b6;

  /** auto-generated layout resource */
  public static final int ttdp_view_like_layout = 0x7f0d02b7;

  /** auto-generated layout resource */
  public static final int ttdp_view_loadmore = 0x7f0d02b8;

  /** auto-generated layout resource */
  public static final int ttdp_view_music_layout = 0x7f0d02b9;

  /** auto-generated layout resource */
  public static final int ttdp_view_refresh = 0x7f0d02ba;

  /** auto-generated layout resource */
  public static final int ttdp_view_toast = 0x7f0d02bb;

  /** auto-generated layout resource */
  public static final int ttdp_view_toast_draw = 0x7f0d02bc;

  /** auto-generated layout resource */
  public static final int ucrop_activity_photobox = 0x7f0d02bd;

  /** auto-generated layout resource */
  public static final int ucrop_aspect_ratio = 0x7f0d02be;

  /** auto-generated layout resource */
  public static final int ucrop_controls = 0x7f0d02bf;

  /** auto-generated layout resource */
  public static final int ucrop_layout_rotate_wheel = 0x7f0d02c0;

  /** auto-generated layout resource */
  public static final int ucrop_layout_scale_wheel = 0x7f0d02c1;

  /** auto-generated layout resource */
  public static final int ucrop_picture_gf_adapter_edit_list = 0x7f0d02c2;

  /** auto-generated layout resource */
  public static final int ucrop_view = 0x7f0d02c3;

  /** auto-generated layout resource */
  public static final int upsdk_app_dl_progress_dialog = 0x7f0d02c4;

  /** auto-generated layout resource */
  public static final int upsdk_ota_update_view = 0x7f0d02c5;

  /** auto-generated layout resource */
  public static final int upush_bar_image_notification = 0x7f0d02c6;

  /** auto-generated layout resource */
  public static final int upush_notification = 0x7f0d02c7;

  /** auto-generated layout resource */
  public static final int user_item_empty = 0x7f0d02c8;

  /** auto-generated layout resource */
  public static final int view_good_video = 0x7f0d02c9;

  /** auto-generated layout resource */
  public static final int view_long_video_ad = 0x7f0d02ca;

  /** auto-generated layout resource */
  public static final int view_long_video_fullscreen = 0x7f0d02cb;

  /** auto-generated layout resource */
  public static final int view_long_video_pre_ad = 0x7f0d02cc;

  /** auto-generated layout resource */
  public static final int view_post_list_ad = 0x7f0d02cd;

  /** auto-generated layout resource */
  public static final int view_read_timer_web = 0x7f0d02ce;

  /** auto-generated layout resource */
  public static final int view_scratch_game = 0x7f0d02cf;

  /** auto-generated layout resource */
  public static final int view_scratch_game_bonus = 0x7f0d02d0;

  /** auto-generated layout resource */
  public static final int view_scratch_game_guidline = 0x7f0d02d1;

  /** auto-generated layout resource */
  public static final int view_shanhu_ad = 0x7f0d02d2;

  /** auto-generated layout resource */
  public static final int view_shanhu_ad_small = 0x7f0d02d3;

  /** auto-generated layout resource */
  public static final int view_timer = 0x7f0d02d4;

  /** auto-generated layout resource */
  public static final int view_topon_feed_ad = 0x7f0d02d5;

  /** auto-generated layout resource */
  public static final int view_video = 0x7f0d02d6;

  /** auto-generated layout resource */
  public static final int view_video_main_ad = 0x7f0d02d7;

  /** auto-generated layout resource */
  public static final int view_video_main_video_header = 0x7f0d02d8;

  /** auto-generated layout resource */
  public static final int view_video_v2 = 0x7f0d02d9;

  /** auto-generated layout resource */
  public static final int voice_play_ad = 0x7f0d02da;

  /** auto-generated layout resource */
  public static final int welcome = 0x7f0d02db;

  /** auto-generated layout resource */
  public static final int welfare_head_layout = 0x7f0d02dc;

  /** auto-generated layout resource */
  public static final int welfare_head_layout2 = 0x7f0d02dd;

  /** auto-generated layout resource */
  public static final int wgs_activity_screen1 = 0x7f0d02de;

  /** auto-generated layout resource */
  public static final int wgs_activity_screen2 = 0x7f0d02df;

  /** auto-generated layout resource */
  public static final int wgs_activity_screen_web_view = 0x7f0d02e0;

  /** auto-generated layout resource */
  public static final int wgs_feed_video_view_one = 0x7f0d02e1;

  /** auto-generated layout resource */
  public static final int wgs_layout_dialog = 0x7f0d02e2;

  /** auto-generated layout resource */
  public static final int wgs_layout_full_screen_video_paly = 0x7f0d02e3;

  /** auto-generated layout resource */
  public static final int wgs_layout_screen_switch = 0x7f0d02e4;

  /** auto-generated layout resource */
  public static final int wgs_layout_sdk_web_activity = 0x7f0d02e5;

  /** auto-generated layout resource */
  public static final int wgs_layout_sdk_web_tab_view = 0x7f0d02e6;

  /** auto-generated layout resource */
  public static final int wgs_layout_splash_view = 0x7f0d02e7;

  /** auto-generated layout resource */
  public static final int wgs_layout_video_paly = 0x7f0d02e8;

  /** auto-generated layout resource */
  public static final int wgs_layout_video_paly_hh = 0x7f0d02e9;

  /** auto-generated layout resource */
  public static final int wgs_layout_video_paly_hv = 0x7f0d02ea;

  /** auto-generated layout resource */
  public static final int wgs_layout_video_paly_vh = 0x7f0d02eb;

  /** auto-generated layout resource */
  public static final int wgs_layout_video_play_completed_page = 0x7f0d02ec;

  /** auto-generated layout resource */
  public static final int wgs_native_express_view_eight = 0x7f0d02ed;

  /** auto-generated layout resource */
  public static final int wgs_native_express_view_five = 0x7f0d02ee;

  /** auto-generated layout resource */
  public static final int wgs_native_express_view_four = 0x7f0d02ef;

  /** auto-generated layout resource */
  public static final int wgs_native_express_view_nine = 0x7f0d02f0;

  /** auto-generated layout resource */
  public static final int wgs_native_express_view_one = 0x7f0d02f1;

  /** auto-generated layout resource */
  public static final int wgs_native_express_view_only_image = 0x7f0d02f2;

  /** auto-generated layout resource */
  public static final int wgs_native_express_view_seven = 0x7f0d02f3;

  /** auto-generated layout resource */
  public static final int wgs_native_express_view_six = 0x7f0d02f4;

  /** auto-generated layout resource */
  public static final int wgs_native_express_view_three = 0x7f0d02f5;

  /** auto-generated layout resource */
  public static final int wgs_native_express_view_two = 0x7f0d02f6;

  /** auto-generated layout resource */
  public static final int wgs_notify_dialog = 0x7f0d02f7;

  /** auto-generated layout resource */
  public static final int wgs_screen_view1 = 0x7f0d02f8;

  /** auto-generated layout resource */
  public static final int wgs_screen_view2 = 0x7f0d02f9;

  /** auto-generated layout resource */
  public static final int withdraw_menu = 0x7f0d02fa;

  /** auto-generated layout resource */
  public static final int withdraw_menu_item = 0x7f0d02fb;

  /**
   * The private constructor stops anyone from creating an instance, so the class only ever serves
   * as a holder of static constants. Every field is a static final int set to a literal, which
   * makes it a compile-time constant. Java copies such constants into each class that reads them
   * at compile time, so a class compiled against an older value keeps that old value until it is
   * recompiled. The values rise by exactly one in the order the names are listed, from 0x7f0d0000
   * for the first entry to 0x7f0d02fb for the last. That gives 0x2fb + 1 = 764 entries. Adding or
   * removing a name in the middle shifts the value of every name after it.
   */
  private R$layout() {}
}
