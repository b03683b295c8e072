/*
 * Room migration from schema 1 to 2 that creates the WordCard4Pojo table. JvmName makes Java
 * callers see this file's class as AppDatabaseKt.
 */
@file:JvmName("AppDatabaseKt")

package com.cyvalia.common.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_1_2: Migration = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // IF NOT EXISTS makes a second run leave an existing table unchanged.
        database.execSQL("CREATE TABLE IF NOT EXISTS WordCard4Pojo('moduleCode' TEXT PRIMARY KEY NOT NULL,'word' TEXT NOT NULL,'moduleId' TEXT NOT NULL,'score' INTEGER NOT NULL, 'locationPtah' TEXT NOT NULL)")
    }
}
