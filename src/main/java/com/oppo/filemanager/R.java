package com.oppo.filemanager;

public final class R {

    public static final class anim {

        public static final int searching_anim = 0x7f040000;
    }

    public static final class array {

        public static final int category_activity_title = 0x7f06000a;

        public static final int category_text = 0x7f060009;

        public static final int cleanup_period = 0x7f06000c;

        public static final int default_folder_names = 0x7f060016;

        public static final int encryptable_default_folder_names = 0x7f060019;

        public static final int filebrowser_shortcutbar_title1 = 0x7f06000e;

        public static final int filebrowser_shortcutbar_title2 = 0x7f06000f;

        public static final int group_item_names = 0x7f06000b;

        public static final int image_text = 0x7f060011;

        public static final int multi_nav_text = 0x7f060000;

        public static final int multi_nav_text_cmcc = 0x7f060001;

        public static final int nav_text = 0x7f060010;

        public static final int netdisk_default_folder_names = 0x7f060008;

        public static final int netdisk_select_search_scope = 0x7f060007;

        public static final int path_picker = 0x7f060017;

        public static final int select_music_path_DefualtsItem = 0x7f060012;

        public static final int select_music_path_more_DefualtsItem = 0x7f060014;

        public static final int select_music_path_more_noDefualtItem = 0x7f060015;

        public static final int select_music_path_noDefualtItem = 0x7f060013;

        public static final int select_search_path = 0x7f06001a;

        public static final int sim_picker_contents = 0x7f06000d;

        public static final int single_nav_text = 0x7f060002;

        public static final int single_nav_text_cmcc = 0x7f060004;

        public static final int single_select_search_path = 0x7f060006;

        public static final int sort_dialog_items = 0x7f060018;

        public static final int tab_text = 0x7f060003;

        public static final int tab_text_cmcc = 0x7f060005;
    }

    public static final class attr {
    }

    public static final class color {

        public static final int black = 0x7f08000f;

        public static final int category_background = 0x7f080000;

        public static final int category_item_background = 0x7f080001;

        public static final int custom_tab_button_normal_textcolor = 0x7f08001b;

        public static final int custom_tab_button_press_textcolor = 0x7f080019;

        public static final int custom_white_tab_button_normal_textcolor = 0x7f08001a;

        public static final int detail_dialog_text_color = 0x7f080020;

        public static final int empty_textview_color = 0x7f080016;

        public static final int foreground_background_color = 0x7f080010;

        public static final int gallery_item_text_color1 = 0x7f080014;

        public static final int gallery_item_text_color2 = 0x7f080015;

        public static final int garbage_apks_duplicate_bg1 = 0x7f08001e;

        public static final int garbage_apks_duplicate_bg2 = 0x7f08001f;

        public static final int memory_item_text_color = 0x7f080004;

        public static final int memory_total_volume_text_color = 0x7f080007;

        public static final int network_settings_btn_text_color = 0x7f080011;

        public static final int network_settings_tips_color = 0x7f080012;

        public static final int network_settings_tips_color2 = 0x7f080013;

        public static final int oppo_EditText_color = 0x7f080003;

        public static final int oppo_transparent_color = 0x7f080017;

        public static final int path_bar_btn_textcolor = 0x7f080018;

        public static final int path_list_background = 0x7f080002;

        public static final int rectView_apk_color = 0x7f08000c;

        public static final int rectView_compress_color = 0x7f08000d;

        public static final int rectView_document_color = 0x7f08000b;

        public static final int rectView_music_color = 0x7f080008;

        public static final int rectView_other_color = 0x7f08000e;

        public static final int rectView_picture_color = 0x7f08000a;

        public static final int rectView_video_color = 0x7f080009;

        public static final int tarbar_text_color = 0x7f080006;

        public static final int textview_color = 0x7f080005;

        public static final int wifi_ftp_text_color_1 = 0x7f08001c;

        public static final int wifi_ftp_text_color_2 = 0x7f08001d;
    }

    public static final class dimen {

        public static final int clipboard_height = 0x7f09000c;

        public static final int clipboard_width = 0x7f09000d;

        public static final int dialog_edittext_height = 0x7f090041;

        public static final int dialog_text_paddingleft = 0x7f09000e;

        public static final int empty_image_margin_top = 0x7f09003a;

        public static final int empty_text_size = 0x7f09000b;

        public static final int empty_textview_size = 0x7f090039;

        public static final int file_iconview_icon_size = 0x7f090003;

        public static final int file_listview_icon_margin_left = 0x7f090009;

        public static final int file_listview_icon_margin_top = 0x7f090008;

        public static final int file_listview_icon_size = 0x7f090002;

        public static final int file_listview_margin_bottom = 0x7f090001;

        public static final int file_listview_margin_top = 0x7f090000;

        public static final int file_listview_text_margin_bottom = 0x7f090005;

        public static final int file_listview_text_margin_left = 0x7f090006;

        public static final int file_listview_text_margin_right = 0x7f090007;

        public static final int file_listview_text_margin_top = 0x7f090004;

        public static final int file_tip_margin = 0x7f09000a;

        public static final int first_legend_margin_left = 0x7f090012;

        public static final int ftp_dlna_top_bg_height = 0x7f090042;

        public static final int ftp_instruction_margintop = 0x7f09004e;

        public static final int gallery_height = 0x7f09002d;

        public static final int gallery_item_size = 0x7f090031;

        public static final int gallery_item_size2 = 0x7f090032;

        public static final int gallery_item_space = 0x7f09002e;

        public static final int gallery_margin_bottom = 0x7f090030;

        public static final int gallery_margin_top = 0x7f09002f;

        public static final int garbage_child_padding_left = 0x7f09004b;

        public static final int garbage_finish_view_height = 0x7f090048;

        public static final int garbage_finish_view_width = 0x7f090047;

        public static final int garbage_group_image_height = 0x7f09004a;

        public static final int garbage_group_image_width = 0x7f090049;

        public static final int install_btn_height = 0x7f090045;

        public static final int install_btn_text_size = 0x7f090046;

        public static final int legend_margin_middle = 0x7f090013;

        public static final int list_item_button_margin_left = 0x7f090035;

        public static final int list_item_button_margin_right = 0x7f090036;

        public static final int list_item_margin_left = 0x7f090033;

        public static final int list_item_margin_right = 0x7f090034;

        public static final int main_tabbar_height = 0x7f09002c;

        public static final int memory_bar_text_left = 0x7f090024;

        public static final int memory_bar_text_size = 0x7f090026;

        public static final int memory_bar_text_top = 0x7f090025;

        public static final int memory_item_other_margin_top = 0x7f090027;

        public static final int memory_item_text_size = 0x7f090015;

        public static final int memory_item_view_drawable_padding = 0x7f090017;

        public static final int memory_item_view_margin_left = 0x7f090016;

        public static final int memory_item_width = 0x7f090028;

        public static final int memory_progress_bar_height = 0x7f090021;

        public static final int memory_progress_bar_left = 0x7f090022;

        public static final int memory_progress_bar_top = 0x7f090023;

        public static final int memory_progress_bar_width = 0x7f090020;

        public static final int memory_progressbar_height = 0x7f09002b;

        public static final int memory_progressbar_left = 0x7f090011;

        public static final int memory_progressbar_width = 0x7f09002a;

        public static final int memory_rectview_height = 0x7f090019;

        public static final int memory_rectview_margin_top = 0x7f09001a;

        public static final int memory_rectview_width = 0x7f090018;

        public static final int memory_state_left = 0x7f09000f;

        public static final int memory_state_margin_bottom = 0x7f09001f;

        public static final int memory_state_right = 0x7f090010;

        public static final int memory_up_down_middle_space = 0x7f090029;

        public static final int memory_usage_layout_height = 0x7f090014;

        public static final int memory_volume_all_left = 0x7f09001b;

        public static final int memory_volume_all_text_size = 0x7f09001e;

        public static final int memory_volume_all_top = 0x7f09001c;

        public static final int memory_volume_all_top_s = 0x7f09001d;

        public static final int netdisk_tab_all_layout_bottom = 0x7f09003e;

        public static final int netdisk_tab_button_height = 0x7f09003d;

        public static final int netdisk_tab_imageview_margin_top = 0x7f09003c;

        public static final int netdisk_tab_text_margin_top = 0x7f09003b;

        public static final int network_settings_btn_text_size = 0x7f09003f;

        public static final int network_settings_tips_size = 0x7f090040;

        public static final int oppo_preference_imageview_height = 0x7f090044;

        public static final int popupwindow_height = 0x7f09004d;

        public static final int popupwindow_width = 0x7f09004c;

        public static final int radiobutton_margin_right = 0x7f090043;

        public static final int searchview_margin_left = 0x7f090037;

        public static final int serachview_margin_right = 0x7f090038;
    }

    public static final class drawable {

        public static final int actionbar_background = 0x7f020000;

        public static final int apk = 0x7f020001;

        public static final int apkflag = 0x7f020002;

        public static final int auto_cleanup_background = 0x7f020003;

        public static final int auto_cleanup_notification_icon = 0x7f020004;

        public static final int auto_cleanup_settings = 0x7f020005;

        public static final int auto_cleanup_settings_press = 0x7f020006;

        public static final int btn_normal = 0x7f020007;

        public static final int btn_press = 0x7f020008;

        public static final int button_background = 0x7f020009;

        public static final int button_background_left = 0x7f02000a;

        public static final int button_background_left_down = 0x7f02000b;

        public static final int button_background_right = 0x7f02000c;

