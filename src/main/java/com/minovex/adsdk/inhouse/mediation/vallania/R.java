package com.minovex.adsdk.inhouse.mediation.vallania;

public final class R {

    private R() {}

    public static final class id {
        public static int load_tag = 2131362804;

        private id() {}
    }

    public static final class xml {
        public static int network_config = 2132148237;

        private xml() {}
    }
}
