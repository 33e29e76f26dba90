package com.megvii.demo;

/**
 * 生成的资源id类
 */
public final class R {
    public static final class drawable {
        public static final int bg_nothing = 0x7f020069;
        public static final int bg_return_p = 0x7f02006a;
        public static final int bg_return_select = 0x7f02006b;
        public static final int btn_backselect = 0x7f02006d;
        public static final int btn_n = 0x7f020072;
        public static final int btn_p = 0x7f020073;
        public static final int edit_back = 0x7f020081;
        public static final int ic_launcher = 0x7f02008d;
        public static final int loading_background = 0x7f0200c6;
        public static final int retunimage = 0x7f0200d6;
    }
    public static final class id {
        public static final int bankcardscan_layout__indicator = 0x7f0d01dd;
        public static final int bankcardscan_layout_debuge = 0x7f0d01e0;
        public static final int bankcardscan_layout_fps = 0x7f0d01df;
        public static final int bankcardscan_layout_image = 0x7f0d01e1;
        public static final int bankcardscan_layout_image2 = 0x7f0d01e2;
        public static final int bankcardscan_layout_numText = 0x7f0d01e3;
        public static final int bankcardscan_layout_pointText = 0x7f0d01e4;
        public static final int bankcardscan_layout_surface = 0x7f0d01dc;
        public static final int bankcardscan_layout_titleRel = 0x7f0d01de;
        public static final int result_bankcard_confidencetext = 0x7f0d017e;
        public static final int result_bankcard_editText = 0x7f0d017c;
        public static final int result_bankcard_image = 0x7f0d017b;
        public static final int result_bankcard_text = 0x7f0d017d;
        public static final int result_bankcard_titleText = 0x7f0d017a;
        public static final int result_layout_sureBtn = 0x7f0d017f;
        public static final int resutl_layout_rootRel = 0x7f0d0178;
        public static final int resutl_layout_title = 0x7f0d028d;
        public static final int resutl_layout_titleRel = 0x7f0d0179;
        public static final int title_layout_returnRel = 0x7f0d028c;
    }
    public static final class layout {
        public static final int activity_resutl = 0x7f040045;
        public static final int bankcardscan_layout = 0x7f04005b;
        public static final int title_layout = 0x7f040090;
    }
    public static final class raw {
        public static final int bankcardmodel = 0x7f060000;
    }
    public static final class string {
        public static final int app_name = 0x7f070029;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f09000b;
        public static final int AppTheme = 0x7f0900a0;
    }
}
