package app.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drarania.unity.unikit.module.GrtModuleBridge;
import com.minovex.vitastudio.R;
import com.minovex.vitastudio.VitaDelegateActivity;
import com.unity3d.player.UnityPlayer;

import config.ModuleConfig;
import resources.GrtDebugActivity;
import uc.AdEvent;
import uc.AdEventManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.UnityMessages;

/** GRT: the lifetime value Unity asks for, and its debug view. */
@RunWith(RobolectricTestRunner.class)
public class GrtModuleTest {
    @Rule
    public final UnityMessages unity = new UnityMessages();

    @Test
    public void lifetimeValueIsTheAdRevenueSoFarAndTheDebugViewShowsIt() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(VitaDelegateActivity.class).setup().get();
        GrtModuleBridge.getLTV("Shop", "OnLtv");
        assertEquals("before GRT starts there is no value", "Shop.OnLtv 0.0", unity.all().get(0));

        GrtModule.init(new ModuleConfig.Builder("vita", RuntimeEnvironment.getApplication()).grtChannelRule(true).build());
        double before = AdEventManager.getInstance().getTotal();
        AdEventManager.getInstance().addEvent(new AdEvent(0.25));
        GrtModuleBridge.getLTV("Shop", "OnLtv");
        assertEquals("Shop.OnLtv " + (before + 0.25), unity.all().get(1));

        GrtModuleBridge.openDebugView();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        GrtDebugActivity debug = Robolectric.buildActivity(GrtDebugActivity.class, started).setup().get();
        String shown = ((TextView) debug.findViewById(R.id.grt_debug_text)).getText().toString();
        assertTrue(shown, shown.contains("Channel rule: true") && shown.contains("LTV: " + (before + 0.25)));
    }
}
