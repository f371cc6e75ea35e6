package com.minovex.adsdk.inhouse.mediation.utils;

import android.util.Log;

import com.minovex.adsdk.inhouse.LiteAdSDK;

/**
 * Logging helper that writes every message under the single "LiteAdSDK" tag and stays silent
 * unless the SDK options have debug enabled.
 */
public class LogUtil {

    private static final String TAG = "LiteAdSDK";

    private static final int MAX_LOG_LENGTH = 4000;


    /**
     * Send a {@link Log#ERROR} log message.
     *
     * @param message The message you would like logged.
     */
    public static void e(String subTag, String message) {
        if (!isShowLog()) {
            return;
        }
        // The sub-tag is kept inside the text so that all output shares one tag yet still shows
        // its source, e.g. "[MaticooAdapter] init success".
        String formattedMessage = "[" + subTag + "] " + message;
        Log.e(TAG, formattedMessage);
    }

    /**
     * Send a {@link Log#ERROR} log message.
     *
     * @param message The message you would like logged.
     */
    public static void e(String subTag, String message, Throwable throwable) {
        if (!isShowLog()) {
            return;
        }
        String formattedMessage = "[" + subTag + "] " + message;
        Log.e(TAG, formattedMessage, throwable);
    }

    /**
     * Formats an info message and passes it on to {@link #logLongMessage(String)}.
     *
     * @param message The message to format.
     */
    public static void i(String subTag, String message) {
        if (!isShowLog()) {
            return;
        }
        String formattedMessage = "[" + subTag + "] " + message;
        logLongMessage(formattedMessage);
    }

    /**
     * Checked at the start of every logging method. The Maticoo adapter also passes it to the
     * network SDK as its log flag.
     */
    public static boolean isShowLog() {
        return LiteAdSDK.getOptions().isDebug();
    }

    private static void logLongMessage(String message) {
        if (message.length() > MAX_LOG_LENGTH) {
            for (int index = 0; index < message.length(); index += MAX_LOG_LENGTH) {
                Log.i(TAG, message.substring(index, Math.min(index + MAX_LOG_LENGTH, message.length())));
            }
        } else {
            Log.i(TAG, message);
        }
    }

    public static void w(String subTag, String message) {
        if (!isShowLog()) {
            return;
        }
        String formattedMessage = "[" + subTag + "] " + message;
        Log.w(TAG, formattedMessage);
    }

}
