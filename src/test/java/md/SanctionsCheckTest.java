/*
 * Checks the boot steps that run before the modules. Activity tracking is started and the
 * sanctions check is run against the SIM country set on the shadow TelephonyManager. For "ir" the
 * check reports a block, and a game activity created afterwards finishes at once and starts
 * SanctionsBlockActivity, whose dialog shows the block text. For "us" nothing is blocked.
 * Listeners left on the AppStatus singleton are cleared after each test.
 */
package md;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drarania.purchase.util.AppStatus;
import com.drarania.unikit.compliance.SanctionsBlockActivity;
import com.minovex.vitastudio.R;
import com.minovex.vitastudio.VitaDelegateActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The boot steps that run before the modules: activity tracking, then the sanctions check. */
@RunWith(RobolectricTestRunner.class)
public class SanctionsCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Follows the boot order: tracking is started before the check, and the check's boolean result
     * says whether the app was blocked.
     */
    private boolean bootIn(String simCountry) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(simCountry);
        pd.ActivityTracking.start(app);
        return SanctionsCheck.blockIfSanctioned(app);
    }

    /** The block stays for the process's life: later tests in this JVM start unblocked. */
    @After
    public void forgetTheBlock() throws ReflectiveOperationException {
        // The listener list is a private field of the AppStatus singleton, so it is read by
        // reflection from getInstance().
        Field listeners = AppStatus.class.getDeclaredField("mAppStatusListenerList");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(AppStatus.getInstance())).clear();
    }

    @Test
    public void blockedCountryPutsTheBlockScreenInFrontOfTheGame() {
        assertTrue(bootIn("ir"));
        VitaDelegateActivity game = Robolectric.buildActivity(VitaDelegateActivity.class).setup().get();
        // The game activity finishes itself during setup and starts the block screen instead.
        assertTrue(game.isFinishing());
        assertEquals(SanctionsBlockActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // The block screen stays open and shows an AlertDialog whose message and button come from
        // the app's string resources.
        SanctionsBlockActivity block = Robolectric.buildActivity(SanctionsBlockActivity.class).setup().get();
        assertFalse(block.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.sanctions_block_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(app.getString(R.string.sanctions_block_button),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void otherCountryLetsTheGameRun() {
        assertFalse(bootIn("us"));
        VitaDelegateActivity game = Robolectric.buildActivity(VitaDelegateActivity.class).setup().get();
        // Without a block the game keeps running and starts no other activity.
        assertFalse(game.isFinishing());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
