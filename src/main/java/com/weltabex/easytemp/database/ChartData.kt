package com.weltabex.easytemp.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.zaldaro.syossdk.objects.TemperatureHistory

/**
 * Ids are not generated, so callers must supply distinct ones; inserting a second row with the
 * same id fails.
 */
@Entity(tableName = "temp_history_data")
data class ChartData(

    @PrimaryKey(autoGenerate = false)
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
