/*
 * Lets Unity pick an image from the device. OpenAlbum starts this activity, which tries pick
 * intents until one launches. On a result it copies the chosen image into the app's files
 * directory on a background thread, then sends the saved path to the NativeBridgeObject Unity
 * object. The activity finishes itself on every outcome, and a cancel or failure sends no message.
 */
package com.minovex.vitastudio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class ImagePickerActivity extends ComponentActivity {
    private static final String TAG = "ImagePicker";
    private static final int PICK_IMAGE_REQUEST = 1;

    /**
     * Candidates in order of preference: the system photo picker from API 33, then a GET_CONTENT
     * request limited to openable images, then ACTION_PICK on the external image store.
     */
    private List<Intent> BuildPickIntents() {
        List<Intent> intents = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= 33) {
            Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            intent.setType("image/*");
            intents.add(intent);
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intents.add(intent);

        intents.add(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        return intents;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        for (Intent intent : BuildPickIntents()) {
            try {
                // This throws when no app handles the intent, so the loop moves to the next
                // candidate; the first one that launches ends onCreate.
                startActivityForResult(intent, PICK_IMAGE_REQUEST);
                return;
            } catch (Exception e) {
                Log.w(TAG, "拉起相册失败，尝试下一个候选: " + intent.getAction(), e);
            }
        }

        Log.w(TAG, "设备上没有可用的图片选择器，放弃本次选图");
        finish();
    }

    private InputStream OpenImageStream(Uri uri) {
        try {
            InputStream input = getContentResolver().openInputStream(uri);
            if (input == null) {
                Log.w(TAG, "无法打开选中的图片: " + uri);
            }
            return input;
        } catch (Exception e) {
            Log.w(TAG, "打开选中的图片失败: " + uri, e);
            return null;
        }
    }

    private void SaveImage(InputStream input, String outPath) {
        // Try-with-resources closes both streams, including the one opened in onActivityResult.
        // The Unity message is sent only after the whole copy succeeds.
        try (InputStream source = input;
             FileOutputStream output = new FileOutputStream(outPath)) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = source.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } catch (Exception e) {
            Log.w(TAG, "保存选中的图片失败: " + outPath, e);
            return;
        }
        UnityPlayer.UnitySendMessage("NativeBridgeObject", "OnPhotoMessage", outPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, a different request code or a result with no data leaves imageUri
        // null, and the activity just closes.
        Uri imageUri = requestCode == PICK_IMAGE_REQUEST && data != null && resultCode == RESULT_OK
                ? data.getData()
                : null;

        if (imageUri == null) {
            finish();
            return;
        }

        Context context = getApplicationContext();
        // The name is fixed, so each pick overwrites the previous file.
        String outPath = context.getFilesDir().toString() + "/CameraTemp.jpg";
        // The stream is opened before finish() and copied on a new thread, which keeps the file
        // I/O off the UI thread.
        InputStream input = OpenImageStream(imageUri);
        finish();

        if (input == null) {
            return;
        }

        new Thread(() -> SaveImage(input, outPath)).start();
    }

    public static void OpenAlbum() {
        // Started from Unity's current activity with no result returned to the caller; the outcome
        // reaches Unity only through the OnPhotoMessage call.
        Activity uActivity = UnityPlayer.currentActivity;
        Intent intent = new Intent(uActivity, ImagePickerActivity.class);
        uActivity.startActivity(intent);
    }
}