        public static final int button_background_right_down = 0x7f02000d;

        public static final int category_apk = 0x7f02000e;

        public static final int category_doc = 0x7f02000f;

        public static final int category_gallery_background = 0x7f020010;

        public static final int category_item_background = 0x7f020011;

        public static final int category_item_background_press = 0x7f020012;

        public static final int category_music = 0x7f020013;

        public static final int category_picture = 0x7f020014;

        public static final int category_video = 0x7f020015;

        public static final int category_zip = 0x7f020016;

        public static final int clean_finish = 0x7f020017;

        public static final int compress = 0x7f020018;

        public static final int compressflag = 0x7f020019;

        public static final int context_background = 0x7f02001a;

        public static final int context_background_hl = 0x7f02001b;

        public static final int context_background_n = 0x7f02001c;

        public static final int dlna_state = 0x7f02001d;

        public static final int doc = 0x7f02001e;

        public static final int docflag = 0x7f02001f;

        public static final int download_icon = 0x7f020020;

        public static final int expended_item_background = 0x7f020021;

        public static final int expended_item_drawable = 0x7f020022;

        public static final int external_icon = 0x7f020023;

        public static final int file_apk_icon = 0x7f020024;

        public static final int file_audio_icon = 0x7f020025;

        public static final int file_calendar_icon = 0x7f020026;

        public static final int file_compress_icon = 0x7f020027;

        public static final int file_doc_icon = 0x7f020028;

        public static final int file_ebook_icon = 0x7f020029;

        public static final int file_excel_icon = 0x7f02002a;

        public static final int file_folder_icon = 0x7f02002b;

        public static final int file_html_icon = 0x7f02002c;

        public static final int file_image_icon = 0x7f02002d;

        public static final int file_lrc_icon = 0x7f02002e;

        public static final int file_other_icon = 0x7f02002f;

        public static final int file_pdf_icon = 0x7f020030;

        public static final int file_ppt_icon = 0x7f020031;

        public static final int file_theme_icon = 0x7f020032;

        public static final int file_txt_icon = 0x7f020033;

        public static final int file_vcard_icon = 0x7f020034;

        public static final int file_video_icon = 0x7f020035;

        public static final int ftp_dlna_bg = 0x7f020036;

        public static final int ftp_state = 0x7f020037;

        public static final int group_checkbox_background = 0x7f020038;

        public static final int horizontal_line = 0x7f020039;

        public static final int ic_launcher_filemanager = 0x7f02003a;

        public static final int ic_oppo_area_above_password_keyboard = 0x7f02003b;

        public static final int ic_oppo_line_below_password_keyboard = 0x7f02003c;

        public static final int ic_oppo_password_input_edittext_bg = 0x7f02003d;

        public static final int ic_oppo_password_keyboard_background = 0x7f02003e;

        public static final int internal_icon = 0x7f02003f;

        public static final int mark_button_background_left = 0x7f020040;

        public static final int mark_button_background_left_down = 0x7f020041;

        public static final int mark_button_background_right = 0x7f020042;

        public static final int mark_button_background_right_down = 0x7f020043;

        public static final int menu_dlna = 0x7f020044;

        public static final int menu_dlna_normal = 0x7f020045;

        public static final int menu_dlna_press = 0x7f020046;

        public static final int menu_ftp = 0x7f020047;

        public static final int menu_ftp_normal = 0x7f020048;

        public static final int menu_ftp_press = 0x7f020049;

        public static final int menu_move_safe = 0x7f02004a;

        public static final int menu_move_safe_normal = 0x7f02004b;

        public static final int menu_move_safe_press = 0x7f02004c;

        public static final int multiple_file = 0x7f02004d;

        public static final int music = 0x7f02004e;

        public static final int music_pause = 0x7f02004f;

        public static final int music_play = 0x7f020050;

        public static final int musicflag = 0x7f020051;

        public static final int netdisk_login_background = 0x7f020052;

        public static final int netdisk_login_normal = 0x7f020053;

        public static final int netdisk_login_press = 0x7f020054;

        public static final int netdisk_main_icon = 0x7f020055;

        public static final int netdisk_refresh = 0x7f020056;

        public static final int netdisk_regist_background = 0x7f020057;

        public static final int netdisk_regist_normal = 0x7f020058;

        public static final int netdisk_regist_press = 0x7f020059;

        public static final int netdisk_transfer_icon = 0x7f02005a;

        public static final int notification_dlna = 0x7f02005b;

        public static final int notification_ftp = 0x7f02005c;

        public static final int online_filemanager_pause_icon = 0x7f02005d;

        public static final int online_filemanager_transfer_icon = 0x7f02005e;

        public static final int oppo_btn_check_off = 0x7f02005f;

        public static final int oppo_btn_check_on = 0x7f020060;

        public static final int oppo_optionmenubar_ic_intercept_exp = 0x7f020061;

        public static final int oppo_optionmenubar_ic_intercept_normal_exp = 0x7f020062;

        public static final int oppo_optionmenubar_ic_intercept_pressed_exp = 0x7f020063;

        public static final int other = 0x7f020064;

        public static final int otherflag = 0x7f020065;

        public static final int path_bar_background = 0x7f020066;

        public static final int path_button_background = 0x7f020067;

        public static final int pic = 0x7f020068;

        public static final int picflag = 0x7f020069;

        public static final int popup_background = 0x7f02006a;

        public static final int popup_button = 0x7f02006b;

        public static final int progressbar_background = 0x7f02006c;

        public static final int settings_ringtone_playing = 0x7f02006d;

        public static final int settings_ringtone_stop = 0x7f02006e;

        public static final int single_file = 0x7f02006f;

        public static final int single_folder = 0x7f020070;

        public static final int up_down_load_icon = 0x7f020071;

        public static final int upload_icon = 0x7f020072;

        public static final int vertical_line = 0x7f020073;

        public static final int video = 0x7f020074;

        public static final int videoflag = 0x7f020075;
    }

    public static final class id {

        public static final int action_add_file = 0x7f0e013b;

        public static final int action_backup = 0x7f0e012e;

        public static final int action_cleanup = 0x7f0e010b;

        public static final int action_cleanup_garbage = 0x7f0e010f;

        public static final int action_clear_folder = 0x7f0e012a;

        public static final int action_clear_task = 0x7f0e0136;

        public static final int action_compress = 0x7f0e011e;

        public static final int action_continue_task = 0x7f0e0138;

        public static final int action_copy = 0x7f0e011b;

        public static final int action_create_folder = 0x7f0e0132;

        public static final int action_cut = 0x7f0e011c;

        public static final int action_decompress = 0x7f0e0120;

        public static final int action_decryption = 0x7f0e013a;

        public static final int action_delete = 0x7f0e0119;

        public static final int action_detail = 0x7f0e0124;

        public static final int action_dlna = 0x7f0e0111;

        public static final int action_download = 0x7f0e0134;

        public static final int action_drm_protection_info = 0x7f0e012f;

        public static final int action_edit = 0x7f0e0109;

        public static final int action_encryp = 0x7f0e012d;

        public static final int action_encrypt = 0x7f0e0126;

        public static final int action_ftp = 0x7f0e0110;

        public static final int action_install_all = 0x7f0e010a;

        public static final int action_manager = 0x7f0e0133;

        public static final int action_modify_password = 0x7f0e013c;

        public static final int browser_check_box = 0x7f0e013d;

        public static final int action_move = 0x7f0e0135;

        public static final int action_new_folder = 0x7f0e012b;

        public static final int action_pause_task = 0x7f0e0137;

        public static final int action_rename = 0x7f0e0122;

        public static final int action_safe = 0x7f0e010e;

        public static final int action_select_all = 0x7f0e0130;

        public static final int action_set_as = 0x7f0e0115;

        public static final int action_set_as_shortcut = 0x7f0e0128;

        public static final int action_settings = 0x7f0e010c;

        public static final int action_share = 0x7f0e0117;

        public static final int action_sort = 0x7f0e010d;

        public static final int action_storage = 0x7f0e012c;

        public static final int action_upload = 0x7f0e0131;

        public static final int activity_tab_icon = 0x7f0e00c7;

        public static final int activity_tab_tips = 0x7f0e00c8;

        public static final int already_login_layout = 0x7f0e00bd;

        public static final int already_login_layout1 = 0x7f0e00c4;

        public static final int another_name_view = 0x7f0e0075;

        public static final int answer = 0x7f0e007b;

        public static final int answer_content = 0x7f0e007d;

        public static final int answer_title = 0x7f0e007c;

        public static final int apk_view = 0x7f0e0013;

        public static final int apkitem = 0x7f0e00a2;

        public static final int btn = 0x7f0e00e9;

        public static final int btn_search = 0x7f0e0007;

        public static final int button_list = 0x7f0e002a;

        public static final int buttons = 0x7f0e007e;

        public static final int cancel_button = 0x7f0e002c;

        public static final int category_gallery_item_view = 0x7f0e001f;

        public static final int category_item_image = 0x7f0e001a;

        public static final int category_item_num = 0x7f0e001d;

        public static final int category_item_size = 0x7f0e001e;

        public static final int category_item_text = 0x7f0e001c;

        public static final int category_option_menu_bar = 0x7f0e0004;

        public static final int category_stub = 0x7f0e000d;

        public static final int check_layout = 0x7f0e00c2;

        public static final int child_item = 0x7f0e0034;

        public static final int child_name = 0x7f0e0035;

        public static final int child_picker = 0x7f0e0032;

        public static final int child_progress = 0x7f0e0033;

