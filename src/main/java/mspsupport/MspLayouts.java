package mspsupport;

import com.minovex.vitastudio.R;

/** The MSP native banner layouts, by banner height. */
public class MspLayouts {
    public static final int ad_msp_native_banner_50 = R.layout.ad_msp_native_banner_50;
    public static final int ad_msp_native_banner_90 = R.layout.ad_msp_native_banner_90;
}
