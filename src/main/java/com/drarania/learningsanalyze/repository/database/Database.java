/*
 * Holds one process-wide SQLite helper for the "learnings_analyze.db" file, whose events table it
 * creates on first use. It hands out one EventDao bound to the writable connection.
 */
package com.drarania.learningsanalyze.repository.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import core.SdkConfig;
import dao.EventDao;

/** The analytics events waiting for upload, in the app's database "learnings_analyze.db". */
public class Database extends SQLiteOpenHelper {
    /**
     * Volatile, so a thread that skips the lock still sees a fully built helper once another
     * thread has set it under the class lock.
     */
    private static volatile Database instance;
    private EventDao eventDao;

    private Database() {
        // The context is read from SdkConfig's instance at first construction. At version 1,
        // onCreate runs only when the file does not exist yet.
        super(SdkConfig.getInstance().getContext(), "learnings_analyze.db", null, 1);
    }

    public static Database getInstance() {
        if (instance == null) {
            synchronized (Database.class) {
                if (instance == null) {
                    instance = new Database();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, commit_id INTEGER NOT NULL, "
                + "name TEXT NOT NULL, params TEXT NOT NULL, timestamp INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Synchronized so concurrent first calls build one EventDao. The first call opens the writable
     * database, which may run onCreate.
     */
    public synchronized EventDao eventDao() {
        if (eventDao == null) {
            eventDao = new EventDao(getWritableDatabase());
        }
        return eventDao;
    }
}
