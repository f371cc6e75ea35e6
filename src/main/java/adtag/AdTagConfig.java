package adtag;

/** The preference keys under which the ad SDK keeps the ad value and interstitial eCPM tags. */
public class AdTagConfig {
    private static volatile String adValueTagSpKey = "sp_key_ad_value_tag";
    private static volatile String adInterEcpmSpKey = "sp_key_ad_inter_ecpm";

    public static void setAdValueTagSpKey(String key) {
        adValueTagSpKey = key;
    }

    public static void setAdInterEcpmSpKey(String key) {
        adInterEcpmSpKey = key;
    }

    public static String getAdValueTagSpKey() {
        return adValueTagSpKey;
    }

    public static String getAdInterEcpmSpKey() {
        return adInterEcpmSpKey;
    }
}
