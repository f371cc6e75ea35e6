/*
 * Tests the privacy agreement, the first-session merge, the consent form in an EEA country, the US
 * privacy check from the GPP string, the localized policy URL and the account id, driving the
 * sdk-level PrivacyManager and the consent.manager classes under Robolectric. Before each test the
 * kit's singletons are reset and the cached first-session answer is cleared by reflection, so each
 * test starts from the state a fresh process has. Work registered with TaskDispatcher under a task
 * key waits until the matching step completes. The tests watch this through the heard list.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.minovex.vitastudio.VitaDelegateActivity;
import com.unity3d.player.UnityPlayer;

import consent.manager.TaskDispatcher;
import consent.manager.UsPrivacyManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import prefs.PrefUtils;
import testutil.KitReset;

/** Privacy and consent as the kit's bridge asks for them. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {
    /**
     * Robolectric's application; its shared preferences and system services hold all the state the
     * tests set and read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each callback appends a label when it runs, so the size shows how many ran and the last
     * entry shows which ran last.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void freshProcess() throws Exception {
        // the task marks, the consent state and the first-session answer live for the process; each test is a new one
        KitReset.reset();
        // cachedFirstSession is static, hence the null target when it is set below.
        Field firstSession = consent.manager.PrivacyManager.class.getDeclaredField("cachedFirstSession");
        firstSession.setAccessible(true);
        firstSession.set(null, null);
    }

    /**
     * Sets the SIM country that the shadow TelephonyManager reports, such as "de" for the EEA
     * case.
     */
    private void country(String iso) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(iso);
    }

    @Test
    public void agreementIsRecordedAndReleasesTheWorkWaitingOnIt() {
        // In the reset state, before any agreement, the privacy UI is required.
        assertTrue(PrivacyManager.isPrivacyUiRequired(app));
        TaskDispatcher.getInstance2().addTask(PrivacyManager.TASK_KEY_PRIVACY_AGREED, () -> heard.add("ads and analytics start"));
        // Registering the task does not run it while agreement is still missing.
        assertTrue(heard.isEmpty());
        PrivacyManager.agreePrivacy(app);
        // agreePrivacy releases the waiting task exactly once.
        assertEquals(1, heard.size());
        assertTrue(PrivacyManager.isPrivacyAgreed(app));
        assertFalse(PrivacyManager.isPrivacyUiRequired(app));
        assertTrue(consent.manager.PrivacyManager.getPrivacyAgreeData(app) != null);
    }

    @Test
    public void aReturningUserOutsideTheRulesCountsAsAgreed() {
        // A stored key_learningsId marks an earlier install, so merging with false counts the user
        // as agreed.
        PrefUtils.putString(app, "key_learningsId", "earlier-install");
        consent.manager.PrivacyManager.mergePrivacyResult(app, false);
        assertTrue(PrivacyManager.isPrivacyAgreed(app));
    }

    @Test
    public void aFirstSessionFromGooglePlayMustAgree() {
        // The installer is the Play Store package, so merging with true leaves the user not
        // agreed.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        consent.manager.PrivacyManager.mergePrivacyResult(app, true);
        assertFalse(PrivacyManager.isPrivacyAgreed(app));
    }

    @Test
    public void consentIsAskedInTheEeaAndAdsWaitForIt() {
        country("de");
        // setup() takes the activity through create, start and resume, and it is then made
        // UnityPlayer's current activity before checkCmp runs.
        ActivityController<VitaDelegateActivity> game = Robolectric.buildActivity(VitaDelegateActivity.class).setup();
        UnityPlayer.currentActivity = game.get();
        TaskDispatcher.getInstance2().addTask(PrivacyManager.TASK_KEY_CMP_ALLOWED, () -> heard.add("ads allowed"));
        PrivacyManager.checkCmp(() -> heard.add("cmp finished"));
        // The task waiting on the CMP key ran, and the completion callback came after it as the
        // last entry.
        assertTrue(heard.contains("ads allowed"));
        assertEquals("cmp finished", heard.get(heard.size() - 1));
        // The consent string is read from the default shared preferences under the IAB TCF key.
        assertEquals("the form gave consent", "1111111111",
                PreferenceManager.getDefaultSharedPreferences(app).getString("IABTCF_PurposeConsents", ""));
        // The form is still reported as required after consent is given with the country still
        // "de".
        assertTrue(PrivacyManager.isCmpUiRequired());
        // A second check still ends by calling its own callback last.
        PrivacyManager.checkCmp(() -> heard.add("second check finished"));
        assertEquals("second check finished", heard.get(heard.size() - 1));

        // With the activity finished, showCmpUi reports through its error callback.
        game.get().finish();
        PrivacyManager.showCmpUi(game.get(), () -> heard.add("form error"));
        assertEquals("form error", heard.get(heard.size() - 1));
    }

    @Test
    public void usPrivacyFollowsTheGppStringAndThePolicyUrlTheLanguage() throws InterruptedException {
        // With no GPP string stored, US privacy counts as agreed.
        assertTrue(UsPrivacyManager.isUsPrivacyAgreed(app));
        // commit() writes synchronously, so the very next check sees the string.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABGPP_HDR_GppString", "DBABL~BVQVAAAAAg").commit();
        assertFalse(UsPrivacyManager.isUsPrivacyAgreed(app));
        // "ja-JP" picks the ja page. An unknown language such as "xx" falls back to the en page.
        assertEquals("https://privacy.service.example/ja/privacy.html", PrivacyManager.getLocalizedPrivacyUrl("ja-JP"));
        assertEquals("https://privacy.service.example/en/privacy.html", PrivacyManager.getLocalizedPrivacyUrl("xx"));
        PrivacyManager.setAccountId(app, "acct-7");
        // The id is in preferences as soon as setAccountId returns.
        assertEquals("acct-7", PrefUtils.getString(app, "account_id", ""));
        // UidManager gets the id later, so this polls up to 100 times at 10 ms, about one second,
        // before the final check.
        for (int i = 0; i < 100 && !"acct-7".equals(ad.UidManager.getInstance().getUid()); i++) {
            Thread.sleep(10);
        }
        assertEquals("the tag SDK carries it", "acct-7", ad.UidManager.getInstance().getUid());
    }
}
