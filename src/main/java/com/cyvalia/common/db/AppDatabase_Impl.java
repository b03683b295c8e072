/*
 * Gives Room the concrete database for AppDatabase. createOpenHelper wires a RoomOpenHelper whose
 * delegate creates, drops and validates the three tables, and IDENTITY_HASH, computed from the
 * same CREATE strings, ties the stored schema to this code. On each open the delegate stores the
 * connection and starts the InvalidationTracker, which watches the same three table names. The DAO
 * getters build each *_Impl on first use and reuse it, and clearAllTables empties every table in
 * one transaction. Table names are repeated in CREATE, dropAllTables, onValidateSchema, the
 * tracker and clearAllTables, so adding or renaming a table means editing all five places.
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
import com.cyvalia.common.db.dao.PlayRecordDao;
import com.cyvalia.common.db.dao.PlayRecordDao_Impl;
import com.cyvalia.common.db.dao.ShareInfoDao;
import com.cyvalia.common.db.dao.ShareInfoDao_Impl;
import com.cyvalia.common.db.dao.WordCard4PojoDao;
import com.cyvalia.common.db.dao.WordCard4PojoDao_Impl;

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
 * Room 在运行时按名字找到的 AppDatabase 实现（Room 注解处理器生成的那种类）：建表、按表结构校验、
 * 失效跟踪，以及各 DAO（用已有的 *_Impl）。表结构与各 DAO 实现里的列一致。WordCard4Pojo 的建表语句与 MIGRATION_1_2 相同。
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    /** 各表的建表语句 */
    private static final String[] CREATE = {
            "CREATE TABLE IF NOT EXISTS `PlayRecordPojo` (`moduleCode` TEXT NOT NULL, `playIndex` INTEGER NOT NULL, PRIMARY KEY(`moduleCode`))",
            "CREATE TABLE IF NOT EXISTS `ShareInfoData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `partName` TEXT, `videoPath` TEXT, `mode` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `bookName` TEXT, `imgUrl` TEXT, `precise` INTEGER NOT NULL, `fluent` INTEGER NOT NULL, `comp` INTEGER NOT NULL, `templateCode` TEXT, `moduleCode` TEXT, `bookId` INTEGER NOT NULL, `bookType` INTEGER NOT NULL, `isEndModule` INTEGER NOT NULL, `lepActivityInfoType` INTEGER NOT NULL, `lepActivityInfoId` INTEGER NOT NULL, `totalScore` INTEGER NOT NULL, `code` TEXT, `mediaPath` TEXT, `share_bookName` TEXT, `isPicture` INTEGER, `resImage` INTEGER)",
            "CREATE TABLE IF NOT EXISTS `WordCard4Pojo` (`moduleCode` TEXT NOT NULL, `word` TEXT NOT NULL, `moduleId` TEXT NOT NULL, `score` INTEGER NOT NULL, `locationPtah` TEXT NOT NULL, PRIMARY KEY(`moduleCode`))"
    };

    /** 表结构的指纹：结构一变，已有数据库就按版本迁移或重建 */
    private static final String IDENTITY_HASH = identityHash();

    // Each DAO is created on first request. volatile lets the unlocked first check in the getters
    // see a fully built instance.
    private volatile PlayRecordDao _playRecordDao;
    private volatile ShareInfoDao _shareInfoDao;
    private volatile WordCard4PojoDao _wordCard4PojoDao;

    // Reads CREATE, which Java initialises before IDENTITY_HASH only because it is declared above
    // it; if the order is swapped, CREATE is still null here.
    private static String identityHash() {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // All statements are hashed in array order, so changing any character, or reordering
            // the array, gives a new hash. A new hash with an unchanged version makes Room refuse
            // to open an existing database.
            for (String sql : CREATE) md.update(sql.getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, …) reads the digest as a positive number, and %032x pads it to 32 hex
            // digits; a digest starting with a zero byte would otherwise print only 30 digits.
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (NoSuchAlgorithmException e) {
            // A failure here happens during static initialisation, so it surfaces as
            // ExceptionInInitializerError the first time the class is used.
            throw new IllegalStateException(e);
        }
    }

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // 2 is the schema version that Room compares with the version stored in the file to choose
        // between create, migrate and open.
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                // Tables are created in array order; IF NOT EXISTS leaves an existing table
                // untouched even if its columns differ.
                for (String sql : CREATE) db.execSQL(sql);
                // room_master_table holds the stored schema hash that Room compares with
                // IDENTITY_HASH when it opens the database.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                // Used when Room rebuilds the database instead of migrating it; every row in these
                // three tables is lost before the tables are created again.
                db.execSQL("DROP TABLE IF EXISTS `PlayRecordPojo`");
                db.execSQL("DROP TABLE IF EXISTS `ShareInfoData`");
                db.execSQL("DROP TABLE IF EXISTS `WordCard4Pojo`");
                // mCallbacks is null when no callbacks were added while building the database.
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
                // The connection is stored before the tracker starts and before user callbacks
                // run, so both can already use the database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (androidx.room.RoomDatabase.Callback c : mCallbacks) c.onOpen(db);
                }
            }

            @Override
            public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {
                // Removes Room's FTS sync triggers before any migration runs, so migrations can
                // alter tables without those triggers firing.
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Nothing runs after a migration; onValidateSchema then checks the result.
            @Override
            public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {
            }

            @NonNull
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                HashMap<String, TableInfo.Column> playRecordPojoColumns = new HashMap<>(2);
                // Column arguments are name, type, not-null, primary-key position and default;
                // position 1 makes moduleCode the only key column.
                playRecordPojoColumns.put("moduleCode", new TableInfo.Column("moduleCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                playRecordPojoColumns.put("playIndex", new TableInfo.Column("playIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo playRecordPojoExpected = new TableInfo("PlayRecordPojo", playRecordPojoColumns, new HashSet<>(0), new HashSet<>(0));
                // TableInfo.read reads the real table from the database, and equals compares
                // columns, foreign keys and indices. Both sets are empty here, so the table must
                // have none. A false result makes Room stop with an error that contains this
                // message.
                TableInfo playRecordPojoExisting = TableInfo.read(db, "PlayRecordPojo");
                if (!playRecordPojoExpected.equals(playRecordPojoExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "PlayRecordPojo(com.cyvalia.api.entity.online.PlayRecordPojo).\n Expected:\n" + playRecordPojoExpected + "\n Found:\n" + playRecordPojoExisting);
                }
                // Every not-null flag must match the CREATE text. isPicture and resImage have no
                // NOT NULL there, so they are false below, even though they are integers.
                HashMap<String, TableInfo.Column> shareInfoDataColumns = new HashMap<>(24);
                shareInfoDataColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("partName", new TableInfo.Column("partName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("videoPath", new TableInfo.Column("videoPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("mode", new TableInfo.Column("mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("bookName", new TableInfo.Column("bookName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("imgUrl", new TableInfo.Column("imgUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("precise", new TableInfo.Column("precise", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("fluent", new TableInfo.Column("fluent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("comp", new TableInfo.Column("comp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("templateCode", new TableInfo.Column("templateCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("moduleCode", new TableInfo.Column("moduleCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("bookType", new TableInfo.Column("bookType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("isEndModule", new TableInfo.Column("isEndModule", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("lepActivityInfoType", new TableInfo.Column("lepActivityInfoType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("lepActivityInfoId", new TableInfo.Column("lepActivityInfoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("totalScore", new TableInfo.Column("totalScore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("mediaPath", new TableInfo.Column("mediaPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("share_bookName", new TableInfo.Column("share_bookName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("isPicture", new TableInfo.Column("isPicture", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                shareInfoDataColumns.put("resImage", new TableInfo.Column("resImage", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo shareInfoDataExpected = new TableInfo("ShareInfoData", shareInfoDataColumns, new HashSet<>(0), new HashSet<>(0));
                TableInfo shareInfoDataExisting = TableInfo.read(db, "ShareInfoData");
                if (!shareInfoDataExpected.equals(shareInfoDataExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "ShareInfoData(com.cyvalia.api.entity.online.ShareInfoData).\n Expected:\n" + shareInfoDataExpected + "\n Found:\n" + shareInfoDataExisting);
                }
                // Tables are checked in order and the first mismatch returns, so a later table is
                // reported only once the earlier ones match.
                HashMap<String, TableInfo.Column> wordCard4PojoColumns = new HashMap<>(5);
                wordCard4PojoColumns.put("moduleCode", new TableInfo.Column("moduleCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                wordCard4PojoColumns.put("word", new TableInfo.Column("word", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                wordCard4PojoColumns.put("moduleId", new TableInfo.Column("moduleId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                wordCard4PojoColumns.put("score", new TableInfo.Column("score", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                wordCard4PojoColumns.put("locationPtah", new TableInfo.Column("locationPtah", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo wordCard4PojoExpected = new TableInfo("WordCard4Pojo", wordCard4PojoColumns, new HashSet<>(0), new HashSet<>(0));
                TableInfo wordCard4PojoExisting = TableInfo.read(db, "WordCard4Pojo");
                if (!wordCard4PojoExpected.equals(wordCard4PojoExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "WordCard4Pojo(com.cyvalia.api.entity.online.WordCard4Pojo).\n Expected:\n" + wordCard4PojoExpected + "\n Found:\n" + wordCard4PojoExisting);
                }
                // Reached only when all three tables match the expected columns.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH);
        // The helper gets the database name from the builder and the RoomOpenHelper callback built
        // above, which carries the version and the hash.
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build();
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean there are no shadow tables and no views. Changes to any of the
        // three named tables notify observers of queries on them.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "PlayRecordPojo", "ShareInfoData", "WordCard4Pojo");
    }

    @Override
    public void clearAllTables() {
        // Fails when called on the main thread, unless main-thread queries were allowed when the
        // database was built.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three deletes share one transaction, so either every table is emptied or none
            // is.
            super.beginTransaction();
            db.execSQL("DELETE FROM `PlayRecordPojo`");
            db.execSQL("DELETE FROM `ShareInfoData`");
            db.execSQL("DELETE FROM `WordCard4Pojo`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs in finally, so a failed DELETE rolls back before the cleanup
            // below.
            super.endTransaction();
            // Checkpoints the write-ahead log and closes the returned cursor, then VACUUM shrinks
            // the file. SQLite rejects VACUUM inside a transaction, hence the check.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) db.execSQL("VACUUM");
        }
    }

    @NonNull
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // None of the three DAOs needs a type converter, so each maps to an empty list.
        HashMap<Class<?>, List<Class<?>>> converters = new HashMap<>();
        converters.put(PlayRecordDao.class, new ArrayList<>(0));
        converters.put(ShareInfoDao.class, new ArrayList<>(0));
        converters.put(WordCard4PojoDao.class, new ArrayList<>(0));
        return converters;
    }

    @NonNull
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migrations are used; version changes depend on migrations added when the
        // database is built.
        return new HashSet<>();
    }

    @NonNull
    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> specs) {
        return new ArrayList<>(Arrays.<Migration>asList());
    }

    @Override
    public PlayRecordDao playRecordDao() {
        // Fast path without a lock once the DAO exists.
        if (_playRecordDao != null) return _playRecordDao;
        // The second check inside the lock keeps two racing threads from creating two DAO
        // instances for this database.
        synchronized (this) {
            if (_playRecordDao == null) _playRecordDao = new PlayRecordDao_Impl(this);
            return _playRecordDao;
        }
    }

    @Override
    public ShareInfoDao shareInfoDao() {
        if (_shareInfoDao != null) return _shareInfoDao;
        synchronized (this) {
            if (_shareInfoDao == null) _shareInfoDao = new ShareInfoDao_Impl(this);
            return _shareInfoDao;
        }
    }

    @Override
    public WordCard4PojoDao wordCard4PojoDao() {
        if (_wordCard4PojoDao != null) return _wordCard4PojoDao;
        synchronized (this) {
            if (_wordCard4PojoDao == null) _wordCard4PojoDao = new WordCard4PojoDao_Impl(this);
            return _wordCard4PojoDao;
        }
    }
}
