/*
 * Uses a content provider, which the platform creates during app startup before any activity, to
 * start activity lifecycle observation in AppStatus without the app calling any setup code. Every
 * data operation is a stub: query and insert return null, and delete and update report zero rows.
 */
package com.drarania.purchase.provider;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarania.purchase.util.AppStatus;

/**
 * 使用 contentprovider 实现开发零配置初始化SDK
 */
public class PurchaseInitializationProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        try {
            // The cast needs the application context to be an Application. Any failure is caught
            // and printed, so onCreate still returns true and startup continues.
            AppStatus.getInstance().observeActivityLifeCycle((Application) getContext().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] strings, @Nullable String s, @Nullable String[] strings1, @Nullable String s1) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return "";
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] strings) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String s, @Nullable String[] strings) {
        return 0;
    }
}
