package com.weltabex.easytemp.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.zaldaro.syossdk.objects.TemperatureHistory

/**
 * Room generates the id on insert (an id of 0 counts as unset), so each cached chart gets its own
 * row.
 */
@Entity(tableName = "temp_history_data")
data class ChartData(

    @PrimaryKey(autoGenerate = true)
    var id: Long = 0L,

    @ColumnInfo(name = "deviceId")
    var deviceId: String,

    @ColumnInfo(name = "startDate")
    var startDate: String,

    @ColumnInfo(name = "endDate")
    var endDate: String,

    @ColumnInfo(name = "data")
    var data: List<TemperatureHistory>,

    val expiredAt : Long
)