        public static final int child_size = 0x7f0e0036;

        public static final int clip_picker = 0x7f0e00b2;

        public static final int clip_text = 0x7f0e00b3;

        public static final int compress_info = 0x7f0e003d;

        public static final int compressitem = 0x7f0e00a5;

        public static final int confirm_password_edit = 0x7f0e004a;

        public static final int confirm_password_view = 0x7f0e0049;

        public static final int content_info = 0x7f0e0051;

        public static final int content_title = 0x7f0e0050;

        public static final int count_text = 0x7f0e001b;

        public static final int data_info = 0x7f0e004e;

        public static final int data_title = 0x7f0e004d;

        public static final int decompress_input_password = 0x7f0e0044;

        public static final int detail = 0x7f0e00b9;

        public static final int detail_progress = 0x7f0e00d1;

        public static final int detail_size = 0x7f0e00d0;

        public static final int detail_state = 0x7f0e00d2;

        public static final int dlna_instruction = 0x7f0e0104;

        public static final int dlna_layout_id = 0x7f0e0102;

        public static final int dlna_mac_address = 0x7f0e0107;

        public static final int dlna_open = 0x7f0e0108;

        public static final int doc_view = 0x7f0e0017;

        public static final int docitem = 0x7f0e009f;

        public static final int download_button = 0x7f0e00cc;

        public static final int empty = 0x7f0e00ba;

        public static final int empty_bottle = 0x7f0e00ee;

        public static final int emptybottle = 0x7f0e000b;

        public static final int emptyview = 0x7f0e00de;

        public static final int expande_list = 0x7f0e0082;

        public static final int extention_warning = 0x7f0e004b;

        public static final int file_count = 0x7f0e00e8;

        public static final int file_count_info = 0x7f0e0043;

        public static final int file_date_info = 0x7f0e0053;

        public static final int file_date_title = 0x7f0e0052;

        public static final int file_format_label = 0x7f0e0039;

        public static final int file_info = 0x7f0e0041;

        public static final int file_information = 0x7f0e00b7;

        public static final int file_list_buttons = 0x7f0e006e;

        public static final int file_list_item_detail = 0x7f0e0067;

        public static final int file_list_item_icon = 0x7f0e0062;

        public static final int file_list_item_information = 0x7f0e0065;

        public static final int file_list_item_title = 0x7f0e0066;

        public static final int file_list_view_container = 0x7f0e0009;

        public static final int file_location_editor = 0x7f0e003b;

        public static final int file_location_info = 0x7f0e0055;

        public static final int file_location_label = 0x7f0e003a;

        public static final int file_location_title = 0x7f0e0054;

        public static final int file_name_edit = 0x7f0e004c;

        public static final int file_name_editor = 0x7f0e0038;

        public static final int file_name_label = 0x7f0e0037;

        public static final int file_size_info = 0x7f0e0042;

        public static final int file_size_title = 0x7f0e004f;

        public static final int filelist = 0x7f0e00be;

        public static final int finish_view = 0x7f0e0085;

        public static final int first_box = 0x7f0e00da;

        public static final int first_column = 0x7f0e0010;

        public static final int first_line = 0x7f0e0094;

        public static final int folder_encryption_instructions = 0x7f0e0048;

        public static final int folder_encryption_scrollView = 0x7f0e0047;

        public static final int folder_list_buttons = 0x7f0e0080;

        public static final int folder_list_view_container = 0x7f0e007f;

        public static final int folder_picker_unmounted = 0x7f0e0081;

        public static final int footerLeftButton_1 = 0x7f0e0112;

        public static final int footerRightButton_1 = 0x7f0e0113;

        public static final int foreground = 0x7f0e000a;

        public static final int forget_view = 0x7f0e0028;

        public static final int four_box = 0x7f0e00dd;

        public static final int fragment = 0x7f0e006d;

        public static final int ftp_instruction = 0x7f0e00ff;

        public static final int ftp_instruction_tip = 0x7f0e0100;

        public static final int ftp_layout_id = 0x7f0e00fd;

        public static final int ftp_open = 0x7f0e0101;

        public static final int ftp_text_button_layout = 0x7f0e00fe;

        public static final int full_picker = 0x7f0e00af;

        public static final int full_text = 0x7f0e00b0;

        public static final int gallery_view = 0x7f0e000e;

        public static final int group_image = 0x7f0e008b;

        public static final int group_image_parent = 0x7f0e008a;

        public static final int group_item = 0x7f0e0086;

        public static final int group_item_info = 0x7f0e0087;

        public static final int group_name = 0x7f0e0088;

        public static final int group_picker = 0x7f0e0083;

        public static final int group_progress = 0x7f0e0084;

        public static final int group_size = 0x7f0e0089;

        public static final int headerText = 0x7f0e002f;

        public static final int icon = 0x7f0e00b5;

        public static final int install_btn = 0x7f0e0064;

        public static final int install_divider = 0x7f0e0001;

        public static final int install_title = 0x7f0e0000;

        public static final int internal = 0x7f0e005b;

        public static final int internal_avil = 0x7f0e005d;

        public static final int internal_file_count = 0x7f0e005e;

        public static final int internal_size = 0x7f0e005c;

        public static final int item_title = 0x7f0e0073;

        public static final int itemapk = 0x7f0e00a4;

        public static final int itemcompress = 0x7f0e00a7;

        public static final int itemdoc = 0x7f0e00a1;

        public static final int itemmusic = 0x7f0e0097;

        public static final int itemother = 0x7f0e00aa;

        public static final int itempic = 0x7f0e009d;

        public static final int itemvideo = 0x7f0e009a;

        public static final int keyboard = 0x7f0e0029;

        public static final int list = 0x7f0e008e;

        public static final int list_item_select = 0x7f0e0063;

        public static final int list_item_title = 0x7f0e00f2;

        public static final int list_unmounted = 0x7f0e0003;

        public static final int lockPattern = 0x7f0e0030;

        public static final int login_button = 0x7f0e00ca;

        public static final int main = 0x7f0e008f;

        public static final int main_frame = 0x7f0e0002;

        public static final int mark_check = 0x7f0e0070;

        public static final int mark_file_list_item_detail = 0x7f0e0076;

        public static final int mark_file_list_item_icon = 0x7f0e006f;

        public static final int mark_file_list_item_information = 0x7f0e0072;

        public static final int mark_file_list_item_title = 0x7f0e0074;

        public static final int mark_radio_button = 0x7f0e0093;

        public static final int menu_bar = 0x7f0e000c;

        public static final int menu_group_compress = 0x7f0e011d;

        public static final int menu_group_copy_cut = 0x7f0e011a;

        public static final int menu_group_decompress = 0x7f0e011f;

        public static final int menu_group_detail = 0x7f0e0123;

        public static final int menu_group_directory = 0x7f0e0129;

        public static final int menu_group_encrypt = 0x7f0e0125;

        public static final int menu_group_file = 0x7f0e0116;

        public static final int menu_group_media = 0x7f0e0114;

        public static final int menu_group_normal = 0x7f0e0118;

        public static final int menu_group_rename = 0x7f0e0121;

        public static final int menu_group_set_as_shortcut = 0x7f0e0127;

        public static final int menu_mark = 0x7f0e0139;

        public static final int music_file_clip = 0x7f0e00b1;

        public static final int music_file_full = 0x7f0e00ae;

        public static final int music_file_full_or_clip = 0x7f0e00ad;

        public static final int music_file_picker_buttons = 0x7f0e00b4;

        public static final int music_file_picker_list_buttons = 0x7f0e00ab;

        public static final int music_file_picker_list_view_container = 0x7f0e00ac;

        public static final int music_view = 0x7f0e0011;

        public static final int musicitem = 0x7f0e0095;

        public static final int name = 0x7f0e00ce;

        public static final int netdisk_button = 0x7f0e00c9;

        public static final int netdisk_option_menu_bar = 0x7f0e00bc;

        public static final int netdisk_settings_info_text2 = 0x7f0e00d4;

        public static final int network_settings_information = 0x7f0e00d3;

        public static final int next_button = 0x7f0e002b;

        public static final int no_login_layout = 0x7f0e00bb;

        public static final int oppo_list_view = 0x7f0e00c6;

        public static final int oppo_listview_scrollchoice_checkbox = 0x7f0e00c1;

        public static final int oppo_option_menu_bar = 0x7f0e005f;

        public static final int option_menu_bar = 0x7f0e0020;

        public static final int option_menubar = 0x7f0e002d;

        public static final int otheritem = 0x7f0e00a8;

        public static final int pager = 0x7f0e0092;

        public static final int password_button = 0x7f0e00d9;

        public static final int password_edit = 0x7f0e0046;

        public static final int password_entry = 0x7f0e0022;

        public static final int password_input_box = 0x7f0e00d8;

        public static final int password_layout = 0x7f0e00d7;

        public static final int password_view = 0x7f0e0045;

        public static final int passwordinput = 0x7f0e0023;

        public static final int passwordinput1 = 0x7f0e0024;

        public static final int passwordinput2 = 0x7f0e0025;

        public static final int passwordinput3 = 0x7f0e0026;

        public static final int passwordinput4 = 0x7f0e0027;

        public static final int path_bar = 0x7f0e0060;

        public static final int path_layout = 0x7f0e00e1;

        public static final int path_scroll_view = 0x7f0e00e0;

        public static final int phnoe_memory_progress_bar_layout = 0x7f0e00f5;

        public static final int phoneBtn = 0x7f0e00e6;

        public static final int phoneButton = 0x7f0e00f6;

