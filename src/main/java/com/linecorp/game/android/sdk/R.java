package com.linecorp.game.android.sdk;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int auth_line_game_lead_bg_color = 0x7f04002b;
        public static final int auth_line_game_lead_button_shadow = 0x7f04002c;
        public static final int auth_line_game_lead_button_text = 0x7f04002d;
        public static final int auth_line_game_lead_message_text = 0x7f04002e;
        public static final int auth_line_game_lead_topbar_text = 0x7f04002f;
        public static final int auth_line_game_terms_allow_button_text_shadow = 0x7f040030;
        public static final int auth_line_game_terms_bottom = 0x7f040031;
        public static final int auth_line_game_terms_button_text = 0x7f040032;
        public static final int auth_line_game_terms_cancel_button_text_shadow = 0x7f040033;
        public static final int auth_line_game_terms_topbar_text = 0x7f040034;
        public static final int auth_line_game_welcome_background_land = 0x7f040035;
        public static final int auth_line_game_welcome_background_port = 0x7f040036;
        public static final int auth_line_game_welcome_guest_connect_button_shadow = 0x7f040037;
        public static final int auth_line_game_welcome_guest_connect_button_text = 0x7f040038;
        public static final int auth_line_game_welcome_guest_recommand_text = 0x7f040039;
        public static final int auth_line_game_welcome_line_connect_button_shadow = 0x7f04003a;
        public static final int auth_line_game_welcome_line_connect_button_text = 0x7f04003b;
        public static final int gray = 0x7f040071;
        public static final int white = 0x7f0400a0;
    }
    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 0x7f05004e;
        public static final int activity_vertical_margin = 0x7f05004f;
    }
    public static final class drawable {
        private drawable() {}

        public static final int auth_line_guest_play_terms_bottom_line = 0x7f06007e;
        public static final int auth_line_guest_play_terms_button_allow = 0x7f06007f;
        public static final int auth_line_guest_play_terms_button_cancel = 0x7f060080;
        public static final int auth_line_guest_play_terms_navbar_bg = 0x7f060081;
        public static final int auth_line_lineapp_icon = 0x7f060082;
        public static final int auth_line_welcome_bg_land = 0x7f060083;
        public static final int auth_line_welcome_bg_port = 0x7f060084;
        public static final int ic_launcher = 0x7f0600b7;
        public static final int lg_btn_guest = 0x7f0600bb;
        public static final int lg_btn_line = 0x7f0600bc;
        public static final int lg_btn_ok = 0x7f0600bd;
        public static final int lg_headbg = 0x7f0600be;
        public static final int login_btn_guest = 0x7f0600bf;
        public static final int login_btn_login_line_01 = 0x7f0600c0;
        public static final int login_btn_login_line_01g = 0x7f0600c1;
        public static final int login_line_banner_en = 0x7f0600c2;
        public static final int login_line_banner_es = 0x7f0600c3;
        public static final int login_line_banner_kr = 0x7f0600c4;
        public static final int login_line_banner_th = 0x7f0600c5;
        public static final int login_line_banner_zh_tw = 0x7f0600c6;
        public static final int login_line_mapping_icon = 0x7f0600c7;
    }
    public static final class id {
        private id() {}

        public static final int auth_line_game_terms_bottom = 0x7f07004e;
        public static final int auth_line_game_terms_content = 0x7f07004f;
        public static final int auth_line_game_terms_progressbar = 0x7f070050;
        public static final int auth_line_game_terms_topbar = 0x7f070051;
        public static final int auth_line_game_terms_webview = 0x7f070052;
        public static final int guestAuthCheck = 0x7f0700b6;
        public static final int guestAuthCheckView = 0x7f0700b7;
        public static final int imageView_line_game_welcome_bg_port = 0x7f0700d6;
        public static final int imageView_line_welcome_bg_land = 0x7f0700d7;
        public static final int lineAuthCheck = 0x7f0700e8;
        public static final int lineAuthCheckView = 0x7f0700e9;
        public static final int termAgree = 0x7f070194;
        public static final int termDisagree = 0x7f070195;
        public static final int testView = 0x7f070196;
    }
    public static final class layout {
        private layout() {}

        public static final int line_game_lead_line = 0x7f0a002c;
        public static final int line_game_terms = 0x7f0a002d;
        public static final int line_game_welcome_view_land = 0x7f0a002e;
        public static final int line_game_welcome_view_port = 0x7f0a002f;
    }
    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0c001b;
        public static final int auth_line_button_cancel = 0x7f0c001d;
        public static final int auth_line_button_close = 0x7f0c001e;
        public static final int auth_line_button_line = 0x7f0c001f;
        public static final int auth_line_button_ok = 0x7f0c0020;
        public static final int auth_line_game_terms_allow = 0x7f0c0021;
        public static final int auth_line_game_terms_cancel = 0x7f0c0022;
        public static final int auth_line_game_terms_loading = 0x7f0c0023;
        public static final int auth_line_game_terms_reload = 0x7f0c0024;
        public static final int auth_line_game_terms_title = 0x7f0c0025;
        public static final int auth_line_guest_connect = 0x7f0c0026;
        public static final int auth_line_guest_message_1 = 0x7f0c0027;
        public static final int auth_line_guest_message_2 = 0x7f0c0028;
        public static final int auth_line_guest_message_3 = 0x7f0c0029;
        public static final int auth_line_guest_message_4 = 0x7f0c002a;
        public static final int auth_line_guest_message_ext_1 = 0x7f0c002b;
        public static final int auth_line_guest_message_ext_2 = 0x7f0c002c;
        public static final int auth_line_guest_message_ext_3 = 0x7f0c002d;
        public static final int auth_line_guest_message_ext_4 = 0x7f0c002e;
        public static final int auth_line_guest_message_ext_5 = 0x7f0c002f;
        public static final int auth_line_guest_message_ext_guest_login = 0x7f0c0030;
        public static final int auth_line_guest_message_ext_line = 0x7f0c0031;
        public static final int auth_line_guest_message_ext_line_login = 0x7f0c0032;
        public static final int auth_line_line_connect = 0x7f0c0033;
        public static final int google_app_id = 0x7f0c006c;
        public static final int litmus_agree_message = 0x7f0c006f;
        public static final int litmus_agree_permit = 0x7f0c0070;
        public static final int litmus_agree_refuse = 0x7f0c0071;
        public static final int litmus_confirm = 0x7f0c0072;
        public static final int litmus_detected_cheating = 0x7f0c0073;
        public static final int push_channel_desc;
        public static final int push_channel_name;
        static {
            push_channel_desc = 0x7f0c008e;
            push_channel_name = 0x7f0c008f;
        }
    }
    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 0x7f0d0005;
        public static final int AppTheme = 0x7f0d0006;
    }
}
