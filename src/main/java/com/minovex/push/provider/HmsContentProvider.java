package com.minovex.push.provider;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.drarania.purchase.util.AppStatus;

/**
 * Created with the app, before its Application starts: it has the activity tracking begin, so the
 * push SDK knows whether the app is in front. It serves no data.
 */
public class HmsContentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        AppStatus.getInstance().observeActivityLifeCycle((Application) getContext().getApplicationContext());
        return true;
    }

    public static boolean appIsForeground() {
        return AppStatus.getInstance().isAppForeground();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
