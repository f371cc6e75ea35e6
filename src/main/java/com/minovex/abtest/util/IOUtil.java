/*
 * Reads and writes A/B data as UTF-8 text files in the app's files directory, and reads the
 * bundled config from assets. Every method catches its own exceptions, so callers get false or ""
 * instead of an exception.
 */
package com.minovex.abtest.util;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A/B data files in the app's files dir, and the bundled config in assets. */
public class IOUtil {
    public static boolean saveAbTestDataToDisk(Context context, String name, String data) {
        try {
            // Files.write replaces an existing file of that name whole. Any failure, including
            // null data, is logged and gives false.
            Files.write(new File(context.getFilesDir(), name).toPath(), data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            AbTestLog.log("save " + name + " failed: " + e);
            return false;
        }
    }

    /** The file's text, or "" when there is none. */
    public static String loadAbTestDataFromDisk(Context context, String name) {
        try {
            File file = new File(context.getFilesDir(), name);
            // A missing file and a failed read both give "", the same as an empty file, so callers
            // cannot tell these cases apart.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String loadAbTestFromAssets(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // The failure shows in the log only when the log switch is on.
            AbTestLog.log("no asset " + name);
            return "";
        }
    }
}
