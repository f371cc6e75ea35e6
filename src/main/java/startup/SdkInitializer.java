package startup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import core.SdkConfig;
import data.DataManager;

/**
 * Prepares the analytics core at app start: its settings from the manifest meta-data
 * (com.drarania.unity.analyze.KEY_ID and SECRET) and the device facts. Nothing is sent yet.
 */
public class SdkInitializer {
    private static boolean done;

    public static synchronized void init(Context context) {
        if (done) {
            return;
        }
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        String keyId = metaData == null ? "" : metaData.getString("com.drarania.unity.analyze.KEY_ID", "");
        String secret = metaData == null ? "" : metaData.getString("com.drarania.unity.analyze.SECRET", "");
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        SdkConfig.getInstance().init(context, context.getPackageName(), keyId, secret, debuggable);
        DataManager.getInstance().init(context);
        done = true;
    }
}
