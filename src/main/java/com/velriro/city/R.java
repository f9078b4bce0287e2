package com.velriro.city;

public final class R {
    public static final class string {
        public static final int app_name=0x7f0e0034;
        public static final int empty_list_msg=0x7f0e012f;
        public static final int hello_world=0x7f0e01dc;
        public static final int search_hint=0x7f0e0380;
    }
    public static final class layout {
        public static final int activity_main=0x7f030029;
        public static final int index_bar_view=0x7f0300cd;
        public static final int loading_empty_view=0x7f0300d9;
        public static final int main_act=0x7f0300dd;
        public static final int preview_view=0x7f0300fe;
        public static final int row_view=0x7f03010a;
        public static final int section_row_view=0x7f030113;
    }

    public static final class id {
        public static final int empty_view=0x7f0b0116;
        public static final int list_view=0x7f0b0196;
        public static final int loading_view=0x7f0b0668;
        public static final int preview_view=0x7f0b06f6;
        public static final int row_title=0x7f0b072b;
    }


    public static final class drawable {
        public static final int ic_arrow=0x7f02024c;
        public static final int ic_launcher=0x7f020266;
        public static final int ic_search=0x7f020270;
        public static final int rounded_rectangle_shape=0x7f020414;
    }
    public static final class dimen {
        public static final int index_bar_view_margin=0x7f0a00f8;
        public static final int index_bar_view_text_size=0x7f0a00f9;
        public static final int index_bar_view_width=0x7f0a00fa;
    }

    public static final class color {
        public static final int color_black=0x7f090043;
        public static final int color_black_light=0x7f090044;
        public static final int color_gray_light=0x7f090045;
        public static final int color_white=0x7f090046;
    }
}
