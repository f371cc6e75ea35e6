/*
 * Shows a full-screen WebView activity that is launched from the Unity activity through open(url).
 * The static sIsShowing flag allows only one launch at a time. It is set in open and cleared in
 * onDestroy. The loaded page has JavaScript enabled, and its only way out is calling
 * JsHandler.mobAppSDKexecute with "closeWindow". That call notifies Unity's NativeBridgeObject
 * with OnFuntapWebViewClosed and then finishes the activity.
 */
package com.minovex.vitastudio.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;

public class VitaWebViewActivity extends ComponentActivity {
    private static final String EXTRA_URL = "extra_url";
    private static final String JS_BRIDGE_NAME = "JsHandler";
    private static final String CMD_CLOSE_WINDOW = "closeWindow";
    
    /**
     * Between open and onDestroy, further open calls return without launching anything.
     */
    private static boolean sIsShowing = false;

    private WebView webView;

    public static void open(String url) {
        if (sIsShowing) {
            return;
        }
        Activity unityActivity = UnityPlayer.currentActivity;
        // Without a Unity activity nothing launches, and the flag stays false so a later call can
        // retry.
        if (unityActivity == null) {
            return;
        }
        sIsShowing = true;
        Intent intent = new Intent(unityActivity, VitaWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        unityActivity.startActivity(intent);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        // The bridge is registered before loadUrl so that the first loaded page already sees
        // JsHandler.
        webView.addJavascriptInterface(new JsBridge(this), JS_BRIDGE_NAME);

        setContentView(webView);

        // Back presses are ignored; the page closes itself through the JS bridge.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });

        String url = getIntent().getStringExtra(EXTRA_URL);
        // A null or empty URL leaves the WebView blank.
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        sIsShowing = false;
        if (webView != null) {
            // The bridge is detached and the WebView destroyed before the reference is dropped, so
            // the page can no longer reach the activity.
            webView.removeJavascriptInterface(JS_BRIDGE_NAME);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private void closeAndNotify() {
        // Bridge calls arrive on a WebView background thread, so the Unity message and finish are
        // posted to the UI thread.
        runOnUiThread(() -> {
            UnityPlayer.UnitySendMessage("NativeBridgeObject", "OnFuntapWebViewClosed", "");
            finish();
        });
    }

    /**
     * Gives the nested JsBridge access to the private close path.
     */
    static void closeFromBridge(VitaWebViewActivity activity) {
        activity.closeAndNotify();
    }

    private static class JsBridge {
        /**
         * Held weakly so that the bridge registered in the WebView does not keep a finished
         * activity alive.
         */
        private final WeakReference<VitaWebViewActivity> activityRef;

        JsBridge(VitaWebViewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @JavascriptInterface
        public void mobAppSDKexecute(String action, String actionParam) {
            if (CMD_CLOSE_WINDOW.equals(action)) {
                // If the activity has already been collected, the call does nothing.
                VitaWebViewActivity activity = activityRef.get();
                if (activity != null) {
                    VitaWebViewActivity.closeFromBridge(activity);
                }
            }
        }
    }
}
