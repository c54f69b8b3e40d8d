package com.elnovex.inkapi;

public final class R {
    private R() {
    }

    public static final class color {

        private color() {
        }

        public static final int select_color = 0x7f0601b1;

    }

    public static final class dimen {

        private dimen() {
        }

        public static final int copy_paste_font_size = 0x7f070072;

        public static final int linespace = 0x7f0700bd;

        public static final int select_width = 0x7f07015f;

    }

    public static final class drawable {

        private drawable() {
        }

        public static final int btn_center_normal = 0x7f080086;

        public static final int btn_center_press = 0x7f080087;

        public static final int btn_center_selector = 0x7f080088;

        public static final int btn_left_normal = 0x7f08008e;

        public static final int btn_left_press = 0x7f08008f;

        public static final int btn_left_selector = 0x7f080090;

        public static final int btn_only_normal = 0x7f080092;

        public static final int btn_only_press = 0x7f080093;

        public static final int btn_only_selector = 0x7f080094;

        public static final int btn_right_normal = 0x7f080098;

        public static final int btn_right_press = 0x7f080099;

        public static final int btn_right_selector = 0x7f08009a;

        public static final int eben_candidate_button_left_normal = 0x7f080177;

        public static final int eben_candidate_button_left_press = 0x7f080178;

        public static final int eben_candidate_button_middle_normal = 0x7f080179;

        public static final int eben_candidate_button_middle_press = 0x7f08017a;

        public static final int eben_candidate_button_right_normal = 0x7f08017b;

        public static final int eben_candidate_button_right_press = 0x7f08017c;

        public static final int eben_enter = 0x7f08017d;

        public static final int eben_paste = 0x7f08017e;

        public static final int eben_paste_normal = 0x7f08017f;

        public static final int eben_paste_press = 0x7f080180;

        public static final int eben_text_box_bg = 0x7f080182;

        public static final int ebenap_penset_bg = 0x7f080183;

        public static final int ebenap_penset_brush = 0x7f080184;

        public static final int ebenap_penset_brush_off = 0x7f080185;

        public static final int ebenap_penset_btn_normal = 0x7f080186;

        public static final int ebenap_penset_btn_press = 0x7f080187;

        public static final int ebenap_penset_btn_src_a = 0x7f080188;

        public static final int ebenap_penset_btn_src_b = 0x7f080189;

        public static final int ebenap_penset_btn_style = 0x7f08018a;

        public static final int ebenap_penset_color_normal = 0x7f08018b;

        public static final int ebenap_penset_color_press = 0x7f08018c;

        public static final int ebenap_penset_custom_color_bg = 0x7f08018d;

        public static final int ebenap_penset_mark = 0x7f08018e;

        public static final int ebenap_penset_mark_off = 0x7f08018f;

        public static final int ebenap_penset_no_custom_color = 0x7f080190;

        public static final int ebenap_penset_oilpen = 0x7f080191;

        public static final int ebenap_penset_oilpen_off = 0x7f080192;

        public static final int ebenap_penset_pen = 0x7f080193;

        public static final int ebenap_penset_pen_off = 0x7f080194;

        public static final int ebenap_penset_pencil = 0x7f080195;

        public static final int ebenap_penset_pencil_off = 0x7f080196;

        public static final int ebenap_penset_rectext_left_bg = 0x7f080197;

        public static final int ebenap_penset_rectext_line_bg = 0x7f080198;

        public static final int ebenap_penset_rectext_mid_bg = 0x7f080199;

        public static final int ebenap_penset_rectext_right_bg = 0x7f08019a;

        public static final int ebenap_penset_rectext_short_bg = 0x7f08019b;

        public static final int ebenap_penset_seekbar_bg_panel = 0x7f08019c;

        public static final int ebenap_penset_seekbar_style = 0x7f08019d;

        public static final int ebenap_penset_show_bg = 0x7f08019e;

        public static final int ebenap_penset_thumb = 0x7f08019f;

        public static final int ebenap_penset_thume_normal = 0x7f0801a0;

        public static final int ebenap_penset_thume_press = 0x7f0801a1;

        public static final int ebenap_penset_verseekbar_thums = 0x7f0801a2;

        public static final int ic_sysbar_pen = 0x7f080264;

        public static final int select_text_end = 0x7f080596;

        public static final int select_text_start = 0x7f080597;

        public static final int selection_item_northeast_down = 0x7f08059f;

        public static final int selection_item_northeast_up = 0x7f0805a0;

        public static final int selection_item_northwest_down = 0x7f0805a1;

        public static final int selection_item_northwest_up = 0x7f0805a2;

        public static final int selection_item_southeast_down = 0x7f0805a3;

        public static final int selection_item_southeast_up = 0x7f0805a4;

        public static final int selection_item_southwest_down = 0x7f0805a5;

        public static final int selection_item_southwest_up = 0x7f0805a6;

    }

    public static final class id {

        private id() {
        }

        public static final int ebenap_penset_color_choose_item = 0x7f090163;

        public static final int ebenap_penset_color_choose_panel = 0x7f090164;

        public static final int ebenap_penset_font_show_image = 0x7f090165;

        public static final int ebenap_penset_penname_brush = 0x7f090166;

        public static final int ebenap_penset_penname_mark = 0x7f090167;

        public static final int ebenap_penset_penname_oilpen = 0x7f090168;

        public static final int ebenap_penset_penname_pen = 0x7f090169;

        public static final int ebenap_penset_penname_pencil = 0x7f09016a;

        public static final int ebenap_penset_regulate_color_panel = 0x7f09016b;

        public static final int ebenap_penset_seekbar_width = 0x7f09016c;

        public static final int ebenap_penset_text_width = 0x7f09016d;

        public static final int edit_text = 0x7f090175;

    }

    public static final class layout {

        private layout() {
        }

        public static final int elnovex_penset = 0x7f0b00c4;

        public static final int elnovex_penset_gridview_item = 0x7f0b00c5;

    }

    public static final class string {

        private string() {
        }

        public static final int ebenap_penset_string_penshow = 0x7f0f0213;

        public static final int ebenap_penset_string_pensize = 0x7f0f0214;

    }
}
