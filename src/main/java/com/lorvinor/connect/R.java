package com.lorvinor.connect;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int slide_down = 0x7f010039;
        public static int slide_up = 0x7f010044;
    }

    public static final class color {
        private color() {}

        public static int bg_eta = 0x7f060027;
        public static int black_56 = 0x7f06002f;
        public static int black_86 = 0x7f060031;
        public static int blue_65c0 = 0x7f060035;
        public static int dodger_blue = 0x7f060090;
        public static int grey_line = 0x7f06009f;
        public static int image_border = 0x7f0600a8;
        public static int my_rides_opacity = 0x7f060344;
        public static int notification_sub_title = 0x7f060349;
        public static int notification_title = 0x7f06034a;
        public static int ola_gray_light_disable_text = 0x7f06035c;
        public static int ola_light_grey_black = 0x7f060361;
        public static int ola_pitch_black = 0x7f060364;
        public static int ola_rich_msg_grey = 0x7f060366;
        public static int ola_rich_title_black = 0x7f060367;
        public static int ola_text_black_54 = 0x7f060369;
        public static int ola_text_pitch_black_86 = 0x7f06036d;
        public static int ola_white = 0x7f060370;
        public static int small_icon_bg = 0x7f0603a9;
        public static int transparent = 0x7f0603be;
    }

    public static final class dimen {
        private dimen() {}

        public static int action_bar_height = 0x7f07005b;
        public static int action_bar_left_padding = 0x7f07005c;
        public static int content_left_margin = 0x7f07006d;
        public static int content_right_margin = 0x7f07006e;
        public static int corner_radius = 0x7f07006f;
        public static int expanded_header_padding_bottom = 0x7f0700a8;
        public static int expanded_header_padding_top = 0x7f0700a9;
        public static int expanded_notif_line_2 = 0x7f0700aa;
        public static int font_1 = 0x7f0700b0;
        public static int font_14 = 0x7f0700b2;
        public static int font_16 = 0x7f0700b3;
        public static int font_18 = 0x7f0700b4;
        public static int in_app_dialog_width = 0x7f0700c3;
        public static int in_app_image_height = 0x7f0700c4;
        public static int margin_10 = 0x7f070250;
        public static int margin_11 = 0x7f070254;
        public static int margin_12 = 0x7f070255;
        public static int margin_155 = 0x7f070257;
        public static int margin_16 = 0x7f070258;
        public static int margin_20 = 0x7f07025e;
        public static int margin_24 = 0x7f070265;
        public static int margin_4 = 0x7f070272;
        public static int margin_40 = 0x7f070273;
        public static int margin_50 = 0x7f070276;
        public static int margin_64 = 0x7f07027b;
        public static int margin_8 = 0x7f07027e;
        public static int notification_small_icon_size = 0x7f0703ce;
        public static int t5_big_image = 0x7f070429;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_ctc_btn = 0x7f0800b5;
        public static int bg_custom_view = 0x7f0800b6;
        public static int bg_eta_circle = 0x7f0800b8;
        public static int bg_textfield_border = 0x7f0800c0;
        public static int bg_white_rounded = 0x7f0800c1;
        public static int ic_cross = 0x7f080153;
        public static int ic_logo = 0x7f08017f;
        public static int ic_rich_push = 0x7f0801a3;
        public static int ic_tick = 0x7f0801ad;
        public static int icr_driver_default_image = 0x7f080207;
        public static int icr_olaicon = 0x7f080208;
        public static int ola_push = 0x7f080287;
        public static int splash_car = 0x7f0802d1;
    }

    public static final class font {
        private font() {}

        public static int gentona = 0x7f090000;
    }

    public static final class id {
        private id() {}

        public static int action_layout = 0x7f0a0089;
        public static int btn_primary_action = 0x7f0a0176;
        public static int btn_primary_secondary = 0x7f0a0177;
        public static int category_line_view = 0x7f0a01c0;
        public static int content_image = 0x7f0a020a;
        public static int displayTextView1 = 0x7f0a027b;
        public static int displayTextView2 = 0x7f0a027c;
        public static int displayTextView3 = 0x7f0a027d;
        public static int displayTextView4 = 0x7f0a027e;
        public static int displayTextView5 = 0x7f0a027f;
        public static int eta_frame_layout = 0x7f0a02ca;
        public static int eta_image = 0x7f0a02cb;
        public static int extended_display_text_layout = 0x7f0a02d3;
        public static int headerImageView = 0x7f0a0373;
        public static int image = 0x7f0a03ce;
        public static int imageView = 0x7f0a03d0;
        public static int imageView_sub_content = 0x7f0a03d1;
        public static int item_message = 0x7f0a0439;
        public static int lay_line = 0x7f0a045c;
        public static int line_view = 0x7f0a0470;
        public static int nf_content = 0x7f0a0539;
        public static int nf_exp_big_image = 0x7f0a053a;
        public static int nf_right_image = 0x7f0a053b;
        public static int nf_title = 0x7f0a053c;
        public static int textDesc = 0x7f0a075a;
        public static int textHeader = 0x7f0a075c;
        public static int textMessage = 0x7f0a075d;
        public static int textViewExpanded = 0x7f0a0766;
        public static int textViewMessage = 0x7f0a0767;
        public static int textViewTime = 0x7f0a0768;
        public static int textViewTitle = 0x7f0a0769;
        public static int time = 0x7f0a077e;
        public static int txtAction = 0x7f0a07d9;
        public static int txtAction1 = 0x7f0a07da;
        public static int txtAction2 = 0x7f0a07db;
        public static int unit = 0x7f0a07e5;
    }

    public static final class layout {
        private layout() {}

        public static int chat_notification_t1 = 0x7f0d005f;
        public static int fragment_dialog_template_1 = 0x7f0d00af;
        public static int fragment_dialog_template_3 = 0x7f0d00b0;
        public static int layout_notif_eta_marker = 0x7f0d0131;
        public static int live_notification_expanded_t3 = 0x7f0d013d;
        public static int live_notification_expanded_t4 = 0x7f0d013e;
        public static int live_notification_t3 = 0x7f0d013f;
        public static int t18_notification = 0x7f0d0236;
        public static int t18_notification_expanded = 0x7f0d0237;
        public static int t2_notification_expanded = 0x7f0d0238;
        public static int t5_notification_expanded = 0x7f0d0239;
    }

    public static final class string {
        private string() {}

        public static int eta_units = 0x7f1401f1;
        public static int okay_text = 0x7f1403a6;
    }

    public static final class style {
        private style() {}

        public static int DialogAnimation = 0x7f15012c;
        public static int NotificationAction = 0x7f150157;
        public static int NotificationContent = 0x7f150158;
        public static int NotificationText = 0x7f150159;
        public static int NotificationTitle = 0x7f15015a;
    }
}
