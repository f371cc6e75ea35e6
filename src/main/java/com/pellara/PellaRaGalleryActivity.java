/*
 * Opens a system picker for an image or video, copies the chosen item into app-specific external
 * storage, and sends the copy's absolute path to a Unity object through UnitySendMessage before
 * finishing. The intent extras vp_type, vp_go and vp_method are read again in each step rather
 * than stored. A cancelled pick, a launch failure or a failed copy sends an empty string instead.
 * The copy runs on a worker thread and its result is handed back to the UI thread before delivery.
 */
package com.pellara;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

/** Gallery picker that sends the picked file's path back to Unity. */
public class PellaRaGalleryActivity extends Activity {

    private static final int REQ = 61441;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("vp_type");

        Intent i;
        // On API 33+ a vp_type other than image or video sets no type, so the picker is
        // unfiltered; the older path maps anything but "image", null included, to video.
        if (Build.VERSION.SDK_INT >= 33) {
            // The photo picker is filtered when images or videos are requested.
            i = new Intent(MediaStore.ACTION_PICK_IMAGES);
            if ("video".equals(type)) i.setType("video/*");
            else if ("image".equals(type)) i.setType("image/*");
        } else {
            i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image".equals(type) ? "image/*" : "video/*");
        }
        // If no activity can handle the intent, the caller still gets a reply and this activity
        // closes.
        try { startActivityForResult(i, REQ); }
        catch (Exception e) { deliverResult(""); }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = "";
        // Cancellation or a result without a URI falls through to an empty path.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            String type = getIntent().getStringExtra("vp_type");
            Uri uri = data.getData();
            // The copy runs off the main thread, so a large video does not freeze the screen.
            new Thread(() -> {
                String copied;
                try { copied = copyUriToFile(uri, type); }
                catch (Exception e) { copied = ""; }
                String result = copied;
                // Delivery happens on the UI thread because it calls finish().
                runOnUiThread(() -> deliverResult(result));
            }).start();
            // Returning here keeps the empty-path delivery below from also running.
            return;
        }
        deliverResult(path);
    }

    private void deliverResult(String path) {
        String go = getIntent().getStringExtra("vp_go");
        String method = getIntent().getStringExtra("vp_method");
        if (go != null && method != null) {
            try {
                Activity current = UnityPlayer.currentActivity;
                // The static method is looked up by reflection and called with a null receiver;
                // any failure is swallowed so finish() still runs.
                UnityPlayer.class.getMethod("UnitySendMessage", String.class, String.class, String.class)
                    .invoke(null, go, method, path);
            } catch (Throwable ignored) {}
        }
        finish();
    }

    /** Copy the picked content into the app sandbox and return a real file path. */
    private String copyUriToFile(Uri uri, String vpType) throws Exception {
        ContentResolver cr = getContentResolver();
        String mime = cr.getType(uri);
        String ext = mimeToExtension(mime, vpType);
        File dir = new File(getExternalFilesDir(null), "pellara/picked");
        if (!dir.exists()) dir.mkdirs();
        // A random hex name gives each copy a fresh file, so earlier picks are not overwritten.
        String name = UUID.randomUUID().toString().replace("-", "") + "." + ext;
        File out = new File(dir, name);
        try (InputStream in = cr.openInputStream(uri);
             FileOutputStream fos = new FileOutputStream(out)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) fos.write(buf, 0, n);
        }
        return out.getAbsolutePath();
    }

    private String mimeToExtension(String mime, String vpType) {
        // An unlisted or null MIME type uses the fallback: "image/gif" with vp_type "image" gives
        // "jpg", with vp_type null gives "mp4".
        if (mime != null) {
            if (mime.equals("image/png")) return "png";
            if (mime.equals("image/jpeg")) return "jpg";
            if (mime.equals("image/webp")) return "webp";
            if (mime.equals("video/mp4")) return "mp4";
            if (mime.equals("video/quicktime")) return "mov";
        }
        // Fall back on the requested media type, then video as last resort.
        return "image".equals(vpType) ? "jpg" : "mp4";
    }
}
