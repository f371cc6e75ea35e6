package com.minovex.adsdk.inhouse.mediation.bigo;

public final class R {

    private R() {
    }

    public static final class id {

        private id() {
        }

        public static int adBtn = 2131361873;
        public static int adChoicesContainer = 2131361875;
        public static int adIconImg = 2131361880;
        public static int adNative = 2131361882;
        public static int adTitleTv = 2131361885;
        public static int adDescTv = 2131361878;
        public static int adIcon = 2131361879;
        public static int adMediaView = 2131361881;

    }

    public static final class layout {

        private layout() {
        }

        public static int bigo_native_banner_50 = 2131558667;
        public static int bigo_native_banner_90 = 2131558668;

    }

    public static final class xml {

        private xml() {
        }

        public static int network_config = 2132148237;
    }

}
