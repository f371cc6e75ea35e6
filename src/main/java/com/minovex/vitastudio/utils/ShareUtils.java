/*
 * Opens the Android share chooser from the Unity activity with optional text and an optional image
 * file, and reports each outcome to Unity's NativeBridgeObject through UnitySendMessage.
 * ShareTextAndImage clears the shared isShareResultSent flag and starts the chooser with a
 * broadcast callback. That callback reaches onShareTargetChosen through ShareTargetChosenReceiver,
 * which sets the flag and reports the picked package. onShareActivityResult runs after the chooser
 * returns and reports "cancel" only when no pick was recorded first. A pick counts as a selection
 * only if its broadcast arrives before onShareActivityResult.
 */
package com.minovex.vitastudio.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class ShareUtils {
    /**
     * The same code serves as the callback PendingIntent's request code and as the chooser's
     * activity-result request code.
     */
    public static final int SHARE_REQUEST_CODE = 1001;
    /**
     * True once a selection has been reported for the current share, so onShareActivityResult does
     * not also send "cancel".
     */
    private static boolean isShareResultSent = false;

    public static void ShareTextAndImage(String text, String imagePath) {
        // Cleared here so a pick from an earlier share cannot suppress this share's "cancel"
        // report.
        isShareResultSent = false;

        Activity activity = UnityPlayer.currentActivity;
        Intent intent = new Intent(Intent.ACTION_SEND);
        boolean hasText = text != null && !text.isEmpty();
        boolean hasImage = imagePath != null && !imagePath.isEmpty();

        // With neither text nor image, Unity gets OnShareFailed and no OnShareStart, and no
        // chooser opens.
        if (!hasText && !hasImage) {
            UnityPlayer.UnitySendMessage("NativeBridgeObject", "OnShareFailed", "No content to share");
            return;
        }

        if (hasText) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }

        if (hasImage) {
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                // The authority is the package name plus ".fileprovider". getUriForFile throws
                // IllegalArgumentException when no matching provider covers the file's path, and
                // nothing catches it here.
                Uri imageUri = FileProvider.getUriForFile(
                        activity,
                        activity.getPackageName() + ".fileprovider",
                        imageFile
                );
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            } else {
                // A missing image aborts the whole share even when text was also given.
                UnityPlayer.UnitySendMessage("NativeBridgeObject", "OnShareFailed", "Image file not found");
                return;
            }
        }

        if (hasText && hasImage) {
            intent.setType("image/*");
        } else if (hasText) {
            intent.setType("text/plain");
        } else {
            intent.setType("image/*");
        }

        // Lets the receiving app read the content URI placed in EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The chooser reports the picked target to ShareTargetChosenReceiver.
        Intent callbackIntent = new Intent(activity, ShareTargetChosenReceiver.class);
        // Reusing one request code with FLAG_UPDATE_CURRENT makes every share reuse the same
        // PendingIntent.
        PendingIntent callbackPendingIntent = PendingIntent.getBroadcast(
                activity,
                SHARE_REQUEST_CODE,
                callbackIntent,
                getChooserCallbackFlags()
        );

        activity.startActivityForResult(
                Intent.createChooser(intent, "Share", callbackPendingIntent.getIntentSender()),
                SHARE_REQUEST_CODE
        );

        UnityPlayer.UnitySendMessage("NativeBridgeObject", "OnShareStart", "");
    }

    /**
     * From Android 12 (S) on, a PendingIntent must declare its mutability. FLAG_MUTABLE lets the
     * chooser add EXTRA_CHOSEN_COMPONENT to the broadcast.
     */
    private static int getChooserCallbackFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    public static void onShareActivityResult() {
        // A share where a target was picked sends nothing more here. A dismissed chooser sends
        // "cancel".
        if (!isShareResultSent) {
            UnityPlayer.UnitySendMessage("NativeBridgeObject", "OnShareEnd", "cancel");
        }
        isShareResultSent = false;
    }

    public static void onShareTargetChosen(ComponentName componentName) {
        // Duplicate callbacks and null components are ignored and leave the flag unchanged.
        if (isShareResultSent) {
            return;
        }
        if (componentName == null) {
            return;
        }

        isShareResultSent = true;
        String targetPackage = componentName.getPackageName();
        // Unity receives "selected|" followed by the target's package name.
        UnityPlayer.UnitySendMessage("NativeBridgeObject", "OnShareEnd", "selected|" + targetPackage);
    }

}
