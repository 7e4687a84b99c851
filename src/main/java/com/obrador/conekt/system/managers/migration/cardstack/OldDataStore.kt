package com.obrador.conekt.system.managers.migration.cardstack

import android.content.Context
import android.content.SharedPreferences
import com.obrador.conekt.cardStack.CardModel

/**
 * The store of the app's older version: its default preferences file, with the cards kept as a set
 * of cardStack.CardModel JSON strings.
 */
class OldDataStore(context: Context) {

    companion object {
        private const val PREFS_KEY_PHONE_NUMBER = "PREFS_KEY_PHONE_NUMBER"
        private const val FIRST_TIME_USE = "FIRST_TIME_USE"
        private const val ADD_CARD_TIMESTAMP = "ADD_CARD_TIMESTAMP"
        private const val REJECTED_CARD_COUNTER = "REJECTED_CARD_COUNTER"
        private const val SHARED_ALLOWED = "SHARED_ALLOWED"
        private const val EXISTING_CARD = "EXISTING_CARD"
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)

    val isFirstUse get() = prefs.getBoolean(FIRST_TIME_USE, true)

    val sharedAllowed get() = prefs.getBoolean(SHARED_ALLOWED, false)

    val prefPhoneNumber get() = prefs.getString(PREFS_KEY_PHONE_NUMBER, "") ?: ""

    val rejectedCardCounter get() = prefs.getInt(REJECTED_CARD_COUNTER, 0)

    val addCardTimestamp get() = prefs.getLong(ADD_CARD_TIMESTAMP, 0L)

    val allCards: List<CardModel>
        get() = prefs.getStringSet(EXISTING_CARD, null).orEmpty().map { CardModel.fromJson(it) }

    val deployedCards: MutableList<CardModel>
        get() = allCards.filter { it.status == CardModel.Status.DEPLOYED }.toMutableList()

    fun wipe() = prefs.edit().clear().apply()
}
