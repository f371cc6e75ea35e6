/*
 * Drives the analytics core end to end under Robolectric. Events sent before init are not kept.
 * Events sent after init reach the local StubServer with user and device properties attached. An
 * event sent while the server is down waits in the database until a later history upload is
 * accepted. The helpers await and collected poll what the server has received, and stored counts
 * database rows on the library's executor. StubServer is static state shared across tests, so
 * stop() shuts it down after each one.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import analytics.AnalyticsEvent;
import app.analytics.EventSender;
import com.drarania.learningsanalyze.repository.database.Database;
import data.CommitManager;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The analytics core: events stored, encoded, signed and uploaded to the collector stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsCoreTest {
    @After
    public void stop() {
        StubServer.stop();
    }

    /**
     * Tries up to 500 times, 10 ms apart, so for about five seconds. It then asserts once more, so
     * a condition that never holds fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Whether the collector stand-in has received the event. */
    public static boolean collected(String eventName) {
        // Each collected upload holds its events in data.events, keyed by event_name. The first
        // match ends the search.
        for (JSONObject upload : StubServer.getCollected()) {
            JSONArray events = upload.optJSONObject("data").optJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                if (eventName.equals(events.optJSONObject(i).optString("event_name"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts the events under the current commit id plus those under the earliest commit id the
     * DAO returns for 50. The query runs on the executor's thread, and the fixed 200 ms sleep is
     * the only wait for it, so the count stays 0 if the query has not finished.
     */
    private static int stored() throws InterruptedException {
        // A one-element array lets the lambda write the result, since a captured local must be
        // effectively final.
        int[] count = new int[1];
        executor.ExecutorManager.getInstance().execute(() ->
                count[0] = Database.getInstance().eventDao().getEventsByCommitId(CommitManager.getInstance().getCommitId()).size()
                        + Database.getInstance().eventDao().getEventCountByCommitId(Database.getInstance().eventDao().getEarliestCommitId(50)));
        Thread.sleep(200);
        return count[0];
    }

    @Test
    public void eventsReachTheCollectorSignedAndWaitWhileItCannotBeReached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sent before init. Status 0 shows the core is not running yet, and the last assertion of
        // the first upload confirms this event never arrives.
        GoogleAdIdProvider.sendEvent(new AnalyticsEvent("too_early", null));
        assertEquals("before the core starts, nothing is kept", 0, GoogleAdIdProvider.getAnalyticsStatus(app));

        // The server checks uploads against this key pair. Later its secret is changed so that it
        // refuses the signature.
        StubServer.setIapKey("vita-analyze-key", "vita-analyze-secret");
        StubServer.startTls(443);
        GoogleAdIdProvider.init(app);
        assertEquals(1, GoogleAdIdProvider.getAnalyticsStatus(app));
        GoogleAdIdProvider.setUserProperty("tier", "gold");
        Bundle params = new Bundle();
        params.putInt("level", 3);
        GoogleAdIdProvider.sendEvent(new AnalyticsEvent("level_up", params));
        GoogleAdIdProvider.sendEvent(new AnalyticsEvent("shop_open", null));
        await(() -> collected("level_up") && collected("shop_open"));
        // The first upload carries the user property set before the events, plus the os property.
        JSONObject upload = StubServer.getCollected().get(0).getJSONObject("data");
        assertEquals("gold", upload.getJSONObject("user_property").getString("tier"));
        assertEquals("android", upload.getJSONObject("property").getString("os"));
        assertTrue(!collected("too_early"));

        // the collector is away: the event waits, then goes with the next history upload
        StubServer.stop();
        // With the server stopped the upload cannot happen, so the event must stay in the
        // database.
        GoogleAdIdProvider.sendEvent(new AnalyticsEvent("offline_win", null));
        Thread.sleep(300);
        assertTrue(stored() > 0);
        // The server now expects a different secret, so the retried upload is refused and the
        // event must stay uncollected.
        StubServer.setIapKey("vita-analyze-key", "wrong-secret");
        StubServer.startTls(443);
        EventSender.getInstance().uploadHistoryEventsAsync();
        Thread.sleep(500);
        assertTrue("a bad signature is refused", !collected("offline_win"));
        StubServer.setIapKey("vita-analyze-key", "vita-analyze-secret");
        // each later upload tries the waiting commit again
        for (int i = 0; i < 20 && !collected("offline_win"); i++) {
            EventSender.getInstance().uploadHistoryEventsAsync();
            Thread.sleep(250);
        }
        assertTrue(collected("offline_win"));
    }
}
