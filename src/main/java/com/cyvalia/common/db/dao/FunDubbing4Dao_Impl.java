/*
 * Stores and reads FunDubbing4Data records in the `FunDubbing4Data` table of a Room database. The
 * constructor builds reusable insert, delete and update adapters and two shared statements, all
 * bound to the one database it is given. Each write method asserts it is not inside a suspending
 * transaction, opens a transaction, runs its statement, marks success and ends the transaction in
 * `finally`, so a thrown exception rolls the write back. Read methods acquire a pooled query, bind
 * any argument, map the cursor's named columns onto entity setters, then close the cursor and
 * release the query.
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

import com.cyvalia.api.entity.db.FunDubbing4Data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class FunDubbing4Dao_Impl implements FunDubbing4Dao {
  /**
   * Single database shared by every adapter and statement below; each DAO method checks and opens
   * transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole entities with INSERT OR REPLACE, so an insert that conflicts with an existing row
   * on a unique or primary-key constraint replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<FunDubbing4Data> __insertionAdapterOfFunDubbing4Data;

  /**
   * Deletes entities by matching only their moduleCode column; other fields of the passed object
   * are ignored.
   */
  private final EntityDeletionOrUpdateAdapter<FunDubbing4Data> __deletionAdapterOfFunDubbing4Data;

  /**
   * Rewrites all twelve columns of the row whose moduleCode equals the entity's moduleCode.
   */
  private final EntityDeletionOrUpdateAdapter<FunDubbing4Data> __updateAdapterOfFunDubbing4Data;

  /**
   * Reusable statement for deleting by a moduleCode string; callers must acquire it and release it
   * after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Reusable statement that empties the table; it has no arguments to bind.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FunDubbing4Dao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFunDubbing4Data = new EntityInsertionAdapter<FunDubbing4Data>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the placeholder numbers 1 to 12 that `bind` below fills, so
        // adding or moving a column means changing both together.
        return "INSERT OR REPLACE INTO `FunDubbing4Data` (`moduleCode`,`stageId`,`moduleId`,`tag`,`partName`,`sentence`,`score`,`precise`,`fluent`,`comp`,`locationPtah`,`createTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FunDubbing4Data value) {
        // Each nullable text field is bound as SQL NULL when absent and as a string otherwise; the
        // same pattern repeats for placeholders 2 to 6 and 11.
        if (value.getModuleCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getModuleCode());
        }
        if (value.getStageId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStageId());
        }
        if (value.getModuleId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getModuleId());
        }
        if (value.getTag() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTag());
        }
        if (value.getPartName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPartName());
        }
        if (value.getSentence() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSentence());
        }
        // Score, precise, fluent and comp are bound as integers with no null branch, in
        // placeholders 7 to 10.
        stmt.bindLong(7, value.getScore());
        stmt.bindLong(8, value.getPrecise());
        stmt.bindLong(9, value.getFluent());
        stmt.bindLong(10, value.getComp());
        if (value.getLocationPtah() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLocationPtah());
        }
        // createTime is bound as a long in the last placeholder.
        stmt.bindLong(12, value.getCreateTime());
      }
    };
    this.__deletionAdapterOfFunDubbing4Data = new EntityDeletionOrUpdateAdapter<FunDubbing4Data>(__db) {
      @Override
      public String createQuery() {
        // With a null moduleCode, `moduleCode = NULL` is never true in SQL, so such an entity
        // deletes no row.
        return "DELETE FROM `FunDubbing4Data` WHERE `moduleCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FunDubbing4Data value) {
        if (value.getModuleCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getModuleCode());
        }
      }
    };
    this.__updateAdapterOfFunDubbing4Data = new EntityDeletionOrUpdateAdapter<FunDubbing4Data>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint violation abort this statement; there are thirteen
        // placeholders, twelve for SET and one for the WHERE key.
        return "UPDATE OR ABORT `FunDubbing4Data` SET `moduleCode` = ?,`stageId` = ?,`moduleId` = ?,`tag` = ?,`partName` = ?,`sentence` = ?,`score` = ?,`precise` = ?,`fluent` = ?,`comp` = ?,`locationPtah` = ?,`createTime` = ? WHERE `moduleCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FunDubbing4Data value) {
        if (value.getModuleCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getModuleCode());
        }
        if (value.getStageId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStageId());
        }
        if (value.getModuleId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getModuleId());
        }
        if (value.getTag() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTag());
        }
        if (value.getPartName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPartName());
        }
        if (value.getSentence() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSentence());
        }
        stmt.bindLong(7, value.getScore());
        stmt.bindLong(8, value.getPrecise());
        stmt.bindLong(9, value.getFluent());
        stmt.bindLong(10, value.getComp());
        if (value.getLocationPtah() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLocationPtah());
        }
        stmt.bindLong(12, value.getCreateTime());
        // Placeholder 13 reuses the entity's current moduleCode as the row key. An entity with
        // moduleCode "A" therefore updates only the row keyed "A", and an entity whose moduleCode
        // matches no row changes nothing.
        if (value.getModuleCode() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getModuleCode());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same condition as the deletion adapter, but it takes a bare string so callers need no
        // entity instance.
        final String query = "DELETE FROM FunDubbing4Data where moduleCode=?";
        return query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM FunDubbing4Data";
        return query;
      }
    };
  }

  /**
   * Returns the row id that insertAndReturnId reports for the new or replacing row; because of
   * REPLACE, inserting an entity whose key is already present overwrites it rather than throwing.
   */
  @Override
  public long insert(final FunDubbing4Data data) {
    // Every method here calls this first so a blocking call is refused while a suspending
    // transaction is open on the same database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfFunDubbing4Data.insertAndReturnId(data);
      // Only reached when the insert did not throw; without it, endTransaction in `finally` rolls
      // the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every given entity inside one transaction, so either all matching rows go or, if any
   * delete throws, none do. A zero-length array deletes nothing, and no count of removed rows is
   * returned.
   */
  @Override
  public void delete(final FunDubbing4Data... data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFunDubbing4Data.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies the update adapter to one entity inside a transaction. It returns nothing, so a caller
   * cannot tell whether any row matched the moduleCode.
   */
  @Override
  public void update(final FunDubbing4Data data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFunDubbing4Data.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes rows with the given moduleCode using the shared statement. A null argument binds NULL,
   * which matches no row, so delete(null) removes nothing.
   */
  @Override
  public void delete(final String moduleCode) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    // The query has exactly one placeholder, so the argument always goes to index 1.
    int _argIndex = 1;
    if (moduleCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, moduleCode);
    }
    // Binding happens before the transaction opens; the statement is released in `finally` after
    // endTransaction, so it returns to the pool even when execution throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Clears the whole table in one transaction. A failure before setTransactionSuccessful leaves
   * every row in place.
   */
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
      // Releasing after endTransaction keeps the shared statement from being reused while this
      // call still holds it.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Reads every row into a new list, one entity per row, in the cursor's order; with no ORDER BY
   * that order is whatever SQLite returns.
   */
  @Override
  public List<FunDubbing4Data> getAll() {
    final String _sql = "SELECT * FROM FunDubbing4Data";
    // The second argument is the placeholder count, zero here; the pooled query object is returned
    // in `finally`.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once by name before the loop; getColumnIndexOrThrow fails
      // immediately if the table lacks any of these twelve columns.
      final int _cursorIndexOfModuleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleCode");
      final int _cursorIndexOfStageId = CursorUtil.getColumnIndexOrThrow(_cursor, "stageId");
      final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfPartName = CursorUtil.getColumnIndexOrThrow(_cursor, "partName");
      final int _cursorIndexOfSentence = CursorUtil.getColumnIndexOrThrow(_cursor, "sentence");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfPrecise = CursorUtil.getColumnIndexOrThrow(_cursor, "precise");
      final int _cursorIndexOfFluent = CursorUtil.getColumnIndexOrThrow(_cursor, "fluent");
      final int _cursorIndexOfComp = CursorUtil.getColumnIndexOrThrow(_cursor, "comp");
      final int _cursorIndexOfLocationPtah = CursorUtil.getColumnIndexOrThrow(_cursor, "locationPtah");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      // Sizes the list to the row count up front so it does not grow while rows are added.
      final List<FunDubbing4Data> _result = new ArrayList<FunDubbing4Data>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FunDubbing4Data _item;
        _item = new FunDubbing4Data();
        final String _tmpModuleCode;
        // Text columns keep SQL NULL as a null field; every string column below follows this
        // check-then-read pattern.
        if (_cursor.isNull(_cursorIndexOfModuleCode)) {
          _tmpModuleCode = null;
        } else {
          _tmpModuleCode = _cursor.getString(_cursorIndexOfModuleCode);
        }
        _item.setModuleCode(_tmpModuleCode);
        final String _tmpStageId;
        if (_cursor.isNull(_cursorIndexOfStageId)) {
          _tmpStageId = null;
        } else {
          _tmpStageId = _cursor.getString(_cursorIndexOfStageId);
        }
        _item.setStageId(_tmpStageId);
        final String _tmpModuleId;
        if (_cursor.isNull(_cursorIndexOfModuleId)) {
          _tmpModuleId = null;
        } else {
          _tmpModuleId = _cursor.getString(_cursorIndexOfModuleId);
        }
        _item.setModuleId(_tmpModuleId);
        final String _tmpTag;
        if (_cursor.isNull(_cursorIndexOfTag)) {
          _tmpTag = null;
        } else {
          _tmpTag = _cursor.getString(_cursorIndexOfTag);
        }
        _item.setTag(_tmpTag);
        final String _tmpPartName;
        if (_cursor.isNull(_cursorIndexOfPartName)) {
          _tmpPartName = null;
        } else {
          _tmpPartName = _cursor.getString(_cursorIndexOfPartName);
        }
        _item.setPartName(_tmpPartName);
        final String _tmpSentence;
        if (_cursor.isNull(_cursorIndexOfSentence)) {
          _tmpSentence = null;
        } else {
          _tmpSentence = _cursor.getString(_cursorIndexOfSentence);
        }
        _item.setSentence(_tmpSentence);
        final int _tmpScore;
        // Integer columns are read with getInt and no null check, unlike the text columns.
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
        final long _tmpCreateTime;
        // createTime is read with getLong, matching the bindLong used when writing it.
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        _result.add(_item);
      }
      // An empty table yields an empty list, not null.
      return _result;
    } finally {
      // Cursor and query are released even if mapping a row throws, in that order.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all rows whose tag equals the argument, mapped exactly as in getAll. all(null) binds
   * NULL and, since `tag = NULL` is never true, returns an empty list rather than the rows with no
   * tag.
   */
  @Override
  public List<FunDubbing4Data> all(final String tag) {
    final String _sql = "SELECT * FROM FunDubbing4Data where tag=?";
    // One placeholder is declared, which the tag fills at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tag);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfModuleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleCode");
      final int _cursorIndexOfStageId = CursorUtil.getColumnIndexOrThrow(_cursor, "stageId");
      final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfPartName = CursorUtil.getColumnIndexOrThrow(_cursor, "partName");
      final int _cursorIndexOfSentence = CursorUtil.getColumnIndexOrThrow(_cursor, "sentence");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfPrecise = CursorUtil.getColumnIndexOrThrow(_cursor, "precise");
      final int _cursorIndexOfFluent = CursorUtil.getColumnIndexOrThrow(_cursor, "fluent");
      final int _cursorIndexOfComp = CursorUtil.getColumnIndexOrThrow(_cursor, "comp");
      final int _cursorIndexOfLocationPtah = CursorUtil.getColumnIndexOrThrow(_cursor, "locationPtah");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      // Zero matches give an empty list; the mapping loop below mirrors getAll field by field.
      final List<FunDubbing4Data> _result = new ArrayList<FunDubbing4Data>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FunDubbing4Data _item;
        _item = new FunDubbing4Data();
        final String _tmpModuleCode;
        if (_cursor.isNull(_cursorIndexOfModuleCode)) {
          _tmpModuleCode = null;
        } else {
          _tmpModuleCode = _cursor.getString(_cursorIndexOfModuleCode);
        }
        _item.setModuleCode(_tmpModuleCode);
        final String _tmpStageId;
        if (_cursor.isNull(_cursorIndexOfStageId)) {
          _tmpStageId = null;
        } else {
          _tmpStageId = _cursor.getString(_cursorIndexOfStageId);
        }
        _item.setStageId(_tmpStageId);
        final String _tmpModuleId;
        if (_cursor.isNull(_cursorIndexOfModuleId)) {
          _tmpModuleId = null;
        } else {
          _tmpModuleId = _cursor.getString(_cursorIndexOfModuleId);
        }
        _item.setModuleId(_tmpModuleId);
        final String _tmpTag;
        if (_cursor.isNull(_cursorIndexOfTag)) {
          _tmpTag = null;
        } else {
          _tmpTag = _cursor.getString(_cursorIndexOfTag);
        }
        _item.setTag(_tmpTag);
        final String _tmpPartName;
        if (_cursor.isNull(_cursorIndexOfPartName)) {
          _tmpPartName = null;
        } else {
          _tmpPartName = _cursor.getString(_cursorIndexOfPartName);
        }
        _item.setPartName(_tmpPartName);
        final String _tmpSentence;
        if (_cursor.isNull(_cursorIndexOfSentence)) {
          _tmpSentence = null;
        } else {
          _tmpSentence = _cursor.getString(_cursorIndexOfSentence);
        }
        _item.setSentence(_tmpSentence);
        final int _tmpScore;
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
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        _result.add(_item);
      }
      // Same cleanup order as getAll: cursor first, then the pooled query.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the row with the given moduleCode, or null when none matches; find(null) always gives
   * null because `moduleCode = NULL` matches nothing.
   */
  @Override
  public FunDubbing4Data find(final String moduleCode) {
    final String _sql = "SELECT * FROM FunDubbing4Data where moduleCode=?";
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
      final int _cursorIndexOfStageId = CursorUtil.getColumnIndexOrThrow(_cursor, "stageId");
      final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfPartName = CursorUtil.getColumnIndexOrThrow(_cursor, "partName");
      final int _cursorIndexOfSentence = CursorUtil.getColumnIndexOrThrow(_cursor, "sentence");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfPrecise = CursorUtil.getColumnIndexOrThrow(_cursor, "precise");
      final int _cursorIndexOfFluent = CursorUtil.getColumnIndexOrThrow(_cursor, "fluent");
      final int _cursorIndexOfComp = CursorUtil.getColumnIndexOrThrow(_cursor, "comp");
      final int _cursorIndexOfLocationPtah = CursorUtil.getColumnIndexOrThrow(_cursor, "locationPtah");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final FunDubbing4Data _result;
      // Only the first row is read; if several rows share the moduleCode the rest are ignored, and
      // which comes first is not fixed without ORDER BY.
      if(_cursor.moveToFirst()) {
        _result = new FunDubbing4Data();
        final String _tmpModuleCode;
        if (_cursor.isNull(_cursorIndexOfModuleCode)) {
          _tmpModuleCode = null;
        } else {
          _tmpModuleCode = _cursor.getString(_cursorIndexOfModuleCode);
        }
        _result.setModuleCode(_tmpModuleCode);
        final String _tmpStageId;
        if (_cursor.isNull(_cursorIndexOfStageId)) {
          _tmpStageId = null;
        } else {
          _tmpStageId = _cursor.getString(_cursorIndexOfStageId);
        }
        _result.setStageId(_tmpStageId);
        final String _tmpModuleId;
        if (_cursor.isNull(_cursorIndexOfModuleId)) {
          _tmpModuleId = null;
        } else {
          _tmpModuleId = _cursor.getString(_cursorIndexOfModuleId);
        }
        _result.setModuleId(_tmpModuleId);
        final String _tmpTag;
        if (_cursor.isNull(_cursorIndexOfTag)) {
          _tmpTag = null;
        } else {
          _tmpTag = _cursor.getString(_cursorIndexOfTag);
        }
        _result.setTag(_tmpTag);
        final String _tmpPartName;
        if (_cursor.isNull(_cursorIndexOfPartName)) {
          _tmpPartName = null;
        } else {
          _tmpPartName = _cursor.getString(_cursorIndexOfPartName);
        }
        _result.setPartName(_tmpPartName);
        final String _tmpSentence;
        if (_cursor.isNull(_cursorIndexOfSentence)) {
          _tmpSentence = null;
        } else {
          _tmpSentence = _cursor.getString(_cursorIndexOfSentence);
        }
        _result.setSentence(_tmpSentence);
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
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
      } else {
        // No matching row, so callers must handle a null result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column maps directly to a string, int or long, so no type
   * converter classes are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
