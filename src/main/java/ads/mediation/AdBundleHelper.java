/*
 * Builds Bundles of ad event parameters by starting from MaxAdUtil.buildAdParams and adding the
 * country code from the AppLovin SDK configuration and the ad's format label. The cached variant
 * also sets is_current_cache to -1.
 */
package ads.mediation;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

public class AdBundleHelper {

    /**
     * A null pair yields an empty Bundle. Otherwise pair.first is the ad and pair.second is the
     * extra string passed to buildAdParams.
     */
    public static Bundle buildAdBundle(Context context, Pair<MaxAd, String> pair) {
        if (null == pair) {
            return new Bundle();
        } else {
            Bundle params = MaxAdUtil.buildAdParams(context, (MaxAd) pair.first, (String) pair.second);
            AppLovinSdkConfiguration configuration = AppLovinSdk.getInstance(context).getConfiguration();
            params.putString("country_code", configuration.getCountryCode());
            params.putString("ad_format", ((MaxAd) pair.first).getFormat().getLabel());

            return params;
        }
    }

    /**
     * Unlike buildAdBundle, there is no null guard, so ad must be non-null.
     */
    public static Bundle buildCachedAdBundle(Context context, MaxAd ad, String la) {
        Bundle params = MaxAdUtil.buildAdParams(context, ad, la);
        params.putInt("is_current_cache", -1);
        AppLovinSdkConfiguration configuration = AppLovinSdk.getInstance(context).getConfiguration();
        params.putString("country_code", configuration.getCountryCode());
        params.putString("ad_format", ad.getFormat().getLabel());

        return params;
    }
}
