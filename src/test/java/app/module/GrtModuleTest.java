/*
 * Checks that the lifetime value GRT reports to Unity is the ad revenue recorded through
 * AdEventTracker and totalled by AdEventManager. It also checks that the total is loaded back
 * after the in-memory value is cleared, and that the GRT debug activity shows it. The order
 * matters: the first getLTV comes before GrtModule.init, so it must answer 0.0. Revenue is then
 * recorded and polled for, and only then is the value read again.
 */
package app.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.drarania.unity.unikit.module.GrtModuleBridge;
import com.minovex.vitastudio.R;
import com.minovex.vitastudio.VitaDelegateActivity;
import com.unity3d.player.UnityPlayer;

import config.ModuleConfig;
import resources.GrtDebugActivity;
import tracking.AdEventTracker;
import uc.AdEventManager;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.KitReset;
import testutil.UnityMessages;

/** GRT: the lifetime value Unity asks for, and its debug view. */
@RunWith(RobolectricTestRunner.class)
public class GrtModuleTest {
    @Rule
    public final UnityMessages unity = new UnityMessages();

    @Test
    public void lifetimeValueIsTheAdRevenueSinceInstallAndTheDebugViewShowsIt() throws Exception {
        KitReset.reset();
        UnityPlayer.currentActivity = Robolectric.buildActivity(VitaDelegateActivity.class).setup().get();
        // The reply goes to the named object and method as "Shop.OnLtv <value>"; it is the first
        // captured message, index 0.
        GrtModuleBridge.getLTV("Shop", "OnLtv");
        assertEquals("before GRT starts there is no value", "Shop.OnLtv 0.0", unity.all().get(0));

        GrtModule.init(new ModuleConfig.Builder("vita", RuntimeEnvironment.getApplication()).grtChannelRule(true).build());
        AdEventManager.getInstance().load(RuntimeEnvironment.getApplication());
        Bundle revenue = new Bundle();
        // Revenue is passed under the key "ad_value": 0.25 here.
        revenue.putDouble("ad_value", 0.25);
        AdEventTracker.getInstance().onAdRevenue("grt_unit", revenue);
        // Polls the total without idling the looper, for at most 200 rounds of 10 ms.
        for (int i = 0; i < 200 && AdEventManager.getInstance().getTotal() == 0; i++) {
            Thread.sleep(10);
        }
        GrtModuleBridge.getLTV("Shop", "OnLtv");
        // The second captured message, index 1, now carries the recorded 0.25.
        assertEquals("a shown ad's revenue", "Shop.OnLtv 0.25", unity.all().get(1));
        // a new process takes up the revenue since install
        Field total = AdEventManager.class.getDeclaredField("total");
        total.setAccessible(true);
        total.set(AdEventManager.getInstance(), 0.0);
        AdEventManager.getInstance().load(RuntimeEnvironment.getApplication());
        // Delta 0 makes this an exact match.
        assertEquals(0.25, AdEventManager.getInstance().getTotal(), 0);

        GrtModuleBridge.openDebugView();
        shadowOf(Looper.getMainLooper()).idle();
        // openDebugView starts an activity from Unity's current activity; its intent is fed to
        // Robolectric so the screen's text can be read.
        Intent started = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        GrtDebugActivity debug = Robolectric.buildActivity(GrtDebugActivity.class, started).setup().get();
        String shown = ((TextView) debug.findViewById(R.id.grt_debug_text)).getText().toString();
        // "LTV: " + 0.25 concatenates to "LTV: 0.25"; the channel rule comes from
        // grtChannelRule(true).
        assertTrue(shown, shown.contains("Channel rule: true") && shown.contains("LTV: " + 0.25));
    }
}
