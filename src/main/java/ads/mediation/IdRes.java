/*
 * Copies the view ids of the native ad layouts from the common module's R class into constants
 * under one class.
 */
package ads.mediation;

import com.minovex.adsdk.common.R;

/** The view ids of the native ad layouts. */
public class IdRes {
    public static final int adTitleTv = R.id.adTitleTv;
    public static final int adDescTv = R.id.adDescTv;
    public static final int adIconImg = R.id.adIconImg;
    public static final int adMediaView = R.id.adMediaView;
    public static final int adChoicesContainer = R.id.adChoicesContainer;
    public static final int adBtn = R.id.adBtn;
}
