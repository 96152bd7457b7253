package com.pelnerex.ai.doublerecordapi;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int left_btn_color = com.pelnerex.santilib.R.color.left_btn_color;
    public static int right_btn_color = com.pelnerex.santilib.R.color.right_btn_color;
  }

  public static final class drawable {
    private drawable() {}

    public static int back = com.pelnerex.santilib.R.drawable.back;
    public static int call1 = com.pelnerex.santilib.R.drawable.call1;
    public static int call2 = com.pelnerex.santilib.R.drawable.call2;
    public static int call3 = com.pelnerex.santilib.R.drawable.call3;
    public static int gradient270 = com.pelnerex.santilib.R.drawable.gradient270;
    public static int gradient270_00000000_bf00000000 =
            com.pelnerex.santilib.R.drawable.gradient270_00000000_bf00000000;
    public static int gradient90 = com.pelnerex.santilib.R.drawable.gradient90;
    public static int gradient90_00000000_bf00000000 =
            com.pelnerex.santilib.R.drawable.gradient90_00000000_bf00000000;
    public static int hang_up = com.pelnerex.santilib.R.drawable.hang_up;
    public static int no_network = com.pelnerex.santilib.R.drawable.no_network;
    public static int sdk_bg_btn_frame_style = com.pelnerex.santilib.R.drawable.sdk_bg_btn_frame_style;
    public static int sdk_bg_btn_frame_style_nomal =
            com.pelnerex.santilib.R.drawable.sdk_bg_btn_frame_style_nomal;
    public static int sdk_bg_btn_frame_style_pressed =
            com.pelnerex.santilib.R.drawable.sdk_bg_btn_frame_style_pressed;
    public static int sdk_bg_btn_round_style = com.pelnerex.santilib.R.drawable.sdk_bg_btn_round_style;
    public static int sdk_bg_btn_round_style_nomal =
            com.pelnerex.santilib.R.drawable.sdk_bg_btn_round_style_nomal;
    public static int sdk_bg_btn_round_style_pressed =
            com.pelnerex.santilib.R.drawable.sdk_bg_btn_round_style_pressed;
    public static int sdk_bg_input_view = com.pelnerex.santilib.R.drawable.sdk_bg_input_view;
    public static int sdk_call_animation = com.pelnerex.santilib.R.drawable.sdk_call_animation;
    public static int sdk_ico_back_black = com.pelnerex.santilib.R.drawable.sdk_ico_back_black;
    public static int sdk_ico_back_white = com.pelnerex.santilib.R.drawable.sdk_ico_back_white;
    public static int sdk_ico_chat_hide = com.pelnerex.santilib.R.drawable.sdk_ico_chat_hide;
    public static int sdk_ico_chat_show = com.pelnerex.santilib.R.drawable.sdk_ico_chat_show;
    public static int sdk_ico_send = com.pelnerex.santilib.R.drawable.sdk_ico_send;
    public static int sdk_ico_speaker = com.pelnerex.santilib.R.drawable.sdk_ico_speaker;
    public static int sdk_ico_speaker_close = com.pelnerex.santilib.R.drawable.sdk_ico_speaker_close;
    public static int sdk_ico_switch_camera = com.pelnerex.santilib.R.drawable.sdk_ico_switch_camera;
    public static int sdk_ico_switch_camera_back =
            com.pelnerex.santilib.R.drawable.sdk_ico_switch_camera_back;
    public static int sdk_ico_voice_close = com.pelnerex.santilib.R.drawable.sdk_ico_voice_close;
    public static int sdk_ico_voice_open = com.pelnerex.santilib.R.drawable.sdk_ico_voice_open;
    public static int sdk_ico_wpeaker_close = com.pelnerex.santilib.R.drawable.sdk_ico_wpeaker_close;
    public static int signature_back = com.pelnerex.santilib.R.drawable.signature_back;
    public static int signature_clear = com.pelnerex.santilib.R.drawable.signature_clear;
  }

  public static final class id {
    private id() {}

    public static int btn_signature_back = com.pelnerex.santilib.R.id.btn_signature_back;
    public static int btn_signature_clear = com.pelnerex.santilib.R.id.btn_signature_clear;
    public static int btn_signature_ok = com.pelnerex.santilib.R.id.btn_signature_ok;
    public static int sdk_cancel_view = com.pelnerex.santilib.R.id.sdk_cancel_view;
    public static int sdk_ico_view = com.pelnerex.santilib.R.id.sdk_ico_view;
    public static int sdk_queue_show = com.pelnerex.santilib.R.id.sdk_queue_show;
    public static int sdk_queue_time = com.pelnerex.santilib.R.id.sdk_queue_time;
    public static int sdk_title_bar = com.pelnerex.santilib.R.id.sdk_title_bar;
    public static int sdk_title_left_img_btn = com.pelnerex.santilib.R.id.sdk_title_left_img_btn;
    public static int sdk_title_left_text = com.pelnerex.santilib.R.id.sdk_title_left_text;
    public static int sdk_title_right_img_btn = com.pelnerex.santilib.R.id.sdk_title_right_img_btn;
    public static int sdk_title_text = com.pelnerex.santilib.R.id.sdk_title_text;
    public static int sdk_tv_content = com.pelnerex.santilib.R.id.sdk_tv_content;
    public static int signature_bottom = com.pelnerex.santilib.R.id.signature_bottom;
    public static int signature_fr = com.pelnerex.santilib.R.id.signature_fr;
    public static int signature_title = com.pelnerex.santilib.R.id.signature_title;
  }

  public static final class layout {
    private layout() {}

    public static int remote_title_bar_view = com.pelnerex.santilib.R.layout.remote_title_bar_view;
    public static int sdk_activity_queue = com.pelnerex.santilib.R.layout.sdk_activity_queue;
    public static int sdk_item_list_view = com.pelnerex.santilib.R.layout.sdk_item_list_view;
    public static int signature_layout = com.pelnerex.santilib.R.layout.signature_layout;
  }

  public static final class string {
    private string() {}

    public static int sdk_back = com.pelnerex.santilib.R.string.sdk_back;
    public static int sdk_calling = com.pelnerex.santilib.R.string.sdk_calling;
    public static int sdk_calling_text = com.pelnerex.santilib.R.string.sdk_calling_text;
    public static int sdk_confirm_exit = com.pelnerex.santilib.R.string.sdk_confirm_exit;
    public static int sdk_confirm_exit_call = com.pelnerex.santilib.R.string.sdk_confirm_exit_call;
    public static int sdk_confirm_exit_queue = com.pelnerex.santilib.R.string.sdk_confirm_exit_queue;
    public static int sdk_end_call = com.pelnerex.santilib.R.string.sdk_end_call;
    public static int sdk_end_queuing = com.pelnerex.santilib.R.string.sdk_end_queuing;
    public static int sdk_logining = com.pelnerex.santilib.R.string.sdk_logining;
    public static int sdk_network_no = com.pelnerex.santilib.R.string.sdk_network_no;
    public static int sdk_queue_wait = com.pelnerex.santilib.R.string.sdk_queue_wait;
    public static int sdk_queue_wait_title = com.pelnerex.santilib.R.string.sdk_queue_wait_title;
    public static int sdk_record_title = com.pelnerex.santilib.R.string.sdk_record_title;
    public static int sdk_reload = com.pelnerex.santilib.R.string.sdk_reload;
    public static int sdk_send_content_tip = com.pelnerex.santilib.R.string.sdk_send_content_tip;
    public static int sdk_title_text = com.pelnerex.santilib.R.string.sdk_title_text;
    public static int sdk_waitting_queue = com.pelnerex.santilib.R.string.sdk_waitting_queue;
    public static int sdk_waitting_queue_one = com.pelnerex.santilib.R.string.sdk_waitting_queue_one;
  }

  public static final class style {
    private style() {}

    public static int signature_full_dialog = com.pelnerex.santilib.R.style.signature_full_dialog;
  }
}
