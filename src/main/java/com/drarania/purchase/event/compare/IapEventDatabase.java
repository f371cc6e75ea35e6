/*
 * Room database that holds only the iap_event table, with a static instance that init builds from
 * the application context as the file iap_event_db. getDataBase returns null until init has run.
 * Calling init again replaces the instance.
 */
package com.drarania.purchase.event.compare;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {IapEventEntity.class}, version = 1, exportSchema = false)
public abstract class IapEventDatabase extends RoomDatabase {

    public abstract IapEventDao getDao();

    private static volatile IapEventDatabase sDataBase;

    public static IapEventDatabase getDataBase() {
        return sDataBase;
    }

    public static IapEventDatabase init(Context context) {
        sDataBase = Room.databaseBuilder(context.getApplicationContext(),
                IapEventDatabase.class, "iap_event_db").build();
        return sDataBase;
    }

}
