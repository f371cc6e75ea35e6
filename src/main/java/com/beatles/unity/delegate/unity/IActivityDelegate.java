package com.beatles.unity.delegate.unity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Activity hooks. DelegateActivity creates each delegate named in the manifest (meta-data whose
 * value is "IActivityDelegate") and calls it at each hook.
 */
public interface IActivityDelegate {
    void willOnCreate(DelegateActivity activity, Bundle savedInstanceState);

    void onCreate(DelegateActivity activity, Bundle savedInstanceState);

    void onStart(DelegateActivity activity);

    void onRestart(DelegateActivity activity);

    void onResume(DelegateActivity activity);

    void onPause(DelegateActivity activity);

    void onStop(DelegateActivity activity);

    void willOnDestroy(DelegateActivity activity);

    void onDestroy(DelegateActivity activity);

    void onNewIntent(DelegateActivity activity, Intent intent);

    void onActivityResult(DelegateActivity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(DelegateActivity activity, int requestCode, String[] permissions, int[] grantResults);
}
