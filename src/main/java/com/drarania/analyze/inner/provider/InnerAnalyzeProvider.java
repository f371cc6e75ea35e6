/*
 * Acts as a startup hook: Android creates content providers when the app process starts, so
 * onCreate initializes the SDK and then the config manager with the application context. Every
 * data operation (query, insert, update, delete, getType) does nothing and returns 0 or null.
 */
package com.drarania.analyze.inner.provider;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import config.ConfigManager;

import startup.SdkInitializer;

public class InnerAnalyzeProvider extends ContentProvider {
    public InnerAnalyzeProvider() {
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // No rows are ever deleted, whatever the URI or selection.
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        try {
            // SdkInitializer runs before ConfigManager, and any exception from either is only
            // printed, so a failed setup does not stop the provider or the app from loading.
            SdkInitializer.init(getContext());
            ConfigManager.getInstance().init((Application) (getContext().getApplicationContext()));

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Returns true even when initialization threw above.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
