/*
 * Static entry points called from Unity that post their work onto the UI thread of the Unity
 * activity, or of a test activity when isTestMode is set. Each one maps a platform name to an
 * AuthType, calls the static AuthManager and reports the result back through UnityMsgSender, using
 * fixed message names and JSON built by one shared Gson. init builds the AuthManager configuration
 * from a JSON settings string, and every later call goes through that same static AuthManager.
 * Delete, logout and unlink report success as an AuthError with code 0 and an empty message, so
 * Unity reads a single message name for both outcomes.
 */
package com.drarania.unity.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarania.auth.result.AuthError;
import com.drarania.auth.result.LoginResult;
import com.drarania.auth.result.UserProfile;
import com.drarania.unity.analytics.GameAnalytics;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.auth2.AuthType;
import auth.track.AuthManager;
import callback.AuthCallback;
import callback.LinkCallback;
import callback.SuccessCallback;
import config.AuthConfig;
import config.AuthEventListener;

public class AndroidAuthBridge {
    /**
     * Used in place of UnityPlayer.currentActivity wherever isTestMode is true, so setTestActivity
     * must be called before any call made in test mode, or runOnUiThread dereferences null.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity testActivity;
    public static boolean isTestMode = false;
    private static final Gson gson = new Gson();
    /**
     * Captured once so Gson can deserialize the init argument string straight into an AuthSetting.
     */
    private static final Type settingType = new TypeToken<AuthSetting>(){}.getType();

    public static void setTestActivity(Activity activity) {
        testActivity = activity;
    }

    /**
     * Nearly every public call posts its work here so that AuthManager is driven from the
     * activity's main thread; getAccount and onActivityResult instead run on the caller's thread.
     */
    private static void runOnUiThread(Runnable runnable) {
        if (isTestMode) {
            testActivity.runOnUiThread(runnable);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(runnable);
        }
    }

    public static Gson getGson() {
        return gson;
    }

