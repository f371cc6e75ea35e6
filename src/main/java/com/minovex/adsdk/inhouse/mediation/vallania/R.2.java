package com.minovex.adsdk.inhouse.mediation.vallania;

public final class R {

    private R() {

    }

    public static final class id {
        public static int load_tag = 0x7f0a03f3;

        private id() {

        }
    }

    public static final class xml {
        public static int network_config = 0x7f16000d;

        private xml() {

        }
    }
}
