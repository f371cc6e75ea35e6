/*
 * Stores restore-purchase records, each a token string and a type string, in the Room table
 * restore_purchase and reads them back. The constructor builds two statement adapters once per
 * database instance: an upserting insert and a delete keyed on token. save and delete reuse these
 * adapters, each inside its own transaction. The two queries acquire a pooled statement, bind
 * their arguments, map the first matching row into a new entity, and close the cursor and release
 * the statement in finally.
 */
package com.drarania.purchase.restore.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class RestorePurchaseDao_Impl implements RestorePurchaseDao {
    private final RoomDatabase __db;

    /**
     * Its SQL uses INSERT OR REPLACE, so saving an entity whose key collides with an existing row
     * overwrites that row instead of throwing a constraint error.
     */
    private final EntityInsertionAdapter<RestorePurchaseEntity> __insertionAdapterOfRestorePurchaseEntity;

    private final EntityDeletionOrUpdateAdapter<RestorePurchaseEntity> __deletionAdapterOfRestorePurchaseEntity;

    public RestorePurchaseDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRestorePurchaseEntity = new EntityInsertionAdapter<RestorePurchaseEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `restore_purchase` (`token`,`type`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RestorePurchaseEntity value) {
                // Placeholders are 1-based and follow the column list, so token goes to 1 and type
                // to 2; a null field is bound as SQL NULL rather than skipped.
                if (value.getToken() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getToken());
                }
                if (value.getType() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getType());
                }
            }
        };
        this.__deletionAdapterOfRestorePurchaseEntity = new EntityDeletionOrUpdateAdapter<RestorePurchaseEntity>(__db) {
            @Override
            public String createQuery() {
                // A null token is bound as NULL, and since token = NULL is never true in SQL,
                // deleting such an entity removes no rows.
                return "DELETE FROM `restore_purchase` WHERE `token` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RestorePurchaseEntity value) {
                if (value.getToken() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getToken());
                }
            }
        };
    }

    /**
     * Empty because both columns map straight to String, so no type converters are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void save(RestorePurchaseEntity entity) {
        // The insert runs in its own transaction: if insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the write back.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfRestorePurchaseEntity.insert(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(RestorePurchaseEntity entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of rows deleted, which this method drops, so deleting a
            // token that is not stored raises no error.
            __deletionAdapterOfRestorePurchaseEntity.handle(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public RestorePurchaseEntity queryPurchase(String token) {
        final String _sql = "SELECT * FROM restore_purchase WHERE token = ?";
        // The statement comes from Room's shared pool sized for one argument and must be released
        // once, which the finally block does after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (token == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, token);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indices are looked up by name once, throwing if the result lacks token or
            // type.
            final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final RestorePurchaseEntity _result;
            // Only the first row is read; with no match the result is null, so queryPurchase("x")
            // returns null when no row has token x, and a null token always yields null.
            if (_cursor.moveToFirst()) {
                _result = new RestorePurchaseEntity();
                final String _tmpToken;
                if (_cursor.isNull(_cursorIndexOfToken)) {
                    _tmpToken = null;
                } else {
                    _tmpToken = _cursor.getString(_cursorIndexOfToken);
                }
                _result.setToken(_tmpToken);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                _result.setType(_tmpType);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public RestorePurchaseEntity queryPurchaseWithType(String type, String token) {
        // Arguments bind in SQL order, type to 1 and token to 2; both must match, so a stored row
        // with type NULL is never returned even when its token matches.
        final String _sql = "SELECT * FROM restore_purchase WHERE type = ? AND token = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        _argIndex = 2;
        if (token == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, token);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final RestorePurchaseEntity _result;
            // Row mapping matches queryPurchase: the first row is copied field by field, and no
            // row gives null.
            if (_cursor.moveToFirst()) {
                _result = new RestorePurchaseEntity();
                final String _tmpToken;
                if (_cursor.isNull(_cursorIndexOfToken)) {
                    _tmpToken = null;
                } else {
                    _tmpToken = _cursor.getString(_cursorIndexOfToken);
                }
                _result.setToken(_tmpToken);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                _result.setType(_tmpType);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
