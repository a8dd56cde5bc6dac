package com.allevex.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int aa_canvas = 2131034112;

        public static int aa_ink = 2131034113;

        public static int ic_launcher_background = 2131034180;
    }

    public static final class drawable {
        private drawable() {}

        public static int device_icon_dark_linux_offline_3x = 2131165291;

        public static int device_icon_dark_linux_online_3x = 2131165292;

        public static int device_icon_dark_macos_offline_3x = 2131165293;

        public static int device_icon_dark_macos_online_3x = 2131165294;

        public static int device_icon_dark_windows_offline_3x = 2131165295;

        public static int device_icon_dark_windows_online_3x = 2131165296;

        public static int device_icon_light_linux_offline_3x = 2131165297;

        public static int device_icon_light_linux_online_3x = 2131165298;

        public static int device_icon_light_macos_offline_3x = 2131165299;

        public static int device_icon_light_macos_online_3x = 2131165300;

        public static int device_icon_light_windows_offline_3x = 2131165301;

        public static int device_icon_light_windows_online_3x = 2131165302;

        public static int ic_agent_unavailable = 2131165306;

        public static int ic_archive_empty_dark = 2131165307;

        public static int ic_archive_empty_light = 2131165308;

        public static int ic_attachment_camera_black = 2131165309;

        public static int ic_attachment_camera_white = 2131165310;

        public static int ic_attachment_file_black = 2131165311;

        public static int ic_attachment_file_white = 2131165312;

        public static int ic_attachment_photo_black = 2131165313;

        public static int ic_attachment_photo_white = 2131165314;

        public static int ic_brand_logo = 2131165315;

        public static int ic_copy_bash_command_dark = 2131165322;

        public static int ic_copy_bash_command_light = 2131165323;

        public static int ic_devices_black = 2131165324;

        public static int ic_devices_gray = 2131165325;

        public static int ic_devices_white = 2131165326;

        public static int ic_edited_expanded_dark = 2131165327;

        public static int ic_edited_expanded_light = 2131165328;

        public static int ic_edited_file_dark = 2131165329;

        public static int ic_edited_file_light = 2131165330;

        public static int ic_error_alert = 2131165331;

        public static int ic_flip_camera_white = 2131165332;

        public static int ic_launcher_background = 2131165333;

        public static int ic_launcher_foreground = 2131165334;

        public static int ic_new_session_agent_black = 2131165336;

        public static int ic_new_session_agent_white = 2131165337;

        public static int ic_new_session_black = 2131165338;

        public static int ic_new_session_device_black = 2131165339;

        public static int ic_new_session_device_white = 2131165340;

        public static int ic_new_session_edit_black = 2131165341;

        public static int ic_new_session_edit_white = 2131165342;

        public static int ic_new_session_floating = 2131165343;

        public static int ic_new_session_floating_dark = 2131165344;

        public static int ic_new_session_floating_light = 2131165345;

        public static int ic_new_session_white = 2131165346;

        public static int ic_new_session_workspace_row_black = 2131165347;

        public static int ic_new_session_workspace_row_white = 2131165348;

        public static int ic_new_session_workspace_title_black = 2131165349;

        public static int ic_new_session_workspace_title_white = 2131165350;

        public static int ic_profile_black = 2131165351;

        public static int ic_profile_gray = 2131165352;

        public static int ic_profile_white = 2131165353;

        public static int ic_ran_expanded_dark = 2131165354;

        public static int ic_ran_expanded_light = 2131165355;

        public static int ic_reasoning_sparkles_dark = 2131165356;

        public static int ic_reasoning_sparkles_light = 2131165357;

        public static int ic_session_action_archive_black = 2131165358;

        public static int ic_session_action_archive_white = 2131165359;

        public static int ic_session_action_rename_black = 2131165360;

        public static int ic_session_action_rename_white = 2131165361;

        public static int ic_session_action_unpin_black = 2131165362;

        public static int ic_session_action_unpin_white = 2131165363;

        public static int ic_session_agent_button_dark = 2131165364;

        public static int ic_session_agent_button_light = 2131165365;

        public static int ic_session_agent_claude = 2131165366;

        public static int ic_session_agent_codex = 2131165367;

        public static int ic_session_agent_deepseek = 2131165368;

        public static int ic_session_agent_pi = 2131165369;

        public static int ic_session_runtime_settings_dark = 2131165370;

        public static int ic_session_runtime_settings_light = 2131165371;

        public static int ic_sessions_black = 2131165372;

        public static int ic_sessions_empty = 2131165373;

        public static int ic_sessions_empty_no_device = 2131165374;

        public static int ic_sessions_gray = 2131165375;

        public static int ic_sessions_white = 2131165376;

        public static int ic_terminal_command_dark = 2131165378;

        public static int ic_terminal_command_light = 2131165379;

        public static int ic_tool_call_dark = 2131165380;

        public static int ic_tool_call_light = 2131165381;

        public static int ic_user_round_arrow_left = 2131165382;

        public static int ic_web_monitor_dark = 2131165383;

        public static int ic_web_monitor_light = 2131165384;
    }

    public static final class font {
        private font() {}

        public static int newsreader_opsz_wght = 2131230720;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;

        public static int ic_launcher_round = 2131558401;
    }

    public static final class plurals {
        private plurals() {}

        public static int devices_agents_online = 2131623936;
    }

    public static final class string {
        private string() {}

        public static int agent_reminder_add = 2131689499;

        public static int agent_reminder_description = 2131689500;

        public static int agent_reminder_later = 2131689501;

        public static int agent_reminder_skip = 2131689502;

        public static int agent_reminder_title = 2131689503;

        public static int agent_setup_choose_device = 2131689504;

        public static int agent_setup_hint = 2131689505;

        public static int agent_setup_online = 2131689506;

        public static int agent_setup_title = 2131689507;

        public static int agent_setup_waiting = 2131689508;

        public static int announcement_acknowledge = 2131689510;

        public static int announcement_published_at = 2131689511;

        public static int announcement_title = 2131689512;

        public static int app_name = 2131689513;

        public static int archive_archived_at = 2131689514;

        public static int archive_empty_hint = 2131689515;

        public static int archive_filter_collapsed = 2131689516;

        public static int archive_filter_expanded = 2131689517;

        public static int archive_filter_label = 2131689518;

        public static int archive_load_failed = 2131689519;

        public static int archive_loading = 2131689520;

        public static int archive_more_failed = 2131689521;

        public static int archive_more_hint = 2131689522;

        public static int archive_page_empty = 2131689523;

        public static int archive_page_hint = 2131689524;

        public static int archive_project_empty = 2131689525;

        public static int archive_project_empty_hint = 2131689526;

        public static int archive_restore_project_description = 2131689527;

        public static int archive_restore_session_description = 2131689528;

        public static int archive_retry_hint = 2131689529;

        public static int archive_show_all_projects = 2131689530;

        public static int archived_all_projects = 2131689531;

        public static int archived_empty = 2131689532;

        public static int archived_load_more = 2131689533;

        public static int archived_loaded_count = 2131689534;

        public static int archived_loading_more = 2131689535;

        public static int archived_refresh = 2131689536;

        public static int archived_restore = 2131689537;

        public static int archived_restore_failed = 2131689538;

        public static int archived_restore_project = 2131689539;

        public static int archived_restored = 2131689540;

        public static int archived_restoring = 2131689541;

        public static int archived_retry = 2131689542;

        public static int archived_time_unavailable = 2131689543;

        public static int archived_unknown_project = 2131689544;

        public static int archived_view_now = 2131689545;

        public static int auth_backend_url = 2131689546;

        public static int auth_choose_login = 2131689547;

        public static int auth_coming_soon = 2131689548;

        public static int auth_connect_server = 2131689549;

        public static int auth_continue_in_web = 2131689550;

        public static int auth_continue_qr = 2131689551;

        public static int auth_continue_to = 2131689552;

        public static int auth_enter_server = 2131689553;

        public static int auth_enterprise_login = 2131689554;

        public static int auth_host_choice_hint = 2131689555;

        public static int auth_host_choice_title = 2131689556;

        public static int auth_official_service = 2131689557;

        public static int auth_official_service_description = 2131689558;

        public static int auth_opening_web_login = 2131689559;

        public static int auth_or = 2131689560;

        public static int auth_passwords_do_not_match = 2131689561;

        public static int auth_self_host_login_title = 2131689562;

        public static int auth_self_host_service = 2131689563;

        public static int auth_self_host_service_description = 2131689564;

        public static int auth_web_login_help = 2131689565;

        public static int auth_web_login_subtitle = 2131689566;

        public static int common_all = 2131689577;

        public static int common_back = 2131689578;

        public static int common_cancel = 2131689579;

        public static int common_checking = 2131689580;

        public static int common_close = 2131689581;

        public static int common_continue = 2131689582;

        public static int common_copied = 2131689583;

        public static int common_copy = 2131689584;

        public static int common_creating = 2131689585;

        public static int common_delete = 2131689586;

        public static int common_disable = 2131689587;

        public static int common_done = 2131689588;

        public static int common_enable = 2131689589;

        public static int common_files = 2131689590;

        public static int common_now = 2131689606;

        public static int common_ok = 2131689607;

        public static int common_password = 2131689609;

        public static int common_retry = 2131689610;

        public static int common_revoke = 2131689611;

        public static int common_save = 2131689612;

        public static int common_saving = 2131689613;

        public static int common_select = 2131689614;

        public static int common_send = 2131689615;

        public static int common_server_url = 2131689616;

        public static int common_setup = 2131689617;

        public static int common_terminal = 2131689620;

        public static int common_user_id = 2131689621;

        public static int common_working = 2131689622;

        public static int device_actions_rename = 2131689626;

        public static int device_actions_rename_device = 2131689627;

        public static int device_actions_rename_failed = 2131689628;

        public static int device_agents_add_failed = 2131689629;

        public static int device_agents_added = 2131689630;

        public static int device_agents_all_added = 2131689631;

        public static int device_agents_available = 2131689632;

        public static int device_agents_busy = 2131689633;

        public static int device_agents_configure = 2131689634;

        public static int device_agents_discover = 2131689635;

        public static int device_agents_discover_failed = 2131689636;

        public static int device_agents_discovering = 2131689637;

        public static int device_agents_instance_missing = 2131689638;

        public static int device_agents_more_actions = 2131689639;

        public static int device_agents_name_required = 2131689640;

        public static int device_agents_name_taken = 2131689641;

        public static int device_agents_none_found = 2131689642;

        public static int device_agents_not_started = 2131689643;

        public static int device_agents_offline = 2131689644;

        public static int device_agents_quick_add = 2131689645;

        public static int device_agents_recommended = 2131689646;

        public static int device_agents_rename_failed = 2131689647;

        public static int device_agents_rename_title = 2131689648;

        public static int device_agents_save_failed = 2131689649;

        public static int device_agents_saved = 2131689650;

        public static int device_agents_schema_unavailable = 2131689651;

        public static int device_agents_type_unavailable = 2131689652;

        public static int device_confirm_archive_all_body = 2131689653;

        public static int device_confirm_archive_all_confirm = 2131689654;

        public static int device_confirm_archive_all_title = 2131689655;

        public static int device_confirm_delete_active_runtime_config_body = 2131689656;

        public static int device_confirm_delete_device_body = 2131689657;

        public static int device_confirm_delete_device_title = 2131689658;

        public static int device_confirm_delete_runtime_config = 2131689659;

        public static int device_confirm_delete_runtime_config_body = 2131689660;

        public static int device_confirm_delete_runtime_config_title = 2131689661;

        public static int device_confirm_deleting = 2131689662;

        public static int device_confirm_retry_delete = 2131689663;

        public static int device_confirm_revoke_body = 2131689664;

        public static int device_confirm_revoke_title = 2131689665;

        public static int device_confirm_revoking = 2131689666;

        public static int device_confirm_unarchive_all_body = 2131689667;

        public static int device_confirm_unarchive_all_confirm = 2131689668;

        public static int device_confirm_unarchive_all_title = 2131689669;

        public static int device_detail_agents_section = 2131689670;

        public static int device_detail_all_active_sessions = 2131689671;

        public static int device_detail_all_archived_sessions = 2131689672;

        public static int device_detail_all_sessions = 2131689673;

        public static int device_detail_archive_all = 2131689674;

        public static int device_detail_archive_selected = 2131689675;

        public static int device_detail_archived_sessions_toast = 2131689676;

        public static int device_detail_delete_failed = 2131689677;

        public static int device_detail_device_actions = 2131689678;

        public static int device_detail_no_active_sessions = 2131689679;

        public static int device_detail_no_archived_sessions = 2131689680;

        public static int device_detail_no_sessions = 2131689681;

        public static int device_detail_not_found = 2131689682;

        public static int device_detail_refresh_try_again = 2131689683;

        public static int device_detail_revoke_failed = 2131689684;

        public static int device_detail_selected_count = 2131689685;

        public static int device_detail_sessions_not_found = 2131689686;

        public static int device_detail_sessions_section = 2131689687;

        public static int device_detail_unarchive_all = 2131689688;

        public static int device_detail_unarchive_selected = 2131689689;

        public static int device_detail_unarchived_sessions_toast = 2131689690;

        public static int device_detail_update_sessions_failed = 2131689691;

        public static int device_pairing_waiting_online = 2131689692;

        public static int device_runtime_available = 2131689693;

        public static int device_runtime_delete_failed = 2131689694;

        public static int device_runtime_discovering = 2131689695;

        public static int device_runtime_error = 2131689696;

        public static int device_runtime_load_failed = 2131689697;

        public static int device_runtime_loading = 2131689698;

        public static int device_runtime_no_configured = 2131689699;

        public static int device_runtime_not_configured = 2131689700;

        public static int device_runtime_not_present = 2131689701;

        public static int device_runtime_running = 2131689702;

        public static int device_runtime_starting = 2131689703;

        public static int device_runtime_stopped = 2131689704;

        public static int device_runtime_stopping = 2131689705;

        public static int device_runtime_unavailable = 2131689706;

        public static int device_runtime_unknown = 2131689707;

        public static int device_runtime_update_failed = 2131689708;

        public static int device_runtime_validating = 2131689709;

        public static int device_setup_command_description = 2131689710;

        public static int device_setup_command_title = 2131689711;

        public static int device_setup_copy_value = 2131689712;

        public static int device_setup_create_device = 2131689713;

        public static int device_setup_desktop_description = 2131689714;

        public static int device_setup_desktop_login_description = 2131689715;

        public static int device_setup_desktop_login_title = 2131689716;

        public static int device_setup_desktop_title = 2131689717;

        public static int device_setup_download_label = 2131689718;

        public static int device_setup_finish_description = 2131689719;

        public static int device_setup_finish_title = 2131689720;

        public static int device_setup_linux_detach_hint = 2131689721;

        public static int device_setup_linux_finish_description = 2131689722;

        public static int device_setup_linux_session_warning = 2131689723;

        public static int device_setup_name_description = 2131689724;

        public static int device_setup_name_placeholder = 2131689725;

        public static int device_setup_name_title = 2131689726;

        public static int device_setup_os_description = 2131689727;

        public static int device_setup_os_desktop = 2131689728;

        public static int device_setup_os_desktop_description = 2131689729;

        public static int device_setup_os_linux = 2131689730;

        public static int device_setup_os_linux_description = 2131689731;

        public static int device_setup_os_title = 2131689732;

        public static int device_setup_pair_description = 2131689733;

        public static int device_setup_pair_title = 2131689734;

        public static int device_setup_save_name = 2131689735;

        public static int device_setup_saving_name = 2131689736;

        public static int device_setup_success_description = 2131689737;

        public static int device_setup_success_title = 2131689738;

        public static int devices_add_new = 2131689739;

        public static int devices_agent_status_loading = 2131689740;

        public static int devices_agent_status_unavailable = 2131689741;

        public static int devices_empty = 2131689742;

        public static int devices_no_online = 2131689743;

        public static int devices_offline = 2131689744;

        public static int devices_online = 2131689745;

        public static int devices_title = 2131689746;
        public static int dismiss = 2131689747;

        public static int enterprise_login_failed = 2131689748;

        public static int enterprise_login_invalid_credentials = 2131689749;

        public static int enterprise_login_missing_fields = 2131689750;

        public static int enterprise_login_organization = 2131689751;

        public static int enterprise_login_password = 2131689752;

        public static int enterprise_login_sso_disabled = 2131689753;

        public static int enterprise_login_submit = 2131689754;

        public static int enterprise_login_submitting = 2131689755;

        public static int enterprise_login_subtitle = 2131689756;

        public static int enterprise_login_title = 2131689757;

        public static int enterprise_login_unreachable = 2131689758;

        public static int enterprise_login_username = 2131689759;

        public static int files_all_devices_offline = 2131689760;

        public static int files_binary_preview_unavailable = 2131689761;

        public static int files_copied_code = 2131689762;

        public static int files_copied_path = 2131689763;

        public static int files_copy_code = 2131689764;

        public static int files_copy_path = 2131689765;

        public static int files_device_offline = 2131689766;

        public static int files_empty_directory = 2131689767;

        public static int files_load_failed = 2131689768;

        public static int files_loading = 2131689769;

        public static int files_loading_file = 2131689770;

        public static int files_open_failed = 2131689771;

        public static int files_open_file_to_preview = 2131689772;

        public static int files_pair_first = 2131689773;

        public static int files_search = 2131689774;

        public static int files_search_in_file = 2131689775;

        public static int files_select_device = 2131689776;

        public static int files_session_no_workspace = 2131689777;

        public static int files_terminal_clear = 2131689778;

        public static int files_terminal_connecting = 2131689779;

        public static int files_terminal_disconnected = 2131689780;

        public static int files_terminal_error = 2131689781;

        public static int files_terminal_exited = 2131689782;

        public static int files_windows_drives = 2131689783;

        public static int home_archive = 2131689784;

        public static int home_archive_failed = 2131689785;

        public static int home_create_new_session = 2131689786;

        public static int home_devices_empty = 2131689787;

        public static int home_mark_all_read = 2131689788;

        public static int home_new_session = 2131689789;

        public static int home_new_session_in_project = 2131689790;

        public static int home_no_active_projects_create = 2131689791;

        public static int home_no_active_sessions = 2131689792;

        public static int home_no_active_sessions_create = 2131689793;

        public static int home_no_archived_projects_yet = 2131689794;

        public static int home_no_archived_sessions = 2131689795;

        public static int home_no_archived_sessions_yet = 2131689796;

        public static int home_no_pinned_sessions = 2131689797;

        public static int home_no_projects = 2131689798;

        public static int home_no_projects_create = 2131689799;

        public static int home_no_recent_sessions = 2131689800;

        public static int home_no_sessions_yet = 2131689801;

        public static int home_offline = 2131689802;

        public static int home_online = 2131689803;

        public static int home_pair_device_first = 2131689804;

        public static int home_pair_new_device = 2131689805;

        public static int home_pin = 2131689806;

        public static int home_pin_update_failed = 2131689807;

        public static int home_pinned = 2131689808;

        public static int home_project_archive = 2131689809;

        public static int home_project_archive_description = 2131689810;

        public static int home_project_archive_failed = 2131689811;

        public static int home_project_archive_title = 2131689812;

        public static int home_project_archived = 2131689813;

        public static int home_project_device = 2131689814;

        public static int home_project_edit = 2131689815;

        public static int home_project_edit_title = 2131689816;

        public static int home_project_filter_active = 2131689817;

        public static int home_project_filter_agents = 2131689818;

        public static int home_project_filter_all = 2131689819;

        public static int home_project_filter_all_agents = 2131689820;

        public static int home_project_filter_all_devices = 2131689821;

        public static int home_project_filter_archived = 2131689822;

        public static int home_project_filter_clear = 2131689823;

        public static int home_project_filter_devices = 2131689824;

        public static int home_project_filter_empty = 2131689825;

        public static int home_project_filter_loading = 2131689826;

        public static int home_project_filter_sessions = 2131689827;

        public static int home_project_load_retry = 2131689828;

        public static int home_project_name = 2131689829;

        public static int home_project_no_sessions = 2131689830;

        public static int home_project_options = 2131689831;

        public static int home_project_path = 2131689832;

        public static int home_project_path_immutable = 2131689833;

        public static int home_project_pin = 2131689834;

        public static int home_project_pinned = 2131689835;

        public static int home_project_session_status = 2131689836;

        public static int home_project_unpin = 2131689837;

        public static int home_project_unpinned = 2131689838;

        public static int home_project_update_failed = 2131689839;

        public static int home_project_updated = 2131689840;

        public static int home_projects = 2131689841;

        public static int home_recents = 2131689842;

        public static int home_rename = 2131689843;

        public static int home_rename_failed = 2131689844;

        public static int home_rename_session = 2131689845;

        public static int home_restore_failed = 2131689846;

        public static int home_search_coming_soon = 2131689847;

        public static int home_session_archived = 2131689848;

        public static int home_session_pinned = 2131689849;

        public static int home_session_renamed = 2131689850;

        public static int home_session_restored = 2131689851;

        public static int home_session_status_error = 2131689852;

        public static int home_session_status_running = 2131689853;

        public static int home_session_status_unread = 2131689854;

        public static int home_session_status_waiting_approval = 2131689855;

        public static int home_session_unpinned = 2131689856;

        public static int home_sessions_title = 2131689857;

        public static int home_tab_active = 2131689858;

        public static int home_tab_archived = 2131689859;

        public static int home_tab_devices = 2131689860;

        public static int home_title_required = 2131689861;

        public static int home_unarchive = 2131689862;

        public static int home_unpin = 2131689863;
        public static int message_dialog_dismiss = 2131689900;

        public static int native_history_browse_hint = 2131689923;

        public static int native_history_check = 2131689924;

        public static int native_history_cli_exited = 2131689925;

        public static int native_history_confirm_hint = 2131689926;

        public static int native_history_continue = 2131689927;

        public static int native_history_preparing = 2131689928;

        public static int native_history_release = 2131689929;

        public static int native_history_release_hint = 2131689930;

        public static int native_history_releasing = 2131689931;

        public static int native_history_title = 2131689932;

        public static int new_session_agent = 2131689934;

        public static int new_session_agent_starting_description = 2131689935;

        public static int new_session_agent_starting_title = 2131689936;

        public static int new_session_agents_unavailable = 2131689937;

        public static int new_session_agents_unavailable_description = 2131689938;

        public static int new_session_attach_files = 2131689939;

        public static int new_session_attachment_empty = 2131689940;

        public static int new_session_attachment_limit = 2131689941;

        public static int new_session_attachment_name_missing = 2131689942;

        public static int new_session_attachment_picker_failed = 2131689943;

        public static int new_session_attachment_read_failed = 2131689944;

        public static int new_session_attachment_too_large = 2131689945;

        public static int new_session_capabilities_failed = 2131689946;

        public static int new_session_catalog_loading = 2131689947;

        public static int new_session_catalog_stale = 2131689948;

        public static int new_session_catalog_unavailable = 2131689949;

        public static int new_session_check_again = 2131689950;

        public static int new_session_checking_again = 2131689951;

        public static int new_session_checking_agents = 2131689952;

        public static int new_session_checking_agents_description = 2131689953;

        public static int new_session_checking_devices = 2131689954;

        public static int new_session_checking_devices_description = 2131689955;

        public static int new_session_choose_agent = 2131689956;

        public static int new_session_choose_device = 2131689957;

        public static int new_session_choose_directory = 2131689958;

        public static int new_session_choose_model = 2131689959;

        public static int new_session_choose_path = 2131689960;

        public static int new_session_choose_permission = 2131689961;

        public static int new_session_choose_project = 2131689962;

        public static int new_session_choose_reasoning = 2131689963;

        public static int new_session_client_message_missing = 2131689964;

        public static int new_session_collapse_directory = 2131689965;

        public static int new_session_configure_agent_action = 2131689966;

        public static int new_session_connect_device_action = 2131689967;

        public static int new_session_connect_device_description = 2131689968;

        public static int new_session_connect_device_title = 2131689969;

        public static int new_session_connector_required = 2131689970;

        public static int new_session_content_required = 2131689971;

        public static int new_session_create_failed = 2131689972;

        public static int new_session_create_interrupted = 2131689973;

        public static int new_session_create_project = 2131689974;

        public static int new_session_device = 2131689975;

        public static int new_session_devices_offline_description = 2131689976;

        public static int new_session_devices_offline_title = 2131689977;

        public static int new_session_devices_unavailable = 2131689978;

        public static int new_session_devices_unavailable_description = 2131689979;

        public static int new_session_empty_directory = 2131689980;

        public static int new_session_expand_directory = 2131689981;

        public static int new_session_home_directory = 2131689982;

        public static int new_session_load_directory_failed = 2131689983;

        public static int new_session_loading_directory = 2131689984;

        public static int new_session_manage_agents = 2131689985;

        public static int new_session_message_placeholder = 2131689986;

        public static int new_session_model = 2131689987;

        public static int new_session_model_catalog_failed = 2131689988;

        public static int new_session_model_catalog_unavailable = 2131689989;

        public static int new_session_no_agent = 2131689990;

        public static int new_session_no_attached_agents = 2131689991;

        public static int new_session_no_available_agents = 2131689992;

        public static int new_session_no_device = 2131689993;

        public static int new_session_no_online_agent = 2131689994;

        public static int new_session_no_online_agents = 2131689995;

        public static int new_session_no_project = 2131689996;

        public static int new_session_no_projects = 2131689997;

        public static int new_session_permission = 2131689998;

        public static int new_session_permission_catalog_failed = 2131689999;

        public static int new_session_permission_catalog_unavailable = 2131690000;

        public static int new_session_project_create_failed = 2131690001;

        public static int new_session_project_creating = 2131690002;

        public static int new_session_project_directory = 2131690003;

        public static int new_session_project_name = 2131690004;

        public static int new_session_project_name_placeholder = 2131690005;

        public static int new_session_reasoning = 2131690006;

        public static int new_session_runtime_changed = 2131690007;

        public static int new_session_runtime_inactive = 2131690008;

        public static int new_session_runtime_instance_invalid = 2131690009;

        public static int new_session_runtime_load_failed = 2131690010;

        public static int new_session_runtime_type_invalid = 2131690011;

        public static int new_session_setup_agent_description = 2131690012;

        public static int new_session_setup_agent_title = 2131690013;

        public static int new_session_start_agent_action = 2131690014;

        public static int new_session_start_agent_description = 2131690015;

        public static int new_session_start_agent_title = 2131690016;

        public static int new_session_start_chat = 2131690017;

        public static int new_session_starting = 2131690018;

        public static int new_session_title = 2131690019;

        public static int new_session_view_agent_action = 2131690020;

        public static int new_session_view_devices = 2131690021;

        public static int new_session_workspace = 2131690022;

        public static int new_session_workspace_required = 2131690023;

        public static int pair_scan_completing = 2131690025;

        public static int pair_scan_consumed = 2131690026;

        public static int pair_scan_description = 2131690027;

        public static int pair_scan_expired = 2131690028;

        public static int pair_scan_rejected = 2131690029;

        public static int pair_scan_request_failed = 2131690030;

        public static int pair_scan_rescan = 2131690031;

        public static int pair_scan_title = 2131690032;

        public static int pair_scan_waiting = 2131690033;

        public static int planning_approve = 2131690035;

        public static int planning_attachment_task = 2131690036;

        public static int planning_binding = 2131690037;

        public static int planning_body_label = 2131690038;

        public static int planning_cancel = 2131690039;

        public static int planning_close = 2131690040;

        public static int planning_close_reader = 2131690041;

        public static int planning_collapse = 2131690042;

        public static int planning_command_attachments = 2131690043;

        public static int planning_command_description = 2131690044;

        public static int planning_command_hint = 2131690045;

        public static int planning_command_title = 2131690046;

        public static int planning_copy = 2131690047;

        public static int planning_creation_intent = 2131690048;

        public static int planning_dismiss = 2131690049;

        public static int planning_document_version = 2131690050;

        public static int planning_download = 2131690051;

        public static int planning_execution_accepted = 2131690052;

        public static int planning_execution_rejected = 2131690053;

        public static int planning_execution_started = 2131690054;

        public static int planning_execution_uncertain = 2131690055;

        public static int planning_expand = 2131690056;

        public static int planning_export = 2131690057;

        public static int planning_export_title = 2131690058;

        public static int planning_feedback_label = 2131690059;

        public static int planning_feedback_placeholder = 2131690060;

        public static int planning_interrupted = 2131690061;

        public static int planning_mode = 2131690062;

        public static int planning_mode_pending = 2131690063;

        public static int planning_open = 2131690064;

        public static int planning_open_created = 2131690065;

        public static int planning_open_later = 2131690066;

        public static int planning_operation_failed = 2131690067;

        public static int planning_operation_unknown = 2131690068;

        public static int planning_progress = 2131690069;

        public static int planning_refresh = 2131690070;

        public static int planning_refresh_before_review = 2131690071;

        public static int planning_refresh_label = 2131690072;

        public static int planning_retry_start = 2131690073;

        public static int planning_review_title = 2131690074;

        public static int planning_revise = 2131690075;

        public static int planning_share = 2131690076;

        public static int planning_state_uncertain = 2131690077;

        public static int planning_status_approved = 2131690078;

        public static int planning_status_dismissed = 2131690079;

        public static int planning_status_executed = 2131690080;

        public static int planning_status_execution_pending = 2131690081;

        public static int planning_status_open = 2131690082;

        public static int planning_status_responding = 2131690083;

        public static int planning_status_revision_requested = 2131690084;

        public static int planning_status_unknown = 2131690085;

        public static int planning_status_withdrawn = 2131690086;

        public static int planning_streaming = 2131690087;

        public static int planning_submit_feedback = 2131690088;

        public static int planning_superseded = 2131690089;

        public static int planning_task_required = 2131690090;

        public static int planning_title = 2131690091;

        public static int planning_upload_pending = 2131690092;

        public static int planning_version = 2131690093;

        public static int planning_workflow_binding = 2131690094;

        public static int planning_workflow_creation_missing = 2131690095;

        public static int planning_workflow_session_mismatch = 2131690096;

        public static int planning_workflow_target_changed = 2131690097;

        public static int planning_workspace_unavailable = 2131690098;

        public static int planning_workspace_unsupported = 2131690099;

        public static int planning_writing = 2131690100;

        public static int profile_account = 2131690101;

        public static int profile_account_fallback = 2131690102;

        public static int profile_account_id = 2131690103;

        public static int profile_account_load_failed = 2131690104;

        public static int profile_appearance = 2131690105;

        public static int profile_archived_sessions = 2131690106;

        public static int profile_avatar_change = 2131690107;

        public static int profile_avatar_read_failed = 2131690108;

        public static int profile_avatar_update_failed = 2131690109;

        public static int profile_avatar_updated = 2131690110;

        public static int profile_avatar_updating = 2131690111;

        public static int profile_bind_email = 2131690112;

        public static int profile_change_password = 2131690113;

        public static int profile_check_updates = 2131690114;

        public static int profile_code_sent = 2131690115;

        public static int profile_confirm_password = 2131690116;

        public static int profile_dark = 2131690117;

        public static int profile_edit_nickname = 2131690118;

        public static int profile_email = 2131690119;

        public static int profile_email_code = 2131690120;

        public static int profile_email_status = 2131690121;

        public static int profile_email_unbound = 2131690122;

        public static int profile_email_unverified = 2131690123;

        public static int profile_email_verification_disabled = 2131690124;

        public static int profile_email_verified = 2131690125;

        public static int profile_english = 2131690126;

        public static int profile_follow_system = 2131690127;

        public static int profile_language = 2131690128;

        public static int profile_language_chinese_description = 2131690129;

        public static int profile_language_english_description = 2131690130;

        public static int profile_language_follow_system = 2131690131;

        public static int profile_language_system_description = 2131690132;

        public static int profile_light = 2131690133;

        public static int profile_loading_email_policy = 2131690134;

        public static int profile_new_password = 2131690135;

        public static int profile_nickname = 2131690136;

        public static int profile_official_service = 2131690137;

        public static int profile_password_min_length = 2131690138;

        public static int profile_password_update_failed = 2131690139;

        public static int profile_password_updated = 2131690140;

        public static int profile_project_view = 2131690141;

        public static int profile_resend_in = 2131690142;

        public static int profile_retry = 2131690143;

        public static int profile_role = 2131690144;

        public static int profile_role_admin = 2131690145;

        public static int profile_role_member = 2131690146;

        public static int profile_self_hosted = 2131690147;

        public static int profile_send_code = 2131690148;

        public static int profile_session_view = 2131690149;

        public static int profile_settings = 2131690150;

        public static int profile_sidebar_display = 2131690151;

        public static int profile_sign_out = 2131690152;

        public static int profile_sign_out_body = 2131690153;

        public static int profile_sign_out_title = 2131690154;

        public static int profile_simplified_chinese = 2131690155;

        public static int profile_system = 2131690156;

        public static int profile_update_failed = 2131690157;

        public static int profile_updated = 2131690158;

        public static int profile_updates = 2131690159;

        public static int profile_version = 2131690160;

        public static int project_name_adjusted = 2131690161;

        public static int project_rename_existing = 2131690162;

        public static int project_workspace_conflict_message = 2131690163;

        public static int project_workspace_conflict_title = 2131690164;

        public static int qr_camera_access_needed = 2131690165;

        public static int qr_camera_permission_required = 2131690166;

        public static int qr_complete_failed = 2131690167;

        public static int qr_completing = 2131690168;

        public static int qr_consumed = 2131690169;

        public static int qr_expired = 2131690170;

        public static int qr_help_body = 2131690171;

        public static int qr_help_title = 2131690172;

        public static int qr_rejected = 2131690173;

        public static int qr_scan_first = 2131690174;

        public static int qr_start_failed = 2131690175;

        public static int qr_status_failed = 2131690176;

        public static int qr_waiting = 2131690177;

        public static int runtime_config_add_effort = 2131690180;

        public static int runtime_config_add_model = 2131690181;

        public static int runtime_config_add_variable = 2131690182;

        public static int runtime_config_choose_option = 2131690183;

        public static int runtime_config_configure_and_start = 2131690184;

        public static int runtime_config_custom_models_description = 2131690185;

        public static int runtime_config_custom_models_label = 2131690186;

        public static int runtime_config_discard = 2131690187;

        public static int runtime_config_discard_body = 2131690188;

        public static int runtime_config_discard_title = 2131690189;

        public static int runtime_config_effort_id = 2131690190;

        public static int runtime_config_effort_name = 2131690191;

        public static int runtime_config_efforts = 2131690192;

        public static int runtime_config_field_claude_executable_path = 2131690193;

        public static int runtime_config_field_claude_executable_path_description = 2131690194;

        public static int runtime_config_field_codex_executable_path = 2131690195;

        public static int runtime_config_field_codex_executable_path_description = 2131690196;

        public static int runtime_config_field_codex_home = 2131690197;

        public static int runtime_config_field_codex_home_description = 2131690198;

        public static int runtime_config_field_ipc_deeplink_handoff = 2131690199;

        public static int runtime_config_field_ipc_deeplink_handoff_description = 2131690200;

        public static int runtime_config_field_ipc_enabled = 2131690201;

        public static int runtime_config_field_ipc_enabled_description = 2131690202;

        public static int runtime_config_field_use_system_codex = 2131690203;

        public static int runtime_config_field_use_system_codex_description = 2131690204;

        public static int runtime_config_gateway_key = 2131690205;

        public static int runtime_config_gateway_key_description = 2131690206;

        public static int runtime_config_gateway_url = 2131690207;

        public static int runtime_config_gateway_url_description = 2131690208;

        public static int runtime_config_hide_key = 2131690209;

        public static int runtime_config_instance_name = 2131690210;

        public static int runtime_config_instance_name_placeholder = 2131690211;

        public static int runtime_config_issue_choose_option = 2131690212;

        public static int runtime_config_issue_duplicate_effort = 2131690213;

        public static int runtime_config_issue_duplicate_items = 2131690214;

        public static int runtime_config_issue_duplicate_model = 2131690215;

        public static int runtime_config_issue_duplicate_variable = 2131690216;

        public static int runtime_config_issue_format = 2131690217;

        public static int runtime_config_issue_incomplete_group = 2131690218;

        public static int runtime_config_issue_item_count = 2131690219;

        public static int runtime_config_issue_json = 2131690220;

        public static int runtime_config_issue_number = 2131690221;

        public static int runtime_config_issue_range = 2131690222;

        public static int runtime_config_issue_required = 2131690223;

        public static int runtime_config_issue_too_long = 2131690224;

        public static int runtime_config_issue_unsupported_field = 2131690225;

        public static int runtime_config_issue_unsupported_value = 2131690226;

        public static int runtime_config_keep_editing = 2131690227;

        public static int runtime_config_key_value_description = 2131690228;

        public static int runtime_config_key_value_label = 2131690229;

        public static int runtime_config_model_gateway_description = 2131690230;

        public static int runtime_config_model_gateway_label = 2131690231;

        public static int runtime_config_model_gateway_required_description = 2131690232;

        public static int runtime_config_model_gateway_required_label = 2131690233;

        public static int runtime_config_model_id = 2131690234;

        public static int runtime_config_model_name = 2131690235;

        public static int runtime_config_no_efforts = 2131690236;

        public static int runtime_config_no_models = 2131690237;

        public static int runtime_config_no_variables = 2131690238;

        public static int runtime_config_offline = 2131690239;

        public static int runtime_config_option_unavailable = 2131690240;

        public static int runtime_config_remove_effort = 2131690241;

        public static int runtime_config_remove_inherited = 2131690242;

        public static int runtime_config_remove_model = 2131690243;

        public static int runtime_config_remove_variable = 2131690244;

        public static int runtime_config_reset = 2131690245;

        public static int runtime_config_review = 2131690246;

        public static int runtime_config_show_key = 2131690247;

        public static int runtime_config_title = 2131690248;

        public static int runtime_config_unavailable = 2131690249;

        public static int runtime_config_variable_name = 2131690250;

        public static int runtime_config_variable_value = 2131690251;

        public static int runtime_desc_haiku_fast = 2131690252;

        public static int runtime_desc_legacy = 2131690253;

        public static int runtime_desc_opus_context = 2131690254;

        public static int runtime_desc_opus_default = 2131690255;

        public static int runtime_desc_sonnet_workhorse = 2131690256;

        public static int runtime_effort_high = 2131690257;

        public static int runtime_effort_low = 2131690258;

        public static int runtime_effort_max = 2131690259;

        public static int runtime_effort_medium = 2131690260;

        public static int runtime_effort_xhigh = 2131690261;

        public static int runtime_error_agent_capability_unsupported = 2131690262;

        public static int runtime_error_agent_configuration_failed = 2131690263;

        public static int runtime_error_agent_guarantees_missing = 2131690264;

        public static int runtime_error_agent_install_failed = 2131690265;

        public static int runtime_error_agent_open_failed = 2131690266;

        public static int runtime_error_agent_projection_failed = 2131690267;

        public static int runtime_error_agent_recovery_required = 2131690268;

        public static int runtime_error_agent_resume_unsupported = 2131690269;

        public static int runtime_error_agent_session_mismatch = 2131690270;

        public static int runtime_error_agent_session_missing = 2131690271;

        public static int runtime_error_attachment_cache_invalid = 2131690272;

        public static int runtime_error_attachment_mismatch = 2131690273;

        public static int runtime_error_attachments_too_large = 2131690274;

        public static int runtime_error_attachments_unsupported = 2131690275;

        public static int runtime_error_capability_unavailable = 2131690276;

        public static int runtime_error_configuration_changed = 2131690277;

        public static int runtime_error_configuration_conflict = 2131690278;

        public static int runtime_error_configuration_mapping_unavailable = 2131690279;

        public static int runtime_error_initialization_interrupted = 2131690280;

        public static int runtime_error_interaction_capacity = 2131690281;

        public static int runtime_error_interaction_closed = 2131690282;

        public static int runtime_error_interaction_scope_mismatch = 2131690283;

        public static int runtime_error_interaction_stale = 2131690284;

        public static int runtime_error_invalid_agent_configuration = 2131690285;

        public static int runtime_error_invalid_agent_executable = 2131690286;

        public static int runtime_error_invalid_attachment = 2131690287;

        public static int runtime_error_invalid_configuration_value = 2131690288;

        public static int runtime_error_invalid_cwd = 2131690289;

        public static int runtime_error_invalid_form_action = 2131690290;

        public static int runtime_error_invalid_form_response = 2131690291;

        public static int runtime_error_invalid_form_schema = 2131690292;

        public static int runtime_error_invalid_permission = 2131690293;

        public static int runtime_error_invalid_permission_choice = 2131690294;

        public static int runtime_error_invalid_runtime_response = 2131690295;

        public static int runtime_error_invalid_selection = 2131690296;

        public static int runtime_error_message_identity_required = 2131690297;

        public static int runtime_error_message_rejected = 2131690298;

        public static int runtime_error_native_history_recovery_failed = 2131690299;

        public static int runtime_error_native_history_recovery_unconfirmed = 2131690300;

        public static int runtime_error_native_history_release_unconfirmed = 2131690301;

        public static int runtime_error_node_abi_unsupported = 2131690302;

        public static int runtime_error_node_archive_invalid = 2131690303;

        public static int runtime_error_node_archive_too_large = 2131690304;

        public static int runtime_error_node_checksum_mismatch = 2131690305;

        public static int runtime_error_node_checksum_missing = 2131690306;

        public static int runtime_error_node_install_invalid = 2131690307;

        public static int runtime_error_node_platform_unsupported = 2131690308;

        public static int runtime_error_not_pending = 2131690309;

        public static int runtime_error_operation_input_conflict = 2131690310;

        public static int runtime_error_operation_not_found = 2131690311;

        public static int runtime_error_operation_outcome_unknown = 2131690312;

        public static int runtime_error_outcome_unknown = 2131690313;

        public static int runtime_error_owner_changed = 2131690314;

        public static int runtime_error_permission_denied = 2131690315;

        public static int runtime_error_pi_adapter_cache_corrupt = 2131690316;

        public static int runtime_error_pi_adapter_dependencies_missing = 2131690317;

        public static int runtime_error_pi_adapter_incompatible = 2131690318;

        public static int runtime_error_pi_adapter_integrity_failed = 2131690319;

        public static int runtime_error_pi_adapter_patch_failed = 2131690320;

        public static int runtime_error_pi_authentication_required = 2131690321;

        public static int runtime_error_pi_cli_exit_required = 2131690322;

        public static int runtime_error_pi_cli_missing = 2131690323;

        public static int runtime_error_pi_continue_required = 2131690324;

        public static int runtime_error_pi_dependency_resolution_failed = 2131690325;

        public static int runtime_error_pi_environment_failed = 2131690326;

        public static int runtime_error_pi_execution_source_changed = 2131690327;

        public static int runtime_error_pi_history_incomplete = 2131690328;

        public static int runtime_error_pi_history_invalid = 2131690329;

        public static int runtime_error_pi_history_migration_required = 2131690330;

        public static int runtime_error_pi_history_outside_source = 2131690331;

        public static int runtime_error_pi_history_too_large = 2131690332;

        public static int runtime_error_pi_history_unreadable = 2131690333;

        public static int runtime_error_pi_installation_ambiguous = 2131690334;

        public static int runtime_error_pi_installation_unsupported = 2131690335;

        public static int runtime_error_pi_model_unavailable = 2131690336;

        public static int runtime_error_pi_models_required = 2131690337;

        public static int runtime_error_pi_models_unavailable = 2131690338;

        public static int runtime_error_pi_node_incompatible = 2131690339;

        public static int runtime_error_pi_permissions_failed = 2131690340;

        public static int runtime_error_pi_permissions_unavailable = 2131690341;

        public static int runtime_error_pi_recovery_interrupted = 2131690342;

        public static int runtime_error_pi_resume_failed = 2131690343;

        public static int runtime_error_pi_scan_failed = 2131690344;

        public static int runtime_error_pi_sdk_incompatible = 2131690345;

        public static int runtime_error_pi_session_already_running = 2131690346;

        public static int runtime_error_pi_source_ambiguous = 2131690347;

        public static int runtime_error_pi_source_busy = 2131690348;

        public static int runtime_error_pi_source_changed = 2131690349;

        public static int runtime_error_pi_source_conflict = 2131690350;

        public static int runtime_error_pi_source_identity_changed = 2131690351;

        public static int runtime_error_pi_source_mismatch = 2131690352;

        public static int runtime_error_pi_source_missing = 2131690353;

        public static int runtime_error_pi_source_unreadable = 2131690354;

        public static int runtime_error_pi_workspace_missing = 2131690355;

        public static int runtime_error_pi_writer_unavailable = 2131690356;

        public static int runtime_error_preparation_consumed = 2131690357;

        public static int runtime_error_preparation_not_reserved = 2131690358;

        public static int runtime_error_preparation_stale = 2131690359;

        public static int runtime_error_project_workspace_mismatch = 2131690360;

        public static int runtime_error_recovery_required = 2131690361;

        public static int runtime_error_response_input_conflict = 2131690362;

        public static int runtime_error_run_capacity = 2131690363;

        public static int runtime_error_runtime_not_running = 2131690364;

        public static int runtime_error_runtime_stopping = 2131690365;

        public static int runtime_error_session_not_ready = 2131690366;

        public static int runtime_error_sync_backpressure = 2131690367;

        public static int runtime_error_takeover_required = 2131690368;

        public static int runtime_error_unsupported_acp_version = 2131690369;

        public static int runtime_error_unsupported_operation = 2131690370;

        public static int runtime_error_worker_capacity = 2131690371;

        public static int runtime_error_workflow_unsupported = 2131690372;

        public static int runtime_permission_accept_edits = 2131690373;

        public static int runtime_permission_auto_review = 2131690374;

        public static int runtime_permission_claude_accept_edits = 2131690375;

        public static int runtime_permission_claude_auto = 2131690376;

        public static int runtime_permission_claude_bypass_permissions = 2131690377;

        public static int runtime_permission_claude_default = 2131690378;

        public static int runtime_permission_claude_dont_ask = 2131690379;

        public static int runtime_permission_claude_plan = 2131690380;

        public static int runtime_permission_desc_ask = 2131690381;

        public static int runtime_permission_desc_auto = 2131690382;

        public static int runtime_permission_desc_auto_review = 2131690383;

        public static int runtime_permission_desc_claude_accept_edits = 2131690384;

        public static int runtime_permission_desc_claude_auto = 2131690385;

        public static int runtime_permission_desc_claude_bypass_permissions = 2131690386;

        public static int runtime_permission_desc_claude_default = 2131690387;

        public static int runtime_permission_desc_claude_dont_ask = 2131690388;

        public static int runtime_permission_desc_claude_plan = 2131690389;

        public static int runtime_permission_desc_full_access = 2131690390;

        public static int runtime_permission_desc_request_approval = 2131690391;

        public static int runtime_permission_dsh_full_access = 2131690392;

        public static int runtime_permission_dsh_read_only = 2131690393;

        public static int runtime_permission_dsh_workspace_write = 2131690394;

        public static int runtime_permission_full_access = 2131690395;

        public static int runtime_permission_read_only = 2131690396;

        public static int runtime_permission_request_approval = 2131690397;

        public static int session_agent_call_group_summary = 2131690400;

        public static int session_agent_fallback = 2131690401;

        public static int session_agent_interrupting = 2131690402;

        public static int session_agent_pending = 2131690403;

        public static int session_agent_working = 2131690404;

        public static int session_approval_allow = 2131690405;

        public static int session_approval_always_allow = 2131690406;

        public static int session_approval_approve = 2131690407;

        public static int session_approval_approve_session = 2131690408;

        public static int session_approval_deny = 2131690409;

        public static int session_approval_fallback = 2131690410;

        public static int session_approval_resolve_failed = 2131690411;

        public static int session_approval_title_claude_tool = 2131690412;

        public static int session_approval_title_codex_command = 2131690413;

        public static int session_approval_title_codex_file_change = 2131690414;

        public static int session_approval_title_codex_permissions = 2131690415;

        public static int session_attachment_base64_invalid = 2131690416;

        public static int session_attachment_camera = 2131690417;

        public static int session_attachment_download_failed = 2131690418;

        public static int session_attachment_file = 2131690419;

        public static int session_attachment_file_too_large = 2131690420;

        public static int session_attachment_limit = 2131690421;

        public static int session_attachment_media_type_invalid = 2131690422;

        public static int session_attachment_name_fallback = 2131690423;

        public static int session_attachment_open_failed = 2131690424;

        public static int session_attachment_photos = 2131690425;

        public static int session_attachment_read_failed = 2131690426;

        public static int session_attachment_read_one_failed = 2131690427;

        public static int session_attachment_save = 2131690428;

        public static int session_attachment_save_failed = 2131690429;

        public static int session_attachment_save_permission_required = 2131690430;

        public static int session_attachment_saved = 2131690431;

        public static int session_attachment_sha_mismatch = 2131690432;

        public static int session_attachment_size_mismatch = 2131690433;

        public static int session_attachment_upload_empty = 2131690434;

        public static int session_attachment_upload_failed = 2131690435;

        public static int session_attachment_upload_incomplete = 2131690436;

        public static int session_beta_badge = 2131690437;

        public static int session_busy_placeholder = 2131690438;

        public static int session_camera_permission_required = 2131690439;

        public static int session_command = 2131690440;

        public static int session_command_accepted = 2131690441;

        public static int session_command_attachments = 2131690442;

        public static int session_command_bad_args = 2131690443;

        public static int session_command_busy = 2131690444;

        public static int session_command_codex_unavailable = 2131690445;

        public static int session_command_completed = 2131690446;

        public static int session_command_description_compact = 2131690447;

        public static int session_command_description_kill_chatgpt = 2131690448;

        public static int session_command_description_open_in_codex_app = 2131690449;

        public static int session_command_failed = 2131690450;

        public static int session_command_fallback = 2131690451;

        public static int session_command_multiline = 2131690452;

        public static int session_command_native_unavailable = 2131690453;

        public static int session_command_offline = 2131690454;

        public static int session_command_outcome_unknown = 2131690455;

        public static int session_command_read_only = 2131690456;

        public static int session_command_runtime_outdated = 2131690457;

        public static int session_command_session_unloaded = 2131690458;

        public static int session_command_title_compact = 2131690459;

        public static int session_command_title_kill_chatgpt = 2131690460;

        public static int session_command_title_open_in_codex_app = 2131690461;

        public static int session_command_unavailable = 2131690462;

        public static int session_commands_empty = 2131690463;

        public static int session_commands_load_failed = 2131690464;

        public static int session_commands_loading = 2131690465;

        public static int session_conversation_compacted = 2131690466;

        public static int session_conversation_compacting = 2131690467;

        public static int session_conversation_compaction_failed = 2131690468;

        public static int session_copy_reply = 2131690469;

        public static int session_device_offline_body = 2131690470;

        public static int session_device_offline_placeholder = 2131690471;

        public static int session_device_offline_title = 2131690472;

        public static int session_diff = 2131690473;

        public static int session_disable_takeover_body = 2131690474;

        public static int session_disable_takeover_dsh_body = 2131690475;

        public static int session_disable_takeover_title = 2131690476;

        public static int session_dsh_concurrent_writer = 2131690477;

        public static int session_enable_takeover_body = 2131690478;

        public static int session_enable_takeover_dsh_body = 2131690479;

        public static int session_enable_takeover_title = 2131690480;

        public static int session_error = 2131690481;

        public static int session_error_placeholder = 2131690482;

        public static int session_file_change_added = 2131690483;

        public static int session_file_change_changed = 2131690484;

        public static int session_file_change_deleted = 2131690485;

        public static int session_file_change_modified = 2131690486;

        public static int session_file_change_renamed = 2131690487;

        public static int session_file_picker_failed = 2131690488;

        public static int session_image_input_unsupported = 2131690489;

        public static int session_input = 2131690490;

        public static int session_input_request_other = 2131690491;

        public static int session_input_request_reply = 2131690492;

        public static int session_input_request_submit = 2131690493;

        public static int session_interrupt_failed = 2131690494;

        public static int session_load_messages_failed = 2131690495;

        public static int session_markdown_image = 2131690496;

        public static int session_markdown_image_failed = 2131690497;

        public static int session_no_output = 2131690498;

        public static int session_no_preview = 2131690499;

        public static int session_notice_collapse = 2131690500;

        public static int session_notice_expand = 2131690501;

        public static int session_notice_pending_response = 2131690502;

        public static int session_notice_response_failed = 2131690503;

        public static int session_notice_submit = 2131690504;

        public static int session_open_from_list = 2131690505;

        public static int session_output = 2131690506;

        public static int session_pending_placeholder = 2131690507;

        public static int session_photo_access_required = 2131690508;

        public static int session_read_more = 2131690509;

        public static int session_read_only_placeholder = 2131690510;

        public static int session_reasoning = 2131690511;

        public static int session_reasoning_single_summary = 2131690512;

        public static int session_reasoning_summary = 2131690513;

        public static int session_reconnect_summary = 2131690514;

        public static int session_reply_to = 2131690515;

        public static int session_runtime_catalog_empty = 2131690516;

        public static int session_runtime_catalog_loading = 2131690517;

        public static int session_runtime_catalog_stale = 2131690518;

        public static int session_runtime_effort_default = 2131690519;

        public static int session_runtime_effort_for = 2131690520;

        public static int session_runtime_mode_effort = 2131690521;

        public static int session_runtime_model_catalog_failed = 2131690522;

        public static int session_runtime_model_loading = 2131690523;

        public static int session_runtime_model_unavailable = 2131690524;

        public static int session_runtime_model_unsynced = 2131690525;

        public static int session_runtime_next_turn = 2131690526;

        public static int session_runtime_no_settings = 2131690527;

        public static int session_runtime_permission_catalog_failed = 2131690528;

        public static int session_runtime_permission_loading = 2131690529;

        public static int session_runtime_permission_mode = 2131690530;

        public static int session_runtime_permission_unavailable = 2131690531;

        public static int session_runtime_permission_unsynced = 2131690532;

        public static int session_runtime_select_model = 2131690533;

        public static int session_runtime_settings_title = 2131690534;

        public static int session_runtime_state_error = 2131690535;

        public static int session_runtime_state_unknown = 2131690536;

        public static int session_selection_update_failed = 2131690537;

        public static int session_send_anyway_body = 2131690538;

        public static int session_send_anyway_title = 2131690539;

        public static int session_send_failed = 2131690540;

        public static int session_send_unavailable = 2131690541;

        public static int session_share = 2131690542;

        public static int session_share_chooser_title = 2131690543;

        public static int session_share_create = 2131690544;

        public static int session_share_creating = 2131690545;

        public static int session_share_dialog_body = 2131690546;

        public static int session_share_dialog_title = 2131690547;

        public static int session_share_entire_session = 2131690548;

        public static int session_share_entire_session_description = 2131690549;

        public static int session_share_failed = 2131690550;

        public static int session_share_open_failed = 2131690551;

        public static int session_share_reply = 2131690552;

        public static int session_share_reply_description = 2131690553;

        public static int session_show_less = 2131690554;

        public static int session_status_failed = 2131690555;

        public static int session_takeover = 2131690556;

        public static int session_takeover_update_failed = 2131690557;

        public static int session_timeline_unknown_item = 2131690558;

        public static int session_title_fallback = 2131690559;

        public static int session_tool_agent_close = 2131690560;

        public static int session_tool_agent_invoke = 2131690561;

        public static int session_tool_agent_resume = 2131690562;

        public static int session_tool_agent_send_input = 2131690563;

        public static int session_tool_agent_spawn = 2131690564;

        public static int session_tool_agent_unknown = 2131690565;

        public static int session_tool_agent_wait = 2131690566;

        public static int session_tool_agent_with_description = 2131690567;

        public static int session_tool_changed_file = 2131690568;

        public static int session_tool_changed_files = 2131690569;

        public static int session_tool_created_file = 2131690570;

        public static int session_tool_created_files = 2131690571;

        public static int session_tool_ran = 2131690572;

        public static int session_tool_searched = 2131690573;

        public static int session_tool_summary_changed_files = 2131690574;

        public static int session_tool_summary_commands = 2131690575;

        public static int session_tool_summary_created_files = 2131690576;

        public static int session_tool_summary_items = 2131690577;

        public static int session_tool_summary_reasoning = 2131690578;

        public static int session_tool_web_fallback = 2131690579;

        public static int session_upload_file_empty = 2131690580;

        public static int session_upload_file_read_failed = 2131690581;

        public static int session_wait_uploads = 2131690582;

        public static int session_waiting_approval_placeholder = 2131690583;

        public static int session_welcome_1 = 2131690584;

        public static int session_welcome_10 = 2131690585;

        public static int session_welcome_11 = 2131690586;

        public static int session_welcome_12 = 2131690587;

        public static int session_welcome_13 = 2131690588;

        public static int session_welcome_14 = 2131690589;

        public static int session_welcome_15 = 2131690590;

        public static int session_welcome_16 = 2131690591;

        public static int session_welcome_2 = 2131690592;

        public static int session_welcome_3 = 2131690593;

        public static int session_welcome_4 = 2131690594;

        public static int session_welcome_5 = 2131690595;

        public static int session_welcome_6 = 2131690596;

        public static int session_welcome_7 = 2131690597;

        public static int session_welcome_8 = 2131690598;

        public static int session_welcome_9 = 2131690599;

        public static int session_workspace_image_tap_to_load = 2131690600;

        public static int terminal_all_devices_offline = 2131690622;

        public static int terminal_pair_first = 2131690623;

        public static int terminal_service_channel_description = 2131690624;

        public static int terminal_service_channel_name = 2131690625;

        public static int terminal_service_text = 2131690626;

        public static int terminal_service_title = 2131690627;

        public static int update_available_message = 2131690631;

        public static int update_available_title = 2131690632;

        public static int update_cancel_download = 2131690633;

        public static int update_check_failed = 2131690634;

        public static int update_download_failed = 2131690635;

        public static int update_download_progress = 2131690636;

        public static int update_download_progress_unknown = 2131690637;

        public static int update_download_unavailable = 2131690638;

        public static int update_downloading_title = 2131690639;

        public static int update_downloading_version = 2131690640;

        public static int update_ignore_failed = 2131690641;

        public static int update_ignore_version = 2131690642;

        public static int update_new_version_badge = 2131690643;

        public static int update_now = 2131690644;

        public static int update_preparing_install = 2131690645;

        public static int update_retry = 2131690646;

        public static int update_up_to_date = 2131690647;

        public static int workspace_browse = 2131690648;

        public static int workspace_home = 2131690649;

        public static int workspace_resolve_failed = 2131690650;

        public static int workspace_resolving_home = 2131690651;

        public static int workspace_selected = 2131690652;
    }

    public static final class style {
        private style() {}

        public static int Theme_AlleVex = 2131755257;
    }

    public static final class xml {
        private xml() {}

        public static int attachment_paths = 2131886080;

        public static int backup_rules = 2131886081;

        public static int data_extraction_rules = 2131886082;

        public static int network_security_config = 2131886083;
    }
}
