/*
 * Stores and reads WordCard4Pojo rows in the WordCard4Pojo SQLite table through Room, as the
 * WordCard4PojoDao bound to one RoomDatabase. The constructor builds four statement holders: an
 * insert-or-replace, a delete and an update that match rows by moduleCode, and a delete of every
 * row. Each write method runs one of these holders inside its own transaction on that database.
 * The two queries build a new WordCard4Pojo for each cursor row, looking up columns by name and
 * turning SQL NULL into null strings. Every method blocks the calling thread until the database
 * work is done.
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

import com.cyvalia.api.entity.online.WordCard4Pojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WordCard4PojoDao_Impl implements WordCard4PojoDao {
  private final RoomDatabase __db;

  // The three adapters and the shared statement are built once in the constructor and reused by
  // every call; each holds one SQL string that Room turns into a compiled statement when the
  // matching method runs.
  private final EntityInsertionAdapter<WordCard4Pojo> __insertionAdapterOfWordCard4Pojo;

  private final EntityDeletionOrUpdateAdapter<WordCard4Pojo> __deletionAdapterOfWordCard4Pojo;

  private final EntityDeletionOrUpdateAdapter<WordCard4Pojo> __updateAdapterOfWordCard4Pojo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public WordCard4PojoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWordCard4Pojo = new EntityInsertionAdapter<WordCard4Pojo>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a new row that clashes with an existing row on a unique or
        // primary-key column replaces that row instead of failing, so insert also overwrites an
        // existing card.
        return "INSERT OR REPLACE INTO `WordCard4Pojo` (`moduleCode`,`word`,`moduleId`,`score`,`locationPtah`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, com.cyvalia.api.entity.online.WordCard4Pojo value) {
        // Placeholders are 1-based and follow the column list in the query; each nullable string
        // binds SQL NULL instead of a value.
        if (value.getModuleCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getModuleCode());
        }
        if (value.getWord() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWord());
        }
        if (value.getModuleId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getModuleId());
        }
        // score is a primitive int, so it is bound with bindLong and has no null branch.
        stmt.bindLong(4, value.getScore());
        if (value.getLocationPtah() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLocationPtah());
        }
      }
    };
    this.__deletionAdapterOfWordCard4Pojo = new EntityDeletionOrUpdateAdapter<WordCard4Pojo>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched only by moduleCode; a null moduleCode binds NULL, and since `= NULL` is
        // never true in SQL, no row is deleted for such an entity.
        return "DELETE FROM `WordCard4Pojo` WHERE `moduleCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, com.cyvalia.api.entity.online.WordCard4Pojo value) {
        if (value.getModuleCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getModuleCode());
        }
      }
    };
    this.__updateAdapterOfWordCard4Pojo = new EntityDeletionOrUpdateAdapter<WordCard4Pojo>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT rewrites every column of the row whose moduleCode equals the entity's; a
        // constraint violation aborts the statement and throws, so the enclosing transaction is
        // not marked successful and is rolled back.
        return "UPDATE OR ABORT `WordCard4Pojo` SET `moduleCode` = ?,`word` = ?,`moduleId` = ?,`score` = ?,`locationPtah` = ? WHERE `moduleCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, com.cyvalia.api.entity.online.WordCard4Pojo value) {
        if (value.getModuleCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getModuleCode());
        }
        if (value.getWord() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWord());
        }
        if (value.getModuleId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getModuleId());
        }
        stmt.bindLong(4, value.getScore());
        if (value.getLocationPtah() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLocationPtah());
        }
        // Placeholder 6 feeds the WHERE clause, so the row is found by the entity's moduleCode,
        // and the same value is written back into the moduleCode column.
        if (value.getModuleCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getModuleCode());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The query takes no arguments, so one shared statement can serve every deleteAll call.
        final String _query = "DELETE FROM WordCard4Pojo";
        return _query;
      }
    };
  }

  @Override
  public long insert(final WordCard4Pojo task) {
    // Each write method uses the same pattern. Room first checks that this blocking call is not
    // made inside a suspending transaction. It then begins a transaction, does the work, marks the
    // transaction successful and ends it in finally. If the work throws, setTransactionSuccessful
    // is skipped and endTransaction rolls the change back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the written row.
      long _result = __insertionAdapterOfWordCard4Pojo.insertAndReturnId(task);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final WordCard4Pojo... tasks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and runs the delete once for each element, all inside this single transaction; an
      // empty array deletes nothing.
      __deletionAdapterOfWordCard4Pojo.handleMultiple(tasks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final WordCard4Pojo task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfWordCard4Pojo.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in finally after
    // endTransaction, so it goes back to the shared holder even when the delete throws.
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

  @Override
  public List<WordCard4Pojo> getAll() {
    final String _sql = "SELECT * FROM WordCard4Pojo";
    // The query object comes from Room's pool with zero argument slots; it is returned to the pool
    // in finally, after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws at
      // this point instead of being read at a wrong index.
      final int _cursorIndexOfModuleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleCode");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfLocationPtah = CursorUtil.getColumnIndexOrThrow(_cursor, "locationPtah");
      // The list is sized from the row count; an empty table gives an empty list, never null.
      final List<WordCard4Pojo> _result = new ArrayList<WordCard4Pojo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WordCard4Pojo _item;
        _item = new WordCard4Pojo();
        final String _tmpModuleCode;
        if (_cursor.isNull(_cursorIndexOfModuleCode)) {
          _tmpModuleCode = null;
        } else {
          _tmpModuleCode = _cursor.getString(_cursorIndexOfModuleCode);
        }
        _item.setModuleCode(_tmpModuleCode);
        final String _tmpWord;
        if (_cursor.isNull(_cursorIndexOfWord)) {
          _tmpWord = null;
        } else {
          _tmpWord = _cursor.getString(_cursorIndexOfWord);
        }
        _item.setWord(_tmpWord);
        final String _tmpModuleId;
        if (_cursor.isNull(_cursorIndexOfModuleId)) {
          _tmpModuleId = null;
        } else {
          _tmpModuleId = _cursor.getString(_cursorIndexOfModuleId);
        }
        _item.setModuleId(_tmpModuleId);
        final int _tmpScore;
        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
        _item.setScore(_tmpScore);
        final String _tmpLocationPtah;
        if (_cursor.isNull(_cursorIndexOfLocationPtah)) {
          _tmpLocationPtah = null;
        } else {
          _tmpLocationPtah = _cursor.getString(_cursorIndexOfLocationPtah);
        }
        _item.setLocationPtah(_tmpLocationPtah);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WordCard4Pojo find(final String moduleCode) {
    final String _sql = "SELECT * FROM WordCard4Pojo where moduleCode=?";
    // There is one argument slot. A null moduleCode binds NULL, which `moduleCode=?` never
    // matches, so find(null) returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (moduleCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, moduleCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfModuleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleCode");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfLocationPtah = CursorUtil.getColumnIndexOrThrow(_cursor, "locationPtah");
      final WordCard4Pojo _result;
      // Only the first row is read; with no match the method returns null, so callers must check
      // for it.
      if(_cursor.moveToFirst()) {
        _result = new WordCard4Pojo();
        final String _tmpModuleCode;
        if (_cursor.isNull(_cursorIndexOfModuleCode)) {
          _tmpModuleCode = null;
        } else {
          _tmpModuleCode = _cursor.getString(_cursorIndexOfModuleCode);
        }
        _result.setModuleCode(_tmpModuleCode);
        final String _tmpWord;
        if (_cursor.isNull(_cursorIndexOfWord)) {
          _tmpWord = null;
        } else {
          _tmpWord = _cursor.getString(_cursorIndexOfWord);
        }
        _result.setWord(_tmpWord);
        final String _tmpModuleId;
        if (_cursor.isNull(_cursorIndexOfModuleId)) {
          _tmpModuleId = null;
        } else {
          _tmpModuleId = _cursor.getString(_cursorIndexOfModuleId);
        }
        _result.setModuleId(_tmpModuleId);
        final int _tmpScore;
        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
        _result.setScore(_tmpScore);
        final String _tmpLocationPtah;
        if (_cursor.isNull(_cursorIndexOfLocationPtah)) {
          _tmpLocationPtah = null;
        } else {
          _tmpLocationPtah = _cursor.getString(_cursorIndexOfLocationPtah);
        }
        _result.setLocationPtah(_tmpLocationPtah);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The list is empty because every column maps directly to a String or an int.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
