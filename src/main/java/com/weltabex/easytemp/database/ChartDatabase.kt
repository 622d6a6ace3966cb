/*
 * Room database holding one table of cached chart rows, reached through a single process-wide
 * instance. The list column is stored as JSON text through TempHistoryListTypeConverter.
 */
package com.weltabex.easytemp.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [ChartData::class], version = 5, exportSchema = true)
@TypeConverters(TempHistoryListTypeConverter::class)
abstract class ChartDatabase : RoomDatabase() {

    abstract val chartDatabaseDao: ChartDatabaseDao

    companion object {
        /**
         * Makes a write by one thread visible to readers on other threads.
         */
        @Volatile
        private var INSTANCE: ChartDatabase? = null

        fun getInstance(context: Context): ChartDatabase {
            // The lock stops two threads from each building a separate database.
            synchronized(this) {
                var inst = INSTANCE
                return inst ?: let {
                    // When the schema version goes up, Room drops and recreates the table instead
                    // of migrating, so cached rows are lost. Using applicationContext keeps no
                    // Activity alive.
                    inst = Room.databaseBuilder(
                        context.applicationContext,
                        ChartDatabase::class.java,
                        "chart_database"
                    )
                        .fallbackToDestructiveMigration()
                        .build()
                    INSTANCE = inst
                    inst as ChartDatabase
                }

            }
        }
    }
}
