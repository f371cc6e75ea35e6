package mspsupport;

import android.os.Bundle;

import com.almevia.msp.api.MSPAd;

/** What a filled MSP ad tells the engine: its unit, network and revenue (with the keys AdBundles uses). */
public class MspAdInfoBuilder {
    public static Bundle build(MSPAd ad) {
        Bundle bundle = new Bundle();
        bundle.putString("network", ad.getNetworkName());
        bundle.putString("payment_network", ad.getNetworkName());
        bundle.putString("ad_unit_id", ad.getAdUnitId());
        bundle.putString("creative_id", ad.getCreativeId());
        bundle.putString("currency", "USD");
        bundle.putDouble("ad_value", ad.getPrice() / 1000);
        bundle.putInt("precision", 1);
        return bundle;
    }
}
