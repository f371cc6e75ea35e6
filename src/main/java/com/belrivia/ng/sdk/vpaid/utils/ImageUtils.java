/*
 * Decodes image files or existing bitmaps at a reduced size chosen from requested dimensions, and
 * shows a file's image in an ImageView sized to that view. The sample-size calculation feeds both
 * decode paths. The file path reads the image bounds first and then decodes with that factor, and
 * on failure it hands the file to AndroidBitmapDecoder. setScaledImage waits for the next pre-draw
 * pass so the view's measured size is known before decoding.
 */
package com.belrivia.ng.sdk.vpaid.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.VisibleForTesting;

import com.belrivia.ng.sdk.NextGen;
import com.belrivia.ng.sdk.utils.Logger;

import java.io.File;

public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    @VisibleForTesting
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        return calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
    }

    @VisibleForTesting
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        // Factor doubles while both halved dimensions still exceed the request, so neither result
        // side drops below it; e.g. 4000x3000 for 1000x750: halves 2000x1500 pass at 1 and go to
        // 2, then 2000/2=1000 is not >1000, so 2 is returned (2000x1500).
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

        }

        return inSampleSize;
    }

    @VisibleForTesting
    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass only fills outWidth/outHeight and allocates no pixels, so the sample size
            // is known before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError | RuntimeException e) {
            // OutOfMemoryError is caught with runtime errors, so even a too-large decode is
            // reported and retried through the decoder instead of propagating.
            NextGen.reportException(e);
            return new AndroidBitmapDecoder().decodeFile(new File(filePath), reqWidth, reqHeight);
        }
    }

    @VisibleForTesting
    public static Bitmap decodeSampledBitmap(Bitmap inputBitmap, int reqWidth, int reqHeight) {

        try {
            int sampleSize = calculateInSampleSize(inputBitmap.getWidth(), inputBitmap.getHeight(), reqWidth, reqHeight);

            // Each side is divided by the power-of-two factor, and false skips filtering; a null
            // bitmap throws here and ends as a null result.
            return Bitmap.createScaledBitmap(inputBitmap, inputBitmap.getWidth()/sampleSize, inputBitmap.getHeight()/sampleSize, false);
        } catch (RuntimeException e) {
            NextGen.reportException(e);
            Logger.e(TAG, e.getMessage());

        }
        return null;
    }

    public static void setScaledImage(final ImageView view, final String filePath) {
        setScaledImage(view, filePath, new AndroidBitmapDecoder());
    }

    public static void setScaledImage(final ImageView view, final String filePath, final BitmapDecoder decoder) {
        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();

        // A dead observer cannot take listeners, so the view is left unchanged.
        if (!viewTreeObserver.isAlive()) {
            return;
        }

        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removing itself first makes the decode run on one pre-draw pass only.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                final int viewHeight = view.getMeasuredHeight();
                final int viewWidth = view.getMeasuredWidth();

                final Bitmap scaledImage = decoder.decodeFile(new File(filePath), viewWidth, viewHeight);

                // A null decode leaves whatever image the view already had.
                if (scaledImage != null) {
                    view.setImageBitmap(scaledImage);
                }

                // Returning true lets the pending draw continue.
                return true;
            }
        });
    }
}
