/*
 * Room database that holds three entity tables at schema version 2. Room generates the DAO
 * implementations that the abstract getters return.
 */
package com.cyvalia.common.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.cyvalia.api.entity.online.PlayRecordPojo
import com.cyvalia.api.entity.online.ShareInfoData
import com.cyvalia.api.entity.online.WordCard4Pojo
import com.cyvalia.common.db.dao.PlayRecordDao
import com.cyvalia.common.db.dao.ShareInfoDao
import com.cyvalia.common.db.dao.WordCard4PojoDao

/**
 * Version 2 matches MIGRATION_1_2, which adds the WordCard4Pojo table. exportSchema = false means
 * Room writes no schema file.
 */
@Database(
    entities = [
        PlayRecordPojo::class,
        ShareInfoData::class,
        WordCard4Pojo::class,
    ],
    exportSchema = false,
    version = 2
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun playRecordDao(): PlayRecordDao
    abstract fun shareInfoDao(): ShareInfoDao
    abstract fun wordCard4PojoDao(): WordCard4PojoDao
}
