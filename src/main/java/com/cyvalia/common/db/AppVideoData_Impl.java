/*
 * Opens the on-device SQLite store that holds two tables of per-module scores, FunDubbing4Data and
 * FunDubbing4Story, each keyed by moduleCode. createOpenHelper gives RoomOpenHelper a delegate
 * that builds the tables from CREATE, drops them, and compares the live schema with hand-listed
 * expected columns. A fingerprint hashed from the same CREATE strings is stored in
 * room_master_table and handed to RoomOpenHelper, which checks it when the database opens.
 * createInvalidationTracker registers both table names for change notification, and the two DAO
 * accessors each build one DAO lazily that shares this database object.
 */
package com.cyvalia.common.db;
import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import com.cyvalia.common.db.dao.FunDubbing4Dao;
import com.cyvalia.common.db.dao.FunDubbing4Dao_Impl;
import com.cyvalia.common.db.dao.FunDubbing4StoryDao;
import com.cyvalia.common.db.dao.FunDubbing4StoryDao_Impl;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room 在运行时按名字找到的 AppVideoData 实现（Room 注解处理器生成的那种类）：建表、按表结构校验、
 * 失效跟踪，以及各 DAO（用已有的 *_Impl）。表结构与各 DAO 实现里的列一致。
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppVideoData_Impl extends AppVideoData {
    /** 各表的建表语句 */
    private static final String[] CREATE = {
            "CREATE TABLE IF NOT EXISTS `FunDubbing4Data` (`moduleCode` TEXT NOT NULL, `stageId` TEXT NOT NULL, `moduleId` TEXT NOT NULL, `tag` TEXT NOT NULL, `partName` TEXT, `sentence` TEXT NOT NULL, `score` INTEGER NOT NULL, `precise` INTEGER NOT NULL, `fluent` INTEGER NOT NULL, `comp` INTEGER NOT NULL, `locationPtah` TEXT NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`moduleCode`))",
            "CREATE TABLE IF NOT EXISTS `FunDubbing4Story` (`moduleCode` TEXT NOT NULL, `tag` TEXT NOT NULL, `funDubbingTag` TEXT NOT NULL, `score` INTEGER NOT NULL, `precise` INTEGER NOT NULL, `fluent` INTEGER NOT NULL, `comp` INTEGER NOT NULL, `locationPtah` TEXT NOT NULL, `spannableString` TEXT NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`moduleCode`))"
    };

    /** 表结构的指纹：结构一变，已有数据库就按版本迁移或重建 */
    private static final String IDENTITY_HASH = identityHash();

    // Cached DAOs, created on first request; volatile so a thread that reads a non-null reference
    // without taking the lock also sees a fully built DAO.
    private volatile FunDubbing4Dao _funDubbing4Dao;
    private volatile FunDubbing4StoryDao _funDubbing4StoryDao;

    // Hashes the CREATE strings in array order as one UTF-8 byte stream, so any change to a
    // column, a type or the table order gives a different fingerprint. CREATE is declared above
    // IDENTITY_HASH and static fields initialise in textual order, so the loop never sees a null
    // array.
    private static String identityHash() {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            for (String sql : CREATE) md.update(sql.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes BigInteger read the 16-byte digest as non-negative, and %032x
            // left-pads with zeros: a digest whose first byte is 0x00 would print only 30 hex
            // digits through toString(16) but still gets 32 here.
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked because a static initialiser cannot declare the checked
            // exception; it would surface as an error when the class loads.
            throw new IllegalStateException(e);
        }
    }

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // RoomOpenHelper passes 1 to the open helper as the database version; a schema change that
        // keeps this number leaves the stored fingerprint mismatched when the database is opened.
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                for (String sql : CREATE) db.execSQL(sql);
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps exactly one row, so running this again
                // overwrites the hash instead of adding a second row.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                // RoomOpenHelper calls this on a destructive migration; both tables are dropped
                // first, and only then is each registered callback told.
                db.execSQL("DROP TABLE IF EXISTS `FunDubbing4Data`");
                db.execSQL("DROP TABLE IF EXISTS `FunDubbing4Story`");
                if (mCallbacks != null) {
                    for (androidx.room.RoomDatabase.Callback c : mCallbacks) c.onDestructiveMigration(db);
                }
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (androidx.room.RoomDatabase.Callback c : mCallbacks) c.onCreate(db);
                }
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // mDatabase is stored first and the invalidation tracker is set up on this
                // connection before the user callbacks run, so those callbacks get a fully
                // initialised database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (androidx.room.RoomDatabase.Callback c : mCallbacks) c.onOpen(db);
                }
            }

            @Override
            public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {
            }

            @NonNull
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                // Expected shape of FunDubbing4Data with one entry for each of the 12 columns in
                // its CREATE string: type, NOT NULL flag and primary-key position, where 1 marks
                // moduleCode as the only key column and 0 means not in the key.
                HashMap<String, TableInfo.Column> funDubbing4DataColumns = new HashMap<>(12);
                funDubbing4DataColumns.put("moduleCode", new TableInfo.Column("moduleCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                funDubbing4DataColumns.put("stageId", new TableInfo.Column("stageId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                funDubbing4DataColumns.put("moduleId", new TableInfo.Column("moduleId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                funDubbing4DataColumns.put("tag", new TableInfo.Column("tag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // partName is the one nullable column here, matching the CREATE string where it
                // lacks NOT NULL; a database where it had been made NOT NULL would fail this
                // check.
                funDubbing4DataColumns.put("partName", new TableInfo.Column("partName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                funDubbing4DataColumns.put("sentence", new TableInfo.Column("sentence", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                funDubbing4DataColumns.put("score", new TableInfo.Column("score", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                funDubbing4DataColumns.put("precise", new TableInfo.Column("precise", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                funDubbing4DataColumns.put("fluent", new TableInfo.Column("fluent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                funDubbing4DataColumns.put("comp", new TableInfo.Column("comp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                funDubbing4DataColumns.put("locationPtah", new TableInfo.Column("locationPtah", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                funDubbing4DataColumns.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo funDubbing4DataExpected = new TableInfo("FunDubbing4Data", funDubbing4DataColumns, new HashSet<>(0), new HashSet<>(0));
                // Reads the live table's columns, keys and indices from the open database so
                // equals can compare them with the expected description.
                TableInfo funDubbing4DataExisting = TableInfo.read(db, "FunDubbing4Data");
                if (!funDubbing4DataExpected.equals(funDubbing4DataExisting)) {
                    // RoomOpenHelper reports a false result as an error carrying this text;
                    // FunDubbing4Story is not checked once FunDubbing4Data differs.
                    return new RoomOpenHelper.ValidationResult(false, "FunDubbing4Data(com.cyvalia.api.entity.db.FunDubbing4Data).\n Expected:\n" + funDubbing4DataExpected + "\n Found:\n" + funDubbing4DataExisting);
                }
                // Same check for FunDubbing4Story and its ten columns; every one of them is NOT
                // NULL, spannableString included, and moduleCode is again the only key.
                HashMap<String, TableInfo.Column> funDubbing4StoryColumns = new HashMap<>(10);
                funDubbing4StoryColumns.put("moduleCode", new TableInfo.Column("moduleCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                funDubbing4StoryColumns.put("tag", new TableInfo.Column("tag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                funDubbing4StoryColumns.put("funDubbingTag", new TableInfo.Column("funDubbingTag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                funDubbing4StoryColumns.put("score", new TableInfo.Column("score", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                funDubbing4StoryColumns.put("precise", new TableInfo.Column("precise", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                funDubbing4StoryColumns.put("fluent", new TableInfo.Column("fluent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                funDubbing4StoryColumns.put("comp", new TableInfo.Column("comp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                funDubbing4StoryColumns.put("locationPtah", new TableInfo.Column("locationPtah", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                funDubbing4StoryColumns.put("spannableString", new TableInfo.Column("spannableString", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                funDubbing4StoryColumns.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo funDubbing4StoryExpected = new TableInfo("FunDubbing4Story", funDubbing4StoryColumns, new HashSet<>(0), new HashSet<>(0));
                TableInfo funDubbing4StoryExisting = TableInfo.read(db, "FunDubbing4Story");
                if (!funDubbing4StoryExpected.equals(funDubbing4StoryExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "FunDubbing4Story(com.cyvalia.api.entity.db.FunDubbing4Story).\n Expected:\n" + funDubbing4StoryExpected + "\n Found:\n" + funDubbing4StoryExisting);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH);
        // A null config.name gives an in-memory database, and the factory taken from the
        // configuration decides which SQLite implementation backs the helper.
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build();
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The shadow-table and view maps are empty, so only the two real tables are watched, and
        // writes to either through Room notify observers of that table.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "FunDubbing4Data", "FunDubbing4Story");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction: if either throws, endTransaction in the finally
            // block rolls both back, because setTransactionSuccessful was never reached.
            super.beginTransaction();
            db.execSQL("DELETE FROM `FunDubbing4Data`");
            db.execSQL("DELETE FROM `FunDubbing4Story`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint moves the log into the main file;
            // the cursor is closed at once because only the side effect matters.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when this call is nested in
            // an outer transaction that is still open; otherwise it shrinks the file after the
            // deletes.
            if (!db.inTransaction()) db.execSQL("VACUUM");
        }
    }

    @NonNull
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> converters = new HashMap<>();
        converters.put(FunDubbing4Dao.class, new ArrayList<>(0));
        converters.put(FunDubbing4StoryDao.class, new ArrayList<>(0));
        return converters;
    }

    @NonNull
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are required, and getAutoMigrations below likewise returns a
        // fresh, empty, mutable list.
        return new HashSet<>();
    }

    @NonNull
    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> specs) {
        return new ArrayList<>(Arrays.<Migration>asList());
    }

    @Override
    public FunDubbing4Dao FunDubbing4Dao() {
        // Fast path without locking; the lock and the second null check make two racing threads
        // share one DAO built with this database, and the second accessor repeats the pattern on
        // the same monitor.
        if (_funDubbing4Dao != null) return _funDubbing4Dao;
        synchronized (this) {
            if (_funDubbing4Dao == null) _funDubbing4Dao = new FunDubbing4Dao_Impl(this);
            return _funDubbing4Dao;
        }
    }

    @Override
    public FunDubbing4StoryDao FunDubbing4StoryDao() {
        if (_funDubbing4StoryDao != null) return _funDubbing4StoryDao;
        synchronized (this) {
            if (_funDubbing4StoryDao == null) _funDubbing4StoryDao = new FunDubbing4StoryDao_Impl(this);
            return _funDubbing4StoryDao;
        }
    }
}
