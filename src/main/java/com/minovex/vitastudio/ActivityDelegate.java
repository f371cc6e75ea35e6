/*
 * Implements the activity lifecycle callbacks that DelegateActivity forwards to a delegate. Only
 * onCreate does any work: it calls NotchUtils.initDisCutout on the activity. Every other callback,
 * including the will-create and will-destroy hooks, permission results, activity results and new
 * intents, is left empty, so these events pass through with no action here.
 */
package com.minovex.vitastudio;

import android.content.Intent;
import android.os.Bundle;

import com.beatles.unity.delegate.unity.DelegateActivity;
import com.beatles.unity.delegate.unity.IActivityDelegate;
import com.minovex.vitastudio.utils.NotchUtils;

public class ActivityDelegate implements IActivityDelegate {

    @Override
    public void willOnCreate(DelegateActivity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(DelegateActivity activity, Bundle savedInstanceState) {
        // Runs with the activity that the DelegateActivity passes in, on each creation of that
        // activity.
        NotchUtils.initDisCutout(activity);
    }

    @Override
    public void onStart(DelegateActivity activity) {

    }

    @Override
    public void onResume(DelegateActivity activity) {

    }

    @Override
    public void onPause(DelegateActivity activity) {

    }

    @Override
    public void onStop(DelegateActivity activity) {

    }

    @Override
    public void onDestroy(DelegateActivity activity) {

    }

    @Override
    public void willOnDestroy(DelegateActivity activity) {

    }

    @Override
    public void onRestart(DelegateActivity activity) {

    }

    @Override
    public void onActivityResult(DelegateActivity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(DelegateActivity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onNewIntent(DelegateActivity activity, Intent intent) {

    }
}