        public static final int phoneRectview = 0x7f0e00e5;

        public static final int phoneStorageInfo = 0x7f0e00e2;

        public static final int phoneTitle = 0x7f0e00e3;

        public static final int phoneVolume = 0x7f0e00e4;

        public static final int picker = 0x7f0e0031;

        public static final int picture_view = 0x7f0e0012;

        public static final int pictureitem = 0x7f0e009b;

        public static final int popup_cancel = 0x7f0e00eb;

        public static final int popup_ok = 0x7f0e00ea;

        public static final int progrecess_info = 0x7f0e003e;

        public static final int progress = 0x7f0e003f;

        public static final int progress_bar = 0x7f0e006b;

        public static final int progress_layout = 0x7f0e006a;

        public static final int progress_text = 0x7f0e006c;

        public static final int question = 0x7f0e0078;

        public static final int question_content = 0x7f0e007a;

        public static final int question_tips = 0x7f0e0077;

        public static final int question_title = 0x7f0e0079;

        public static final int radiobutton = 0x7f0e00d6;

        public static final int refresh_btn = 0x7f0e00c0;

        public static final int refresh_layout = 0x7f0e00bf;

        public static final int regist_button = 0x7f0e00cb;

        public static final int ringtone_editor_bar = 0x7f0e00ec;

        public static final int root = 0x7f0e003c;

        public static final int root_path = 0x7f0e00df;

        public static final int safe_list = 0x7f0e00ed;

        public static final int scroller = 0x7f0e0056;

        public static final int sdcard = 0x7f0e0057;

        public static final int sdcardBtn = 0x7f0e00e7;

        public static final int sdcardButton = 0x7f0e00f7;

        public static final int sdcard_avil = 0x7f0e0059;

        public static final int sdcard_file_count = 0x7f0e005a;

        public static final int sdcard_size = 0x7f0e0058;

        public static final int search = 0x7f0e0008;

        public static final int search_header = 0x7f0e0006;

        public static final int search_layout = 0x7f0e0005;

        public static final int searching_image = 0x7f0e0061;

        public static final int second_box = 0x7f0e00db;

        public static final int second_column = 0x7f0e0015;

        public static final int second_line = 0x7f0e009e;

        public static final int select_folder_list_buttons = 0x7f0e0069;

        public static final int select_folder_list_view_container = 0x7f0e0068;

        public static final int selected_view = 0x7f0e00b6;

        public static final int selection_check = 0x7f0e0071;

        public static final int selection_unlock_tips = 0x7f0e008d;

        public static final int settings_btn = 0x7f0e00d5;

        public static final int shortcut_button = 0x7f0e0019;

        public static final int single_checkbox = 0x7f0e00c3;

        public static final int single_select_shortcutbar = 0x7f0e00c5;

        public static final int single_selected_list_item_check = 0x7f0e00f0;

        public static final int single_selected_list_item_detail = 0x7f0e00f4;

        public static final int single_selected_list_item_icon = 0x7f0e00ef;

        public static final int single_selected_list_item_information = 0x7f0e00f1;

        public static final int single_selected_list_item_title = 0x7f0e00f3;

        public static final int stub = 0x7f0e0090;

        public static final int stub_view = 0x7f0e0091;

        public static final int text = 0x7f0e00b8;

        public static final int text_button_layout = 0x7f0e0103;

        public static final int text_detail_layout = 0x7f0e00cf;

        public static final int text_layout = 0x7f0e00cd;

        public static final int third_box = 0x7f0e00dc;

        public static final int tip = 0x7f0e0021;

        public static final int topLayout = 0x7f0e002e;

        public static final int total_file_info = 0x7f0e0040;

        public static final int tvapk = 0x7f0e00a3;

        public static final int tvcompress = 0x7f0e00a6;

        public static final int tvdoc = 0x7f0e00a0;

        public static final int tvmusic = 0x7f0e0096;

        public static final int tvother = 0x7f0e00a9;

        public static final int tvpic = 0x7f0e009c;

        public static final int tvvideo = 0x7f0e0099;

        public static final int unlock_item_title = 0x7f0e008c;

        public static final int usagestub = 0x7f0e000f;

        public static final int vertical_line_view = 0x7f0e0014;

        public static final int video_list_item_check = 0x7f0e00f9;

        public static final int video_list_item_detail = 0x7f0e00fc;

        public static final int video_list_item_icon = 0x7f0e00f8;

        public static final int video_list_item_information = 0x7f0e00fa;

        public static final int video_list_item_title = 0x7f0e00fb;

        public static final int video_view = 0x7f0e0016;

        public static final int videoitem = 0x7f0e0098;

        public static final int wifi_info = 0x7f0e0105;

        public static final int wifi_state = 0x7f0e0106;

        public static final int zip_view = 0x7f0e0018;
    }

    public static final class integer {

        public static final int category_colume_num = 0x7f0a0005;

        public static final int category_item_icon_text_padding = 0x7f0a000a;

        public static final int category_item_icon_top_index = 0x7f0a000b;

        public static final int category_item_text_text_padding = 0x7f0a0009;

        public static final int category_row_num = 0x7f0a0006;

        public static final int clip_area_margin = 0x7f0a0003;

        public static final int clip_area_margin_port = 0x7f0a0008;

        public static final int clip_extra_bound = 0x7f0a0001;

        public static final int file_thumb_overlap_start = 0x7f0a0000;

        public static final int item_horizontal_space = 0x7f0a0007;

        public static final int paste_extra_bound = 0x7f0a0002;

        public static final int shutcutbutton_small_text_size = 0x7f0a0004;
    }

    public static final class layout {

        public static final int apk_list_title_item = 0x7f030000;

        public static final int category_file_browser = 0x7f030001;

        public static final int category_file_fragment = 0x7f030002;

        public static final int category_gallery_imageview = 0x7f030003;

        public static final int category_gallery_imageview_old = 0x7f030004;

        public static final int category_gallery_item = 0x7f030005;

        public static final int category_gallery_stub_view = 0x7f030006;

        public static final int check_password_layout = 0x7f030007;

        public static final int check_pattern_layout = 0x7f030008;

        public static final int child_item_layout = 0x7f030009;

        public static final int compress_dialog = 0x7f03000a;

        public static final int compress_progress_dialog = 0x7f03000b;

        public static final int copy_progress_dialog = 0x7f03000c;

        public static final int decompress_dialog = 0x7f03000d;

        public static final int decompress_input_password = 0x7f03000e;

        public static final int dialog_enter_password = 0x7f03000f;

        public static final int dialog_folder_encryption_instructions = 0x7f030010;

        public static final int dialog_input_password = 0x7f030011;

        public static final int dialog_name_file = 0x7f030012;

        public static final int dialog_status_directory = 0x7f030013;

        public static final int dialog_status_file = 0x7f030014;

        public static final int dialog_status_multiple_file = 0x7f030015;

        public static final int dialog_status_storage = 0x7f030016;

        public static final int file_browser_fragment = 0x7f030017;

        public static final int file_list_item = 0x7f030018;

        public static final int file_picker = 0x7f030019;

        public static final int file_picker1 = 0x7f03001a;

        public static final int file_selection_layout = 0x7f03001b;

        public static final int file_selection_list_item = 0x7f03001c;

        public static final int find_requestion_layout = 0x7f03001d;

        public static final int folder_lilst = 0x7f03001e;

        public static final int garbage_cleanup_layout = 0x7f03001f;

        public static final int group_item_layout = 0x7f030020;

        public static final int group_item_layout_checkboxstyle = 0x7f030021;

        public static final int image_file_picker = 0x7f030022;

        public static final int lock_selection_item = 0x7f030023;

        public static final int lock_selection_layout = 0x7f030024;

        public static final int main = 0x7f030025;

        public static final int main_viewpager = 0x7f030026;

        public static final int mark_list_item = 0x7f030027;

        public static final int mark_list_item_file_picker = 0x7f030028;

        public static final int memory_picture_flag = 0x7f030029;

        public static final int musicfile_picker = 0x7f03002a;

        public static final int netdisk_browser_activity_fileitem = 0x7f03002b;

        public static final int netdisk_browser_activity_filelist = 0x7f03002c;

        public static final int netdisk_mark_list_item = 0x7f03002d;

        public static final int netdisk_single_select_activity_fileitem = 0x7f03002e;

        public static final int netdisk_single_select_activity_filelist = 0x7f03002f;

        public static final int netdisk_upload_mark_activity = 0x7f030030;

        public static final int network_disk_activity_tab = 0x7f030031;

        public static final int network_disk_transfer_fileitem = 0x7f030032;

        public static final int network_disk_transfer_filelist = 0x7f030033;

        public static final int network_settings = 0x7f030034;

        public static final int new_header_view = 0x7f030035;

        public static final int oppo_preference_radio_layout = 0x7f030036;

        public static final int password_settings = 0x7f030037;

        public static final int path_bar = 0x7f030038;

        public static final int phone_memory_progress_bar = 0x7f030039;

        public static final int picker_actionbar = 0x7f03003a;

        public static final int popupwindow = 0x7f03003b;

        public static final int ringtone_item_right_arrow = 0x7f03003c;

        public static final int ringtone_settings = 0x7f03003d;

        public static final int safe_file_list = 0x7f03003e;

        public static final int single_selected_list_item = 0x7f03003f;

        public static final int storage_information = 0x7f030040;

        public static final int top_tab_button = 0x7f030041;

        public static final int video_file_list_item = 0x7f030042;

        public static final int wifi_ftp_share = 0x7f030043;