    /**
     * If serialization throws, Unity still receives its callback, but the payload is an empty
     * string rather than JSON.
     */
    private static String errorToJson(AuthError error) {
        try {
            return getGson().toJson(error);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String loginResultToJson(LoginResult result) {
        try {
            return getGson().toJson(result);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Uses request code 0 for the provider's activity result.
     */
    public static void login(String platform) {
        login(platform, 0);
    }

    public static void linkAccount(String platform) {
        linkAccount(platform, 0);
    }

    public static void init(String argsStr) {
        runOnUiThread(() -> {
            LogUtil.e("init: " + argsStr);
            // Outside test mode, a missing activity ends init after logging, so AuthManager is
            // left unconfigured.
            if (!isTestMode && UnityPlayer.currentActivity == null) {
                LogUtil.e("Activity is null.");
                return;
            }
            AuthSetting setting;
            // Malformed JSON, or input that Gson reads as null, such as the literal "null", falls
            // back to a default AuthSetting instead of aborting.
            try {
                setting = gson.fromJson(argsStr, settingType);
                if (setting == null) {
                    setting = new AuthSetting();
                }
            } catch (Exception e) {
                e.printStackTrace();
                setting = new AuthSetting();
            }
            // An absent or zero-length permission array is passed to the builder as null, not as
            // an empty list.
            final List<String> permissions;
            if (setting.getFacebookPermissions() == null || setting.getFacebookPermissions().length == 0) {
                permissions = null;
            }else {
                permissions = Arrays.asList(setting.getFacebookPermissions());
            }
            // The application context is taken from whichever activity applies, test or Unity.
            AuthConfig sdkConfig = new AuthConfig.Builder()
                    .setContext(isTestMode ? testActivity.getApplicationContext() : UnityPlayer.currentActivity.getApplicationContext())
                    .setLoginUrl(setting.getCustomLoginURL())
                    .setLogoutUrl(setting.getCustomLogoutURL())
                    .setCustomTokenUrl(setting.getCustomTokenUrl())
                    .setSupportedProviders(permissions)
                    .setDebug(setting.getLogEnabled())
                    .build();
            // The single log flag drives both the SDK's debug mode and this bridge's own log
            // output.
            LogUtil.setShowLog(setting.getLogEnabled());
            AuthManager.init(sdkConfig, new AuthEventListener() {
                @Override
                public void sendEvent(String event, Bundle data) {
                    // Any Throwable from analytics is printed and swallowed, so it never
                    // propagates back into AuthManager's event dispatch.
                    try {
                        GameAnalytics.send(event, data);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void userTokenExpired(String gameUserId, AuthError authError) {
                    // Token expiry reaches Unity unprompted as OnLoginExpired, carrying the game
                    // user id together with the error.
                    UnityMsgSender.sendMsg("OnLoginExpired", new AuthExpiredInfo(gameUserId, authError).toJson());
                }
            });
        });
    }

    public static void linkAccount(String platform, int reqCode) {
        runOnUiThread(() -> {
            LogUtil.d("linkAccount " + platform);
            AuthType provider;
            // Only the Facebook, Google and Play Games names are accepted; any other string, or
            // null, returns without sending any message to Unity.
            if(AuthType.FACEBOOK.getName().equals(platform)) {
                provider = AuthType.FACEBOOK;
            } else if (AuthType.GOOGLE.getName().equals(platform)) {
                provider = AuthType.GOOGLE;
            } else if (AuthType.PLAYGAMES.getName().equals(platform)) {
                provider = AuthType.PLAYGAMES;
            } else {
                return;
            }
            // A success sends the linked profile's JSON as OnLinkAccountSuccess, and a failure
            // sends the error's JSON as OnLinkAccountFail.
            AuthManager.link(provider, isTestMode ? testActivity : UnityPlayer.currentActivity, new LinkCallback() {
                @Override
                public void onSuccess(UserProfile userProfile) {
                    UnityMsgSender.sendMsg("OnLinkAccountSuccess", userProfile.toJson());
                }
            }, new AuthCallback() {
                @Override
                public void onFailed(AuthError authError) {
                    UnityMsgSender.sendMsg("OnLinkAccountFail", errorToJson(authError));
                }
            }, reqCode);
        });
    }

    public static void login(String platform, int reqCode) {
        runOnUiThread(() -> {
            LogUtil.d("login " + platform);
            AuthType provider;
            Activity activity = isTestMode ? testActivity : UnityPlayer.currentActivity;
            // The device-id login exchanges a token from the custom token URL.
            if ("custom".equals(platform)) {
                // customLogin receives the platform string and an empty parameter map but no
                // request code. Its results go to the same OnLoginSuccess and OnLoginFail messages
                // as provider logins.
                AuthManager.customLogin(platform, new HashMap<>(), activity, r -> UnityMsgSender.sendMsg("OnLoginSuccess", loginResultToJson(r)), error -> UnityMsgSender.sendMsg("OnLoginFail", errorToJson(error)));
                return;
            }
            // An unrecognised platform name returns silently, so Unity gets neither OnLoginSuccess
            // nor OnLoginFail.
            if(AuthType.FACEBOOK.getName().equals(platform)) {
                provider = AuthType.FACEBOOK;
            } else if (AuthType.GOOGLE.getName().equals(platform)) {
                provider = AuthType.GOOGLE;
            } else if (AuthType.PLAYGAMES.getName().equals(platform)) {
                provider = AuthType.PLAYGAMES;
            } else {
                return;
            }


            // The LoginResult is serialized by the shared Gson; if serialization fails,
            // OnLoginSuccess is sent with an empty string.
            AuthManager.login(provider, isTestMode ? testActivity : UnityPlayer.currentActivity, r -> UnityMsgSender.sendMsg("OnLoginSuccess", loginResultToJson(r)), error -> UnityMsgSender.sendMsg("OnLoginFail", errorToJson(error)), reqCode);
        });
    }

    public static void deleteAccount() {
        runOnUiThread(() -> {
            LogUtil.d("delete ");
            AuthManager.deleteUser(new SuccessCallback() {
                @Override
                public void onSuccess() {
                    // Success and failure share OnDeleteAccount; Unity tells them apart by the
                    // error code, which is 0 on success.
                    UnityMsgSender.sendMsg("OnDeleteAccount", errorToJson(new AuthError(0, "")));
                }
            }, new AuthCallback() {
                @Override
                public void onFailed(AuthError authError) {
                    UnityMsgSender.sendMsg("OnDeleteAccount", errorToJson(authError));
                }
            });
        });
    }

    public static void logout() {
        runOnUiThread(() -> {
            LogUtil.d("logout ");
            AuthManager.logout(new SuccessCallback() {
                @Override
                public void onSuccess() {
                    // As with delete, OnLogout carries a code-0 error for success and the real
                    // error for failure.
                    UnityMsgSender.sendMsg("OnLogout", errorToJson(new AuthError(0, "")));
                }
            }, new AuthCallback() {
                @Override
                public void onFailed(AuthError authError) {
                    UnityMsgSender.sendMsg("OnLogout", errorToJson(authError));
                }
            });
        });
    }

    /**
     * Rejects unknown platform names silently, like linkAccount, but writes no log line.
     */
    public static void unlinkAccount(String platform) {
        runOnUiThread(() -> {
            AuthType provider;
            if(AuthType.FACEBOOK.getName().equals(platform)) {
                provider = AuthType.FACEBOOK;
            } else if (AuthType.GOOGLE.getName().equals(platform)) {
                provider = AuthType.GOOGLE;
            } else if (AuthType.PLAYGAMES.getName().equals(platform)) {
                provider = AuthType.PLAYGAMES;
            } else {
                return;
            }
            AuthManager.unlink(provider, new SuccessCallback() {
                @Override
                public void onSuccess() {
                    UnityMsgSender.sendMsg("OnUnlinkAccount", errorToJson(new AuthError(0, "")));
                }
            }, new AuthCallback() {
                @Override
                public void onFailed(AuthError authError) {
                    UnityMsgSender.sendMsg("OnUnlinkAccount", errorToJson(authError));
                }
            });
        });
    }

    /**
     * Sends nothing back to Unity; it only passes the activity and the matched provider to
     * AuthManager.initPlatform.
     */
    public static void showSuccessTip(String platform) {
        runOnUiThread(() -> {
            LogUtil.d("showSuccessTip");
            Activity activity = isTestMode ? testActivity : UnityPlayer.currentActivity;
            AuthType provider;
            if(AuthType.FACEBOOK.getName().equals(platform)) {
                provider = AuthType.FACEBOOK;
            } else if (AuthType.GOOGLE.getName().equals(platform)) {
                provider = AuthType.GOOGLE;
            } else if (AuthType.PLAYGAMES.getName().equals(platform)) {
                provider = AuthType.PLAYGAMES;
            } else {
                return;
            }
            AuthManager.initPlatform(activity, provider);
        });
    }

    public static void refreshAccount() {
        runOnUiThread(() -> {
            LogUtil.d("refreshAccount");
            AuthManager.reloadCurrentUser(new SuccessCallback() {
                @Override
                public void onSuccess() {
                    // After the reload succeeds, getAccount reads the current user again, so the
                    // payload is that user's JSON, or an empty string if there is no current user.
                    UnityMsgSender.sendMsg("OnRefreshAccountSuccess", getAccount());
                }
            }, new AuthCallback() {
                @Override
                public void onFailed(AuthError authError) {
                    UnityMsgSender.sendMsg("OnRefreshAccountFail", errorToJson(authError));
                }
            });
        });
    }

    /**
     * Runs synchronously on the calling thread and returns an empty string rather than null when
     * nobody is signed in.
     */
    public static String getAccount() {
        UserProfile userProfile = AuthManager.getCurrentUser();
        if (userProfile == null) {
            return "";
        }
        return userProfile.toJson();
    }


    /**
     * Passes every activity result, unfiltered and on the caller's thread, to AuthManager, which
     * also receives the request codes given to login and linkAccount.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        AuthManager.onPlatformActivityResult(requestCode, resultCode, data);
    }
}
