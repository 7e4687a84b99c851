/*
 * Reads the older version's data, for migration, from a private preferences file. Each property
 * reads its value again on every access and uses a default when the key is absent. Card lists are
 * parsed from the stored JSON set each time they are read. wipe erases the whole file.
 */
package com.obrador.conekt.system.managers.migration.cardstack

import android.content.Context
import android.content.SharedPreferences
import com.obrador.conekt.cardStack.CardModel
import com.obrador.conekt.system.managers.SharedPreferencesManager.Companion.ADD_CARD_TIMESTAMP
import com.obrador.conekt.system.managers.SharedPreferencesManager.Companion.EXISTING_CARD
import com.obrador.conekt.system.managers.SharedPreferencesManager.Companion.FIRST_TIME_USE
import com.obrador.conekt.system.managers.SharedPreferencesManager.Companion.PREFS_KEY_PHONE_NUMBER
import com.obrador.conekt.system.managers.SharedPreferencesManager.Companion.REJECTED_CARD_COUNTER
import com.obrador.conekt.system.managers.SharedPreferencesManager.Companion.SHARED_ALLOWED

/**
 * The store of the app's older version: its default preferences file, under the keys that
 * SharedPreferencesManager names, with the cards kept as a set of cardStack.CardModel JSON strings.
 */
class OldDataStore(context: Context) {

    /**
     * "<package>_preferences" is the name of the default SharedPreferences file.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)

    /**
     * Defaults to true, so a missing key reads as a first use.
     */
    val isFirstUse get() = prefs.getBoolean(FIRST_TIME_USE, true)

    val sharedAllowed get() = prefs.getBoolean(SHARED_ALLOWED, false)

    /**
     * Both a missing key and a stored null give "".
     */
    val prefPhoneNumber get() = prefs.getString(PREFS_KEY_PHONE_NUMBER, "") ?: ""

    val rejectedCardCounter get() = prefs.getInt(REJECTED_CARD_COUNTER, 0)

    val addCardTimestamp get() = prefs.getLong(ADD_CARD_TIMESTAMP, 0L)

    /**
     * A missing set gives an empty list. The stored set has no defined order, so neither does the
     * list.
     */
    val allCards: List<CardModel>
        get() = prefs.getStringSet(EXISTING_CARD, null).orEmpty().map { CardModel.fromJson(it) }

    /**
     * Each read parses all cards again and returns a new list, so edits to it are not stored.
     */
    val deployedCards: MutableList<CardModel>
        get() = allCards.filter { it.status == CardModel.Status.DEPLOYED }.toMutableList()

    /**
     * apply() writes to disk in the background.
     */
    fun wipe() = prefs.edit().clear().apply()
}
