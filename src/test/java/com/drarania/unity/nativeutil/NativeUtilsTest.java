/*
 * Robolectric tests that build the game activity before each test, make it
 * UnityPlayer.currentActivity, and then call the static helpers that Unity calls. Each test first
 * changes shadow system state: telephony, connectivity, secure and global settings, the vibrator
 * or audio. It then checks either the value a helper returns or the message it sends back to
 * Unity. Answers that come back later arrive as "NativeUtilsMonoBehaviour.Callback <json>"
 * messages, which lastCallback parses. Tests that wait for such an answer drain the main looper in
 * a loop with short sleeps.
 */
package com.drarania.unity.nativeutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.drarania.unity.debugconsole.DeviceUtils;
import com.drarania.unity.nativeutil.internal.VibrateUtils;
import com.drarania.unity.unikit.analyze.AnalyzeTransactionIdHelper;
import com.minovex.vitastudio.VitaDelegateActivity;
import com.minovex.vitastudio.setting.SettingUtil;
import com.minovex.vitastudio.utils.NotchUtils;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import testutil.UnityMessages;

/** Device, settings and notch calls that Unity makes on the running game. */
@RunWith(RobolectricTestRunner.class)
public class NativeUtilsTest {
    /**
     * unity.all() lists the messages sent to Unity in the order they were sent, so the tests read
     * the newest one from the end and the first one at index 0.
     */
    @Rule
    public final UnityMessages unity = new UnityMessages();
    private Activity activity;

    @Before
    public void startGame() {
        // setup() runs the activity through create, start and resume, so its system services and
        // files directory exist before any helper reads them.
        activity = Robolectric.buildActivity(VitaDelegateActivity.class).setup().get();
        // The helpers compare their results with this activity's state, for example its
        // getFilesDir path, so currentActivity must point at the activity built for this test.
        UnityPlayer.currentActivity = activity;
    }

    /**
     * Reads only the newest message and fails with an index error if none has arrived. The prefix
     * check fails with the whole message as its text. The JSON after the prefix holds the keys
     * NativeUtils_id, NativeUtils_method and NativeUtils_content.
     */
    private JSONObject lastCallback() throws Exception {
        String message = unity.all().get(unity.all().size() - 1);
        assertTrue(message, message.startsWith("NativeUtilsMonoBehaviour.Callback "));
        return new JSONObject(message.substring("NativeUtilsMonoBehaviour.Callback ".length()));
    }

    @Test
    public void countryComesFromTheSimElseFromTheUpperCasedLocale() {
        // With no SIM country set, the country and the language both come from the default locale,
        // upper-cased: pt_br gives "BR" and "PT".
        Locale.setDefault(new Locale("pt", "br"));
        assertEquals("BR", NativeUtils.getDeviceCountry());
        assertEquals("PT", NativeUtils.getDeviceLanguage());
        // A SIM country overrides the locale and is returned as the SIM gives it: "jp" stays lower
        // case.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("jp");
        assertEquals("jp", NativeUtils.getDeviceCountry());
        assertEquals(activity.getFilesDir().getAbsolutePath(), NativeUtils.getPrivateDataPath());
    }

    @Test
    public void deviceIdIsTheAndroidIdUnlessItIsAKnownBadOne() {
        // An ordinary ANDROID_ID is returned unchanged.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "1f2e3d4c5b6a7988");
        assertEquals("1f2e3d4c5b6a7988", NativeUtils.getDeviceId());
        // For this ANDROID_ID getDeviceId returns a 36-character value instead, the length of a
        // hyphenated UUID. The second call returns the same value, so the generated id is kept and
        // reused rather than made anew.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String uuid = NativeUtils.getDeviceId();
        assertEquals(36, uuid.length());
        assertEquals("the stored UUID stays", uuid, NativeUtils.getDeviceId());
    }