        public static final int wifidlan = 0x7f030044;
    }

    public static final class menu {

        public static final int apk_category_file_list_option = 0x7f0d0000;

        public static final int auto_cleanup_menu = 0x7f0d0001;

        public static final int category_browser_file_list_option = 0x7f0d0002;

        public static final int category_button_option = 0x7f0d0003;

        public static final int category_button_option_for_salemarket_exp = 0x7f0d0004;

        public static final int choose_lockpattern_menu = 0x7f0d0005;

        public static final int file_browser_search_menu = 0x7f0d0006;

        public static final int file_list_item_context_menu = 0x7f0d0007;

        public static final int file_list_option_menu = 0x7f0d0008;

        public static final int mark_file_list_option = 0x7f0d0009;

        public static final int mark_file_list_option_cmcc = 0x7f0d000a;

        public static final int mark_file_list_option_salemarket_exp = 0x7f0d000b;

        public static final int menu_select_all = 0x7f0d000c;

        public static final int netdisk_file_list_option = 0x7f0d000d;

        public static final int netdisk_file_upload_option = 0x7f0d000e;

        public static final int netdisk_mark_file_list_option = 0x7f0d000f;

        public static final int netdisk_transfer_list_option = 0x7f0d0010;

        public static final int oppo_menu_mark = 0x7f0d0011;

        public static final int safe_file_list_mark_option = 0x7f0d0012;

        public static final int safe_file_list_option = 0x7f0d0013;
    }

    public static final class plurals {

        public static final int dialog_status_files = 0x7f0b0001;

        public static final int dialog_status_folders = 0x7f0b0000;
    }

    public static final class string {

        public static final int Toast_install_error = 0x7f0701b6;

        public static final int access_confirm_title = 0x7f0700b9;

        public static final int action_consumes_rights = 0x7f070220;

        public static final int activity_mark = 0x7f07000b;

        public static final int activity_search = 0x7f07000a;

        public static final int alert_dialog_cancel = 0x7f07018e;

        public static final int alert_dialog_new_password = 0x7f0700c2;

        public static final int alert_dialog_new_password_title = 0x7f0700bd;

        public static final int alert_dialog_no = 0x7f0700ff;

        public static final int alert_dialog_ok = 0x7f07018d;

        public static final int alert_dialog_password = 0x7f0700b8;

        public static final int alert_dialog_password_title = 0x7f0700bb;

        public static final int alert_dialog_past_password = 0x7f0700c1;

        public static final int alert_dialog_past_password_title = 0x7f0700be;

        public static final int alert_dialog_username = 0x7f07018c;

        public static final int alert_dialog_yes = 0x7f0700fe;

        public static final int all_file_select = 0x7f07002e;

        public static final int already_exist_overide_or_not = 0x7f070043;

        public static final int answer_title = 0x7f070208;

        public static final int apkitem = 0x7f07001d;

        public static final int app_name = 0x7f07004d;

        public static final int auto_cleanup_default_period = 0x7f0701d1;

        public static final int auto_cleanup_finish_notification = 0x7f0701d4;

        public static final int auto_cleanup_function_detail = 0x7f0701d3;

        public static final int auto_cleanup_function_title = 0x7f0701d2;

        public static final int auto_cleanup_notification_title = 0x7f0701d5;

        public static final int auto_cleanup_period_title = 0x7f0701d0;

        public static final int auto_cleanup_switch_summary = 0x7f0701cf;

        public static final int auto_cleanup_switch_title = 0x7f0701ce;

        public static final int available = 0x7f070015;

        public static final int available_volume_Text = 0x7f070021;

        public static final int bad_file = 0x7f07021b;

        public static final int button_cancel_text = 0x7f070073;

        public static final int button_paste_text = 0x7f070072;

        public static final int camera_item_text = 0x7f070026;

        public static final int cannot_copy_or_move = 0x7f0700ce;

        public static final int category_no_data = 0x7f0700e8;

        public static final int category_text = 0x7f070227;

        public static final int category_title = 0x7f070023;

        public static final int century = 0x7f070009;

        public static final int check_safe_question_answer_empty = 0x7f07020b;

        public static final int check_safe_question_answer_error = 0x7f07020c;

        public static final int check_safe_question_tips = 0x7f070205;

        public static final int check_safe_question_title = 0x7f070203;

        public static final int clean_finish_toast = 0x7f0701bf;

        public static final int clip_exist = 0x7f070110;

        public static final int clip_file_text = 0x7f07002a;

        public static final int clipboard_copy = 0x7f07010e;

        public static final int clipboard_cut = 0x7f07010f;

        public static final int compress_completed = 0x7f07004b;

        public static final int compress_error = 0x7f070041;

        public static final int compress_file = 0x7f07003a;

        public static final int compress_space_less_then_100M = 0x7f070038;

        public static final int compress_too_large = 0x7f070045;

        public static final int compress_too_large_detail = 0x7f070046;

        public static final int compressing = 0x7f07003e;

        public static final int compressitem = 0x7f07001c;

        public static final int confirm_alert_dialog_new_password = 0x7f0700c3;

        public static final int confirm_alert_dialog_password = 0x7f0700ba;

        public static final int confirm_delete_file_text = 0x7f07019b;

        public static final int confirm_delete_file_title = 0x7f07019a;

        public static final int confirm_delete_folder_text = 0x7f07019d;

        public static final int confirm_delete_folder_title = 0x7f07019c;

        public static final int connect_wifi = 0x7f07011b;

        public static final int copy_complete = 0x7f070104;

        public static final int copy_file_dialog_title = 0x7f0700f6;

        public static final int copy_file_message = 0x7f0700fa;

        public static final int copy_file_replace_message = 0x7f0700fd;

        public static final int copying_count = 0x7f070101;

        public static final int create_folder_error = 0x7f070191;

        public static final int createfolder = 0x7f07019e;

        public static final int cut_complete = 0x7f070105;

        public static final int cut_file_dialog_title = 0x7f0700f7;

        public static final int cutting_count = 0x7f070102;

        public static final int date = 0x7f070198;

        public static final int dbPath = 0x7f0701b7;

        public static final int decompress_completed = 0x7f07004c;

        public static final int decompress_error = 0x7f070040;

        public static final int decompress_error_password = 0x7f070225;

        public static final int decompress_file = 0x7f07003b;

        public static final int decompress_space_less_then_100M = 0x7f070039;

        public static final int decompress_too_large_detail = 0x7f070047;

        public static final int decompressing = 0x7f07003f;

        public static final int decryptfailed = 0x7f0700c9;

        public static final int decryptsuccessfully = 0x7f0700c7;

        public static final int dencryo_disk_space_not_enough = 0x7f070216;

        public static final int dencryp_disk_space_not_enough_title = 0x7f070218;

        public static final int dencryp_progress_text = 0x7f0701f8;

        public static final int dencryp_replace_message = 0x7f070219;

        public static final int device_adress = 0x7f070119;

        public static final int device_model = 0x7f07011a;

        public static final int dialog_cancel = 0x7f07006c;

        public static final int dialog_confirm_clear_folder_text = 0x7f07007b;

        public static final int dialog_confirm_clear_folder_title = 0x7f07007a;

        public static final int dialog_confirm_delete_file_muti_text = 0x7f070076;

        public static final int dialog_confirm_delete_file_muti_title = 0x7f070077;

        public static final int dialog_confirm_delete_file_text = 0x7f070075;

        public static final int dialog_confirm_delete_file_title = 0x7f070074;

        public static final int dialog_confirm_delete_folder_text = 0x7f070079;

        public static final int dialog_confirm_delete_folder_title = 0x7f070078;

        public static final int dialog_create_folder = 0x7f07006a;

        public static final int dialog_cutting_message = 0x7f070103;

        public static final int dialog_deleting = 0x7f07007c;

        public static final int dialog_ok = 0x7f07006b;

        public static final int dialog_reading = 0x7f07007e;

        public static final int dialog_rename_file_error = 0x7f07008c;

        public static final int dialog_rename_folder_error = 0x7f07008b;

        public static final int dialog_rename_title = 0x7f07008a;

        public static final int dialog_renaming = 0x7f07007d;

        public static final int dialog_status_availablespace = 0x7f070089;

        public static final int dialog_status_blank_space = 0x7f070087;

        public static final int dialog_status_contains = 0x7f070084;

        public static final int dialog_status_copyright = 0x7f070082;

        public static final int dialog_status_date = 0x7f07007f;

        public static final int dialog_status_defaultCopyright = 0x7f070083;

        public static final int dialog_status_file_position = 0x7f070080;

        public static final int dialog_status_files = 0x7f070085;

        public static final int dialog_status_folders = 0x7f070086;

        public static final int dialog_status_size = 0x7f070081;

        public static final int dialog_status_totalspace = 0x7f070088;

        public static final int dialog_title_setImage = 0x7f07008d;

        public static final int directory_exist_error = 0x7f070044;

        public static final int disk_space_not_enough = 0x7f0700a8;

        public static final int dlna_instruction_text = 0x7f070117;

        public static final int dlna_tip_text = 0x7f070118;

        public static final int dlna_title = 0x7f070111;

        public static final int docitem = 0x7f07001b;

        public static final int drm_beam_forbidden_message = 0x7f07021e;

        public static final int drm_beam_forbidden_title = 0x7f07021d;

        public static final int empty_file = 0x7f07010c;

        public static final int empty_folder = 0x7f07010b;

        public static final int empty_password = 0x7f0700cd;

