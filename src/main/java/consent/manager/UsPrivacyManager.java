/*
 * Reads the stored IAB GPP string through SharedProxy and counts US privacy as agreed unless
 * StringUtils.containsText matches a fixed marker against it. A missing value is read as an empty
 * string.
 */
package consent.manager;

import android.content.Context;

import com.minovex.adsdk.common.SharedProxy;

import util.StringUtils;
import logging.Logger;

public class UsPrivacyManager {
    public static boolean isUsPrivacyAgreed(Context context) {
        SharedProxy sharedProxy = SharedProxy.getDefaultSharedProxy(context);
        String abstractString = sharedProxy.getString("IABGPP_HDR_GppString", "");
        boolean isUSPrivacyAgreed = !StringUtils.containsText("DBABL~BVQVAAAAAg", abstractString);

        Logger.log("USPrivacyManager", "gppString: " + abstractString);
        Logger.log("USPrivacyManager", "isUSPrivacyAgreed: " + isUSPrivacyAgreed);
        return isUSPrivacyAgreed;
    }
}
