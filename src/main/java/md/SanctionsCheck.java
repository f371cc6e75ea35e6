/*
 * Decides once, at the call, whether the device's country appears in the bundled list. If it does,
 * it hooks into app status so every activity created from then on is replaced by the block screen.
 * The country comes from the SIM, then the network, then the default locale, and is upper-cased
 * before the exact, case-sensitive list lookup.
 */
package md;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drarania.purchase.util.AppStatus;
import com.drarania.unikit.compliance.SanctionsBlockActivity;
import com.minovex.vitastudio.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * The sanctions check. The device's country (SIM, then network, then locale) is looked up in the
 * list res/values/sanctions.xml ships; in a listed country every activity the app opens gives way
 * to SanctionsBlockActivity.
 */
public class SanctionsCheck {
    public static boolean blockIfSanctioned(Application application) {
        if (!Arrays.asList(application.getResources().getStringArray(R.array.sanctioned_countries))
                .contains(country(application))) {
            return false;
        }
        // The listener is added only on a match, and the method returns true so the caller knows
        // the block is in force.
        AppStatus.getInstance().addAppStatusListener(new AppStatus.AppStatusListener() {
            @Override
            public void onActivityCreated(Activity activity) {
                // Skipping the block screen itself keeps it from starting itself again in a loop.
                if (!(activity instanceof SanctionsBlockActivity)) {
                    activity.startActivity(new Intent(activity, SanctionsBlockActivity.class));
                    activity.finish();
                }
            }

            @Override
            public void onBackToForeground() {
            }

            @Override
            public void onBackground() {
            }
        });
        return true;
    }

    private static String country(Context context) {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = telephony.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Upper-casing with a fixed locale turns a code such as us into US whatever the device's
        // language.
        return country.toUpperCase(Locale.US);
    }
}
