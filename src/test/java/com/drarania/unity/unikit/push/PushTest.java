/*
 * Push behaviour as Unity drives it, tested under Robolectric. Local pushes are scheduled as
 * AlarmManager alarms and fired by handing the alarm's saved intent to LocalPushReceiver. Remote
 * messages enter through PushService.deliver. The permission is requested through the game
 * activity or through PushPermissionActivity. start() finishes app start-up, resumes the game
 * activity and initialises PushModuleBridge before each test. Answers to Unity arrive as
 * "PushUnityObject.ReceiveMsg <json>" or "PushUnityObject.ReceivePermissionResult <n>", and the
 * notifications posted so far are read from the NotificationManager shadow.
 */
package com.drarania.unity.unikit.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drarania.unity.unikit.module.PushModuleBridge;
import com.minovex.push.local.LocalPushReceiver;
import com.minovex.push.permission.PushPermissionActivity;
import com.minovex.vitastudio.R;
import com.minovex.vitastudio.VitaDelegateActivity;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import push.PushSdk;
import pushservice.PushService;
import testutil.AndroidStart;
import testutil.UnityMessages;

/** Push from Unity's calls: local pushes, their alarms and taps, remote messages, the permission. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final UnityMessages unity = new UnityMessages();
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<VitaDelegateActivity> game;

    @Before
    public void start() throws Exception {
        AndroidStart.complete();
        game = Robolectric.buildActivity(VitaDelegateActivity.class).setup();
        UnityPlayer.currentActivity = game.get();
        PushModuleBridge.init(app);
        // Draining the main looper lets any work posted by init run before the test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Builds one local push as JSON. Its alarm time is in milliseconds and its repeat interval of
     * 86400000 ms is one day. The extension's scene equals the id, so the tap answer can be traced
     * back to this push. The "en" entry of contentMap gives the title "Water the <id>".
     */
    private static String push(String id, long time, boolean repeat) {
        return "{\"id\":\"" + id + "\",\"alarmTime\":" + time + ",\"isRepeat\":" + repeat + ",\"repeatInterval\":86400000,"
                + "\"extension\":{\"scene\":\"" + id + "\"},"
                + "\"contentMap\":{\"en\":{\"title\":\"Water the " + id + "\",\"content\":\"It is thirsty\"}}}";
    }

    @Test
    public void localPushesAreScheduledRemovedAndTheTapReachesUnity() throws Exception {
        game.pause().stop();
        long now = System.currentTimeMillis();
        // The three pushes are due one minute ahead, two minutes ahead and one minute ago, so two
        // alarms are expected.
        PushModuleBridge.addMultiLocalPush("[" + push("rose", now + 60_000, false) + "," + push("tulip", now + 120_000, true)
                + "," + push("late", now - 60_000, false) + "]");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals("the push in the past is refused", 2, alarms.getScheduledAlarms().size());
        // Removing "tulip" cancels its alarm, which leaves only "rose".
        PushModuleBridge.removeLocalPush("tulip");
        assertEquals(1, alarms.getScheduledAlarms().size());

        // The alarm is fired by hand: its PendingIntent's saved intent is passed straight to the
        // receiver.
        Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        new LocalPushReceiver().onReceive(app, alarm);
        Notification notification = shown().get(0);
        assertEquals("Water the rose", notification.extras.getString(Notification.EXTRA_TITLE));

        // Calling onPushInitSuccess before the tap is delivered lets the tap go straight to Unity
        // as the first message.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        PushModuleBridge.onPushInitSuccess();
        game.newIntent(tap);
        // The answer merges the push type and id with the push's own extension fields.
        JSONObject extension = new JSONObject(unity.all().get(0).replace("PushUnityObject.ReceiveMsg ", ""));
        assertEquals("local", extension.getString("hms_type"));
        assertEquals("rose", extension.getString("hms_push_id"));
        assertEquals("rose", extension.getString("scene"));

        // Replaying the same alarm intent after removeAllLocalPush posts nothing, so the
        // notification count stays at 1.
        PushModuleBridge.removeAllLocalPush();
        new LocalPushReceiver().onReceive(app, alarm);
        assertEquals("a removed push does not fire", 1, shown().size());
    }

    @Test
    public void aPushTappedWhileTheAppWasClosedReachesUnityOncePushHasStarted() throws Exception {
        // Resetting the private static hasInit through reflection, with no current activity, puts
        // the bridge in the state of an app started cold from the tap.
        java.lang.reflect.Field hasInit = PushModuleBridge.class.getDeclaredField("hasInit");
        hasInit.setAccessible(true);
        hasInit.set(null, false);
        UnityPlayer.currentActivity = null;
        Intent tap = new Intent(app, VitaDelegateActivity.class).putExtra("hms_type", "local")
                .putExtra("local_push_event_id", "daily").putExtra("local_push_content_id", "en");
        // The tap is the intent the activity is started with. It is held back, since Unity has
        // received nothing at this point.
        Robolectric.buildActivity(VitaDelegateActivity.class, tap).setup();
        assertTrue(unity.all().isEmpty());
        // Reporting push start-up releases the held tap, carrying the id from local_push_event_id.
        PushModuleBridge.onPushInitSuccess();
        JSONObject extension = new JSONObject(unity.all().get(0).replace("PushUnityObject.ReceiveMsg ", ""));
        assertEquals("daily", extension.getString("hms_push_id"));
    }

    @Test
    public void remoteMessagesShowOnlyInTheBackgroundAndNotWhenSwitchedOff() {
        // A token exists after start(), so registration with the push service has finished by now.
        assertNotNull("the push service gave a token", PushSdk.getToken());
        Map<String, String> message = new HashMap<>();
        message.put("title", "New flowers");
        message.put("content", "Come and see");
        message.put("push_id", "p-1");
        // A second screen going through its whole lifecycle must not count as the app leaving the
        // foreground while the game is still resumed.
        Robolectric.buildActivity(PushPermissionActivity.class).setup().pause().stop().destroy();
        PushService.deliver(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the game is in front after a second screen closed", shown().isEmpty());

        // Only after the game itself stops is a remote message shown. Its title comes from the
        // "title" key and its colour from the manifest.
        game.pause().stop();
        PushService.deliver(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New flowers", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("the manifest's icon colour", 0xFF2E7D32, shown().get(0).color);
        assertTrue(PushModuleBridge.isPushEnabled());
        // With push switched off, the third delivery posts nothing and the count stays at 1.
        PushModuleBridge.enablePush(false);
        assertFalse(PushModuleBridge.isPushEnabled());
        PushService.deliver(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown().size());
    }

    @Test
    public void theSystemPermissionAnswerReachesUnityThroughTheGameActivity() {
        assertFalse(PushModuleBridge.isPermissionEnabled());
        // isGotoSettingEnabled stays false while the system dialog can still be shown.
        assertFalse("it can still be asked", PushModuleBridge.isGotoSettingEnabled());
        PushModuleBridge.requestPushPermission(0, "start");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(game.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The result is passed back through the game activity using the request code it asked
        // with. Grant code 0 becomes the answer 1 for Unity.
        game.get().onRequestPermissionsResult(shadowOf(game.get()).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {0});
        assertEquals("PushUnityObject.ReceivePermissionResult 1", unity.all().get(0));
        assertTrue(PushModuleBridge.isPermissionEnabled());
    }

    @Test
    public void theGuideShowsUnitysTextsAndItsCancelAnswersDenied() {
        // The five-argument overload starts the guide screen with Unity's title, message and
        // button texts. The guide is then rebuilt from the intent that was started.
        PushModuleBridge.requestPushPermission("Keep your streak", "We remind you daily", "Yes", "Later", "guide");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(game.get()).getNextStartedActivity();
        ActivityController<PushPermissionActivity> guide = Robolectric.buildActivity(PushPermissionActivity.class, started).setup();
        assertEquals("Keep your streak", ((TextView) guide.get().findViewById(R.id.push_permission_title)).getText().toString());
        assertEquals("Later", ((TextView) guide.get().findViewById(R.id.push_permission_cancel)).getText().toString());
        // Recreating the guide, as on rotation, must not send any answer.
        guide.recreate();
        assertTrue("a screen turn answers nothing", unity.all().isEmpty());
        // Cancel followed by destroy produces exactly one answer, 2.
        guide.get().findViewById(R.id.push_permission_cancel).performClick();
        guide.destroy();
        assertEquals("PushUnityObject.ReceivePermissionResult 2", unity.all().get(0));
    }
}
