/*
 * Concrete Room database behind IapEventDatabase. It creates and validates the schema when the
 * file opens, watches iap_event for invalidation, and builds the DAO lazily. createOpenHelper
 * wraps a RoomOpenHelper whose delegate creates the tables on first open and checks the existing
 * table against the expected columns. The delegate also forwards create, open and
 * destructive-migration events to any registered callbacks. getDao uses double-checked locking on
 * a volatile field, so every caller receives the same DAO instance.
 */
package com.drarania.purchase.event.compare;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IapEventDatabase_Impl extends IapEventDatabase {
  private volatile IapEventDao _iapEventDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate version 1 matches version = 1 on @Database. The two hash strings passed after the
    // delegate are compared with what room_master_table stores, to detect that the schema changed.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // AUTOINCREMENT never reuses an id after its row is deleted. That is why the highest id,
        // which queryLatest reads, is always the most recently inserted row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `iap_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventJson` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the same identity hash that is handed to RoomOpenHelper below, so a
        // database created here passes the identity check on later opens.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '703e104267cef58b6cb0254b58c49d3b')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // iap_event is the only entity table, so a destructive migration drops just this table
        // before the callbacks are told.
        db.execSQL("DROP TABLE IF EXISTS `iap_event`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase must be set before the invalidation tracker is initialized, because the
        // tracker reads from the open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsIapEvent = new HashMap<String, TableInfo.Column>(2);
        // The expected id column is INTEGER, not null, and position 1 of the primary key.
        // eventJson is nullable TEXT and not part of the key. Both mirror the CREATE TABLE above.
        _columnsIapEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIapEvent.put("eventJson", new TableInfo.Column("eventJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIapEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIapEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIapEvent = new TableInfo("iap_event", _columnsIapEvent, _foreignKeysIapEvent, _indicesIapEvent);
        final TableInfo _existingIapEvent = TableInfo.read(db, "iap_event");
        // Any difference in columns, types, nullability, keys or indices fails validation. The
        // message lists the expected and found table layouts, and RoomOpenHelper then refuses to
        // open the database.
        if (!_infoIapEvent.equals(_existingIapEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "iap_event(com.drarania.purchase.event.compare.IapEventEntity).\n"
                  + " Expected:\n" + _infoIapEvent + "\n"
                  + " Found:\n" + _existingIapEvent);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "703e104267cef58b6cb0254b58c49d3b", "5230c82cc2e6ff0fcc591698999351ff");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // iap_event is the only table observed. There are no shadow tables and no views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "iap_event");
  }

  @Override
  public void clearAllTables() {
    // The delete runs on the writable database, so it is rejected on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `iap_event`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint and VACUUM run after endTransaction. VACUUM cannot run inside a
      // transaction, hence the inTransaction check.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(IapEventDao.class, IapEventDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public IapEventDao getDao() {
    // Fast path: once the DAO exists, it is returned without taking the lock.
    if (_iapEventDao != null) {
      return _iapEventDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, so two threads that both saw null still create only one
        // DAO.
        if(_iapEventDao == null) {
          _iapEventDao = new IapEventDao_Impl(this);
        }
        return _iapEventDao;
      }
    }
  }
}
