/*
 * Declares the Room database, whose only table is the card table; CardConverter handles its dates
 * and enums. The companion gives SingletonHolder a builder lambda that opens ConektAppDB.db from
 * the Context it is given.
 */
package com.obrador.conekt.system.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.obrador.conekt.system.utils.SingletonHolder

@Database(entities = [CardModel::class], version = 1)
@TypeConverters(CardConverter::class)
abstract class ConektDatabase : RoomDatabase() {
    abstract fun cardDao(): CardDao

    companion object : SingletonHolder<ConektDatabase, Context>({ context ->
        Room.databaseBuilder(
            context,
            ConektDatabase::class.java,
            "ConektAppDB.db"
        ).build()
    })
}
