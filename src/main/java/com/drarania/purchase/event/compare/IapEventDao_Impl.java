/*
 * Implements the event DAO directly on a RoomDatabase with hand-built SQL. The constructor
 * prepares an insertion adapter and a shared delete statement once, and the DAO reuses them on
 * every call. insert and deleteById each wrap their statement in a transaction. The transaction is
 * ended in finally, so an exception rolls the write back. queryLatest runs a one-row query through
 * a cursor and maps that row back into a new entity, or returns null. All three methods first
 * assert they are not inside a suspending transaction, so they run from ordinary blocking threads.
 */
package com.drarania.purchase.event.compare;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IapEventDao_Impl implements IapEventDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<IapEventEntity> __insertionAdapterOfIapEventEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public IapEventDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIapEventEntity = new EntityInsertionAdapter<IapEventEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns an id of 0, the value of an entity that was never saved, into NULL,
        // so SQLite assigns the next AUTOINCREMENT id. A nonzero id is inserted as given, and
        // ABORT fails the insert if that id already exists.
        return "INSERT OR ABORT INTO `iap_event` (`id`,`eventJson`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final IapEventEntity entity) {
        statement.bindLong(1, entity.getId());
        // eventJson is a nullable column, so a null string is bound as SQL NULL instead of being
        // passed to bindString.
        if (entity.getEventJson() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getEventJson());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM iap_event WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final IapEventEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter only reads from the entity, so the id SQLite assigns is not copied back into
      // the entity object.
      __insertionAdapterOfIapEventEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the one compiled DELETE statement. The release in finally returns it so
    // later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public IapEventEntity queryLatest() {
    final String _sql = "SELECT * FROM iap_event ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument asks DBUtil not to copy the cursor into memory, so the cursor is read
    // directly and closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventJson = CursorUtil.getColumnIndexOrThrow(_cursor, "eventJson");
      final IapEventEntity _result;
      // An empty table makes moveToFirst false and the method returns null. With LIMIT 1, only the
      // newest row is ever read.
      if (_cursor.moveToFirst()) {
        _result = new IapEventEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpEventJson;
        // A NULL eventJson stays null on the entity instead of being read as a string.
        if (_cursor.isNull(_cursorIndexOfEventJson)) {
          _tmpEventJson = null;
        } else {
          _tmpEventJson = _cursor.getString(_cursorIndexOfEventJson);
        }
        _result.setEventJson(_tmpEventJson);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The entity uses only id and eventJson, both plain types, so this DAO needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
