/*
 * Checks that the app starts through the delegate framework and how the game activity passes
 * events to Unity. It checks the application class, the boot steps run by AppDelegate, the splash
 * view placed inside the player, the cutout window mode, shortcut intents and share results.
 * launch() builds a resumed VitaDelegateActivity and makes it UnityPlayer.currentActivity, which
 * the later calls need.
 */
package com.minovex.vitastudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.beatles.unity.delegate.DelegateApplication;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testutil.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class VitaDelegateActivityTest {
    @Rule
    public final UnityMessages unity = new UnityMessages();

    private ActivityController<VitaDelegateActivity> launch() {
        ActivityController<VitaDelegateActivity> controller = Robolectric.buildActivity(VitaDelegateActivity.class).setup();
        UnityPlayer.currentActivity = controller.get();
        return controller;
    }

    @Test
    public void appStartsThroughTheDelegateFrameworkWithTheSplashOverThePlayer() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DelegateApplication);
        // AppDelegate, named in the manifest, ran the boot steps: analytics keys, push, user tags
        assertEquals("vita-analyze-key", com.drarania.unity.unikit.module.AnalyzeModuleBridge.getAnalyzeKeyId());
        assertEquals("sp_key_ad_value_tag_unity", adtag.AdTagConfig.getAdValueTagSpKey());
        // Draining the main looper lets the push registration posted during start-up finish before
        // the token is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("push registered with the push service", push.PushSdk.getToken() != null);
        VitaDelegateActivity activity = launch().get();
        // Right after launch the player holds a single child, the splash, which contains the logo
        // view.
        assertEquals(1, activity.getPlayer().getChildCount());
        assertTrue(activity.getPlayer().getChildAt(0).findViewById(res.Ids.funtap_logo_view) != null);
        // ActivityDelegate, named in the manifest, lays the window out into the display cutout
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        // hideSplash takes effect only once the main looper has run, leaving the player empty.
        activity.hideSplash();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getPlayer().getChildCount());
        // A second call with no splash left must not throw.
        activity.hideSplash();
    }

    @Test
    public void shortcutIntentReachesUnityOnlyWithAShortcutExtra() {
        ActivityController<VitaDelegateActivity> controller = launch();
        // An empty shortcut extra sends nothing, so only "feedback" reaches Unity.
        controller.newIntent(new Intent().putExtra("shortcut", ""));
        controller.newIntent(new Intent().putExtra("shortcut", "feedback"));
        assertEquals(Collections.singletonList("ShortcutAction.OnShortcutReceived feedback"), unity.all());
    }

    @Test
    public void shareResultWithRequestCode1001EndsTheShare() {
        VitaDelegateActivity activity = launch().get();
        // OnShareStart is sent as soon as the share activity starts, with an empty second
        // argument.
        com.minovex.vitastudio.utils.ShareUtils.ShareTextAndImage("hi", "");
        // receiveResult answers with the request code of the started share intent. A cancelled
        // result there sends OnShareEnd with "cancel".
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("NativeBridgeObject.OnShareStart ", "NativeBridgeObject.OnShareEnd cancel"), unity.all());
    }
}
