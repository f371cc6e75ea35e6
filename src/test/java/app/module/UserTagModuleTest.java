/*
 * Tests the user tag module from start-up through Unity's calls, using StubServer as the tag
 * server. Tags are seeded in three places: the server, keyed by the device's learnings id, the
 * SharedPreferences store, and the config. The test then checks how they merge, what is pushed to
 * Unity as UserTagDataReceiver messages, what reaches analytics user properties, and what a
 * refresh reports. The await helper and last() read state written asynchronously. The server has
 * to be running and the preferences written before UserTagModule.init.
 */
package app.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseError;
import com.drarania.unity.unikit.module.UserTagModuleBridge;
import com.drarania.usertag.debug.UserTagDebugActivity;
import com.minovex.abtest.AbTestManager;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.vitastudio.R;
import com.minovex.vitastudio.VitaDelegateActivity;
import com.unity3d.player.UnityPlayer;

import app.ui.GoogleAdIdProvider;
import config.ModuleCallback;
import config.ModuleConfig;
import sdk.facade.SdkFacade;
import sdk.facade.UserTagData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import testutil.KitReset;
import testutil.UnityMessages;

/** User tags from the kit config and Unity's calls, with the tag server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserTagModuleTest {
    @Rule
    public final UnityMessages unity = new UnityMessages();

    /**
     * Runs after each test even when it fails, so the server never outlives its test.
     */
    @After
    public void stop() {
        StubServer.stop();
    }

    /**
     * Polls the condition up to 500 rounds, idling the main looper each time, then asserts one
     * final evaluation.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the payload of the last UserTagDataReceiver message for the given method, parsed as
     * JSON, or null if there is none; the first space follows the method name, so the remainder is
     * the whole payload.
     */
    private JSONObject last(String method) throws Exception {
        String found = null;
        for (String message : unity.all()) {
            if (message.startsWith("UserTagDataReceiver." + method + " ")) {
                found = message.substring(message.indexOf(' ') + 1);
            }
        }
        return found == null ? null : new JSONObject(found);
    }

    /**
     * Reads the current merged tags from the store held by SdkFacade.
     */
    private static UserTagData.Snapshot tags() {
        return SdkFacade.getInstance().getUserTagStore().snapshot();
    }

    @Test
    public void tagsStartFromTheConfigThenUnitySetsAndReadsThem() throws Exception {
        KitReset.reset();
        Application app = RuntimeEnvironment.getApplication();
        UnityPlayer.currentActivity = Robolectric.buildActivity(VitaDelegateActivity.class).setup().get();
        // The server data is keyed by this id, so the module's lookup for this device finds it.
        String luid = GoogleAdIdProvider.getLearningsId(app);
        StubServer.setUserTagData(luid, "{\"tags\":{\"segment\":\"whale\"},\"attribution\":{\"media_source\":\"ads_net\",\"campaign\":\"spring\"},"
                + "\"deep_link\":{\"screen\":\"shop\"}}");
        StubServer.startTls(443);
        // Stored tags say level 5 and vip no; commit writes them synchronously, before init reads
        // them; mode 0 is MODE_PRIVATE.
        app.getSharedPreferences("user_tag_store", 0).edit().putString("tags", "{\"level\":\"5\",\"vip\":\"no\"}").commit();
        List<String> heard = new ArrayList<>();
        // The config sets fixed vip=yes, variable level=1 and the fixed list owned=[rose]; the
        // checks below expect the fixed value to replace the stored "no" while the variable tag
        // keeps the stored "5".
        UserTagModule.init(new ModuleConfig.Builder("vita", app)
                .fixedTags(Collections.singletonMap("vip", "yes"))
                .variableTags(Collections.singletonMap("level", "1"))
                .fixedListTags(Collections.singletonMap("owned", Arrays.asList("rose")))
                .callback(new ModuleCallback() {
                    public void onAdInitSuccess() {}
                    public void onAdInitError(AdError adError) {}
                    public void onAnalyzeInitSuccess() {}
                    public void onPushInitSuccess() {}
                    public void onPurchaseInitSuccess() {}
                    public void onPurchaseRestored(PurchaseData purchaseData) {}
                    public void onPurchaseInitFail(PurchaseError error) {}
                    public void onUserTagInitSuccess() {
                        heard.add("init");
                    }
                    public void onGrtInitSuccess() {}
                    public void onAbTestInit(Map<String, Object> configs) {}
                    public void onAbTestRemoteConfigResult() {}
                    public void onAbTestResultUpdate(AbTestManager.UpdateType updateType, Map<String, Object> configs) {}
                }).build());
        // The init callback has already fired when init returns, so no wait is needed here.
        assertEquals(Collections.singletonList("init"), heard);
        UserTagModuleBridge.onUserTagInitSuccess();
        await(() -> "yes".equals(tags().getValue("vip")) && tags().getList("owned") != null);
        assertEquals("a variable tag keeps the stored value", "5", tags().getValue("level"));

        // Attribution is mapped for Unity: the server's "campaign" arrives as campaignName, and
        // the deep link params arrive under paramsDic with isDeferred set.
        await(() -> unity.all().stream().anyMatch(m -> m.startsWith("UserTagDataReceiver.UpdateAfData")));
        assertEquals("spring", last("UpdateAfData").getString("campaignName"));
        assertEquals("shop", last("UpdateDeepLinkData").getJSONObject("paramsDic").getString("screen"));
        assertTrue(last("UpdateDeepLinkData").getBoolean("isDeferred"));
        assertTrue(unity.all().contains("UserTagDataReceiver.UpdateLuid " + luid));
        // the server's tags are the analytics user properties that uploads carry
        await(() -> {
            List<entity.UserProperty> properties = data.DataManager.getInstance().getUserProperties();
            return !properties.isEmpty() && "whale".equals(properties.get(properties.size() - 1).getJson().optString("segment"));
        });

        UserTagModuleBridge.addLocalTag("chapter", "3");
        // List tags are passed as a JSON array string.
        UserTagModuleBridge.addLocalListTag("badges", "[\"gold\",\"silver\"]");
        UserTagModuleBridge.removeLocalTag("level");
        await(() -> tags().getValue("level") == null && tags().getList("badges") != null);
        await(() -> {
            // getJSONObject throws while localTagData is absent; that is counted as not yet
            // updated.
            try {
                JSONObject data = last("UpdateUserTagData");
                return data != null && data.getJSONObject("localTagData").has("chapter") && !data.getJSONObject("localTagData").has("level");
            } catch (Exception e) {
                return false;
            }
        });
        JSONObject data = last("UpdateUserTagData");
        assertEquals("whale", data.getJSONObject("remoteTagData").getString("segment"));
        // Inner tags include a device category, expected to be "mobile" under Robolectric.
        assertEquals("mobile", data.getJSONObject("innerTagData").getJSONObject("deviceCategoryData").getString("name"));

        // a filtered key is dropped
        UserTagModule.setUserTagFilter(key -> !key.startsWith("secret_"));
        UserTagModuleBridge.addLocalTag("secret_code", "42");
        UserTagModuleBridge.setUserId("player-9");
        // The refresh sends a report to the server; the first one must carry the uid set just
        // before it.
        UserTagModule.refreshUserTags(UnityPlayer.currentActivity);
        await(() -> !StubServer.getTagReports().isEmpty());
        JSONObject report = StubServer.getTagReports().get(0);
        assertEquals("player-9", report.getString("uid"));
        assertFalse(report.getJSONObject("tags").has("secret_code"));
        assertNull(tags().getValue("secret_code"));

        // The debug activity is built from the started intent and must list the local tag added
        // earlier as "chapter = 3".
        UserTagModuleBridge.openDebugView();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        UserTagDebugActivity debug = Robolectric.buildActivity(UserTagDebugActivity.class, started).setup().get();
        assertTrue(((TextView) debug.findViewById(R.id.user_tag_debug_text)).getText().toString().contains("chapter = 3"));
    }
}