        public static final int encryp_confirm_dialog_message = 0x7f0701fc;

        public static final int encryp_confirm_dialog_title = 0x7f0701fb;

        public static final int encryp_disk_space_not_enough = 0x7f070215;

        public static final int encryp_disk_space_not_enough_title = 0x7f070217;

        public static final int encryp_progress_text = 0x7f0701f7;

        public static final int encryptable_default_folder_names = 0x7f07022f;

        public static final int encryptfailed = 0x7f0700ca;

        public static final int encryption_file_browser_title = 0x7f0701f3;

        public static final int encryption_file_select_title = 0x7f0701ff;

        public static final int encryption_find_password_by_question_title = 0x7f070201;

        public static final int encryption_folder_no_support_open = 0x7f0701fe;

        public static final int encryption_item_menu = 0x7f0701fa;

        public static final int encryption_modify_password_title = 0x7f070200;

        public static final int encryption_no_support_open = 0x7f0701fd;

        public static final int encryptsuccessfully = 0x7f0700c8;

        public static final int error_has_dot_at_first = 0x7f07003d;

        public static final int error_password = 0x7f0700bf;

        public static final int error_strange_filename = 0x7f07003c;

        public static final int external = 0x7f07000e;

        public static final int external_title = 0x7f070025;

        public static final int file = 0x7f07000c;

        public static final int file_encripted = 0x7f070048;

        public static final int file_encripted_error = 0x7f070049;

        public static final int file_format = 0x7f070035;

        public static final int file_list_editor_copy = 0x7f0700ef;

        public static final int file_list_editor_cut = 0x7f0700f2;

        public static final int file_list_editor_delete = 0x7f0700f3;

        public static final int file_list_editor_deselect_all = 0x7f0700f1;

        public static final int file_list_editor_more = 0x7f0700f5;

        public static final int file_list_editor_select_all = 0x7f0700f0;

        public static final int file_list_editor_send = 0x7f0700f4;

        public static final int file_list_empty_directory = 0x7f070055;

        public static final int file_location = 0x7f070037;

        public static final int file_name = 0x7f070034;

        public static final int file_name_null = 0x7f070042;

        public static final int file_position = 0x7f070197;

        public static final int file_settings_cancel_encrypt_tip = 0x7f0700b7;

        public static final int file_settings_encrypt_tip = 0x7f0700b4;

        public static final int file_settings_summary_disable_encrypt = 0x7f0700b6;

        public static final int file_settings_summary_enable_enctypt = 0x7f0700b5;

        public static final int file_settings_summary_encrypt_tip = 0x7f0700b3;

        public static final int file_settings_summary_modify_password = 0x7f0700b2;

        public static final int file_settings_title_encrypt = 0x7f0700b1;

        public static final int file_settings_title_encrypt_tip = 0x7f0700b0;

        public static final int file_settings_title_encrypt_toggle = 0x7f0700ae;

        public static final int file_settings_title_modify_password = 0x7f0700af;

        public static final int file_size_too_large = 0x7f070214;

        public static final int filebrowser_shortcutbar_title1 = 0x7f070005;

        public static final int filebrowser_shortcutbar_title2 = 0x7f070006;

        public static final int first_line_text = 0x7f070127;

        public static final int folder = 0x7f07000d;

        public static final int folder_name = 0x7f070028;

        public static final int forget_password = 0x7f07020d;

        public static final int format = 0x7f07010a;

        public static final int ftp_instruction_text = 0x7f070116;

        public static final int ftp_title = 0x7f070112;

        public static final int full_file_text = 0x7f070029;

        public static final int garbage_btn_clean_finish_text = 0x7f0701be;

        public static final int garbage_btn_cleanup_text = 0x7f0701bd;

        public static final int garbage_btn_scan_start_text = 0x7f0701ba;

        public static final int garbage_btn_scan_stop_text = 0x7f0701bc;

        public static final int garbage_btn_scaning_text = 0x7f0701bb;

        public static final int garbage_cleanup = 0x7f0701b9;

        public static final int garbage_folder_count = 0x7f0701c1;

        public static final int graph_lock_mode_title = 0x7f0701ec;

        public static final int has_install_text = 0x7f0701b3;

        public static final int illegal_filename = 0x7f070193;

        public static final int illegal_input_char = 0x7f070192;

        public static final int image_text = 0x7f070228;

        public static final int input_password = 0x7f070224;

        public static final int install_all_dialog_message = 0x7f07005d;

        public static final int install_success = 0x7f0701b5;

        public static final int install_text = 0x7f0701b1;

        public static final int instruction = 0x7f070120;

        public static final int instruction_pre = 0x7f070115;

        public static final int internal = 0x7f07000f;

        public static final int internal_title = 0x7f070024;

        public static final int internet_tip = 0x7f07011e;

        public static final int list_title_bar_content_description = 0x7f070016;

        public static final int lock_mode_selection_title = 0x7f0701ee;

        public static final int lockpassword_password_too_short = 0x7f0701e7;

        public static final int lower_battery = 0x7f0701cb;

        public static final int memo_import = 0x7f070032;

        public static final int menu_file_list_clear_folder = 0x7f070064;

        public static final int menu_file_list_clip = 0x7f070058;

        public static final int menu_file_list_compress = 0x7f070068;

        public static final int menu_file_list_copy = 0x7f070066;

        public static final int menu_file_list_cut = 0x7f070067;

        public static final int menu_file_list_decompress = 0x7f070069;

        public static final int menu_file_list_delete = 0x7f07005e;

        public static final int menu_file_list_detail = 0x7f070060;

        public static final int menu_file_list_drm_protection_info = 0x7f07021f;

        public static final int menu_file_list_edit = 0x7f070056;

        public static final int menu_file_list_encrypt = 0x7f070062;

        public static final int menu_file_list_install_all = 0x7f07005c;

        public static final int menu_file_list_memory = 0x7f07005b;

        public static final int menu_file_list_new_folder = 0x7f070057;

        public static final int menu_file_list_rename = 0x7f07005f;

        public static final int menu_file_list_search = 0x7f070059;

        public static final int menu_file_list_set_as = 0x7f070061;

        public static final int menu_file_list_set_as_shortcut = 0x7f070063;

        public static final int menu_file_list_settings = 0x7f07012c;

        public static final int menu_file_list_share = 0x7f070065;

        public static final int menu_file_list_sort = 0x7f07005a;

        public static final int mismatch_new_password = 0x7f0700c4;

        public static final int mismatch_password = 0x7f0700c0;

        public static final int modify_password_progress_message = 0x7f070206;

        public static final int modify_password_success = 0x7f0700cb;

        public static final int more_item1 = 0x7f07004e;

        public static final int more_item2 = 0x7f07004f;

        public static final int more_item3 = 0x7f070050;

        public static final int more_item4 = 0x7f070051;

        public static final int more_item5 = 0x7f070052;

        public static final int move_failure = 0x7f0701d6;

        public static final int multi_nav_text = 0x7f070002;

        public static final int music_picker_title = 0x7f07002b;

        public static final int musicitem = 0x7f070018;

        public static final int name_file = 0x7f070194;

        public static final int name_file_error = 0x7f070190;

        public static final int name_file_null = 0x7f07018f;

        public static final int name_folder = 0x7f070195;

        public static final int nearme_netdisk = 0x7f070165;

        public static final int netdisk = 0x7f070132;

        public static final int netdisk_activity_button_enter = 0x7f070169;

        public static final int netdisk_activity_button_login = 0x7f070168;

        public static final int netdisk_activity_text1 = 0x7f070166;

        public static final int netdisk_activity_text2 = 0x7f070167;

        public static final int netdisk_clear_all_task = 0x7f070155;

        public static final int netdisk_clear_all_task_query = 0x7f070158;

        public static final int netdisk_confirm_delete_marked_files = 0x7f070162;

        public static final int netdisk_continue_all_task = 0x7f070157;

        public static final int netdisk_copying = 0x7f070160;

        public static final int netdisk_default_download_path = 0x7f070008;

        public static final int netdisk_default_folder_names = 0x7f070001;

        public static final int netdisk_deleting = 0x7f07015f;

        public static final int netdisk_download_file = 0x7f070133;

        public static final int netdisk_download_file_cancel = 0x7f070136;

        public static final int netdisk_download_file_complete = 0x7f070185;

        public static final int netdisk_download_file_confirm = 0x7f070135;

        public static final int netdisk_download_file_query = 0x7f070134;

        public static final int netdisk_download_to_phone = 0x7f070137;

        public static final int netdisk_download_to_phone_toast = 0x7f07013c;

        public static final int netdisk_downloading_file = 0x7f070182;

        public static final int netdisk_empty_list = 0x7f0701a6;

        public static final int netdisk_error_code_access_denied = 0x7f070172;

        public static final int netdisk_error_code_access_server_temporary = 0x7f070171;

        public static final int netdisk_error_code_copy = 0x7f070179;

        public static final int netdisk_error_code_delete = 0x7f07017e;

        public static final int netdisk_error_code_download_no_space = 0x7f070175;

        public static final int netdisk_error_code_error_network = 0x7f070170;

        public static final int netdisk_error_code_file_already_exist = 0x7f070173;

        public static final int netdisk_error_code_file_not_exist = 0x7f070174;

        public static final int netdisk_error_code_get_info = 0x7f07017d;

        public static final int netdisk_error_code_invalid_param = 0x7f070176;

        public static final int netdisk_error_code_mkdir = 0x7f07017b;

        public static final int netdisk_error_code_move = 0x7f07017a;

