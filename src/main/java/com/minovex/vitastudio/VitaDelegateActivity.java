/*
 * Unity host activity that lays a splash view over the player until hideSplash removes it. It also
 * forwards shortcut extras from new intents to the Unity scene and passes share results on to
 * ShareUtils. onCreate adds the splash and then fills in the optional logo; removal may be
 * requested from any thread.
 */
package com.minovex.vitastudio;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.beatles.unity.delegate.unity.DelegateActivity;
import com.drarania.purchase.util.AppStatus;
import com.minovex.vitastudio.setting.SettingUtil;
import com.minovex.vitastudio.utils.ShareUtils;
import com.unity3d.player.UnityPlayer;

import res.Ids;
import res.Layouts;

public class VitaDelegateActivity extends DelegateActivity {
    private View splashView;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a non-empty "shortcut" extra is forwarded, as a string to the ShortcutAction
        // object's OnShortcutReceived method; other intents reach Unity unchanged.
        String shortcut = intent.getStringExtra("shortcut");
        if (shortcut != null && !shortcut.isEmpty()) {
            UnityPlayer.UnitySendMessage("ShortcutAction", "OnShortcutReceived", shortcut);
        }
    }

    private void setupFuntapLogo() {
        if (splashView == null) {
            return;
        }
        View view = splashView.findViewById(Ids.funtap_logo_view);
        if (view instanceof ImageView) {
            Resources resources = getResources();
            // The drawable is looked up by name at run time. A build without it yields 0, and the
            // logo view then keeps whatever visibility the layout gives it.
            int id = resources.getIdentifier("funtap_logo", "drawable", getPackageName());
            if (id == 0) {
                return;
            }
            ImageView logoView = (ImageView) view;
            logoView.setImageResource(id);
            logoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup player = getPlayer();
        if (player != null) {
            // The player is passed only to supply layout params (attachToRoot is false); the view
            // is then added explicitly to fill the player. splashView must be set before
            // setupFuntapLogo runs.
            View v = LayoutInflater.from(this).inflate(Layouts.splash_image, player, false);
            splashView = v;
            player.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            setupFuntapLogo();
        }
        SettingUtil.onCreate(this);
        AppStatus.getInstance().observeActivityLifeCycle(getApplication());
    }

    public void hideSplash() {
        // Posted to the UI thread so callers on other threads can hide the splash. splashView is
        // cleared after removal, so repeated calls do nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (splashView != null) {
                    ViewParent parent = splashView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(splashView);
                        splashView = null;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Only request code 1001 is handled here, telling ShareUtils the share screen has
            // returned; the result code and data are not used.
            case 1001: {
                ShareUtils.onShareActivityResult();
                break;
            }
        }
    }
}
