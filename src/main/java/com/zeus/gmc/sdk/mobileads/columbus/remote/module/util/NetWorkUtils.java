/*
 * Supplies helpers around OkHttpClientHolder's shared client. getBitmap fetches an image with a
 * cache-control max age of MAX_CACHE_AGE seconds and decodes it. getOkHttpCacheDir gives the
 * holder the directory for its response cache, sized by MAX_CACHE_SIZE: a fixed subfolder of the
 * app cache directory, created on demand.
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote.module.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import bf.CacheControl;
import bf.OkHttpClient;
import bf.Request;
import bf.Response;

import com.zeus.gmc.sdk.mobileads.columbus.remote.module.network.OkHttpClientHolder;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class NetWorkUtils {
    private static final String TAG = "NetWorkUtils";

    private static final String CACHE_FILE_NAME = "cache_ok_http_gmc";
    /**
     * 7200 seconds, two hours, the max age getBitmap passes to CacheControl.Builder.c.
     */
    public static final int MAX_CACHE_AGE = 7200;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    public static final int MAX_CACHE_SIZE = 50 * 1024 * 1024;

    public static Bitmap getBitmap(String url) {
        try {
            OkHttpClient client = OkHttpClientHolder.getOkHttpClient();
            CacheControl cacheControl = new CacheControl.Builder()
                    .c(MAX_CACHE_AGE, TimeUnit.SECONDS)
                    .a();
            Request request = new Request.Builder()
                    .s(url)
                    .d()
                    .c(cacheControl)
                    .b();
            // Only IOException is caught here; other exceptions propagate to the caller.
            Response response = client.a(request).execute();
            try {
                if (response.a() != null) {
                    // decodeStream returns null for bytes it cannot decode as an image, so callers
                    // get null both for I/O failures and for such bodies.
                    return BitmapFactory.decodeStream(response.a().byteStream());
                }
            } finally {
                // Runs whether decoding returns or throws, so the body is closed on every path.
                if (response.a() != null) {
                    response.a().close();
                }
            }
        } catch (IOException e) {
            MLog.e(TAG, "getBitmap had Exception, ", e);
        }

        return null;
    }

    private static String getCacheDir(Context context, String subFolder) {
        String result = "";
        // A null context yields "", which the holder treats as "build without a cache".
        if (context == null) {
            return result;
        }

        try {
            String path = context.getCacheDir().getAbsolutePath();
            File f = new File(path, subFolder);
            // The absolute path is returned whether or not mkdirs succeeds; only an exception,
            // logged below, leaves the result empty.
            if (!f.exists()) {
                f.mkdirs();
            }
            result = f.getAbsolutePath();
        } catch (Exception e) {
            MLog.e("", "get root dir exception: ", e);
        }

        return result;
    }

    public static String getOkHttpCacheDir(Context context) {
        return getCacheDir(context, CACHE_FILE_NAME);
    }
}
