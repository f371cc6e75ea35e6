/*
 * Opens the restore database through Room. On first open it creates the restore_purchase table
 * keyed by token, plus Room's master table holding an identity hash. On every open it checks the
 * table's shape against the entity. RoomOpenHelper compares the stored hash with IDENTITY_HASH
 * when opening. getDao builds the DAO lazily, so all callers share one instance.
 */
package com.drarania.purchase.restore.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/** Room's implementation of RestorePurchaseDatabase, in the form Room generates it. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RestorePurchaseDatabase_Impl extends RestorePurchaseDatabase {
    // Written into room_master_table at creation and compared by RoomOpenHelper on later opens; a
    // mismatch stops Room from opening the database.
    private static final String IDENTITY_HASH = "6c2b1e0f0d6a4f7b9a3e5d8c1b2a4f60";
    private volatile RestorePurchaseDao _restorePurchaseDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // Delegate(1) ties these callbacks to schema version 1, matching the @Database version.
        final SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                // token is the primary key, so the DAO's REPLACE keeps one row per token; type may
                // be null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `restore_purchase` (`token` TEXT NOT NULL, `type` TEXT, PRIMARY KEY(`token`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                // Drops only the entity table; room_master_table is left in place.
                db.execSQL("DROP TABLE IF EXISTS `restore_purchase`");
            }

            @Override
            protected void onCreate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // The open connection is stored before the invalidation tracker is initialised on
                // it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            @NonNull
            protected RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                // Expected columns: token, TEXT, not null, first in the primary key; type, TEXT,
                // nullable, not in the key. There are no foreign keys or indices.
                HashMap<String, TableInfo.Column> columns = new HashMap<>(2);
                columns.put("token", new TableInfo.Column("token", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo expected = new TableInfo("restore_purchase", columns, new HashSet<>(0), new HashSet<>(0));
                TableInfo found = TableInfo.read(db, "restore_purchase");
                // On a mismatch, Room receives both the expected and the found table descriptions
                // in its error message.
                return expected.equals(found) ? new RoomOpenHelper.ValidationResult(true, null)
                        : new RoomOpenHelper.ValidationResult(false, "restore_purchase\n Expected:\n" + expected + "\n Found:\n" + found);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(openCallback).build());
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // Tracks only restore_purchase, with no shadow tables or views.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "restore_purchase");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread. The delete runs in a transaction, so it removes
        // either all rows or none.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `restore_purchase`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public RestorePurchaseDao getDao() {
        // Volatile field plus a lock on this, so concurrent first calls still build a single DAO.
        if (_restorePurchaseDao == null) {
            synchronized (this) {
                if (_restorePurchaseDao == null) {
                    _restorePurchaseDao = new RestorePurchaseDao_Impl(this);
                }
            }
        }
        return _restorePurchaseDao;
    }
}
