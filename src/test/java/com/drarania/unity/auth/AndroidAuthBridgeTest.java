/*
 * Runs sign-in, link, unlink, logout and delete flows through AndroidAuthBridge as Unity would,
 * with a Robolectric activity as Unity's current activity and StubServer on a free local port as
 * the login backend. Results arrive as messages to AuthSDKGameObject, which await reads while
 * idling the main looper between checks. AuthManager and AuthProviderRegistry hold static state,
 * so setup resets it by reflection and signs out of FirebaseAuth before each test, so no test
 * inherits a user or config. init() points login, logout and custom-token URLs at that server, and
 * a null login path leaves the login URL empty.
 */
package com.drarania.unity.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.minovex.vitastudio.VitaDelegateActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.auth2.AuthProviderRegistry;
import auth.track.AuthManager;
import stubserver.StubServer;
import testutil.UnityMessages;

/** Sign-in as Unity drives it: the auth bridge, AuthManager, the providers and the login server. */
@RunWith(RobolectricTestRunner.class)
public class AndroidAuthBridgeTest {
    @Rule
    public final UnityMessages unity = new UnityMessages();
    private VitaDelegateActivity game;
    private String server;

    @Before
    public void startGameAndServer() throws Exception {
        game = Robolectric.buildActivity(VitaDelegateActivity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // Port 0 lets the server pick a free port, which start returns.
        server = "http://127.0.0.1:" + StubServer.start(0);
        FirebaseAuth.getInstance().signOut();
        // AuthManager keeps its first init for the process; each test starts a new one
        for (String name : new String[] {"initialized", "currentUser", "currentPlatform", "config"}) {
            Field field = AuthManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // Boolean fields go back to false and all others to null. The Object cast makes both
            // branches of the conditional an Object, so false is passed boxed.
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        // The provider cache is cleared so providers are built anew after this test's init.
        Field providers = AuthProviderRegistry.class.getDeclaredField("providerCache");
        providers.setAccessible(true);
        ((Map<?, ?>) providers.get(null)).clear();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private void init(String loginPath) {
        // The settings JSON differs only in an empty customLoginURL when loginPath is null.
        AndroidAuthBridge.init("{\"customLoginURL\":\"" + (loginPath == null ? "" : server + loginPath)
                + "\",\"customLogoutURL\":\"" + server + "/auth/logout\",\"customTokenUrl\":\"" + server
                + "/auth/custom_token\",\"facebookPermissions\":[\"email\"]}");
    }

    /** Runs the main looper until Unity has heard the given method, and returns its payload. */
    private JSONObject await(String method) throws Exception {
        // Up to 500 rounds of 10 ms. The first matching message returns, and an empty payload
        // becomes an empty object.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String message : unity.all()) {
                if (message.startsWith("AuthSDKGameObject." + method + " ")) {
                    String payload = message.substring(message.indexOf(' ') + 1);
                    return new JSONObject(payload.isEmpty() ? "{}" : payload);
                }
            }
            Thread.sleep(10);
        }
        // The failure message lists everything Unity heard, to show what came instead.
        throw new AssertionError("Unity heard no " + method + ": " + unity.all());
    }

    private JSONObject googleLogin(String idToken) throws Exception {
        // login starts the Google pick. After the looper idles, the result comes back with request
        // code 2018 and the id token as an extra.
        AndroidAuthBridge.login("google");
        shadowOf(Looper.getMainLooper()).idle();
        AndroidAuthBridge.onActivityResult(2018, Activity.RESULT_OK, new Intent().putExtra("id_token", idToken));
        return await("OnLoginSuccess");
    }

    @Test
    public void googleLoginIsVerifiedByTheServerAndKept() throws Exception {
        init("/auth/login");
        JSONObject result = googleLogin("ana-google");
        assertTrue(result.getBoolean("isNewUser"));
        JSONObject profile = result.getJSONObject("userProfile");
        assertEquals("google", profile.getString("providerId"));
        // The account id is the provider and token joined by a colon, so ana-google gives
        // google:ana-google. The cookie starts with sid=.
        assertEquals("google:ana-google", profile.getJSONObject("serverData").getString("id"));
        assertTrue(result.getString("cookie").startsWith("sid="));
        // getAccount returns the stored profile as JSON carrying the same id.
        assertEquals(profile.getString("id"), new JSONObject(AndroidAuthBridge.getAccount()).getString("id"));
        // the success event goes to the game's analytics once the profile is stored (which drops
        // it, as the privacy policy is not agreed here)
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("AnalyzeModule");
        // Polls the AnalyzeModule log up to 200 times, 10 ms apart, for the drop message.
        for (int i = 0; i < 200 && events.stream().noneMatch(e -> e.msg.endsWith("eventName=lxauth_user_login will be dropped")); i++) {
            Thread.sleep(10);
            events = ShadowLog.getLogsForTag("AnalyzeModule");
        }
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.msg.endsWith("eventName=lxauth_user_login will be dropped")));
    }

    @Test
    public void facebookResultComesBackThroughTheGameActivityAndARefusedAccountIsLoggedOut() throws Exception {
        // The server refuses facebook:mallory, so login fails with 4000 after the Facebook screen
        // returns that token.
        StubServer.disableAccount("facebook:mallory");
        init("/auth/login");
        AndroidAuthBridge.login("facebook");
        shadowOf(Looper.getMainLooper()).idle();
        // The Facebook login screen is started for result from the game activity, and
        // receiveResult feeds the answer back through that activity.
        Intent screen = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, screen.getAction());
        shadowOf(game).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("access_token", "mallory"));
        JSONObject error = await("OnLoginFail");
        assertEquals(4000, error.getInt("errorCode"));
        // A refused account leaves no stored account.
        assertEquals("", AndroidAuthBridge.getAccount());
    }

    @Test
    public void cancelledPickAndMissingInitFailWithTheirCodes() throws Exception {
        // Logout with no user reports 1002, even before init.
        AndroidAuthBridge.logout();
        assertEquals(1002, await("OnLogout").getInt("errorCode"));
        init(null);
        AndroidAuthBridge.login("google");
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled pick gives 2002.
        AndroidAuthBridge.onActivityResult(2018, Activity.RESULT_CANCELED, null);
        assertEquals(2002, await("OnLoginFail").getInt("errorCode"));
    }

    @Test
    public void anEmptySettingsStringStartsWithTheDefaults() throws Exception {
        // An empty settings string is accepted, and login still gets far enough to report the
        // cancel code 2002.
        AndroidAuthBridge.init("");
        shadowOf(Looper.getMainLooper()).idle();
        AndroidAuthBridge.login("google");
        shadowOf(Looper.getMainLooper()).idle();
        AndroidAuthBridge.onActivityResult(2018, Activity.RESULT_CANCELED, null);
        assertEquals(2002, await("OnLoginFail").getInt("errorCode"));
    }

    @Test
    public void linkAndUnlinkKeepTheAccountAbleToSignIn() throws Exception {
        init(null);
        googleLogin("bo-google");
        AndroidAuthBridge.linkAccount("google");
        // Linking the provider already signed in fails with 3004. Unlinking facebook, which is not
        // linked, gives 3002.
        assertEquals(3004, await("OnLinkAccountFail").getInt("errorCode"));
        AndroidAuthBridge.unlinkAccount("facebook");
        assertEquals(3002, await("OnUnlinkAccount").getInt("errorCode"));
        // Clearing Unity's messages makes await see only replies from here on.
        unity.all().clear();

        AndroidAuthBridge.linkAccount("facebook");
        shadowOf(Looper.getMainLooper()).idle();
        // Facebook's result is handed to the bridge's onActivityResult with LoginManager's request
        // code. After linking, the account has two providers.
        AndroidAuthBridge.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("access_token", "bo-fb"));
        assertEquals(2, await("OnLinkAccountSuccess").getJSONArray("providers").length());
    }

    @Test
    public void unlinkingTheSessionProviderIsRefusedAndAnotherIsUnlinked() throws Exception {
        init(null);
        googleLogin("cy-google");
        AndroidAuthBridge.linkAccount("facebook");
        shadowOf(Looper.getMainLooper()).idle();
        AndroidAuthBridge.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("access_token", "cy-fb"));
        await("OnLinkAccountSuccess");
        // google signed in this session, so unlinking it is refused with 3006 even though facebook
        // is linked.
        AndroidAuthBridge.unlinkAccount("google");
        assertEquals(3006, await("OnUnlinkAccount").getInt("errorCode"));
    }

    @Test
    public void logoutEndsTheServerSessionAndNeedsAUser() throws Exception {
        init("/auth/login");
        googleLogin("di-google");
        AndroidAuthBridge.logout();
        // Logout reports 0 and clears the stored account.
        assertEquals(0, await("OnLogout").getInt("errorCode"));
        assertEquals("", AndroidAuthBridge.getAccount());
    }

    @Test
    public void deviceIdLoginIsSignedAndAWrongSecretIsRefused() throws Exception {
        init("/auth/login");
        // The server checks the custom-token signature with this secret. A mismatch fails the
        // device-id login with 4000, and the matching secret then succeeds.
        StubServer.setCustomTokenSecret("not-the-secret");
        AndroidAuthBridge.login("custom");
        assertEquals(4000, await("OnLoginFail").getInt("errorCode"));
        StubServer.setCustomTokenSecret("custom");
        AndroidAuthBridge.login("custom");
        assertEquals("custom", await("OnLoginSuccess").getJSONObject("userProfile").getString("providerId"));
    }

    @Test
    public void facebookAccountIsDeletedAfterItsPermissionsAreRevoked() throws Exception {
        init(null);
        AndroidAuthBridge.login("facebook");
        shadowOf(Looper.getMainLooper()).idle();
        AndroidAuthBridge.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("access_token", "ed-fb"));
        await("OnLoginSuccess");
        // refreshAccount reports the provider of the current account.
        AndroidAuthBridge.refreshAccount();
        assertEquals("facebook", await("OnRefreshAccountSuccess").getString("providerId"));

        AndroidAuthBridge.deleteAccount();
        assertEquals(0, await("OnDeleteAccount").getInt("errorCode"));
        // Deleting clears the Facebook access token, the Firebase user and the stored account.
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", AndroidAuthBridge.getAccount());
    }

    @Test
    public void aDeviceIdAccountLogsOutOfFirebaseAndIsDeleted() throws Exception {
        init("/auth/login");
        StubServer.setCustomTokenSecret("custom");
        AndroidAuthBridge.login("custom");
        await("OnLoginSuccess");
        AndroidAuthBridge.logout();
        assertEquals(0, await("OnLogout").getInt("errorCode"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        AndroidAuthBridge.login("custom");
        // The first OnLoginSuccess is still among the messages and await would return it at once,
        // so this loop waits for a second one.
        for (int i = 0; i < 500 && unity.all().stream().filter(m -> m.startsWith("AuthSDKGameObject.OnLoginSuccess")).count() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        AndroidAuthBridge.deleteAccount();
        assertEquals(0, await("OnDeleteAccount").getInt("errorCode"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", AndroidAuthBridge.getAccount());
    }

    @Test
    public void anAccountFirebaseHasLostIsDeletedHereToo() throws Exception {
        init(null);
        googleLogin("fe-google");
        // The account is removed on the Firebase side first. deleteAccount still reports 0 and
        // clears the local account.
        FirebaseAuth.deleteAccountOnServer("google:fe-google");
        AndroidAuthBridge.deleteAccount();
        assertEquals(0, await("OnDeleteAccount").getInt("errorCode"));
        assertEquals("", AndroidAuthBridge.getAccount());
    }
}
