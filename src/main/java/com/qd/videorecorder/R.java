package com.qd.videorecorder;

public final class R {
    public static final class drawable {
        public static final int btn_darkgrey_bg=0x7f0200f8;
        public static final int btn_darkgrey_bg_pressed=0x7f0200f9;
        public static final int btn_dialog_normal=0x7f0200fa;
        public static final int btn_lightgreen_bg=0x7f020110;
        public static final int btn_lightgreen_bg_pressed=0x7f020111;
        public static final int btn_recorder_cancel=0x7f020123;
        public static final int btn_recorder_flashlight=0x7f020124;
        public static final int btn_recorder_frontcamera=0x7f020125;
        public static final int btn_recorder_next=0x7f020126;
        public static final int btn_recorder_picture=0x7f020127;
        public static final int btn_recorder_video=0x7f020128;
        public static final int btn_recorder_video_text=0x7f020129;
        public static final int button=0x7f020140;
        public static final int button_globaldialog=0x7f020145;
        public static final int button_status_color=0x7f020147;
        public static final int dialog_title_bar=0x7f02017a;
        public static final int f10_large=0x7f0201a9;
        public static final int f1_large=0x7f0201aa;
        public static final int f2_large=0x7f0201ab;
        public static final int f4_large=0x7f0201ac;
        public static final int f5_large=0x7f0201ad;
        public static final int f6_large=0x7f0201ae;
        public static final int f7_large=0x7f0201af;
        public static final int f8_large=0x7f0201b0;
        public static final int f9_large=0x7f0201b1;
        public static final int guide_btn=0x7f0201d5;
        public static final int guide_btn_pressed=0x7f0201d6;
        public static final int guide_focus=0x7f0201d7;
        public static final int guide_icn_close=0x7f0201d8;
        public static final int guide_icn_close_pressed=0x7f0201d9;
        public static final int guide_text=0x7f0201da;
        public static final int ic_launcher=0x7f020266;
        public static final int icn_change_view=0x7f020281;
        public static final int icn_change_view_pressed=0x7f020282;
        public static final int icn_flashlight_off=0x7f020283;
        public static final int icn_flashlight_on=0x7f020284;
        public static final int icn_move=0x7f020285;
        public static final int icn_move_pressed=0x7f020286;
        public static final int icn_pic_choose=0x7f020288;
        public static final int icn_pic_delete=0x7f020289;
        public static final int icn_picture=0x7f02028a;
        public static final int icn_picture_pressed=0x7f02028b;
        public static final int icn_play_big=0x7f02028c;
        public static final int icn_play_small=0x7f02028d;
        public static final int icn_save=0x7f02028e;
        public static final int icn_save_pressed=0x7f02028f;
        public static final int icn_video=0x7f020290;
        public static final int icn_video_pressed=0x7f020291;
        public static final int icn_zoomin=0x7f020292;
        public static final int icn_zoomin_pressed=0x7f020293;
        public static final int m11_large=0x7f0202e4;
        public static final int m12_large=0x7f0202e5;
        public static final int m13_large=0x7f0202e6;
        public static final int m14_large=0x7f0202e7;
        public static final int m16_large=0x7f0202e8;
        public static final int m3_large=0x7f0202e9;
        public static final int progress_bar_green=0x7f0203f5;
        public static final int progress_bar_grey=0x7f0203f6;
        public static final int record_icon=0x7f02040a;
        public static final int recorder_success_progress=0x7f02040b;
        public static final int semi_transparent=0x7f020463;
        public static final int sign_video=0x7f020483;
        public static final int slide_bar=0x7f020486;
        public static final int slide_bar_pressed=0x7f020487;
        public static final int video_text01=0x7f020540;
        public static final int video_text02=0x7f020541;
        public static final int video_text03=0x7f020542;
        public static final int video_text04=0x7f020543;
    }
    public static final class id {
        public static final int SCROLLER_ID=0x7f0b0613;
        public static final int global_dialog_title=0x7f0b0612;
        public static final int line_hori_center=0x7f0b0616;
        public static final int play_cancel=0x7f0b0381;
        public static final int play_next=0x7f0b0382;
        public static final int control_liner=0x7f0b0384;
        public static final int play_pause=0x7f0b0386;
        public static final int seekbar_play=0x7f0b0385;
        public static final int preview_video=0x7f0b0387;
        public static final int recorder_bottom=0x7f0b0380;
        public static final int setting_account_bind_text=0x7f0b0614;
        public static final int setting_account_bind_confirm=0x7f0b0617;
        public static final int previre_play=0x7f0b0388;
        public static final int txtTimer=0x7f0b03a1;
        public static final int recorder_flashlight_parent=0x7f0b03a0;
        public static final int recorder_frontcamera=0x7f0b03a3;
        public static final int recorder_cancel=0x7f0b03a5;
        public static final int recorder_next=0x7f0b03a6;
        public static final int setting_account_bind_cancel=0x7f0b0615;
        public static final int recorder_flashlight=0x7f0b03a2;
        public static final int recorder_progress=0x7f0b03a4;
        public static final int recorder_surface_parent=0x7f0b03a7;
        public static final int recorder_surface_state=0x7f0b03a8;
        public static final int recorder_progress_text=0x7f0b03a9;
        public static final int recorder_progress_progressbar=0x7f0b03aa;
        public static final int recorder_progress_progresstext=0x7f0b03ab;
        public static final int preview_video_parent=0x7f0b0383;
    }
    public static final class layout {
        public static final int activity_recorder_progress=0x7f030033;
        public static final int global_dialog_tpl=0x7f0300ad;
        public static final int activity_ffmpeg_preview=0x7f030021;
        public static final int activity_recorder=0x7f030032;
    }
    public static final class string {
        public static final int app_name=0x7f0e0034;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0f0003;
        public static final int AppTheme=0x7f0f0004;
        public static final int Dialog_loading=0x7f0f001c;
        public static final int Dialog_loading_noDim=0x7f0f001d;
    }
}
