/*
 * Room queries for the card table, added to the shared DefaultDao methods. Active cards come both
 * as LiveData and as a plain list, and the file-id and registration-key lookups return lists even
 * where one row is expected.
 */
package com.obrador.conekt.system.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.obrador.conekt.system.utils.DefaultDao

@Dao
interface CardDao : DefaultDao<CardModel> {
    /**
     * Active means any status except REMOVE_REQUESTED and REJECTED. These literals must match the
     * enum names that CardConverter writes. The order column is quoted because order is an SQL
     * keyword.
     */
    @Query(
        value = """select * from ${CardModel.TABLE_NAME}
           where ${CardModel.Fields.status} != 'REMOVE_REQUESTED' and ${CardModel.Fields.status} != 'REJECTED'
           order by `${CardModel.Fields.order}`
       """
    )
    fun findAllActiveCardsLive(): LiveData<List<CardModel>>

    @Query(
        value = """select * from ${CardModel.TABLE_NAME}
           where ${CardModel.Fields.status} != 'REMOVE_REQUESTED' and ${CardModel.Fields.status} != 'REJECTED'
           order by `${CardModel.Fields.order}`
       """
    )
    fun findAllActiveCards(): List<CardModel>

    /**
     * Returns at most ten cards of any status, highest usage count first.
     */
    @Query(
        value = """select * from ${CardModel.TABLE_NAME}
        order by ${CardModel.Fields.usageNumber} desc limit 10
        """
    )
    fun findMostUsedCards(): List<CardModel>

    @Query(value = "delete from ${CardModel.TABLE_NAME}")
    fun deleteAll()

    @Query("select * from ${CardModel.TABLE_NAME} where ${CardModel.Fields.status} in (:status)")
    fun findByStatus(status: CardModel.Status): List<CardModel>

    @Query("select * from ${CardModel.TABLE_NAME} where ${CardModel.Fields.status} = (:status) order by ${CardModel.Fields.lastUpdated} ASC")
    fun findByStatusOrderByLastUpdated(status: CardModel.Status): List<CardModel>

    @Query("select * from ${CardModel.TABLE_NAME} where ${CardModel.Fields.fileId} in (:fileId)")
    fun findCardByFileId(fileId: ByteArray?): List<CardModel>

    /**
     * The unique index on registration_key keeps this list to at most one card.
     */
    @Query("select * from ${CardModel.TABLE_NAME} where ${CardModel.Fields.registrationKey} in (:registrationKey)")
    fun findCardByRegistrationKey(registrationKey: String?): List<CardModel>
}
