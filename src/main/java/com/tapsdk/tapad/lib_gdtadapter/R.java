package com.tapsdk.tapad.lib_gdtadapter;

public final class R {
  private R() {
  }

  public static final class anim {
    public static final int slide_right_in = 2130772000;

    public static final int slide_up = 2130772001;

    private anim() {
    }
  }

  public static final class drawable {
    public static final int gdt_ic_express_pause = 2131034112;

    public static final int gdt_ic_express_play = 2131034113;

    public static final int tapad_banner_extreme_fallback = 2131034128;

    /** 默认气泡图。 */
    public static final int tapad_bubble_default = 2131034129;

    /** 默认的Lava图。 */
    public static final int tapad_default_lava = 2131034130;

    public static final int tapad_dirichlet_ic_back = 2131034131;

    public static final int tapad_dirichlet_ic_close = 2131034132;

    public static final int tapad_feed_extreme_fallback = 2131034133;

    public static final int tapad_ic_close = 2131034134;

    public static final int tapad_notification_button = 2131034135;

    /** 使用绿色填充的下载进度。 */
    public static final int tapad_progress_horizontal_green = 2131034136;

    /** webview 下载图标。 */
    public static final int tapad_webview_downloading_icon = 2131034137;

    /** webview 下载暂停图标。 */
    public static final int tapad_webview_downloading_pause_icon = 2131034138;

    private drawable() {
    }
  }

  public static final class id {
    public static final int download_close_icon = 2131099666;

    public static final int download_file_name_text = 2131099667;

    public static final int download_file_size_text = 2131099668;

    public static final int download_progress = 2131099669;

    public static final int download_state_icon = 2131099670;

    public static final int tapad_dirichlet_breathing_animator_tag = 2131099700;

    public static final int tapad_dirichlet_core_action_tag = 2131099701;

    public static final int tapad_dirichlet_debug_key_tag = 2131099702;

    public static final int tapad_dirichlet_drawable_left_padding_tag = 2131099703;

    public static final int tapad_dirichlet_drawable_left_size_tag = 2131099704;

    public static final int tapad_dirichlet_drawable_left_tag = 2131099705;

    public static final int tapad_dirichlet_inline_surface_host_tag = 2131099706;

    public static final int tapad_dirichlet_named_animation_tag = 2131099707;

    public static final int tapad_dirichlet_playable_webview_binding_tag = 2131099708;

    public static final int tapad_dirichlet_provider_action_callback_tag = 2131099709;

    public static final int tapad_dirichlet_provider_action_role_tag = 2131099710;

    public static final int tapad_dirichlet_provider_action_slot_tag = 2131099711;

    public static final int tapad_dirichlet_provider_attribution_slot_tag = 2131099712;

    public static final int tapad_dirichlet_provider_media_slot_tag = 2131099713;

    public static final int tapad_dirichlet_transition_motion_tag = 2131099714;

    public static final int tapad_dirichlet_view_id_tag = 2131099715;

    public static final int tapad_notification_action = 2131099716;

    public static final int tapad_notification_cancel = 2131099717;

    public static final int tapad_notification_content = 2131099718;

    public static final int tapad_notification_icon = 2131099719;

    public static final int tapad_notification_progress = 2131099720;

    public static final int tapad_notification_progress_text = 2131099721;

    public static final int tapad_notification_sub_content = 2131099722;

    public static final int tapad_notification_title = 2131099723;

    private id() {
    }
  }

  public static final class integer {
    public static final int min_screen_width_bucket = 2131165185;

    private integer() {
    }
  }

  public static final class layout {
    public static final int tapad_install_foward = 2131230736;

    public static final int tapad_notification_content = 2131230737;

    public static final int tapad_webview_bottom_downloading = 2131230738;

    private layout() {
    }
  }

  public static final class string {
    public static final int app_name = 2131427328;

    /** 取消。 */
    public static final int tapad_btn_cancel = 2131427337;

    /** 继续。 */
    public static final int tapad_btn_continue = 2131427338;

    /** 安装。 */
    public static final int tapad_btn_install = 2131427339;

    public static final int tapad_dirichlet_download_complete = 2131427340;

    public static final int tapad_dirichlet_download_error = 2131427341;

    public static final int tapad_dirichlet_download_paused = 2131427342;

    public static final int tapad_download_complete = 2131427343;

    public static final int tapad_download_error = 2131427344;

    public static final int tapad_download_last_duration = 2131427345;

    public static final int tapad_download_paused = 2131427346;

    public static final int tapad_download_preparing = 2131427347;

    public static final int tapad_huawei_identifier_hiad_str_2 = 2131427348;

    public static final int tapad_huawei_identifier_hiad_str_3 = 2131427349;

    /** 秒。 */
    public static final int tapad_str_seconds = 2131427350;

    private string() {
    }
  }

  public static final class style {
    public static final int DialogAnimationRight = 2131492868;

    public static final int DialogAnimationUp = 2131492869;

    /** 自定义的全屏dialog style。 */
    public static final int DialogFullScreen = 2131492870;

    public static final int tapad_dirichlet_full_screen_dialog = 2131492900;

    public static final int tapad_dirichlet_translucent_ad_activity = 2131492901;

    public static final int tapad_download_progress_green = 2131492902;

    private style() {
    }
  }

  public static final class xml {
    public static final int gdt_file_path = 2131623937;

    private xml() {
    }
  }
}
