package com.drarania.unity.bihelper;

public final class R {
    private R() {}

    public static final class drawable {
        public static int app_icon = 2131230877;

        public static int mahjonger = 2131231403;

        public static int notification_large_icon = 2131231711;

        public static int push_btn1_1 = 2131231769;
        public static int push_btn1_2 = 2131231770;
        public static int push_btn1_3 = 2131231771;
        public static int push_btn1_4 = 2131231772;
        public static int push_btn1_5 = 2131231773;
        public static int push_btn1_6 = 2131231774;

        public static int push_btn2_1 = 2131231775;
        public static int push_btn2_2 = 2131231776;
        public static int push_btn2_3 = 2131231777;
        public static int push_btn2_4 = 2131231778;
        public static int push_btn2_5 = 2131231779;

        public static int push_btn3_1 = 2131231780;
        public static int push_btn3_2 = 2131231781;
        public static int push_btn3_3 = 2131231782;
        public static int push_btn3_4 = 2131231783;
        public static int push_btn3_5 = 2131231784;
        public static int push_btn3_6 = 2131231785;

        private drawable() {}
    }

    public static final class raw {
        public static int push_sound8 = 2131886099;

        private raw() {}
    }
}
