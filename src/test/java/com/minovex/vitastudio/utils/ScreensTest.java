/*
 * Drives the screens the game opens for Unity under Robolectric, plus sharing and shortcuts.
 * Before each test a fresh VitaDelegateActivity is created and stored as
 * UnityPlayer.currentActivity. The test then calls a static entry point the way Unity would and
 * plays the system's part, either by starting the activity the game asked for or by delivering an
 * activity result. It checks the replies recorded by the UnityMessages rule. The FileProvider path
 * cache is cleared first, so content URIs resolve against the current test's data directory.
 */
package com.minovex.vitastudio.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.minovex.vitastudio.VitaDelegateActivity;
import com.minovex.vitastudio.webview.VitaWebViewActivity;
import com.pellara.PellaRaGalleryActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import testutil.UnityMessages;

/** The screens Unity opens (photo picker, gallery, web view) and sharing and shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Collects the messages sent to Unity during a test; all() returns them in order as
     * "gameObject.method message" strings, with an empty message leaving a trailing space.
     */
    @Rule
    public final UnityMessages unity = new UnityMessages();
    /**
     * Created fresh per test and stored in UnityPlayer.currentActivity, so the context-free static
     * calls in the tests start their screens from this activity, as follow() checks.
     */
    private VitaDelegateActivity game;

    @Before
    public void startGame() throws ReflectiveOperationException {
        // Each test has a new data dir, but FileProvider keeps the paths of the first it saw
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it needs setAccessible, and get(null) reads it
        // without an instance.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // setup() drives the activity through create, start, resume and visible, so it is fully
        // running before any entry point is called.
        game = Robolectric.buildActivity(VitaDelegateActivity.class).setup().get();
        UnityPlayer.currentActivity = game;
    }

    /** Starts the activity that the game asked for, as Android would. */
    private <T extends Activity> ActivityController<T> follow(Class<T> type) {
        // Takes the oldest start intent the game has not consumed yet; if the game started
        // nothing, this is null and the next line fails with a NullPointerException rather than a
        // clean assertion.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Building the target activity with the exact intent the game sent keeps every extra the
        // game put on it.
        return Robolectric.buildActivity(type, started).setup();
    }

    private Uri picture(String content) throws Exception {
        File file = new File(game.getCacheDir(), "picked.jpg");
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(file);
    }

    private List<String> awaitMessages() throws InterruptedException {
        // Polls up to 300 times at 10 ms, about 3 s, and stops at the first message. An empty list
        // is returned on timeout so the caller's equality check reports it.
        for (int i = 0; i < 300 && unity.all().isEmpty(); i++) {
            Thread.sleep(10);
        }
        return unity.all();
    }

    @Test
    public void pickedPhotoIsCopiedToCameraTempAndReported() throws Exception {
        ImagePickerActivity.OpenAlbum();
        ActivityController<ImagePickerActivity> picker = follow(ImagePickerActivity.class);
        ShadowActivity shadow = shadowOf(picker.get());
        // The picker activity itself requests the system photo picker for a result; .intent is
        // that request.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, request.getAction());

        // receiveResult matches the request intent to its request code and calls onActivityResult,
        // as the system would after a pick.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture("jpeg bytes")));
        assertTrue(picker.get().isFinishing());
        // The copy goes to filesDir/CameraTemp.jpg whatever the source file is called, here
        // picked.jpg.
        String path = game.getFilesDir() + "/CameraTemp.jpg";
        assertEquals(Collections.singletonList("NativeBridgeObject.OnPhotoMessage " + path), awaitMessages());
        // Comparing the bytes shows the file at the reported path holds the picked content.
        assertEquals("jpeg bytes", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void cancelledPhotoPickClosesWithoutAWord() throws Exception {
        ImagePickerActivity.OpenAlbum();
        ActivityController<ImagePickerActivity> picker = follow(ImagePickerActivity.class);
        ShadowActivity shadow = shadowOf(picker.get());
        // A cancelled pick comes back with no data intent at all.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(picker.get().isFinishing());
        // A fixed 100 ms wait gives any background work time to send a message; it only shows none
        // arrived within that window.
        Thread.sleep(100);
        assertTrue(unity.all().isEmpty());
    }

    private ActivityController<PellaRaGalleryActivity> gallery(String type) {
        Intent intent = new Intent(game, PellaRaGalleryActivity.class)
                .putExtra("vp_type", type).putExtra("vp_go", "Gallery").putExtra("vp_method", "OnPicked");
        return Robolectric.buildActivity(PellaRaGalleryActivity.class, intent).setup();
    }

    @Test
    public void galleryCopiesThePickIntoTheSandboxAndAnswersTheCallerByReflection() throws Exception {
        ActivityController<PellaRaGalleryActivity> gallery = gallery("image");
        ShadowActivity shadow = shadowOf(gallery.get());
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals("image/*", request.getType());
        // The shadow content resolver serves this URI from the supplier registered below, so no
        // real provider is involved.
        Uri picked = Uri.parse("content://com.example.photos/picked/1");
        // A one-element array lets the lambda record the thread it ran on, because captured locals
        // must be effectively final.
        Thread[] copiedOn = new Thread[1];
        shadowOf(gallery.get().getContentResolver()).registerInputStreamSupplier(picked, () -> {
            copiedOn[0] = Thread.currentThread();
            return new java.io.ByteArrayInputStream("png bytes".getBytes(StandardCharsets.UTF_8));
        });
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        // Robolectric's main looper runs posted work only when idled, so each pass idles it before
        // checking for the reply, up to about 3 s.
        for (int i = 0; i < 300 && unity.all().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A null entry means the supplier was never read, i.e. the copy never happened.
        assertTrue("the copy runs off the main thread", copiedOn[0] != null && copiedOn[0] != Looper.getMainLooper().getThread());
        String message = unity.all().get(0);
        // Only the directory prefix and the .jpg suffix are checked, since the test does not fix
        // the part of the name in between.
        assertTrue(message, message.startsWith("Gallery.OnPicked " + new File(game.getExternalFilesDir(null), "pellara/picked")));
        assertTrue(message.endsWith(".jpg"));
        assertTrue(gallery.get().isFinishing());
    }

    @Test
    public void cancelledGalleryPickAnswersAnEmptyPath() {
        ActivityController<PellaRaGalleryActivity> gallery = gallery("video");
        ShadowActivity shadow = shadowOf(gallery.get());
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals("video/*", request.getType());
        shadow.receiveResult(request, Activity.RESULT_CANCELED, null);
        // The cancel reply carries an empty path and is already there without idling or waiting,
        // so it is sent during receiveResult.
        assertEquals(Collections.singletonList("Gallery.OnPicked "), unity.all());
    }

    @Test
    public void webViewOpensOnceAndThePageClosesItThroughTheBridge() throws Exception {
        VitaWebViewActivity.open("https://example.com/event");
        ActivityController<VitaWebViewActivity> web = follow(VitaWebViewActivity.class);
        // The first window is still open, so this second request must not start another activity,
        // as the next assertion checks.
        VitaWebViewActivity.open("https://example.com/other");
        assertNull("a second window waits for the first", shadowOf(game).getNextStartedActivity());
        android.webkit.WebView page = findWebView(web.get());
        assertEquals("https://example.com/event", shadowOf(page).getLastLoadedUrl());

        // Back is sent through the OnBackPressedDispatcher, the same route a key press takes; the
        // page stays open.
        web.get().getOnBackPressedDispatcher().onBackPressed();
        assertFalse("the back key is ignored", web.get().isFinishing());

        // The page calls JsHandler.mobAppSDKexecute(action, param), as the WebView's JS bridge would
        Object bridge = shadowOf(page).getJavascriptInterface("JsHandler");
        // setAccessible lets the reflective call through even if the bridge's class is not public.
        java.lang.reflect.Method execute = bridge.getClass().getMethod("mobAppSDKexecute", String.class, String.class);
        execute.setAccessible(true);
        // An action other than closeWindow, here "share", leaves the window open.
        execute.invoke(bridge, "share", "");
        assertFalse(web.get().isFinishing());
        execute.invoke(bridge, "closeWindow", "");
        // Idling runs any work the bridge posted to the main thread before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.get().isFinishing());
        assertEquals(Collections.singletonList("NativeBridgeObject.OnFuntapWebViewClosed "), unity.all());

        // After the first window is destroyed, open() starts an activity again.
        web.destroy();
        VitaWebViewActivity.open("https://example.com/again");
        assertEquals(VitaWebViewActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Assumes the WebView is the first child of the content frame; any other layout gives a
     * ClassCastException.
     */
    private static android.webkit.WebView findWebView(Activity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return (android.webkit.WebView) content.getChildAt(0);
    }

    @Test
    public void shareOffersTextAndImageThroughTheFileProviderAndReportsTheChosenApp() throws Exception {
        // The image lives in filesDir, so sharing it depends on the FileProvider paths cleared in
        // startGame.
        File image = new File(game.getFilesDir(), "garden.png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        ShareUtils.ShareTextAndImage("my garden", image.getPath());

        Intent chooser = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals("my garden", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.minovex.vitastudio.fileprovider", stream.getAuthority());
        // Reading through the content resolver shows the FileProvider URI resolves back to the
        // written bytes.
        assertArrayEquals(new byte[] {1, 2, 3}, game.getContentResolver().openInputStream(stream).readAllBytes());

        // The receiver is called directly with the chosen component, as the system would do after
        // the user picks an app; the end message reports that component's package after
        // "selected|".
        new ShareTargetChosenReceiver().onReceive(game, new Intent()
                .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.chat.app", "com.chat.app.Share")));
        shadowOf(game).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("NativeBridgeObject.OnShareStart ", "NativeBridgeObject.OnShareEnd selected|com.chat.app"),
                unity.all());
    }

    @Test
    public void shareWithNothingToShareFails() {
        // Empty text with no image fails with "No content to share"; text with a path to a missing
        // file fails with "Image file not found".
        ShareUtils.ShareTextAndImage("", null);
        ShareUtils.ShareTextAndImage("my garden", new File(game.getFilesDir(), "gone.png").getPath());
        assertEquals(Arrays.asList("NativeBridgeObject.OnShareFailed No content to share",
                "NativeBridgeObject.OnShareFailed Image file not found"), unity.all());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void shortcutsAreAddedAndOpeningOneTellsUnity() {
        ShortcutUtils.addShortcut(game, "shortcut", "feedback", "news", "Feedback", "What's new");
        List<ShortcutInfo> shortcuts = game.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(2, shortcuts.size());
        ShortcutInfo feedback = shortcuts.get(0);
        assertEquals("Feedback", feedback.getShortLabel().toString());

        // A second VitaDelegateActivity gets the shortcut's intent through newIntent; Unity
        // receives "feedback", the value passed third to addShortcut.
        Robolectric.buildActivity(VitaDelegateActivity.class).setup().newIntent(feedback.getIntent());
        assertEquals(Collections.singletonList("ShortcutAction.OnShortcutReceived feedback"), unity.all());
    }
}
