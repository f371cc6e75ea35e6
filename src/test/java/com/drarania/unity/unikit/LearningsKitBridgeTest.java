/*
 * Drives LearningsKitBridge the way Unity does: an initialize call with a JSON config, then checks
 * on the messages sent to Unity and on the events the analytics collector received. A TLS stub
 * server on port 443 answers the kit's network calls, and a German SIM country puts the device in
 * the region where consent is needed. The purchase module must answer at once, while ad
 * initialisation must wait for both agreePrivacyPolicy and checkCMP. The idle and await helpers
 * drain the main looper in wall-clock time, because the work under test runs on the looper and on
 * other threads.
 */
package com.drarania.unity.unikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.drarania.unity.analytics.GameAnalytics;
import com.minovex.vitastudio.VitaDelegateActivity;
import com.unity3d.player.UnityPlayer;

import config.ModuleConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.AnalyticsCoreTest;
import stubserver.StubServer;
import testutil.KitReset;
import testutil.UnityMessages;

/** The kit from Unity's initialize call: the modules at once, ads and analytics after the privacy agreement. */
@RunWith(RobolectricTestRunner.class)
public class LearningsKitBridgeTest {
    @Rule
    public final UnityMessages unity = new UnityMessages();

    @After
    public void stop() {
        // Stopping the stub after each test frees its port for the next test.
        StubServer.stop();
    }

    /**
     * Drains the main looper every 10 ms until the given number of wall-clock milliseconds has
     * passed, so posted tasks and background work both get time to run.
     */
    private void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void await(String message) throws InterruptedException {
        // Up to 500 rounds of idle(10), roughly 5 seconds. On failure the message lists everything
        // Unity received.
        for (int i = 0; i < 500 && !unity.all().contains(message); i++) {
            idle(10);
        }
        assertTrue(message + " in " + unity.all(), unity.all().contains(message));
    }

    @Test
    public void modulesStartAtOnceAndAdsAndAnalyticsWaitForThePrivacyAgreementAndConsent() throws Exception {
        KitReset.reset();
        StubServer.setIapKey("vita-analyze-key", "vita-analyze-secret");
        StubServer.startTls(443);
        // A German SIM is why agreePrivacyPolicy alone does not start ads below, and why checkCMP
        // is needed as well.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        UnityPlayer.currentActivity = Robolectric.buildActivity(VitaDelegateActivity.class).setup().get();
        assertFalse(LearningsKitBridge.isPrivacyPolicyAgreed());
        LearningsKitBridge.initialize("{\"productionId\":\"vita\",\"firstOpenTime\":1700000000000}", true);
        // The purchase module answers before any agreement is given.
        await("PurchaseInitMessageHandler.OnInitSucceed ");
        // Waiting 1.5 seconds gives ads time to start if they were going to, so the absence check
        // that follows can catch them.
        idle(1500);
        assertFalse("no ads before the agreement", unity.all().contains("EventCallback_Listener.OnInitSuccess "));
        // This event is later checked never to have been collected, so events sent before the
        // agreement are not delivered afterwards.
        GameAnalytics.send("before_agreement", null);

        // in the EEA ads also wait for the consent that Unity's checkCMP asks for
        LearningsKitBridge.agreePrivacyPolicy();
        idle(500);
        assertFalse("no ads before consent", unity.all().contains("EventCallback_Listener.OnInitSuccess "));
        LearningsKitBridge.checkCMP();
        // Consent finishes first, and only then does ad initialisation succeed.
        await("LearningsKitReceiver.OnCMPFinish ");
        await("EventCallback_Listener.OnInitSuccess ");
        assertTrue(LearningsKitBridge.isPrivacyPolicyAgreed());
        GameAnalytics.send("after_agreement", null);
        // Waits up to about 3 seconds for the collector to receive the event.
        for (int i = 0; i < 300 && !AnalyticsCoreTest.collected("after_agreement"); i++) {
            Thread.sleep(10);
        }
        assertTrue(AnalyticsCoreTest.collected("after_agreement"));
        assertFalse(AnalyticsCoreTest.collected("before_agreement"));

        LearningsKitBridge.lateInitPurchase("{\"productionId\":\"vita\"}");
        await("LearningsKitReceiver.OnLateInitPurchaseSuccess ");
    }

    @Test(expected = RuntimeException.class)
    public void aReleaseBuildRefusesTheDebugMode() {
        // In this test application, debug(true) makes build() throw a RuntimeException.
        new ModuleConfig.Builder("vita", RuntimeEnvironment.getApplication()).debug(true).build();
    }
}
