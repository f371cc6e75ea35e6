package mspsupport;

import com.minovex.adsdk.common.R;

/** The view ids of the MSP native layouts. */
public class MspViewIds {
    public static final int adTitleTv = R.id.adTitleTv;
    public static final int adDescTv = R.id.adDescTv;
    public static final int adBtn = R.id.adBtn;
    public static final int adMediaView = R.id.adMediaView;
}
