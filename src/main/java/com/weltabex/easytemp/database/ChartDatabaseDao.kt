/*
 * Room DAO for the chart cache. Every call suspends, so callers must run it from a coroutine.
 */
package com.weltabex.easytemp.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface ChartDatabaseDao {
    @Insert
    suspend fun insert(chartData: ChartData)

    @Update
    suspend fun update(chartData: ChartData)

    @Delete
    suspend fun delete(chartData: ChartData)

    /**
     * LIKE treats % and _ in deviceId as wildcards, while both dates must match exactly.
     */
    @Query("SELECT * FROM temp_history_data WHERE deviceId LIKE :deviceId AND startDate = :startDate AND endDate = :endDate")
    suspend fun load(deviceId: String, startDate: String, endDate: String): MutableList<ChartData>

    /**
     * Removes every cached row.
     */
    @Query("DELETE FROM temp_history_data")
    suspend fun clear()

    /**
     * Returns true when at least one row matches, after loading the full matching rows.
     */
    suspend fun hasData(
        deviceId: String,
        startDate: String,
        endDate: String,
        timeout: Long
    ): Boolean {
        return load(deviceId, startDate, endDate).size > 0
    }

}
