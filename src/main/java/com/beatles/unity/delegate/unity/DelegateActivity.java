/*
 * Hosts the Unity player in a FrameLayout content view and forwards the activity's lifecycle,
 * new-intent, result and permission callbacks to delegates. The delegates come from manifest
 * meta-data whose value is "IActivityDelegate". Creation and destruction are bracketed:
 * willOnCreate runs before super.onCreate and onCreate after the content view is set, while
 * willOnDestroy runs before super.onDestroy and onDestroy after it. The other hooks call super
 * first, then each delegate in list order.
 */
package com.beatles.unity.delegate.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beatles.unity.delegate.DelegateApplication;
import com.unity3d.player.UnityPlayer;

import java.util.List;

/**
 * The Unity player activity: the player draws in {@link #getPlayer()}, and the activity delegates
 * named in the manifest are called at each hook.
 */
public class DelegateActivity extends Activity {
    /**
     * Assigned first in onCreate and never null afterwards, because createDelegates always returns
     * a list.
     */
    private List<IActivityDelegate> delegates;
    /**
     * Returned by getPlayer(). It is null until onCreate creates it, so a delegate's willOnCreate
     * sees null there.
     */
    private FrameLayout player;

    public ViewGroup getPlayer() {
        return player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Delegates are created before super.onCreate so that willOnCreate runs before the
        // framework's own creation work and before any view exists.
        delegates = DelegateApplication.createDelegates(this, IActivityDelegate.class);
        for (IActivityDelegate delegate : delegates) {
            delegate.willOnCreate(this, savedInstanceState);
        }
        super.onCreate(savedInstanceState);
        player = new FrameLayout(this);
        // The Unity player makes its activity the current one when the activity creates it
        UnityPlayer.currentActivity = this;
        // The FrameLayout becomes the whole content view. Delegates' onCreate runs after this so
        // they can add views into getPlayer().
        setContentView(player);
        for (IActivityDelegate delegate : delegates) {
            delegate.onCreate(this, savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (IActivityDelegate delegate : delegates) {
            delegate.onStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (IActivityDelegate delegate : delegates) {
            delegate.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (IActivityDelegate delegate : delegates) {
            delegate.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (IActivityDelegate delegate : delegates) {
            delegate.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (IActivityDelegate delegate : delegates) {
            delegate.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        // willOnDestroy runs while the activity is still whole. onDestroy runs only after
        // super.onDestroy has finished its teardown.
        for (IActivityDelegate delegate : delegates) {
            delegate.willOnDestroy(this);
        }
        super.onDestroy();
        for (IActivityDelegate delegate : delegates) {
            delegate.onDestroy(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After setIntent, getIntent() returns this intent instead of the one that launched the
        // activity, for the delegates and for any later code.
        setIntent(intent);
        for (IActivityDelegate delegate : delegates) {
            delegate.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (IActivityDelegate delegate : delegates) {
            delegate.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (IActivityDelegate delegate : delegates) {
            delegate.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }
}
