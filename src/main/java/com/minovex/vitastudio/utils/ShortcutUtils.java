/*
 * Publishes two dynamic launcher shortcuts, one for feedback and one for an important update, each
 * opening VitaDelegateActivity with a view intent whose extra carries that shortcut's id.
 * addShortcut builds both through createShortcutInfo and then registers them together.
 */
package com.minovex.vitastudio.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.minovex.vitastudio.VitaDelegateActivity;

import java.util.Arrays;

import resources.Drawables;

/** A utility class for shortcuts. */
public class ShortcutUtils {

  public static void addShortcut(
      Context context,
      String extraKey,
      String feedbackId,
      String importantUpdateId,
      String feedbackTitle,
      String importantUpdateTitle) {

    // Runs only on API 25 and later, so on older devices nothing is added.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

      try {
        ShortcutInfoCompat feedbackShortcut =
            createShortcutInfo(
                context, extraKey, feedbackId, feedbackTitle, Drawables.shortcut_feedback);
        ShortcutInfoCompat importantUpdateShortcut =
            createShortcutInfo(
                context,
                extraKey,
                importantUpdateId,
                importantUpdateTitle,
                Drawables.shortcut_important);

        // Both shortcuts are added in one call, and any exception while building or adding them is
        // caught and logged, so it never reaches the caller.
        ShortcutManagerCompat.addDynamicShortcuts(
            context, Arrays.asList(feedbackShortcut, importantUpdateShortcut));
      } catch (Exception e) {
        Log.e("ShortcutUtils", "Error adding shortcut", e);
        e.printStackTrace();
      }
    }
  }

  public static ShortcutInfoCompat createShortcutInfo(
      Context context, String extraKey, String id, String shortLabel, int iconResId) {

    Intent intent = new Intent(context, VitaDelegateActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    // The id passed in serves as both the shortcut's id and the extra's value under extraKey.
    intent.putExtra(extraKey, id);

    return new ShortcutInfoCompat.Builder(context, id)
        .setShortLabel(shortLabel)
        .setIcon(IconCompat.createWithResource(context, iconResId))
        .setIntent(intent)
        .build();
  }
}
