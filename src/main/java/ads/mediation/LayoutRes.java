package ads.mediation;

import com.minovex.vitastudio.R;

/** The native banner layouts of MAX, by banner height. */
public class LayoutRes {
    public static final int ad_max_native_banner_50 = R.layout.ad_max_native_banner_50;
    public static final int ad_max_native_banner_90 = R.layout.ad_max_native_banner_90;
}
