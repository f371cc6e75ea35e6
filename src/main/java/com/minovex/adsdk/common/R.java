package com.minovex.adsdk.common;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static int adBanner = 2131361872;
        public static int adChoices = 2131361874;
        public static int adChoicesContainer = 2131361875;
        public static int adChoicesTv = 2131361876;
        public static int adDescTv = 2131361878;
        public static int adIconImg = 2131361880;
        public static int adMediaView = 2131361881;
        public static int adBtn = 2131361873;
        public static int adParent = 2131361883;
        public static int adSplash = 2131361884;
        public static int adTitleTv = 2131361885;


        public static int amazon_adBanner = 2131361952;
    }


    public static final class string {
        private string() {
        }


        public static int app_name = 2131951661;
    }
}
