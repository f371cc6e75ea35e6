/*
 * Hooks into the delegated Unity activity's lifecycle to route activity results to the auth
 * bridge; every other callback is empty, so registering this delegate changes nothing else about
 * the activity.
 */
package com.drarania.unity.auth;

import android.content.Intent;
import android.os.Bundle;

import com.beatles.unity.delegate.unity.DelegateActivity;
import com.beatles.unity.delegate.unity.IActivityDelegate;
import com.unity3d.player.UnityPlayer;

public class AuthActivityDelegate implements IActivityDelegate {

    @Override
    public void willOnCreate(DelegateActivity activity, Bundle bundle) {

    }

    @Override
    public void onCreate(DelegateActivity activity, Bundle bundle) {

    }

    @Override
    public void onStart(DelegateActivity activity) {

    }

    @Override
    public void onActivityResult(DelegateActivity activity, int requestCode, int resultCode, Intent data) {
        // The identity check drops results delivered to any delegated activity other than the one
        // Unity currently runs in, so AndroidAuthBridge.onActivityResult sees only results for
        // UnityPlayer.currentActivity.
        if (UnityPlayer.currentActivity == activity) {
            AndroidAuthBridge.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(DelegateActivity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onNewIntent(DelegateActivity activity, Intent intent) {

    }

    @Override
    public void onStop(DelegateActivity activity) {

    }

    @Override
    public void onResume(DelegateActivity activity) {

    }

    @Override
    public void onPause(DelegateActivity activity) {

    }

    @Override
    public void willOnDestroy(DelegateActivity activity) {

    }

    @Override
    public void onDestroy(DelegateActivity activity) {

    }

    @Override
    public void onRestart(DelegateActivity activity) {

    }
}
