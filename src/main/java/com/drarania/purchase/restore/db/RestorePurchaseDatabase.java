package com.drarania.purchase.restore.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/** The tokens of purchases the player owns, kept to tell restored purchases from new ones. */
@Database(entities = {RestorePurchaseEntity.class}, version = 1, exportSchema = false)
public abstract class RestorePurchaseDatabase extends RoomDatabase {
    public abstract RestorePurchaseDao getDao();

    private static volatile RestorePurchaseDatabase sDataBase;

    /** Opens the database once; later calls answer the same one. */
    public static synchronized RestorePurchaseDatabase get(Context context) {
        if (sDataBase == null) {
            sDataBase = Room.databaseBuilder(context.getApplicationContext(),
                    RestorePurchaseDatabase.class, "restore_purchase_db").build();
        }
        return sDataBase;
    }
}
