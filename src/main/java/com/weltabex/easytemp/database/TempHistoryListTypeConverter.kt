/*
 * Lets Room store a history list in a single text column by turning it into JSON and back.
 */
package com.weltabex.easytemp.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.zaldaro.syossdk.objects.TemperatureHistory

class TempHistoryListTypeConverter {
    @TypeConverter
    fun fromTempHistoryListToString(list: List<TemperatureHistory>?): String {
        // Allows NaN and infinite values to be written instead of throwing.
        return GsonBuilder().serializeSpecialFloatingPointValues().create().toJson(list)
    }

    @TypeConverter
    fun fromStringToTempHistoryList(string: String?): List<TemperatureHistory> {
        // The TypeToken keeps the list's element type, which erasure would otherwise drop.
        val type = object : TypeToken<List<TemperatureHistory?>?>() {}.type

        return Gson().fromJson<List<TemperatureHistory>>(string, type)
    }
}
