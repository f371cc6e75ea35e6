package com.drarania.unity.bihelper;

public final class R {
    private R() {}

    public static final class drawable {
        public static int app_icon = 2131230877;

        public static int dailygame_push_1 = 2131231171;
        public static int dailygame_push_2 = 2131231172;
        public static int dailygame_push_3 = 2131231173;
        public static int dailygame_push_4 = 2131231174;
        public static int dailygame_push_5 = 2131231175;
        public static int rank_league_entry_1 = 2131231791;
        public static int rank_league_entry_2 = 2131231792;
        public static int rank_league_entry_3 = 2131231793;
        public static int rank_league_entry_4 = 2131231794;
        public static int rank_league_entry_5 = 2131231795;
        public static int rank_league_entry_6 = 2131231796;
        public static int rank_league_entry_7 = 2131231797;
        public static int rank_league_entry_8 = 2131231798;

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
        public static int push_dailygame = 2131886100;
        public static int push_rank = 2131886101;

        private raw() {}
    }
}
