package com.meldetra;

public final class R {

  private R() {}

  public static final class color {
    public static int ic_launcher_background = 0x7f020004;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_foreground = 0x7f040006;
    public static int illus_bell = 0x7f040007;
    public static int illus_unplugged = 0x7f040008;
    public static int illus_wallet = 0x7f040009;
    public static int logo_btc = 0x7f04000a;
    public static int logo_eth = 0x7f04000b;
    public static int logo_hype = 0x7f04000c;
    public static int logo_jup = 0x7f04000d;
    public static int logo_skhynix = 0x7f04000e;
    public static int logo_sndk = 0x7f04000f;
    public static int logo_sol = 0x7f040010;
    public static int logo_spcx = 0x7f040011;
    public static int logo_usdc = 0x7f040012;
    public static int logo_zec = 0x7f040013;

    private drawable() {}
  }

  public static final class font {
    public static int instrument_sans_medium = 0x7f050000;
    public static int instrument_sans_regular = 0x7f050001;
    public static int instrument_sans_semibold = 0x7f050002;

    private font() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f090000;
    public static int ic_launcher_round = 0x7f090001;

    private mipmap() {}
  }

  public static final class string {
    public static int allow_notifications = 0x7f0a0000;
    public static int app_name = 0x7f0a0004;
    public static int bubble_content_description = 0x7f0a0005;
    public static int bubble_no_positions = 0x7f0a0006;
    public static int bubble_no_positions_content_description = 0x7f0a0007;
    public static int bubble_on_body = 0x7f0a0008;
    public static int bubble_on_next = 0x7f0a0009;
    public static int bubble_on_title = 0x7f0a000a;
    public static int bubble_sample_content_description = 0x7f0a000b;
    public static int bubble_sample_description = 0x7f0a000c;
    public static int bubble_stale_content_description = 0x7f0a000d;
    public static int bubble_state_unknown = 0x7f0a000e;
    public static int bubble_states_caption = 0x7f0a000f;
    public static int bubble_status_off = 0x7f0a0010;
    public static int bubble_status_on = 0x7f0a0011;
    public static int bubble_tag_long = 0x7f0a0012;
    public static int bubble_tag_short = 0x7f0a0013;
    public static int bubble_title = 0x7f0a0014;
    public static int bubble_unknown_content_description = 0x7f0a0015;
    public static int chevron_glyph = 0x7f0a001d;
    public static int clock_glyph = 0x7f0a001e;
    public static int connect_wallet = 0x7f0a0021;
    public static int could_not_check_body = 0x7f0a0022;
    public static int could_not_check_headline = 0x7f0a0023;
    public static int disconnect = 0x7f0a0026;
    public static int dismiss_panel = 0x7f0a0027;
    public static int external_glyph = 0x7f0a0029;
    public static int first_launch_body = 0x7f0a002a;
    public static int first_launch_headline = 0x7f0a002b;
    public static int hide_bubble = 0x7f0a002c;
    public static int hide_glyph = 0x7f0a002d;
    public static int info_glyph = 0x7f0a0030;
    public static int intro_before_body = 0x7f0a0031;
    public static int intro_before_title = 0x7f0a0032;
    public static int intro_continue = 0x7f0a0033;
    public static int intro_crypto_assets = 0x7f0a0034;
    public static int intro_crypto_label = 0x7f0a0035;
    public static int intro_demo_body = 0x7f0a0036;
    public static int intro_demo_caption_drag = 0x7f0a0037;
    public static int intro_demo_caption_hide = 0x7f0a0038;
    public static int intro_demo_caption_overlay = 0x7f0a0039;
    public static int intro_demo_caption_tap = 0x7f0a003a;
    public static int intro_demo_position_name = 0x7f0a003b;
    public static int intro_demo_title = 0x7f0a003c;
    public static int intro_get_started = 0x7f0a003d;
    public static int intro_last_checked_caption = 0x7f0a003e;
    public static int intro_skip = 0x7f0a003f;
    public static int intro_stock_names = 0x7f0a0040;
    public static int intro_stocks_label = 0x7f0a0041;
    public static int intro_venue_beta = 0x7f0a0042;
    public static int intro_venue_perps = 0x7f0a0043;
    public static int intro_venue_solana = 0x7f0a0044;
    public static int intro_venues_label = 0x7f0a0045;
    public static int intro_watches_body = 0x7f0a0046;
    public static int intro_watches_title = 0x7f0a0047;
    public static int intro_with_meldetra = 0x7f0a0048;
    public static int intro_without_event = 0x7f0a0049;
    public static int intro_without_event_time = 0x7f0a004a;
    public static int intro_without_meldetra = 0x7f0a004b;
    public static int level_caution = 0x7f0a004c;
    public static int level_danger = 0x7f0a004d;
    public static int level_safe = 0x7f0a004e;
    public static int looking_for_positions = 0x7f0a004f;
    public static int more_positions = 0x7f0a0092;
    public static int no_positions_body = 0x7f0a0094;
    public static int no_positions_headline = 0x7f0a0095;
    public static int not_now = 0x7f0a0096;
    public static int notification_alert_body = 0x7f0a0098;
    public static int notification_body = 0x7f0a0099;
    public static int notification_caution_title = 0x7f0a009a;
    public static int notification_channel_alerts = 0x7f0a009b;
    public static int notification_channel_status = 0x7f0a009c;
    public static int notification_danger_title = 0x7f0a009d;
    public static int notification_details = 0x7f0a009e;
    public static int notification_onboarding_body = 0x7f0a009f;
    public static int notification_onboarding_title = 0x7f0a00a0;
    public static int notification_preview_body = 0x7f0a00a1;
    public static int notification_preview_title = 0x7f0a00a2;
    public static int notification_sheet_body = 0x7f0a00a3;
    public static int notification_sheet_title = 0x7f0a00a4;
    public static int notification_title = 0x7f0a00a5;
    public static int open_app_info = 0x7f0a00a6;
    public static int open_jupiter = 0x7f0a00a7;
    public static int open_settings = 0x7f0a00a8;
    public static int overlay_allowed = 0x7f0a00a9;
    public static int overlay_any_other_app = 0x7f0a00aa;
    public static int overlay_body = 0x7f0a00ab;
    public static int overlay_continue_without_bubble = 0x7f0a00ac;
    public static int overlay_display_over_apps = 0x7f0a00ad;
    public static int overlay_restricted_tip = 0x7f0a00ae;
    public static int overlay_settings_helper = 0x7f0a00af;
    public static int overlay_setup_title = 0x7f0a00b0;
    public static int overlay_sheet_body = 0x7f0a00b1;
    public static int overlay_sheet_title = 0x7f0a00b2;
    public static int overlay_step_one = 0x7f0a00b3;
    public static int overlay_step_three = 0x7f0a00b4;
    public static int overlay_step_two = 0x7f0a00b5;
    public static int overlay_still_off_body = 0x7f0a00b6;
    public static int overlay_still_off_title = 0x7f0a00b7;
    public static int overlay_title = 0x7f0a00b8;
    public static int overlay_what_you_see = 0x7f0a00b9;
    public static int panel_last_checked_minutes = 0x7f0a00ba;
    public static int panel_last_checked_seconds = 0x7f0a00bb;
    public static int panel_no_positions = 0x7f0a00bc;
    public static int panel_unknown_copy = 0x7f0a00bd;
    public static int panel_updated_minutes = 0x7f0a00be;
    public static int panel_updated_seconds = 0x7f0a00bf;
    public static int percent_sign = 0x7f0a00c0;
    public static int permission_allow = 0x7f0a00c1;
    public static int position_details = 0x7f0a00c2;
    public static int position_details_beta = 0x7f0a00c3;
    public static int position_name = 0x7f0a00c4;
    public static int positions_open_count = 0x7f0a00c5;
    public static int stale_label = 0x7f0a00ca;
    public static int status_all_clear = 0x7f0a00ce;
    public static int status_could_not_check = 0x7f0a00d0;
    public static int step_one_of_two = 0x7f0a00d1;
    public static int step_two_of_two = 0x7f0a00d2;
    public static int ticket_closest_to_liquidation = 0x7f0a00d6;
    public static int ticket_distance_to_liquidation = 0x7f0a00d7;
    public static int train_entry_price = 0x7f0a00da;
    public static int train_liquidation_price = 0x7f0a00db;
    public static int train_now_price = 0x7f0a00dc;
    public static int try_again = 0x7f0a00dd;
    public static int turn_on_bubble = 0x7f0a00de;
    public static int unknown_value = 0x7f0a00df;
    public static int wallet_connect_failed = 0x7f0a00e0;
    public static int wallet_failed_body = 0x7f0a00e1;
    public static int wallet_failed_headline = 0x7f0a00e2;
    public static int wallet_glyph = 0x7f0a00e3;

    private string() {}
  }
}
