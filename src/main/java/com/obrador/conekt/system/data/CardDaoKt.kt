/*
 * Reorders the live active-card list by status, later enum constants first, so ACTIVE cards come
 * before REQUESTED and QUEUED ones.
 */
@file:JvmName("CardDaoKt")

package com.obrador.conekt.system.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

fun CardDao.findAllCardsOrdered(): LiveData<List<CardModel>> {
    return Transformations.map(findAllActiveCardsLive()) {
        return@map it.sortedByDescending { cardModel -> cardModel.status?.ordinal }
    }
}
