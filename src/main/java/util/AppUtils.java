package util;

import android.content.Context;

import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.purchase.Utils;

/** The app's version and the device's country. */
public class AppUtils {
    public static String getAppVersion(Context context) {
        return Utils.getVersionName(context);
    }

    /** The country code, upper case: the SIM's, else the locale's. */
    public static String getCountryCode(Context context) {
        return AbCenterUtil.getCountry(context);
    }
}