        public static final int netdisk_error_code_parse_error = 0x7f070178;

        public static final int netdisk_error_code_rename = 0x7f07017c;

        public static final int netdisk_error_code_search = 0x7f07017f;

        public static final int netdisk_error_code_unknow_error = 0x7f070177;

        public static final int netdisk_executing_operation = 0x7f07016b;

        public static final int netdisk_file_moved_query = 0x7f07015a;

        public static final int netdisk_forbid_operation_in_refreshing = 0x7f07018a;

        public static final int netdisk_forbid_upload_encrypted_file = 0x7f070189;

        public static final int netdisk_getting_info = 0x7f07015e;

        public static final int netdisk_load_data_exception = 0x7f0701cd;

        public static final int netdisk_load_data_failure = 0x7f070149;

        public static final int netdisk_loading = 0x7f07014b;

        public static final int netdisk_login_text = 0x7f0701a4;

        public static final int netdisk_login_tips = 0x7f07019f;

        public static final int netdisk_moving = 0x7f070161;

        public static final int netdisk_my_netdisk_dir = 0x7f070148;

        public static final int netdisk_network_error = 0x7f07016c;

        public static final int netdisk_network_retry = 0x7f07016d;

        public static final int netdisk_network_settings_tip1 = 0x7f0701a0;

        public static final int netdisk_network_settings_tip2 = 0x7f0701a1;

        public static final int netdisk_no_wifi_notifiction = 0x7f070163;

        public static final int netdisk_notification_downloading = 0x7f070181;

        public static final int netdisk_notification_failed = 0x7f070187;

        public static final int netdisk_notification_success = 0x7f070186;

        public static final int netdisk_notification_title = 0x7f07013a;

        public static final int netdisk_notification_uploading = 0x7f070180;

        public static final int netdisk_notify_selete_file = 0x7f070188;

        public static final int netdisk_pause_all_task = 0x7f070156;

        public static final int netdisk_refreshing = 0x7f07014a;

        public static final int netdisk_regist_text = 0x7f0701a5;

        public static final int netdisk_retry_failed_task_query = 0x7f070159;

        public static final int netdisk_root_path = 0x7f070007;

        public static final int netdisk_samename_files_notification = 0x7f070164;

        public static final int netdisk_search_filename = 0x7f07016f;

        public static final int netdisk_search_no_keywords_message = 0x7f07015c;

        public static final int netdisk_search_no_keywords_title = 0x7f07015b;

        public static final int netdisk_searching = 0x7f07015d;

        public static final int netdisk_select_capacity = 0x7f07014e;

        public static final int netdisk_select_files_to_upload = 0x7f070141;

        public static final int netdisk_select_refresh_list = 0x7f07014c;

        public static final int netdisk_select_save_folder = 0x7f07013d;

        public static final int netdisk_select_search_folder = 0x7f07013e;

        public static final int netdisk_select_search_scope = 0x7f070004;

        public static final int netdisk_select_transfer_manager = 0x7f07014d;

        public static final int netdisk_select_upload = 0x7f070140;

        public static final int netdisk_select_upload_folder = 0x7f07013f;

        public static final int netdisk_select_upload_preuploading = 0x7f070142;

        public static final int netdisk_send_to_netdisk = 0x7f070138;

        public static final int netdisk_send_to_netdisk_toast = 0x7f07013b;

        public static final int netdisk_settings_network = 0x7f0701a2;

        public static final int netdisk_settings_title = 0x7f0701a3;

        public static final int netdisk_shortcutbar_back = 0x7f070147;

        public static final int netdisk_shortcutbar_cancle = 0x7f070146;

        public static final int netdisk_shortcutbar_confirm = 0x7f070144;

        public static final int netdisk_shortcutbar_paste = 0x7f070143;

        public static final int netdisk_shortcutbar_upload = 0x7f070145;

        public static final int netdisk_storage_manager = 0x7f070131;

        public static final int netdisk_task_state_completed = 0x7f070153;

        public static final int netdisk_task_state_downloading = 0x7f07014f;

        public static final int netdisk_task_state_failed = 0x7f070154;

        public static final int netdisk_task_state_paused = 0x7f070152;

        public static final int netdisk_task_state_uploading = 0x7f070150;

        public static final int netdisk_task_state_waitting = 0x7f070151;

        public static final int netdisk_transfer_task_no_response = 0x7f07018b;

        public static final int netdisk_unsupport_file_text = 0x7f07016e;

        public static final int netdisk_upload_file_complete = 0x7f070184;

        public static final int netdisk_upload_to_netdisk = 0x7f070139;

        public static final int netdisk_uploading_file = 0x7f070183;

        public static final int network_disk_default_path = 0x7f070222;

        public static final int network_disk_download_path = 0x7f070223;

        public static final int no_account = 0x7f07016a;

        public static final int no_content = 0x7f07010d;

        public static final int no_delete = 0x7f0700c6;

        public static final int no_garbage = 0x7f0701c0;

        public static final int no_install_text = 0x7f0701b4;

        public static final int no_permission_for_drm = 0x7f070221;

        public static final int no_rename = 0x7f0700c5;

        public static final int no_sdcard = 0x7f0700eb;

        public static final int no_support_desktop_shortcut = 0x7f070011;

        public static final int no_support_open = 0x7f0701c5;

        public static final int no_support_otg_storage_encryption = 0x7f07021a;

        public static final int no_wifi = 0x7f07011f;

        public static final int notif_dlna_title = 0x7f07012b;

        public static final int notif_not_supported = 0x7f07021c;

        public static final int notif_server_dlna_starting = 0x7f07012a;

        public static final int notif_server_starting = 0x7f070125;

        public static final int notif_title = 0x7f070126;

        public static final int num_order_pre = 0x7f070100;

        public static final int oppo_password_controller_input_new_password = 0x7f0701eb;

        public static final int oppo_password_controller_input_old_password = 0x7f0701e5;

        public static final int oppo_password_controller_input_password = 0x7f0701e6;

        public static final int oppo_password_controller_new_password_confirm = 0x7f0701e8;

        public static final int oppo_password_controller_password_confirm_error = 0x7f0701e9;

        public static final int oppo_password_controller_password_wrong = 0x7f0701ea;

        public static final int oppo_password_controller_text_cancel = 0x7f0701d8;

        public static final int oppo_password_controller_text_next = 0x7f0701d7;

        public static final int oppo_password_controller_text_ok = 0x7f0701df;

        public static final int oppo_password_controller_tips = 0x7f0701e4;

        public static final int oppo_pattern_controller_input_new_pattern = 0x7f0701e0;

        public static final int oppo_pattern_controller_input_old_pattern = 0x7f0701dc;

        public static final int oppo_pattern_controller_input_pattern = 0x7f0701dd;

        public static final int oppo_pattern_controller_pattern_confirm = 0x7f0701de;

        public static final int oppo_pattern_controller_pattern_confirm_right = 0x7f0701e2;

        public static final int oppo_pattern_controller_pattern_confirm_wrong = 0x7f0701e3;

        public static final int oppo_pattern_controller_pattern_recorded = 0x7f0701e1;

        public static final int oppo_pattern_controller_pattern_recording_inprogress = 0x7f0701da;

        public static final int oppo_pattern_controller_pattern_tips = 0x7f0701db;

        public static final int oppo_pattern_controller_pattern_too_short = 0x7f0701d9;

        public static final int other_photo_item_text = 0x7f070027;

        public static final int otheritem = 0x7f07001e;

        public static final int paste_error_source_folder = 0x7f070107;

        public static final int paste_error_sub_source_folder = 0x7f070108;

        public static final int paste_same_file_normal = 0x7f070106;

        public static final int path_picker = 0x7f07022d;

        public static final int phone_import = 0x7f070031;

        public static final int phone_num_attribution = 0x7f070033;

        public static final int phone_total_volume_Text = 0x7f070020;

        public static final int picitem = 0x7f07001a;

        public static final int picker_copy_title = 0x7f070053;

        public static final int picker_cut_title = 0x7f070054;

        public static final int popup_file_count = 0x7f07006d;

        public static final int popup_folder_count = 0x7f07006e;

        public static final int popup_over_tip = 0x7f070070;

        public static final int popup_over_title = 0x7f07006f;

        public static final int popup_paste_error_tip = 0x7f070071;

        public static final int question_title = 0x7f070207;

        public static final int ready_copy_file = 0x7f0700f8;

        public static final int ready_cut_file = 0x7f0700f9;

        public static final int receive_file_success = 0x7f070124;

        public static final int receiving_error = 0x7f070123;

        public static final int receiving_file = 0x7f070122;

        public static final int recover_progress_text = 0x7f0701f9;

        public static final int rename_title = 0x7f070196;

        public static final int replace_dialog_cancel = 0x7f070213;

        public static final int replace_dialog_ok = 0x7f070212;

        public static final int replace_file_text = 0x7f0700fc;

        public static final int replace_file_title = 0x7f0700fb;

        public static final int reset_password_fail_tips = 0x7f070211;

        public static final int reset_unlock_selection_tips = 0x7f070210;

        public static final int resourceFile = 0x7f0701b8;

        public static final int ringtone_cancel = 0x7f0701ac;

        public static final int ringtone_custom_title = 0x7f0701a8;

        public static final int ringtone_from_filemanager = 0x7f0701a9;

        public static final int ringtone_from_network = 0x7f0701aa;

        public static final int ringtone_save = 0x7f0701ab;

        public static final int ringtone_silent = 0x7f0701c2;

        public static final int ringtone_system_title = 0x7f0701a7;

