/*
 * Static helpers that act through the activity stored by onCreate. openNetworkSetting opens the
 * system wireless settings screen and does nothing until onCreate has run. getVolume reads the
 * music stream from AudioManager and returns its volume as a fraction of the stream's maximum.
 */
package com.minovex.vitastudio.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import com.minovex.vitastudio.VitaDelegateActivity;

public class SettingUtil {
    @SuppressLint("StaticFieldLeak")
    private static Activity vitaActivity;

    public static void onCreate(VitaDelegateActivity activity) {
        // Replaces any activity stored earlier, so calls act on the most recent one.
        vitaActivity = activity;
    }

    public static void openNetworkSetting(){
        if (vitaActivity == null){
            return;
        }
        //进入无线网络配置界面
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        vitaActivity.startActivity(intent);
    }

    public static float getVolume(){
        AudioManager audioManager = (AudioManager) vitaActivity.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC);
        float currentVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC);
        // currentVolume is a float, so this is float division: 7 of 15 gives about 0.467. A
        // maximum of 0 returns 0 rather than dividing.
        return  maxVolume == 0 ? 0 : currentVolume / maxVolume;
    }
}
