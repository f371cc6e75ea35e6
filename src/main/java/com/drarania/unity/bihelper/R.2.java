package com.drarania.unity.bihelper;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int dailygame_push_4;
        public static int dailygame_push_5;
        public static int app_icon;
        public static int dailygame_push_1;
        public static int dailygame_push_2;
        public static int dailygame_push_3;
        public static int push_btn1_1;
        public static int push_btn1_2;
        public static int push_btn1_5;
        public static int push_btn1_6;
        public static int push_btn2_1;
        public static int push_btn2_3;
        public static int push_btn2_4;
        public static int push_btn2_5;
        public static int push_btn3_1;
        public static int push_btn1_3;
        public static int push_btn1_4;
        public static int push_btn2_2;
        public static int push_btn3_2;
        public static int push_btn3_3;
        public static int push_btn3_4;
        public static int rank_league_entry_1;
        public static int rank_league_entry_2;
        public static int rank_league_entry_3;
        public static int rank_league_entry_4;
        public static int rank_league_entry_5;
        public static int rank_league_entry_6;
        public static int rank_league_entry_7;
        public static int rank_league_entry_8;
        public static int push_btn3_5;
        public static int push_btn3_6;
        public static int mahjonger;
        public static int notification_large_icon;

        static {
            dailygame_push_4 = 0x7f0801c6;
            dailygame_push_5 = 0x7f0801c7;
            app_icon = 0x7f08009d;
            dailygame_push_1 = 0x7f0801c3;
            dailygame_push_2 = 0x7f0801c4;
            dailygame_push_3 = 0x7f0801c5;
            push_btn1_1 = 0x7f08041d;
            push_btn1_2 = 0x7f08041e;
            push_btn1_5 = 0x7f080421;
            push_btn1_6 = 0x7f080422;
            push_btn2_1 = 0x7f080423;
            push_btn2_3 = 0x7f080425;
            push_btn2_4 = 0x7f080426;
            push_btn2_5 = 0x7f080427;
            push_btn3_1 = 0x7f080428;
            push_btn1_3 = 0x7f08041f;
            push_btn1_4 = 0x7f080420;
            push_btn2_2 = 0x7f080424;
            push_btn3_2 = 0x7f080429;
            push_btn3_3 = 0x7f08042a;
            push_btn3_4 = 0x7f08042b;
            rank_league_entry_1 = 0x7f08042f;
            rank_league_entry_2 = 0x7f080430;
            rank_league_entry_3 = 0x7f080431;
            rank_league_entry_4 = 0x7f080432;
            rank_league_entry_5 = 0x7f080433;
            rank_league_entry_6 = 0x7f080434;
            rank_league_entry_7 = 0x7f080435;
            rank_league_entry_8 = 0x7f080436;
            push_btn3_5 = 0x7f08042c;
            push_btn3_6 = 0x7f08042d;
            mahjonger = 0x7f0802b0;
            notification_large_icon = 0x7f0803e3;
        }

        private drawable() {
        }
    }

    public static final class raw {
        public static int push_sound8;
        public static int push_dailygame;
        public static int push_rank;

        static {
            push_sound8 = 0x7f120015;
            push_dailygame = 0x7f120013;
            push_rank = 0x7f120014;
        }

        private raw() {
        }
    }
}