        public static final int safe_add_file_menu = 0x7f0701ef;

        public static final int safe_backup_tip_file = 0x7f0701f5;

        public static final int safe_dbPath = 0x7f0701f6;

        public static final int safe_decryption_menu = 0x7f0701f2;

        public static final int safe_delete_file_menu = 0x7f0701f1;

        public static final int safe_important_tip_file = 0x7f0701f4;

        public static final int safe_modify_password_menu = 0x7f0701f0;

        public static final int safe_question_no_set = 0x7f07020e;

        public static final int save_path_select = 0x7f07002f;

        public static final int sdcard_total_volume_Text = 0x7f070022;

        public static final int search_file_btn = 0x7f0700dc;

        public static final int search_file_completed = 0x7f0700e5;

        public static final int search_file_config = 0x7f0700de;

        public static final int search_file_count = 0x7f0700d6;

        public static final int search_file_current_path = 0x7f0700d1;

        public static final int search_file_custom = 0x7f0700d2;

        public static final int search_file_delete_all = 0x7f0700d8;

        public static final int search_file_empty_result = 0x7f0700e4;

        public static final int search_file_internal_and_sdcard = 0x7f0700d3;

        public static final int search_file_name = 0x7f0700da;

        public static final int search_file_name_label = 0x7f0700cf;

        public static final int search_file_name_tip = 0x7f0700d0;

        public static final int search_file_path = 0x7f0700db;

        public static final int search_file_path_sm = 0x7f0700d7;

        public static final int search_file_result = 0x7f0700df;

        public static final int search_file_scope = 0x7f0700e7;

        public static final int search_file_searching = 0x7f0700d5;

        public static final int search_file_stop = 0x7f0700dd;

        public static final int search_file_storage_disable = 0x7f0700d4;

        public static final int search_file_type = 0x7f0700d9;

        public static final int search_file_type_audio = 0x7f0700e1;

        public static final int search_file_type_choose_path = 0x7f0700e6;

        public static final int search_file_type_other = 0x7f0700e3;

        public static final int search_file_type_picture = 0x7f0700e0;

        public static final int search_file_type_video = 0x7f0700e2;

        public static final int search_hide_text = 0x7f0701b0;

        public static final int second_line_text = 0x7f070128;

        public static final int select_music_path_DefualtsItem = 0x7f070229;

        public static final int select_music_path_more_DefualtsItem = 0x7f07022b;

        public static final int select_music_path_more_noDefualtItem = 0x7f07022c;

        public static final int select_music_path_noDefualtItem = 0x7f07022a;

        public static final int select_search_path = 0x7f070226;

        public static final int send_file_message = 0x7f070109;

        public static final int set_as_ringtone_error = 0x7f0701c4;

        public static final int set_button_text = 0x7f07011c;

        public static final int set_dialog_password_title = 0x7f0700bc;

        public static final int set_password_success = 0x7f0700cc;

        public static final int set_ringtone = 0x7f07002c;

        public static final int set_safe_question_cancel = 0x7f070209;

        public static final int set_safe_question_empty = 0x7f07020a;

        public static final int set_safe_question_tips = 0x7f070204;

        public static final int set_safe_question_title = 0x7f070202;

        public static final int set_wifi = 0x7f07011d;

        public static final int settings_reset_password = 0x7f07012f;

        public static final int settings_storage = 0x7f07012d;

        public static final int settings_storage_detail = 0x7f07012e;

        public static final int sim_picker_dialog_title = 0x7f0701c3;

        public static final int single_nav_text = 0x7f070003;

        public static final int single_select_search_path = 0x7f070000;

        public static final int size = 0x7f070199;

        public static final int sms_import = 0x7f070030;

        public static final int sort_dialog_items = 0x7f07022e;

        public static final int start_server = 0x7f070113;

        public static final int stop_server = 0x7f070114;

        public static final int storage = 0x7f070010;

        public static final int storage_checking = 0x7f0700ec;

        public static final int storage_disable = 0x7f0700ee;

        public static final int storage_enable = 0x7f070121;

        public static final int storage_external = 0x7f070012;

        public static final int storage_internal = 0x7f070013;

        public static final int storage_nofs = 0x7f0700ed;

        public static final int storage_removed = 0x7f0700e9;

        public static final int storage_space_not_enough = 0x7f07004a;

        public static final int storage_unmounted = 0x7f0700ea;

        public static final int system_ringtone = 0x7f07002d;

        public static final int system_update = 0x7f0701c7;

        public static final int tagprogressbar = 0x7f070017;

        public static final int third_line_text = 0x7f070129;

        public static final int toast_clear_folder_empty = 0x7f07009b;

        public static final int toast_clear_folder_error = 0x7f070098;

        public static final int toast_clear_folder_finish = 0x7f07009c;

        public static final int toast_copy_file_error = 0x7f0700a3;

        public static final int toast_copy_file_success = 0x7f0700a7;

        public static final int toast_copy_large_file_error = 0x7f0700a5;

        public static final int toast_create_folder_error = 0x7f070094;

        public static final int toast_create_folder_exist_error = 0x7f070095;

        public static final int toast_cut_file_error = 0x7f0700a4;

        public static final int toast_cut_large_file_error = 0x7f0700a6;

        public static final int toast_delete_encrypt_file_error = 0x7f07009a;

        public static final int toast_delete_encrypt_folder_error = 0x7f070099;

        public static final int toast_delete_file_error = 0x7f070097;

        public static final int toast_delete_folder_error = 0x7f070096;

        public static final int toast_file_name_deep_path = 0x7f070090;

        public static final int toast_file_name_empty = 0x7f07008e;

        public static final int toast_file_name_file_exist = 0x7f070091;

        public static final int toast_file_name_illegal = 0x7f07008f;

        public static final int toast_file_name_illegal_input_char = 0x7f070093;

        public static final int toast_file_name_is_original = 0x7f070092;

        public static final int toast_file_not_exist = 0x7f0700ab;

        public static final int toast_folder_no_file = 0x7f0700ac;

        public static final int toast_input_box_empty = 0x7f0701ad;

        public static final int toast_input_exceeded = 0x7f0701af;

        public static final int toast_password_set_sucessful = 0x7f0701ae;

        public static final int toast_rename_file_error = 0x7f07009e;

        public static final int toast_rename_folder_error = 0x7f07009d;

        public static final int toast_ringtone_set = 0x7f0700a1;

        public static final int toast_ringtone_set_error = 0x7f0700a2;

        public static final int toast_searching = 0x7f0700ad;

        public static final int toast_send_beyond_count = 0x7f07009f;

        public static final int toast_send_file_error = 0x7f0700a9;

        public static final int toast_send_file_exists = 0x7f0700aa;

        public static final int toast_share_failture = 0x7f0700a0;

        public static final int total = 0x7f070014;

        public static final int uninstall_text = 0x7f0701b2;

        public static final int unlock_selection_tips = 0x7f07020f;

        public static final int update_confirm_tip_not_wipe = 0x7f0701c8;

        public static final int update_confirm_tip_wipe = 0x7f0701c9;

        public static final int update_now = 0x7f0701ca;

        public static final int update_to_netdisk = 0x7f070130;

        public static final int verify_data_failed_local = 0x7f0701c6;

        public static final int videoitem = 0x7f070019;

        public static final int volumeall = 0x7f07001f;

        public static final int warning_modify_extention_file_name = 0x7f0701cc;

        public static final int word_lock_mode_title = 0x7f0701ed;

        public static final int zip = 0x7f070036;
    }

    public static final class style {

        public static final int CustomActivityTheme = 0x7f0c0000;

        public static final int CustomTabTextStyle = 0x7f0c0001;

        public static final int Dialog_progress_size_TextAppearance_style = 0x7f0c0006;

        public static final int FTPActionBarStyle = 0x7f0c0010;

        public static final int FTPActivityTheme = 0x7f0c000f;

        public static final int FTPTitleStyle = 0x7f0c0011;

        public static final int FileManagerTheme_WithActionBar_Without_OppoOptionMenuBar = 0x7f0c0012;

        public static final int FileManger_Content_style = 0x7f0c0005;

        public static final int MainActivityTheme = 0x7f0c0013;

        public static final int SearchBar_WithActionBar = 0x7f0c000e;

        public static final int button_style = 0x7f0c000c;

        public static final int context_style = 0x7f0c000b;

        public static final int empty_textview_style = 0x7f0c000d;

        public static final int file_search_TextAppearance_style = 0x7f0c0002;

        public static final int file_search_checkbox_TextAppearance_style = 0x7f0c0003;

        public static final int file_search_content_TextAppearance_style = 0x7f0c0004;

        public static final int group_checkbox_style = 0x7f0c0014;

        public static final int memory_image_style = 0x7f0c0008;

        public static final int memory_item_style = 0x7f0c0009;

        public static final int memory_textview_style = 0x7f0c0007;

        public static final int password_settings_input_box_style = 0x7f0c000a;
    }

    public static final class xml {

        public static final int auto_cleanup_settings = 0x7f050000;

        public static final int file_settings = 0x7f050001;

        public static final int lock_mode_layout = 0x7f050002;

        public static final int netdisk_upload_choice = 0x7f050003;

        public static final int oppo_ringtone_preference_only_system = 0x7f050004;

        public static final int oppo_ringtone_preference_settings = 0x7f050005;

        public static final int oppo_ringtone_preference_settings_no_online = 0x7f050006;

        public static final int safe_settings = 0x7f050007;

        public static final int settings = 0x7f050008;
    }

}