    @Test
    public void networkStatusFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Giving the active network Wi-Fi transport makes the status "WIFI".
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        assertEquals("WIFI", NativeUtils.getNetworkStatus());
        // With the default network inactive and no active network info, the status falls to
        // "NONE".
        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NONE", NativeUtils.getNetworkStatus());
    }

    @Test
    public void webViewUserAgentIsAnsweredAsJson() throws Exception {
        // The request id 7 is echoed back as NativeUtils_id so that Unity can match the answer to
        // its call.
        NativeUtils.getWebViewUA(7);
        JSONObject answer = lastCallback();
        assertEquals(7, answer.getInt("NativeUtils_id"));
        assertEquals("OnGetWebViewUserAgent", answer.getString("NativeUtils_method"));
        assertFalse(answer.getString("NativeUtils_content").isEmpty());
    }

    @Test
    public void requestWithUserAgentReachesTheServerAndAFailedOneIsOnlyLogged() throws Exception {
        BlockingQueue<String> agents = new LinkedBlockingQueue<>();
        // Port 0 lets the system choose a free port, which is read back for the third URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            // A 204 reply with length -1 sends no body, so the request completes once the header
            // has been recorded.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            // Port 1 on the loopback address refuses the connection, and "not a url" cannot be
            // parsed. Neither failure may throw or message Unity, which the check below confirms.
            NativeUtils.requestURLWithUA("http://127.0.0.1:1/closed");
            NativeUtils.requestURLWithUA("not a url");
            NativeUtils.requestURLWithUA("http://127.0.0.1:" + server.getAddress().getPort() + "/ping");
            // poll waits up to 10 seconds and returns null on timeout, and null would fail the
            // equality below.
            String agent = agents.poll(10, TimeUnit.SECONDS);
            // The header sent must be the default WebView user agent for this context.
            assertEquals(android.webkit.WebSettings.getDefaultUserAgent(activity), agent);
            assertTrue(unity.all().isEmpty());
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            server.stop(0);
        }
    }

    @Test
    public void reviewWithoutPlayStoreAnswersThatTheRequestFailed() throws Exception {
        NativeUtils.showRateActivity(3);
        // Waits at most 200 rounds of idling the main looper and sleeping 10 ms, about 2 seconds,
        // for the first message to arrive.
        for (int i = 0; i < 200 && unity.all().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        JSONObject answer = lastCallback();
        assertEquals("OnReviewComplete", answer.getString("NativeUtils_method"));
        // Content "1" is the failure answer that the test name refers to.
        assertEquals("1", answer.getString("NativeUtils_content"));
    }

    @Test
    public void vibrationUsesTheVibratorOnlyWhenThereIsOne() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The 50 given here is checked below as the vibration length in milliseconds.
        VibrateUtils.vibrateOneShot(activity, 50, 128);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        // Once the device reports no vibrator, the waveform call starts nothing, so the recorded
        // length stays at the earlier 50 ms.
        shadowOf(vibrator).setHasVibrator(false);
        VibrateUtils.vibrateWaveform(activity, new long[] {0, 500}, new int[] {0, 100}, -1);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void deviceNameFallsBackFromTheUserNameToBluetoothToTheModel() {
        // With neither setting present, the device name is Build.MODEL.
        assertEquals(android.os.Build.MODEL, DeviceUtils.getDeviceName());
        // The secure bluetooth_name setting takes precedence over the model.
        Settings.Secure.putString(activity.getContentResolver(), "bluetooth_name", "Ana's phone");
        assertEquals("Ana's phone", DeviceUtils.getDeviceName());
        // The global DEVICE_NAME takes precedence over both of the others.
        Settings.Global.putString(activity.getContentResolver(), Settings.Global.DEVICE_NAME, "Ana");
        assertEquals("Ana", DeviceUtils.getDeviceName());
        assertEquals(34, DeviceUtils.getTargetSdkVersion());
    }

    @Test
    public void settingsOpenTheNetworkScreenAndReadTheMusicVolume() {
        // The wireless settings screen is started from the current activity, so it shows up as
        // that activity's next started intent.
        SettingUtil.openNetworkSetting();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started.getAction());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setStreamMaxVolume(15);
        // getVolume divides the music stream's volume by its maximum: 6 / 15 = 0.4.
        shadowOf(audio).setStreamVolume(6);
        assertEquals(0.4f, SettingUtil.getVolume(), 1e-6);
    }

    @Test
    public void screenWithoutACutoutHasNoNotchAndNoSafeArea() {
        // The default Robolectric display has no cutout, so there is no notch, and each of the
        // four sides from 0 to 3 reports a safe area of 0.
        assertFalse(NotchUtils.isNotchScreen(activity));
        for (int side = 0; side < 4; side++) {
            assertEquals(0, NotchUtils.getSafeArea(side, activity));
        }
        assertEquals(0f, NotchUtils.getStateBarHeight(activity), 0f);
        // A null activity gives false rather than throwing.
        assertFalse(NotchUtils.isNotchScreen(null));
    }

    @Test
    public void transactionIdsOnlyGoUp() {
        long first = AnalyzeTransactionIdHelper.get();
        // Each call returns one more than the one before it, and the first value is not 0.
        assertEquals(first + 1, AnalyzeTransactionIdHelper.get());
        assertNotEquals(0, first);
    }
}
