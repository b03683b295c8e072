/*
 * Persists FunDubbing4Story objects in the FunDubbing4Story table of a Room database and turns
 * rows back into objects. The constructor prepares an insert adapter, a delete adapter, an update
 * adapter and two reusable delete statements, all tied to the same RoomDatabase. Each write method
 * runs its statement inside its own transaction, so an exception rolls back every row that call
 * touched. Entity deletes and updates match rows on moduleCode. The read methods select by tag or
 * funDubbingTag and rebuild each object column by column from a cursor.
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

import com.cyvalia.api.entity.db.FunDubbing4Story;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FunDubbing4StoryDao_Impl implements FunDubbing4StoryDao {
  // Database that every adapter and shared statement below is bound to; each method opens and ends
  // its transactions on it.
  private final RoomDatabase __db;

  // Writes a whole FunDubbing4Story with INSERT OR REPLACE, so a row that clashes on a primary or
  // unique key is replaced instead of making the insert fail.
  private final EntityInsertionAdapter<FunDubbing4Story> __insertionAdapterOfFunDubbing4Story;

  // Deletes the row whose moduleCode equals the given object's moduleCode; no other field is
  // compared.
  private final EntityDeletionOrUpdateAdapter<FunDubbing4Story> __deletionAdapterOfFunDubbing4Story;

  // Rewrites all ten columns of the row whose moduleCode matches the object. With UPDATE OR ABORT,
  // a constraint clash throws and undoes the statement.
  private final EntityDeletionOrUpdateAdapter<FunDubbing4Story> __updateAdapterOfFunDubbing4Story;

  // Reusable compiled statement that deletes by funDubbingTag; it must be acquired before each use
  // and released afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Reusable compiled statement that empties the whole table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds each adapter and shared statement once, so later calls only bind values and execute.
  public FunDubbing4StoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFunDubbing4Story = new EntityInsertionAdapter<FunDubbing4Story>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 10 follow the column order listed here, and bind below must fill them
        // in exactly that order; adding a column means changing both this list and the bind
        // indices.
        return "INSERT OR REPLACE INTO `FunDubbing4Story` (`moduleCode`,`tag`,`funDubbingTag`,`score`,`precise`,`fluent`,`comp`,`locationPtah`,`spannableString`,`createTime`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FunDubbing4Story value) {
        // An unset text field is bound as SQL NULL because bindString does not accept a null
        // value.
        if (value.getModuleCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getModuleCode());
        }
        if (value.getTag() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTag());
        }
        if (value.getFunDubbingTag() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFunDubbingTag());
        }
        // The four int score fields widen to long without loss when bound as integers.
        stmt.bindLong(4, value.getScore());
        stmt.bindLong(5, value.getPrecise());
        stmt.bindLong(6, value.getFluent());
        stmt.bindLong(7, value.getComp());
        if (value.getLocationPtah() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLocationPtah());
        }
        if (value.getSpannableString() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSpannableString());
        }
        stmt.bindLong(10, value.getCreateTime());
      }
    };
    this.__deletionAdapterOfFunDubbing4Story = new EntityDeletionOrUpdateAdapter<FunDubbing4Story>(__db) {
      @Override
      public String createQuery() {
        // The only placeholder is filled with moduleCode. An object whose moduleCode is null binds
        // NULL, and because NULL = NULL is not true in SQL, it deletes no row.
        return "DELETE FROM `FunDubbing4Story` WHERE `moduleCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FunDubbing4Story value) {
        if (value.getModuleCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getModuleCode());
        }
      }
    };
    this.__updateAdapterOfFunDubbing4Story = new EntityDeletionOrUpdateAdapter<FunDubbing4Story>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 10 carry the new values and placeholder 11 selects the row. Both
        // moduleCode slots come from the same object, so the row keeps its moduleCode and only the
        // other columns change.
        return "UPDATE OR ABORT `FunDubbing4Story` SET `moduleCode` = ?,`tag` = ?,`funDubbingTag` = ?,`score` = ?,`precise` = ?,`fluent` = ?,`comp` = ?,`locationPtah` = ?,`spannableString` = ?,`createTime` = ? WHERE `moduleCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FunDubbing4Story value) {
        if (value.getModuleCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getModuleCode());
        }
        if (value.getTag() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTag());
        }
        if (value.getFunDubbingTag() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFunDubbingTag());
        }
        stmt.bindLong(4, value.getScore());
        stmt.bindLong(5, value.getPrecise());
        stmt.bindLong(6, value.getFluent());
        stmt.bindLong(7, value.getComp());
        if (value.getLocationPtah() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLocationPtah());
        }
        if (value.getSpannableString() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSpannableString());
        }
        stmt.bindLong(10, value.getCreateTime());
        // Placeholder 11 is the WHERE key. Example: an object with moduleCode "m1" and score 80
        // binds "m1" at 1, 80 at 4 and "m1" again at 11, so only the row stored under "m1" is
        // updated; if no such row exists, nothing changes.
        if (value.getModuleCode() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getModuleCode());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row that shares the given funDubbingTag, which may be several rows rather
        // than one.
        final String _query = "DELETE FROM FunDubbing4Story where funDubbingTag=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FunDubbing4Story";
        return _query;
      }
    };
  }

  // Inserts or replaces one story in its own transaction and returns the row id the insert
  // produced. If binding or executing throws, setTransactionSuccessful is skipped and
  // endTransaction rolls the write back.
  @Override
  public long insert(final FunDubbing4Story funDubbingStory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfFunDubbing4Story.insertAndReturnId(funDubbingStory);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes each passed story by its moduleCode within one transaction. Example: delete(a, b) runs
  // the DELETE twice, and if the second run throws, the first deletion is rolled back as well. An
  // empty argument list deletes nothing.
  @Override
  public void delete(final FunDubbing4Story... funDubbingStory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFunDubbing4Story.handleMultiple(funDubbingStory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates the one row matched by the story's moduleCode; a story with no matching row changes
  // nothing and raises no error.
  @Override
  public void update(final FunDubbing4Story funDubbingStory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFunDubbing4Story.handle(funDubbingStory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes all rows with the given funDubbingTag in one transaction; a null tag binds NULL and
  // matches no row.
  @Override
  public void delete(final String funDubbingTag) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction starts and handed back in the finally
    // block, so it is released even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (funDubbingTag == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, funDubbingTag);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Removes every row of the table in one transaction; on an empty table it succeeds and changes
  // nothing.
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

  // Reads every row into a new list; an empty table yields an empty list, not null. No transaction
  // is opened because the method only reads.
  @Override
  public List<FunDubbing4Story> getAll() {
    final String _sql = "SELECT * FROM FunDubbing4Story";
    // The query has no placeholders, so it is acquired with an argument count of zero; the finally
    // block releases it together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the column order that
      // SELECT * returns does not matter; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfModuleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleCode");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfFunDubbingTag = CursorUtil.getColumnIndexOrThrow(_cursor, "funDubbingTag");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfPrecise = CursorUtil.getColumnIndexOrThrow(_cursor, "precise");
      final int _cursorIndexOfFluent = CursorUtil.getColumnIndexOrThrow(_cursor, "fluent");
      final int _cursorIndexOfComp = CursorUtil.getColumnIndexOrThrow(_cursor, "comp");
      final int _cursorIndexOfLocationPtah = CursorUtil.getColumnIndexOrThrow(_cursor, "locationPtah");
      final int _cursorIndexOfSpannableString = CursorUtil.getColumnIndexOrThrow(_cursor, "spannableString");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      // The list is sized to the row count up front, so adding the rows never grows it.
      final List<FunDubbing4Story> _result = new ArrayList<FunDubbing4Story>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FunDubbing4Story _item;
        final String _tmpModuleCode;
        // Each text column is checked with isNull first, so a stored NULL comes back as a null
        // field rather than being read as a string.
        if (_cursor.isNull(_cursorIndexOfModuleCode)) {
          _tmpModuleCode = null;
        } else {
          _tmpModuleCode = _cursor.getString(_cursorIndexOfModuleCode);
        }
        _item = new FunDubbing4Story();
        _item.setModuleCode(_tmpModuleCode);
        final String _tmpTag;
        if (_cursor.isNull(_cursorIndexOfTag)) {
          _tmpTag = null;
        } else {
          _tmpTag = _cursor.getString(_cursorIndexOfTag);
        }
        _item.setTag(_tmpTag);
        final String _tmpFunDubbingTag;
        if (_cursor.isNull(_cursorIndexOfFunDubbingTag)) {
          _tmpFunDubbingTag = null;
        } else {
          _tmpFunDubbingTag = _cursor.getString(_cursorIndexOfFunDubbingTag);
        }
        _item.setFunDubbingTag(_tmpFunDubbingTag);
        final int _tmpScore;
        // The four int columns and createTime are read without a null check; the insert and update
        // adapters above always bind them as integers.
        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
        _item.setScore(_tmpScore);
        final int _tmpPrecise;
        _tmpPrecise = _cursor.getInt(_cursorIndexOfPrecise);
        _item.setPrecise(_tmpPrecise);
        final int _tmpFluent;
        _tmpFluent = _cursor.getInt(_cursorIndexOfFluent);
        _item.setFluent(_tmpFluent);
        final int _tmpComp;
        _tmpComp = _cursor.getInt(_cursorIndexOfComp);
        _item.setComp(_tmpComp);
        final String _tmpLocationPtah;
        if (_cursor.isNull(_cursorIndexOfLocationPtah)) {
          _tmpLocationPtah = null;
        } else {
          _tmpLocationPtah = _cursor.getString(_cursorIndexOfLocationPtah);
        }
        _item.setLocationPtah(_tmpLocationPtah);
        final String _tmpSpannableString;
        if (_cursor.isNull(_cursorIndexOfSpannableString)) {
          _tmpSpannableString = null;
        } else {
          _tmpSpannableString = _cursor.getString(_cursorIndexOfSpannableString);
        }
        _item.setSpannableString(_tmpSpannableString);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the row whose tag equals the argument, or null when none matches. If more than one row
  // has this tag, only the first one the cursor yields is read.
  @Override
  public FunDubbing4Story find(final String tag) {
    final String _sql = "SELECT * FROM FunDubbing4Story where tag=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null tag binds NULL, which never compares equal in SQL, so find(null) returns null.
    if (tag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tag);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfModuleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleCode");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfFunDubbingTag = CursorUtil.getColumnIndexOrThrow(_cursor, "funDubbingTag");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfPrecise = CursorUtil.getColumnIndexOrThrow(_cursor, "precise");
      final int _cursorIndexOfFluent = CursorUtil.getColumnIndexOrThrow(_cursor, "fluent");
      final int _cursorIndexOfComp = CursorUtil.getColumnIndexOrThrow(_cursor, "comp");
      final int _cursorIndexOfLocationPtah = CursorUtil.getColumnIndexOrThrow(_cursor, "locationPtah");
      final int _cursorIndexOfSpannableString = CursorUtil.getColumnIndexOrThrow(_cursor, "spannableString");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final FunDubbing4Story _result;
      // moveToFirst is false on an empty result, which leads to the null return below; any rows
      // after the first are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpModuleCode;
        if (_cursor.isNull(_cursorIndexOfModuleCode)) {
          _tmpModuleCode = null;
        } else {
          _tmpModuleCode = _cursor.getString(_cursorIndexOfModuleCode);
        }
        _result = new FunDubbing4Story();
        _result.setModuleCode(_tmpModuleCode);
        final String _tmpTag;
        if (_cursor.isNull(_cursorIndexOfTag)) {
          _tmpTag = null;
        } else {
          _tmpTag = _cursor.getString(_cursorIndexOfTag);
        }
        _result.setTag(_tmpTag);
        final String _tmpFunDubbingTag;
        if (_cursor.isNull(_cursorIndexOfFunDubbingTag)) {
          _tmpFunDubbingTag = null;
        } else {
          _tmpFunDubbingTag = _cursor.getString(_cursorIndexOfFunDubbingTag);
        }
        _result.setFunDubbingTag(_tmpFunDubbingTag);
        final int _tmpScore;
        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
        _result.setScore(_tmpScore);
        final int _tmpPrecise;
        _tmpPrecise = _cursor.getInt(_cursorIndexOfPrecise);
        _result.setPrecise(_tmpPrecise);
        final int _tmpFluent;
        _tmpFluent = _cursor.getInt(_cursorIndexOfFluent);
        _result.setFluent(_tmpFluent);
        final int _tmpComp;
        _tmpComp = _cursor.getInt(_cursorIndexOfComp);
        _result.setComp(_tmpComp);
        final String _tmpLocationPtah;
        if (_cursor.isNull(_cursorIndexOfLocationPtah)) {
          _tmpLocationPtah = null;
        } else {
          _tmpLocationPtah = _cursor.getString(_cursorIndexOfLocationPtah);
        }
        _result.setLocationPtah(_tmpLocationPtah);
        final String _tmpSpannableString;
        if (_cursor.isNull(_cursorIndexOfSpannableString)) {
          _tmpSpannableString = null;
        } else {
          _tmpSpannableString = _cursor.getString(_cursorIndexOfSpannableString);
        }
        _result.setSpannableString(_tmpSpannableString);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Works like find but keys on funDubbingTag: it returns the first matching row, or null when
  // nothing matches or the argument is null. delete(String) removes all rows with this
  // funDubbingTag, whereas this method reads only one.
  @Override
  public FunDubbing4Story findtag(final String funDubbingTag) {
    final String _sql = "SELECT * FROM FunDubbing4Story where funDubbingTag=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (funDubbingTag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, funDubbingTag);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfModuleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleCode");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfFunDubbingTag = CursorUtil.getColumnIndexOrThrow(_cursor, "funDubbingTag");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfPrecise = CursorUtil.getColumnIndexOrThrow(_cursor, "precise");
      final int _cursorIndexOfFluent = CursorUtil.getColumnIndexOrThrow(_cursor, "fluent");
      final int _cursorIndexOfComp = CursorUtil.getColumnIndexOrThrow(_cursor, "comp");
      final int _cursorIndexOfLocationPtah = CursorUtil.getColumnIndexOrThrow(_cursor, "locationPtah");
      final int _cursorIndexOfSpannableString = CursorUtil.getColumnIndexOrThrow(_cursor, "spannableString");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final FunDubbing4Story _result;
      if(_cursor.moveToFirst()) {
        final String _tmpModuleCode;
        if (_cursor.isNull(_cursorIndexOfModuleCode)) {
          _tmpModuleCode = null;
        } else {
          _tmpModuleCode = _cursor.getString(_cursorIndexOfModuleCode);
        }
        _result = new FunDubbing4Story();
        _result.setModuleCode(_tmpModuleCode);
        final String _tmpTag;
        if (_cursor.isNull(_cursorIndexOfTag)) {
          _tmpTag = null;
        } else {
          _tmpTag = _cursor.getString(_cursorIndexOfTag);
        }
        _result.setTag(_tmpTag);
        final String _tmpFunDubbingTag;
        if (_cursor.isNull(_cursorIndexOfFunDubbingTag)) {
          _tmpFunDubbingTag = null;
        } else {
          _tmpFunDubbingTag = _cursor.getString(_cursorIndexOfFunDubbingTag);
        }
        _result.setFunDubbingTag(_tmpFunDubbingTag);
        final int _tmpScore;
        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
        _result.setScore(_tmpScore);
        final int _tmpPrecise;
        _tmpPrecise = _cursor.getInt(_cursorIndexOfPrecise);
        _result.setPrecise(_tmpPrecise);
        final int _tmpFluent;
        _tmpFluent = _cursor.getInt(_cursorIndexOfFluent);
        _result.setFluent(_tmpFluent);
        final int _tmpComp;
        _tmpComp = _cursor.getInt(_cursorIndexOfComp);
        _result.setComp(_tmpComp);
        final String _tmpLocationPtah;
        if (_cursor.isNull(_cursorIndexOfLocationPtah)) {
          _tmpLocationPtah = null;
        } else {
          _tmpLocationPtah = _cursor.getString(_cursorIndexOfLocationPtah);
        }
        _result.setLocationPtah(_tmpLocationPtah);
        final String _tmpSpannableString;
        if (_cursor.isNull(_cursorIndexOfSpannableString)) {
          _tmpSpannableString = null;
        } else {
          _tmpSpannableString = _cursor.getString(_cursorIndexOfSpannableString);
        }
        _result.setSpannableString(_tmpSpannableString);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports that no type converters are needed, because every column maps directly to a text or
  // integer value.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
