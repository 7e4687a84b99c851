/*
 * Lets Room store dates as epoch milliseconds and the two card enums as their constant names,
 * passing null through in both directions.
 */
package com.obrador.conekt.system.data

import androidx.room.TypeConverter
import java.util.Date

class CardConverter {
    @TypeConverter
    fun dateToDb(value: Date?): Long? = value?.time

    @TypeConverter
    fun dbToDate(value: Long?): Date? = value?.let { Date(it) }

    /**
     * valueOf throws if a stored name matches no Status constant, so renaming a constant stops
     * rows saved under the old name from loading.
     */
    @TypeConverter
    fun cardStatusFromString(value: String?): CardModel.Status? = value?.let { CardModel.Status.valueOf(it) }

    @TypeConverter
    fun stringFromCardStatus(status: CardModel.Status?) = status?.name

    @TypeConverter
    fun addRequestMethodFromString(value: String?): CardModel.AddMethod? = value?.let { CardModel.AddMethod.valueOf(it) }

    @TypeConverter
    fun stringFromAddRequestMethod(addMethod: CardModel.AddMethod?) = addMethod?.name
}
