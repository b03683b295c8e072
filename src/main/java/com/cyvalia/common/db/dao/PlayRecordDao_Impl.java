/*
 * Stores a play index for each moduleCode in the PlayRecordPojo table and reads those records
 * back. The constructor prepares insert, delete and update adapters plus a shared statement that
 * empties the table, all bound to one RoomDatabase. Each write method runs inside its own
 * transaction, so an exception undoes it. Deletes, updates and find all match rows on moduleCode,
 * and reads rebuild each PlayRecordPojo from a cursor by column name.
 */
package com.cyvalia.common.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyvalia.api.entity.online.PlayRecordPojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlayRecordDao_Impl implements PlayRecordDao {
  // Database that every adapter and statement here is bound to; each method opens and closes its
  // transactions on it.
  private final RoomDatabase __db;

  // Inserts a record with INSERT OR REPLACE, so a row that clashes on a primary or unique key is
  // replaced rather than rejected.
  private final EntityInsertionAdapter<PlayRecordPojo> __insertionAdapterOfPlayRecordPojo;

  private final EntityDeletionOrUpdateAdapter<PlayRecordPojo> __deletionAdapterOfPlayRecordPojo;

  private final EntityDeletionOrUpdateAdapter<PlayRecordPojo> __updateAdapterOfPlayRecordPojo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PlayRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlayRecordPojo = new EntityInsertionAdapter<PlayRecordPojo>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 takes moduleCode and placeholder 2 takes playIndex, in the column order
        // named here.
        return "INSERT OR REPLACE INTO `PlayRecordPojo` (`moduleCode`,`playIndex`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlayRecordPojo value) {
        // A null moduleCode is bound as SQL NULL because bindString does not accept null.
        if (value.getModuleCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getModuleCode());
        }
        stmt.bindLong(2, value.getPlayIndex());
      }
    };
    this.__deletionAdapterOfPlayRecordPojo = new EntityDeletionOrUpdateAdapter<PlayRecordPojo>(__db) {
      @Override
      public String createQuery() {
        // Matches only on moduleCode; a record whose moduleCode is null binds NULL and deletes
        // nothing.
        return "DELETE FROM `PlayRecordPojo` WHERE `moduleCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlayRecordPojo value) {
        if (value.getModuleCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getModuleCode());
        }
      }
    };
    this.__updateAdapterOfPlayRecordPojo = new EntityDeletionOrUpdateAdapter<PlayRecordPojo>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 and 3 both receive the object's moduleCode, so the matched row keeps its
        // moduleCode and only playIndex changes. Example: moduleCode "m1" with playIndex 4 binds
        // "m1", 4, "m1".
        return "UPDATE OR ABORT `PlayRecordPojo` SET `moduleCode` = ?,`playIndex` = ? WHERE `moduleCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlayRecordPojo value) {
        if (value.getModuleCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getModuleCode());
        }
        stmt.bindLong(2, value.getPlayIndex());
        if (value.getModuleCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getModuleCode());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PlayRecordPojo";
        return _query;
      }
    };
  }

  // Inserts or replaces one record in its own transaction and returns the row id from the insert.
  // An exception skips setTransactionSuccessful, so endTransaction rolls the write back.
  @Override
  public long insert(final PlayRecordPojo playRecordPojo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPlayRecordPojo.insertAndReturnId(playRecordPojo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes each passed record by moduleCode inside one transaction, so either all of them are
  // removed or, if one throws, none are.
  @Override
  public void delete(final PlayRecordPojo... playRecordPojo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPlayRecordPojo.handleMultiple(playRecordPojo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates the row matched by moduleCode; when no row matches, nothing changes and no error is
  // raised.
  @Override
  public void update(final PlayRecordPojo playRecordPojo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPlayRecordPojo.handle(playRecordPojo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empties the table in one transaction. The shared statement is released in the finally block
  // after the transaction ends, even when execution throws.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns every stored record in a new list, which is empty when the table is empty; the read
  // runs without a transaction.
  @Override
  public List<PlayRecordPojo> getAll() {
    final String _sql = "SELECT * FROM PlayRecordPojo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfModuleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleCode");
      final int _cursorIndexOfPlayIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "playIndex");
      final List<PlayRecordPojo> _result = new ArrayList<PlayRecordPojo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlayRecordPojo _item;
        final String _tmpModuleCode;
        if (_cursor.isNull(_cursorIndexOfModuleCode)) {
          _tmpModuleCode = null;
        } else {
          _tmpModuleCode = _cursor.getString(_cursorIndexOfModuleCode);
        }
        _item = new PlayRecordPojo();
        _item.setModuleCode(_tmpModuleCode);
        final int _tmpPlayIndex;
        // playIndex is read without a null check; the insert and update adapters always bind it as
        // an integer.
        _tmpPlayIndex = _cursor.getInt(_cursorIndexOfPlayIndex);
        _item.setPlayIndex(_tmpPlayIndex);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first record whose moduleCode equals the argument, or null when none matches. A
  // null argument binds NULL, which matches no row.
  @Override
  public PlayRecordPojo find(final String modulecode) {
    final String _sql = "SELECT * FROM PlayRecordPojo where moduleCode=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (modulecode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, modulecode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfModuleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleCode");
      final int _cursorIndexOfPlayIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "playIndex");
      final PlayRecordPojo _result;
      if(_cursor.moveToFirst()) {
        final String _tmpModuleCode;
        if (_cursor.isNull(_cursorIndexOfModuleCode)) {
          _tmpModuleCode = null;
        } else {
          _tmpModuleCode = _cursor.getString(_cursorIndexOfModuleCode);
        }
        _result = new PlayRecordPojo();
        _result.setModuleCode(_tmpModuleCode);
        final int _tmpPlayIndex;
        _tmpPlayIndex = _cursor.getInt(_cursorIndexOfPlayIndex);
        _result.setPlayIndex(_tmpPlayIndex);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports that no type converters are needed, because both columns map directly to text and
  // integer values.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
