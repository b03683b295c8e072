/*
 * Maps ShareInfoData objects to and from the ShareInfoData table of a Room database. The nested
 * ShareInfoBack object is flattened into five extra columns of the same row. The constructor
 * builds four statement holders: an insert, a delete by id, an update by id and a delete of every
 * row. The write methods run these inside their own transactions. The three read methods run a
 * SELECT, resolve each column's index once and rebuild one object per row, creating ShareInfoBack
 * only when at least one of its columns is non-null. The binding order in each bind method must
 * stay in step with the column list in its SQL string.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyvalia.api.entity.online.ShareInfoBack;
import com.cyvalia.api.entity.online.ShareInfoData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ShareInfoDao_Impl implements ShareInfoDao {
    /**
     * Database that every statement and query in this class runs against; each write method opens
     * and ends its own transaction on it.
     */
    private final RoomDatabase __db;

    /**
     * Holds the INSERT OR REPLACE statement; only insert uses it, because that method needs the
     * row id back.
     */
    private final EntityInsertionAdapter<ShareInfoData> __insertionAdapterOfShareInfoData;

    /**
     * Deletes one row per entity by matching its id; delete runs it once for each element of its
     * varargs array.
     */
    private final EntityDeletionOrUpdateAdapter<ShareInfoData> __deletionAdapterOfShareInfoData;

    /**
     * Rewrites every column of the row whose id equals the entity's id; only update uses it.
     */
    private final EntityDeletionOrUpdateAdapter<ShareInfoData> __updateAdapterOfShareInfoData;

    /**
     * Reusable statement that clears the table; deleteAll must acquire it and release it again so
     * that later calls can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Only creates the four holder objects here; their createQuery and bind methods run later,
     * when the write methods below use them.
     */
    public ShareInfoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The insert binder writes all 24 columns, so every field of ShareInfoData and of its
        // nested ShareInfoBack is stored on each insert.
        this.__insertionAdapterOfShareInfoData = new EntityInsertionAdapter<ShareInfoData>(__db) {
            @Override
            public String createQuery() {
                // The 24 placeholders follow the column list: positions 1–19 are ShareInfoData's
                // own fields and 20–24 the flattened ShareInfoBack. nullif(?, 0) turns an id of 0
                // into NULL. For an integer primary key, SQLite then assigns a fresh id. A nonzero
                // id that already exists makes OR REPLACE overwrite that row instead of failing.
                return "INSERT OR REPLACE INTO `ShareInfoData` (`id`,`title`,`partName`,`videoPath`,`mode`,`createTime`,`bookName`,`imgUrl`,`precise`,`fluent`,`comp`,`templateCode`,`moduleCode`,`bookId`,`bookType`,`isEndModule`,`lepActivityInfoType`,`lepActivityInfoId`,`totalScore`,`code`,`mediaPath`,`share_bookName`,`isPicture`,`resImage`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ShareInfoData value) {
                // Position 1 feeds nullif, so the raw id bound here decides between a new row (id
                // 0) and a write that may replace an existing row (any other id).
                stmt.bindLong(1, value.getId());
                // Each nullable String is checked first, because an SQL NULL has to be bound with
                // bindNull rather than bindString.
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getPartName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPartName());
                }
                if (value.getVideoPath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getVideoPath());
                }
                // Primitive fields such as mode and createTime are bound directly with no null
                // check.
                stmt.bindLong(5, value.getMode());
                stmt.bindLong(6, value.getCreateTime());
                if (value.getBookName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getBookName());
                }
                if (value.getImgUrl() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getImgUrl());
                }
                stmt.bindLong(9, value.getPrecise());
                stmt.bindLong(10, value.getFluent());
                stmt.bindLong(11, value.getComp());
                if (value.getTemplateCode() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getTemplateCode());
                }
                if (value.getModuleCode() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getModuleCode());
                }
                stmt.bindLong(14, value.getBookId());
                stmt.bindLong(15, value.getBookType());
                final int _tmp;
                // Booleans are stored as integers, true as 1 and false as 0; the readers turn any
                // nonzero value back into true.
                _tmp = value.isEndModule() ? 1 : 0;
                stmt.bindLong(16, _tmp);
                stmt.bindLong(17, value.getLepActivityInfoType());
                stmt.bindLong(18, value.getLepActivityInfoId());
                stmt.bindLong(19, value.getTotalScore());
                // ShareInfoBack lives inline in this row, not in a separate table; its five fields
                // fill positions 20–24.
                final ShareInfoBack _tmpShareInfoBack = value.getShareInfoBack();
                // For a non-null nested object, its strings may still be NULL one by one, but
                // isPicture and resImage are always written as numbers. The readers depend on this
                // to tell an existing object from a missing one.
                if (_tmpShareInfoBack != null) {
                    if (_tmpShareInfoBack.getCode() == null) {
                        stmt.bindNull(20);
                    } else {
                        stmt.bindString(20, _tmpShareInfoBack.getCode());
                    }
                    if (_tmpShareInfoBack.getMediaPath() == null) {
                        stmt.bindNull(21);
                    } else {
                        stmt.bindString(21, _tmpShareInfoBack.getMediaPath());
                    }
                    // The nested bookName goes to the share_bookName column (position 22), kept
                    // apart from the outer bookName at position 7.
                    if (_tmpShareInfoBack.getBookName() == null) {
                        stmt.bindNull(22);
                    } else {
                        stmt.bindString(22, _tmpShareInfoBack.getBookName());
                    }
                    final int _tmp_1;
                    // isPicture uses the same 1/0 encoding as isEndModule.
                    _tmp_1 = _tmpShareInfoBack.isPicture() ? 1 : 0;
                    stmt.bindLong(23, _tmp_1);
                    stmt.bindLong(24, _tmpShareInfoBack.getResImage());
                } else {
                    // With no nested object, all five nested columns become NULL. The readers
                    // treat exactly this all-NULL pattern as a null ShareInfoBack.
                    stmt.bindNull(20);
                    stmt.bindNull(21);
                    stmt.bindNull(22);
                    stmt.bindNull(23);
                    stmt.bindNull(24);
                }
            }
        };
        // Delete binder: only the id is bound, so every other field of the passed entity is
        // ignored.
        this.__deletionAdapterOfShareInfoData = new EntityDeletionOrUpdateAdapter<ShareInfoData>(__db) {
            @Override
            public String createQuery() {
                // An entity whose id matches no row deletes nothing and raises no error.
                return "DELETE FROM `ShareInfoData` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ShareInfoData value) {
                stmt.bindLong(1, value.getId());
            }
        };
        // Update binder: it writes the same 24 columns as the insert and then matches the row by
        // id.
        this.__updateAdapterOfShareInfoData = new EntityDeletionOrUpdateAdapter<ShareInfoData>(__db) {
            @Override
            public String createQuery() {
                // Positions 1–24 repeat the insert's order and position 25 is the WHERE id, so id
                // is also set to itself at position 1. OR ABORT makes a constraint violation fail
                // the statement with an exception rather than replace or skip rows.
                return "UPDATE OR ABORT `ShareInfoData` SET `id` = ?,`title` = ?,`partName` = ?,`videoPath` = ?,`mode` = ?,`createTime` = ?,`bookName` = ?,`imgUrl` = ?,`precise` = ?,`fluent` = ?,`comp` = ?,`templateCode` = ?,`moduleCode` = ?,`bookId` = ?,`bookType` = ?,`isEndModule` = ?,`lepActivityInfoType` = ?,`lepActivityInfoId` = ?,`totalScore` = ?,`code` = ?,`mediaPath` = ?,`share_bookName` = ?,`isPicture` = ?,`resImage` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ShareInfoData value) {
                // Positions 1–24 use the same order and null rules as the insert binder; a change
                // to one binder must be mirrored in the other.
                stmt.bindLong(1, value.getId());
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getPartName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPartName());
                }
                if (value.getVideoPath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getVideoPath());
                }
                stmt.bindLong(5, value.getMode());
                stmt.bindLong(6, value.getCreateTime());
                if (value.getBookName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getBookName());
                }
                if (value.getImgUrl() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getImgUrl());
                }
                stmt.bindLong(9, value.getPrecise());
                stmt.bindLong(10, value.getFluent());
                stmt.bindLong(11, value.getComp());
                if (value.getTemplateCode() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getTemplateCode());
                }
                if (value.getModuleCode() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getModuleCode());
                }
                stmt.bindLong(14, value.getBookId());
                stmt.bindLong(15, value.getBookType());
                final int _tmp;
                _tmp = value.isEndModule() ? 1 : 0;
                stmt.bindLong(16, _tmp);
                stmt.bindLong(17, value.getLepActivityInfoType());
                stmt.bindLong(18, value.getLepActivityInfoId());
                stmt.bindLong(19, value.getTotalScore());
                // Same flattening as the insert: a null ShareInfoBack clears all five nested
                // columns of the existing row, and the readers will then return it as null.
                final ShareInfoBack _tmpShareInfoBack = value.getShareInfoBack();
                if (_tmpShareInfoBack != null) {
                    if (_tmpShareInfoBack.getCode() == null) {
                        stmt.bindNull(20);
                    } else {
                        stmt.bindString(20, _tmpShareInfoBack.getCode());
                    }
                    if (_tmpShareInfoBack.getMediaPath() == null) {
                        stmt.bindNull(21);
                    } else {
                        stmt.bindString(21, _tmpShareInfoBack.getMediaPath());
                    }
                    if (_tmpShareInfoBack.getBookName() == null) {
                        stmt.bindNull(22);
                    } else {
                        stmt.bindString(22, _tmpShareInfoBack.getBookName());
                    }
                    final int _tmp_1;
                    _tmp_1 = _tmpShareInfoBack.isPicture() ? 1 : 0;
                    stmt.bindLong(23, _tmp_1);
                    stmt.bindLong(24, _tmpShareInfoBack.getResImage());
                } else {
                    stmt.bindNull(20);
                    stmt.bindNull(21);
                    stmt.bindNull(22);
                    stmt.bindNull(23);
                    stmt.bindNull(24);
                }
                // The WHERE id comes from the same getter as position 1, so update can change
                // field values but never moves a row to a different id.
                stmt.bindLong(25, value.getId());
            }
        };
        // Shared delete-all statement, handed out by acquire and given back by release in
        // deleteAll.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row in the table is removed.
                final String _query = "DELETE FROM ShareInfoData";
                return _query;
            }
        };
    }

    /**
     * Wraps the single insert in a transaction and returns the id of the written row. An entity
     * passed with id 0 comes back with the id SQLite assigned to it, while a nonzero id returns
     * the id of the inserted or replaced row.
     */
    @Override
    public long insert(final ShareInfoData pojo) {
        // Fails fast if called from a context that inherited a suspending Room transaction, which
        // this blocking code cannot join.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final long _result = __insertionAdapterOfShareInfoData.insertAndReturnId(pojo);
            // Marking success only after the insert has returned means an exception skips this
            // line. endTransaction in the finally block then rolls back instead of committing.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * All given entities are deleted in one transaction. Either every matching row goes or, if one
     * delete throws, none of them does. An empty array commits an empty transaction.
     */
    @Override
    public void delete(final ShareInfoData... pojo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfShareInfoData.handleMultiple(pojo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * The affected-row count from handle is discarded, so a caller cannot tell whether a row with
     * that id existed; a missing row leaves the table unchanged.
     */
    @Override
    public void update(final ShareInfoData pojo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfShareInfoData.handle(pojo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Empties the table inside one transaction.
     */
    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction begins. It is released only after
        // endTransaction, in the finally block, so it returns to its holder even when the delete
        // throws.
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

    /**
     * Reads every row with no ORDER BY, so list order is whatever SQLite returns; an empty table
     * yields an empty list, never null.
     */
    @Override
    public List<ShareInfoData> getAll() {
        final String _sql = "SELECT * FROM ShareInfoData";
        // RoomSQLiteQuery instances come from a shared pool; the count of 0 says the SQL has no
        // placeholders. The finally block returns this instance, so it must not be used after the
        // method ends.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // The cursor is closed in the finally block, so every row has to be copied into objects
        // before the method returns.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are resolved once, before the row loop, and a missing column throws
            // here instead of producing wrong values later.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfPartName = CursorUtil.getColumnIndexOrThrow(_cursor, "partName");
            final int _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "videoPath");
            final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfBookName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookName");
            final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
            final int _cursorIndexOfPrecise = CursorUtil.getColumnIndexOrThrow(_cursor, "precise");
            final int _cursorIndexOfFluent = CursorUtil.getColumnIndexOrThrow(_cursor, "fluent");
            final int _cursorIndexOfComp = CursorUtil.getColumnIndexOrThrow(_cursor, "comp");
            final int _cursorIndexOfTemplateCode = CursorUtil.getColumnIndexOrThrow(_cursor, "templateCode");
            final int _cursorIndexOfModuleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleCode");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfBookType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookType");
            final int _cursorIndexOfIsEndModule = CursorUtil.getColumnIndexOrThrow(_cursor, "isEndModule");
            final int _cursorIndexOfLepActivityInfoType = CursorUtil.getColumnIndexOrThrow(_cursor, "lepActivityInfoType");
            final int _cursorIndexOfLepActivityInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "lepActivityInfoId");
            final int _cursorIndexOfTotalScore = CursorUtil.getColumnIndexOrThrow(_cursor, "totalScore");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            final int _cursorIndexOfMediaPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPath");
            // The nested bookName is read from share_bookName into its own index, so it never
            // mixes with the outer bookName column.
            final int _cursorIndexOfBookName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "share_bookName");
            final int _cursorIndexOfIsPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "isPicture");
            final int _cursorIndexOfResImage = CursorUtil.getColumnIndexOrThrow(_cursor, "resImage");
            // Capacity is set to the row count, so the list is not regrown while it fills.
            final List<ShareInfoData> _result = new ArrayList<ShareInfoData>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ShareInfoBack _tmpShareInfoBack;
                // ShareInfoBack stays null only when all five of its columns are NULL, the pattern
                // written for a null nested object. A stored object with null code, mediaPath and
                // bookName, isPicture false and resImage 0 was written as NULL, NULL, NULL, 0, 0.
                // Its isPicture column is therefore not NULL, and the object comes back non-null
                // with those three strings null.
                if (! (_cursor.isNull(_cursorIndexOfCode) && _cursor.isNull(_cursorIndexOfMediaPath) && _cursor.isNull(_cursorIndexOfBookName_1) && _cursor.isNull(_cursorIndexOfIsPicture) && _cursor.isNull(_cursorIndexOfResImage))) {
                    _tmpShareInfoBack = new ShareInfoBack();
                    if (_cursor.isNull(_cursorIndexOfCode)) {
                        _tmpShareInfoBack.setCode(null);
                    } else {
                        _tmpShareInfoBack.setCode(_cursor.getString(_cursorIndexOfCode));
                    }
                    if (_cursor.isNull(_cursorIndexOfMediaPath)) {
                        _tmpShareInfoBack.setMediaPath(null);
                    } else {
                        _tmpShareInfoBack.setMediaPath(_cursor.getString(_cursorIndexOfMediaPath));
                    }
                    if (_cursor.isNull(_cursorIndexOfBookName_1)) {
                        _tmpShareInfoBack.setBookName(null);
                    } else {
                        _tmpShareInfoBack.setBookName(_cursor.getString(_cursorIndexOfBookName_1));
                    }
                    final boolean _tmpIsPicture;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsPicture);
                    // Any nonzero stored value reads as true, not only 1; for example 2 becomes
                    // true and 0 becomes false.
                    _tmpIsPicture = _tmp != 0;
                    _tmpShareInfoBack.setPicture(_tmpIsPicture);
                    _tmpShareInfoBack.setResImage(_cursor.getInt(_cursorIndexOfResImage));
                } else {
                    _tmpShareInfoBack = null;
                }
                final ShareInfoData _item;
                _item = new ShareInfoData();
                // The outer object is filled field by field through setters, in the same column
                // order the binders use.
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.setTitle(null);
                } else {
                    _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
                }
                if (_cursor.isNull(_cursorIndexOfPartName)) {
                    _item.setPartName(null);
                } else {
                    _item.setPartName(_cursor.getString(_cursorIndexOfPartName));
                }
                if (_cursor.isNull(_cursorIndexOfVideoPath)) {
                    _item.setVideoPath(null);
                } else {
                    _item.setVideoPath(_cursor.getString(_cursorIndexOfVideoPath));
                }
                _item.setMode(_cursor.getInt(_cursorIndexOfMode));
                // createTime, bookId and bookType are read with getLong; the other numeric columns
                // use getInt.
                _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
                if (_cursor.isNull(_cursorIndexOfBookName)) {
                    _item.setBookName(null);
                } else {
                    _item.setBookName(_cursor.getString(_cursorIndexOfBookName));
                }
                if (_cursor.isNull(_cursorIndexOfImgUrl)) {
                    _item.setImgUrl(null);
                } else {
                    _item.setImgUrl(_cursor.getString(_cursorIndexOfImgUrl));
                }
                _item.setPrecise(_cursor.getInt(_cursorIndexOfPrecise));
                _item.setFluent(_cursor.getInt(_cursorIndexOfFluent));
                _item.setComp(_cursor.getInt(_cursorIndexOfComp));
                if (_cursor.isNull(_cursorIndexOfTemplateCode)) {
                    _item.setTemplateCode(null);
                } else {
                    _item.setTemplateCode(_cursor.getString(_cursorIndexOfTemplateCode));
                }
                if (_cursor.isNull(_cursorIndexOfModuleCode)) {
                    _item.setModuleCode(null);
                } else {
                    _item.setModuleCode(_cursor.getString(_cursorIndexOfModuleCode));
                }
                _item.setBookId(_cursor.getLong(_cursorIndexOfBookId));
                _item.setBookType(_cursor.getLong(_cursorIndexOfBookType));
                final boolean _tmpIsEndModule;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsEndModule);
                // isEndModule is decoded with the same nonzero-means-true rule as isPicture.
                _tmpIsEndModule = _tmp_1 != 0;
                _item.setEndModule(_tmpIsEndModule);
                _item.setLepActivityInfoType(_cursor.getInt(_cursorIndexOfLepActivityInfoType));
                _item.setLepActivityInfoId(_cursor.getInt(_cursorIndexOfLepActivityInfoId));
                _item.setTotalScore(_cursor.getInt(_cursorIndexOfTotalScore));
                // The nested object is attached last, whether it was built above or left null.
                _item.setShareInfoBack(_tmpShareInfoBack);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The IN list gets one placeholder per array element. For {4, 7, 9} the SQL becomes SELECT *
     * FROM ShareInfoData WHERE `id` IN (?,?,?), with 4, 7 and 9 bound at positions 1, 2 and 3.
     * Values are matched against the id column. Rows come back in database order, not array order,
     * and a repeated id yields its row only once.
     */
    @Override
    public List<ShareInfoData> loadAllByIds(final int[] moduleCode) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM ShareInfoData WHERE `id` IN (");
        // A null array throws a NullPointerException here, before any SQL is built.
        final int _inputSize = moduleCode.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The argument count equals the array length, and the pooled query is acquired sized for
        // that many bindings.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        // SQLite argument positions start at 1, so the counter starts there and moves up by one
        // for each array element.
        int _argIndex = 1;
        for (int _item : moduleCode) {
            _statement.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        __db.assertNotSuspendingTransaction();
        // The query runs only after every id is bound; the cursor and the pooled statement are
        // both released in the finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column lookup and row mapping are identical to getAll; a schema change has to be
            // applied to all three readers.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfPartName = CursorUtil.getColumnIndexOrThrow(_cursor, "partName");
            final int _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "videoPath");
            final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfBookName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookName");
            final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
            final int _cursorIndexOfPrecise = CursorUtil.getColumnIndexOrThrow(_cursor, "precise");
            final int _cursorIndexOfFluent = CursorUtil.getColumnIndexOrThrow(_cursor, "fluent");
            final int _cursorIndexOfComp = CursorUtil.getColumnIndexOrThrow(_cursor, "comp");
            final int _cursorIndexOfTemplateCode = CursorUtil.getColumnIndexOrThrow(_cursor, "templateCode");
            final int _cursorIndexOfModuleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleCode");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfBookType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookType");
            final int _cursorIndexOfIsEndModule = CursorUtil.getColumnIndexOrThrow(_cursor, "isEndModule");
            final int _cursorIndexOfLepActivityInfoType = CursorUtil.getColumnIndexOrThrow(_cursor, "lepActivityInfoType");
            final int _cursorIndexOfLepActivityInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "lepActivityInfoId");
            final int _cursorIndexOfTotalScore = CursorUtil.getColumnIndexOrThrow(_cursor, "totalScore");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            final int _cursorIndexOfMediaPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPath");
            final int _cursorIndexOfBookName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "share_bookName");
            final int _cursorIndexOfIsPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "isPicture");
            final int _cursorIndexOfResImage = CursorUtil.getColumnIndexOrThrow(_cursor, "resImage");
            final List<ShareInfoData> _result = new ArrayList<ShareInfoData>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ShareInfoBack _tmpShareInfoBack;
                // As in getAll, ShareInfoBack stays null only when its five columns are all NULL.
                if (! (_cursor.isNull(_cursorIndexOfCode) && _cursor.isNull(_cursorIndexOfMediaPath) && _cursor.isNull(_cursorIndexOfBookName_1) && _cursor.isNull(_cursorIndexOfIsPicture) && _cursor.isNull(_cursorIndexOfResImage))) {
                    _tmpShareInfoBack = new ShareInfoBack();
                    if (_cursor.isNull(_cursorIndexOfCode)) {
                        _tmpShareInfoBack.setCode(null);
                    } else {
                        _tmpShareInfoBack.setCode(_cursor.getString(_cursorIndexOfCode));
                    }
                    if (_cursor.isNull(_cursorIndexOfMediaPath)) {
                        _tmpShareInfoBack.setMediaPath(null);
                    } else {
                        _tmpShareInfoBack.setMediaPath(_cursor.getString(_cursorIndexOfMediaPath));
                    }
                    if (_cursor.isNull(_cursorIndexOfBookName_1)) {
                        _tmpShareInfoBack.setBookName(null);
                    } else {
                        _tmpShareInfoBack.setBookName(_cursor.getString(_cursorIndexOfBookName_1));
                    }
                    final boolean _tmpIsPicture;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsPicture);
                    _tmpIsPicture = _tmp != 0;
                    _tmpShareInfoBack.setPicture(_tmpIsPicture);
                    _tmpShareInfoBack.setResImage(_cursor.getInt(_cursorIndexOfResImage));
                } else {
                    _tmpShareInfoBack = null;
                }
                final ShareInfoData _item_1;
                _item_1 = new ShareInfoData();
                _item_1.setId(_cursor.getInt(_cursorIndexOfId));
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item_1.setTitle(null);
                } else {
                    _item_1.setTitle(_cursor.getString(_cursorIndexOfTitle));
                }
                if (_cursor.isNull(_cursorIndexOfPartName)) {
                    _item_1.setPartName(null);
                } else {
                    _item_1.setPartName(_cursor.getString(_cursorIndexOfPartName));
                }
                if (_cursor.isNull(_cursorIndexOfVideoPath)) {
                    _item_1.setVideoPath(null);
                } else {
                    _item_1.setVideoPath(_cursor.getString(_cursorIndexOfVideoPath));
                }
                _item_1.setMode(_cursor.getInt(_cursorIndexOfMode));
                _item_1.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
                if (_cursor.isNull(_cursorIndexOfBookName)) {
                    _item_1.setBookName(null);
                } else {
                    _item_1.setBookName(_cursor.getString(_cursorIndexOfBookName));
                }
                if (_cursor.isNull(_cursorIndexOfImgUrl)) {
                    _item_1.setImgUrl(null);
                } else {
                    _item_1.setImgUrl(_cursor.getString(_cursorIndexOfImgUrl));
                }
                _item_1.setPrecise(_cursor.getInt(_cursorIndexOfPrecise));
                _item_1.setFluent(_cursor.getInt(_cursorIndexOfFluent));
                _item_1.setComp(_cursor.getInt(_cursorIndexOfComp));
                if (_cursor.isNull(_cursorIndexOfTemplateCode)) {
                    _item_1.setTemplateCode(null);
                } else {
                    _item_1.setTemplateCode(_cursor.getString(_cursorIndexOfTemplateCode));
                }
                if (_cursor.isNull(_cursorIndexOfModuleCode)) {
                    _item_1.setModuleCode(null);
                } else {
                    _item_1.setModuleCode(_cursor.getString(_cursorIndexOfModuleCode));
                }
                _item_1.setBookId(_cursor.getLong(_cursorIndexOfBookId));
                _item_1.setBookType(_cursor.getLong(_cursorIndexOfBookType));
                final boolean _tmpIsEndModule;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsEndModule);
                _tmpIsEndModule = _tmp_1 != 0;
                _item_1.setEndModule(_tmpIsEndModule);
                _item_1.setLepActivityInfoType(_cursor.getInt(_cursorIndexOfLepActivityInfoType));
                _item_1.setLepActivityInfoId(_cursor.getInt(_cursorIndexOfLepActivityInfoId));
                _item_1.setTotalScore(_cursor.getInt(_cursorIndexOfTotalScore));
                _item_1.setShareInfoBack(_tmpShareInfoBack);
                // Each matching row adds exactly one object; ids with no row add nothing, so the
                // list can be shorter than the array.
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * LIMIT 1 with no ORDER BY returns whichever row SQLite yields first; an empty table yields
     * null, so callers must check before use.
     */
    @Override
    public ShareInfoData find() {
        final String _sql = "SELECT * FROM ShareInfoData LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfPartName = CursorUtil.getColumnIndexOrThrow(_cursor, "partName");
            final int _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "videoPath");
            final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfBookName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookName");
            final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
            final int _cursorIndexOfPrecise = CursorUtil.getColumnIndexOrThrow(_cursor, "precise");
            final int _cursorIndexOfFluent = CursorUtil.getColumnIndexOrThrow(_cursor, "fluent");
            final int _cursorIndexOfComp = CursorUtil.getColumnIndexOrThrow(_cursor, "comp");
            final int _cursorIndexOfTemplateCode = CursorUtil.getColumnIndexOrThrow(_cursor, "templateCode");
            final int _cursorIndexOfModuleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleCode");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfBookType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookType");
            final int _cursorIndexOfIsEndModule = CursorUtil.getColumnIndexOrThrow(_cursor, "isEndModule");
            final int _cursorIndexOfLepActivityInfoType = CursorUtil.getColumnIndexOrThrow(_cursor, "lepActivityInfoType");
            final int _cursorIndexOfLepActivityInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "lepActivityInfoId");
            final int _cursorIndexOfTotalScore = CursorUtil.getColumnIndexOrThrow(_cursor, "totalScore");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            final int _cursorIndexOfMediaPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPath");
            final int _cursorIndexOfBookName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "share_bookName");
            final int _cursorIndexOfIsPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "isPicture");
            final int _cursorIndexOfResImage = CursorUtil.getColumnIndexOrThrow(_cursor, "resImage");
            final ShareInfoData _result;
            // moveToFirst returns false on an empty result, which leads to the null branch at the
            // end.
            if(_cursor.moveToFirst()) {
                final ShareInfoBack _tmpShareInfoBack;
                // Same rule as the other readers: five NULL nested columns mean no ShareInfoBack.
                if (! (_cursor.isNull(_cursorIndexOfCode) && _cursor.isNull(_cursorIndexOfMediaPath) && _cursor.isNull(_cursorIndexOfBookName_1) && _cursor.isNull(_cursorIndexOfIsPicture) && _cursor.isNull(_cursorIndexOfResImage))) {
                    _tmpShareInfoBack = new ShareInfoBack();
                    if (_cursor.isNull(_cursorIndexOfCode)) {
                        _tmpShareInfoBack.setCode(null);
                    } else {
                        _tmpShareInfoBack.setCode(_cursor.getString(_cursorIndexOfCode));
                    }
                    if (_cursor.isNull(_cursorIndexOfMediaPath)) {
                        _tmpShareInfoBack.setMediaPath(null);
                    } else {
                        _tmpShareInfoBack.setMediaPath(_cursor.getString(_cursorIndexOfMediaPath));
                    }
                    if (_cursor.isNull(_cursorIndexOfBookName_1)) {
                        _tmpShareInfoBack.setBookName(null);
                    } else {
                        _tmpShareInfoBack.setBookName(_cursor.getString(_cursorIndexOfBookName_1));
                    }
                    final boolean _tmpIsPicture;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsPicture);
                    _tmpIsPicture = _tmp != 0;
                    _tmpShareInfoBack.setPicture(_tmpIsPicture);
                    _tmpShareInfoBack.setResImage(_cursor.getInt(_cursorIndexOfResImage));
                } else {
                    _tmpShareInfoBack = null;
                }
                // The single object is built with the same field-by-field mapping as the list
                // readers.
                _result = new ShareInfoData();
                _result.setId(_cursor.getInt(_cursorIndexOfId));
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _result.setTitle(null);
                } else {
                    _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
                }
                if (_cursor.isNull(_cursorIndexOfPartName)) {
                    _result.setPartName(null);
                } else {
                    _result.setPartName(_cursor.getString(_cursorIndexOfPartName));
                }
                if (_cursor.isNull(_cursorIndexOfVideoPath)) {
                    _result.setVideoPath(null);
                } else {
                    _result.setVideoPath(_cursor.getString(_cursorIndexOfVideoPath));
                }
                _result.setMode(_cursor.getInt(_cursorIndexOfMode));
                _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
                if (_cursor.isNull(_cursorIndexOfBookName)) {
                    _result.setBookName(null);
                } else {
                    _result.setBookName(_cursor.getString(_cursorIndexOfBookName));
                }
                if (_cursor.isNull(_cursorIndexOfImgUrl)) {
                    _result.setImgUrl(null);
                } else {
                    _result.setImgUrl(_cursor.getString(_cursorIndexOfImgUrl));
                }
                _result.setPrecise(_cursor.getInt(_cursorIndexOfPrecise));
                _result.setFluent(_cursor.getInt(_cursorIndexOfFluent));
                _result.setComp(_cursor.getInt(_cursorIndexOfComp));
                if (_cursor.isNull(_cursorIndexOfTemplateCode)) {
                    _result.setTemplateCode(null);
                } else {
                    _result.setTemplateCode(_cursor.getString(_cursorIndexOfTemplateCode));
                }
                if (_cursor.isNull(_cursorIndexOfModuleCode)) {
                    _result.setModuleCode(null);
                } else {
                    _result.setModuleCode(_cursor.getString(_cursorIndexOfModuleCode));
                }
                _result.setBookId(_cursor.getLong(_cursorIndexOfBookId));
                _result.setBookType(_cursor.getLong(_cursorIndexOfBookType));
                final boolean _tmpIsEndModule;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsEndModule);
                _tmpIsEndModule = _tmp_1 != 0;
                _result.setEndModule(_tmpIsEndModule);
                _result.setLepActivityInfoType(_cursor.getInt(_cursorIndexOfLepActivityInfoType));
                _result.setLepActivityInfoId(_cursor.getInt(_cursorIndexOfLepActivityInfoId));
                _result.setTotalScore(_cursor.getInt(_cursorIndexOfTotalScore));
                _result.setShareInfoBack(_tmpShareInfoBack);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns an empty list: every column maps to a primitive, a String or a field of the embedded
     * ShareInfoBack, so no type converter classes are required.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
