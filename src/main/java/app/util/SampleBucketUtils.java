/*
 * Gives the installation a sample number from 0 to 9999 that is kept for one month. It is stored
 * as the string from TimeFormatter.currentMonth() joined by an underscore to the number. In the
 * same month the stored number is reused; when nothing is stored, or the month differs, a new
 * random number replaces it. The result is also cached in memory for the process.
 */
package app.util;

import android.app.Application;
import android.text.TextUtils;

import com.minovex.adsdk.common.SharedProxy;

import java.util.Random;

import ads.context.AdSdkContext;

public class SampleBucketUtils {


    private static Integer sampleNumber;

    public static int getSampleNumber() {
        if (sampleNumber != null) {
            return sampleNumber;
        }
        Application context = AdSdkContext.getInstance().getApplication();
        String value = SharedProxy.getAdSdkSharedProxy(context).getString("adsdk_sample_random_number", "");
        // A new number is drawn on every uncached call but is used only when the stored value is
        // missing or belongs to another month.
        int radomNum = new Random().nextInt(10000);
        String month = TimeFormatter.currentMonth();
        if (TextUtils.isEmpty(value)) {
            sampleNumber = radomNum;
            SharedProxy.getAdSdkSharedProxy(context)
                    .setString(
                            "adsdk_sample_random_number",
                            month + "_" + radomNum);
            return sampleNumber;
        }
        // Relies on the stored value having the month_number form written here; the part before
        // the first underscore is compared with the current month.
        String[] numberStr = value.split("_");
        String date = numberStr[0];
        int compnent = Integer.parseInt(numberStr[1]);
        if (TextUtils.equals(date, month)) {
            sampleNumber = compnent;
            return sampleNumber;
        } else {
            sampleNumber = radomNum;
            SharedProxy.getAdSdkSharedProxy(context)
                    .setString(
                            "adsdk_sample_random_number",
                            month + "_" + radomNum);
            return sampleNumber;
        }
    }
}
