package com.drarania.unity.unikit.module;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.drarania.unity.unikit.util.UnityLogUtil;

/**
 * The analytics side of the kit at app start: it reads the game's analytics key id and secret from
 * the manifest meta-data (com.drarania.unity.analyze.KEY_ID and SECRET), which the kit's servers
 * check signatures with. Events wait for the privacy agreement (AnalyzeModule).
 */
public class AnalyzeModuleBridge {
    private static volatile String analyzeKeyId = "";
    private static volatile String analyzeSecret = "";

    public static void init(Application application) {
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                analyzeKeyId = metaData.getString("com.drarania.unity.analyze.KEY_ID", "");
                analyzeSecret = metaData.getString("com.drarania.unity.analyze.SECRET", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            UnityLogUtil.i("Bridge_Analyze", "no analytics keys: " + e.getMessage());
        }
    }

    public static String getAnalyzeKeyId() {
        return analyzeKeyId;
    }

    public static String getAnalyzeSecret() {
        return analyzeSecret;
    }
}
