package com.elnovex.epen;

/**
 * 所有需要用到的资源id引用类
 * 
 */
public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }
    	/** 画笔对话框背景色板*/
        public static final int ebenap_penset_bg = 0x7f080183;
        /** 笔刷 启用*/
        public static final int ebenap_penset_brush = 0x7f080184;
        /** 笔刷 停用 */
        public static final int ebenap_penset_brush_off = 0x7f080185;
        /** 按钮 正常 */
        public static final int ebenap_penset_btn_normal = 0x7f080186;
        /** 按钮 点击 */
        public static final int ebenap_penset_btn_press = 0x7f080187;
        /** 按钮 波浪线 图标*/
        public static final int ebenap_penset_btn_src_a = 0x7f080188;
        /** 按钮 直线 图标*/
        public static final int ebenap_penset_btn_src_b = 0x7f080189;
        /** 按钮 样式 图标*/
        public static final int ebenap_penset_btn_style = 0x7f08018a;
        /** 颜色chooser 正常*/
        public static final int ebenap_penset_color_normal = 0x7f08018b;
        /** 颜色chooser 按下*/
        public static final int ebenap_penset_color_press = 0x7f08018c;
        /** 自定义颜色 矩形框*/
        public static final int ebenap_penset_custom_color_bg = 0x7f08018d;
        /** 马克笔 使用 */
        public static final int ebenap_penset_mark = 0x7f08018e;
        /** 马克笔 停用 */
        public static final int ebenap_penset_mark_off = 0x7f08018f;
        /** 自定义颜色 框无颜色背景*/
        public static final int ebenap_penset_no_custom_color = 0x7f080190;
        /** 钢笔*/
        public static final int ebenap_penset_oilpen = 0x7f080191;
        /** 钢笔 停用*/
        public static final int ebenap_penset_oilpen_off = 0x7f080192;
        /** 笔*/
        public static final int ebenap_penset_pen = 0x7f080193;
        /** 笔 停用*/
        public static final int ebenap_penset_pen_off = 0x7f080194;
        /** 铅笔*/
        public static final int ebenap_penset_pencil = 0x7f080195;
        /** 铅笔 停用*/
        public static final int ebenap_penset_pencil_off = 0x7f080196;
        /** 矩形 左*/
        public static final int ebenap_penset_rectext_left_bg = 0x7f080197;
        /** 矩形 无*/
        public static final int ebenap_penset_rectext_line_bg = 0x7f080198;
        /** 矩形 正常*/
        public static final int ebenap_penset_rectext_mid_bg = 0x7f080199;
        /** 矩形 右*/
        public static final int ebenap_penset_rectext_right_bg = 0x7f08019a;
        /** 矩形 压*/
        public static final int ebenap_penset_rectext_short_bg = 0x7f08019b;
        /** 滑动条 颜色chooser 底部背景*/
        public static final int ebenap_penset_seekbar_bg_panel = 0x7f08019c;
        /** 滑动条 */
        public static final int ebenap_penset_seekbar_style = 0x7f08019d;
        /** 展示 颜色*/
        public static final int ebenap_penset_show_bg = 0x7f08019e;
        /** 滑动条滑块图标*/
        public static final int ebenap_penset_thumb = 0x7f08019f;
        /** 滑块普通*/
        public static final int ebenap_penset_thume_normal = 0x7f0801a0;
        /** 滑块按下时*/
        public static final int ebenap_penset_thume_press = 0x7f0801a1;
        /** 垂直滑动条*/
        public static final int ebenap_penset_verseekbar_thums = 0x7f0801a2;
        /** 笔图标 */
        public static final int ic_sysbar_pen = 0x7f080264;
    }

    public static final class id {
        private id() {
        }

        /** 画笔配置对话框 颜色chooser */
        public static final int ebenap_penset_color_choose_item = 0x7f090163;
        /** 画笔配置对话框 颜色chooser panel */
        public static final int ebenap_penset_color_choose_panel = 0x7f090164;
        /** 矩形形状*/
        public static final int ebenap_penset_font_show_image = 0x7f090165;
        /** 画笔*/
        public static final int ebenap_penset_penname_brush = 0x7f090166;
        /** 马克笔*/
        public static final int ebenap_penset_penname_mark = 0x7f090167;
        /** 钢笔*/
        public static final int ebenap_penset_penname_oilpen = 0x7f090168;
        /** 笔*/
        public static final int ebenap_penset_penname_pen = 0x7f090169;
        /** 铅笔*/
        public static final int ebenap_penset_penname_pencil = 0x7f09016a;
        /** 调整颜色panel */
        public static final int ebenap_penset_regulate_color_panel = 0x7f09016b;
        /** 滑动条 */
        public static final int ebenap_penset_seekbar_width = 0x7f09016c;
        /** textview */
        public static final int ebenap_penset_text_width = 0x7f09016d;
        /** 对话框edittext */
        public static final int edit_text = 0x7f090175;
    }

    public static final class layout {
        private layout() {
        }

        /** 画笔对话框 */
        public static final int elnovex_penset = 0x7f0b00c4;
        /** 画笔对话框颜色chooser gridviewitem */
        public static final int elnovex_penset_gridview_item = 0x7f0b00c5;
    }

    public static final class string {
        private string() {
        }
        
        /**笔类型 */
        public static final int ebenap_penset_string_penshow = 0x7f0f0213;
        /** 笔大小 */
        public static final int ebenap_penset_string_pensize = 0x7f0f0214;
    }

}
