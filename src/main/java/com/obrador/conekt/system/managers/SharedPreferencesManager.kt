/*
 * Stores and reads the app's settings in one private SharedPreferences file, with each value under
 * a fixed string key. Each setter writes through apply(), and each getter supplies its own default
 * when the key is absent. The companion object extends SingletonHolder with a factory that builds
 * the manager from a Context. The phone-number entry feeds two derived values: the about text and
 * the device id.
 */
package com.obrador.conekt.system.managers

import android.content.Context
import android.content.SharedPreferences
import com.obrador.conekt.system.utils.SingletonHolder

/**
 * Manages app preferences as singleton.
 */
class SharedPreferencesManager(context: Context) {

    /**
     * Known shared preferences keys
     */
    companion object : SingletonHolder<SharedPreferencesManager, Context>({ SharedPreferencesManager(it) }) {
        // Keys under which values are stored in the preferences file; the private ones are used
        // only inside this class.
        internal const val PREFS_KEY_PHONE_NUMBER = "PREFS_KEY_PHONE_NUMBER"
        internal const val FIRST_TIME_USE = "FIRST_TIME_USE"
        private const val ADD_CARD_PENDING = "ADD_CARD_PENDING"
        internal const val ADD_CARD_TIMESTAMP = "ADD_CARD_TIMESTAMP"
        internal const val REJECTED_CARD_COUNTER = "REJECTED_CARD_COUNTER"
        internal const val SHARED_ALLOWED = "SHARED_ALLOWED"
        internal const val EXISTING_CARD = "EXISTING_CARD"
        private const val LAST_CARD_ORDER = "LAST_CARD_ORDER"
        private const val MIGRATION_DONE = "MIGRATION_DONE"
        // Name of the preferences file, opened in MODE_PRIVATE below.
        const val APP_SHARED_PREFS_ID = "KEYSCAN_SHARED_PREFS"
        private const val FAVORITE_CARD_ID = "FAVORITE_CARD_ID"
        private const val AUTO_UNLOCK = "AUTO_UNLOCK"
        private const val SEEN_AUTO_UNLOCK_TIP = "SEEN_AUTO_UNLOCK_TIP"
    }

    /**
     * Loading shared preferences fro defined app id
     */
    private val sharedPrefs: SharedPreferences = context.getSharedPreferences(APP_SHARED_PREFS_ID, Context.MODE_PRIVATE)

    //region Migrations
    val isMigrationDone
        get() =
            sharedPrefs.getBoolean(
                MIGRATION_DONE,
                false
            )

    /**
     * Called with no argument, this marks the migration as done; passing false makes
     * isMigrationDone read false again.
     */
    fun setMigrationDone(isDone: Boolean = true) {
        sharedPrefs.edit()
            .putBoolean(MIGRATION_DONE, isDone)
            .apply()
    }
    //endregion

    //region About String
    fun getAboutString(aboutFormat: String): String {
        // format arguments: saved phone number, app version
        return String.format(aboutFormat, prefPhoneNumber, "1.2.7")
    }
    //endregion

    //region App Started
    val isFirstUse
        //region First Time
        get() = sharedPrefs.getBoolean(FIRST_TIME_USE, true)

    /**
     * The getter above defaults to true, so a fresh install reads as first use until this runs
     * once.
     */
    fun setAppUsed() = sharedPrefs.edit().putBoolean(FIRST_TIME_USE, false).apply()
    //endregion

    //region Shared Allowed
    val sharedAllowed: Boolean
        get() = sharedPrefs.getBoolean(SHARED_ALLOWED, false)

    /**
     * The !! means the caller must pass a non-null value, otherwise a NullPointerException is
     * thrown before anything is written.
     */
    fun setSharedAllowed(sharedAllowed: Boolean?) =
        sharedPrefs.edit().putBoolean(SHARED_ALLOWED, sharedAllowed!!).apply()
    //endregion
    //endregion

    //region PhoneNumber
    var prefPhoneNumber
        get() = sharedPrefs.getString(PREFS_KEY_PHONE_NUMBER, "") ?: ""
        set(phoneNumber) = sharedPrefs.edit().putString(PREFS_KEY_PHONE_NUMBER, phoneNumber).apply()

    /**
     * After removal, prefPhoneNumber reads as an empty string because of its getter's default.
     */
    fun removePrefPhoneNumber() {
        sharedPrefs.edit().remove(PREFS_KEY_PHONE_NUMBER).apply()
    }

    /**
     * Return deviceId either input number or saved number
     * @param[phoneNumber]: if empty, the saved number is used instead
     */
    fun getDeviceId(phoneNumber: String = ""): String {
        // A non-empty argument is returned exactly as given, without truncation.
        var deviceID = phoneNumber
        // The saved number is used only when no argument is given and a number has been saved; if
        // both are empty, the result is empty.
        if (deviceID.isEmpty() && prefPhoneNumber.isNotEmpty()) {
            // device id is related to unique mobile number
            deviceID = prefPhoneNumber
            // device id is only the first 6 digits
            deviceID =
                if (deviceID.length > 5)
                    // length > 5 means at least 6 characters, so substring(0, 6) cannot go out of
                    // range. For example, a saved "0612345678" gives "061234", while a saved
                    // "12345" is returned whole.
                    deviceID.substring(0, 6)
                else
                    deviceID
        }
        return deviceID
    }
    //endregion

    //region Sleeve Regiostration
    internal fun incrementRejectedCardCounter() {
        // A missing counter starts at 0, so the first call stores 1; a stored 2 becomes 3.
        val prevValue = sharedPrefs.getInt(REJECTED_CARD_COUNTER, 0)
        sharedPrefs.edit().putInt(REJECTED_CARD_COUNTER, prevValue + 1).apply()
    }

    /**
     * Shares the same key as the increment and reinit functions, so the setter overwrites whatever
     * they stored.
     */
    var rejectedCardCounter: Int
        get() = sharedPrefs.getInt(REJECTED_CARD_COUNTER, 0)
        set(value) {
            sharedPrefs.edit().putInt(REJECTED_CARD_COUNTER, value).apply()
        }

    /**
     * Has the same effect as assigning 0 to rejectedCardCounter.
     */
    internal fun reinitRejectedCardCounter() {
        sharedPrefs.edit().putInt(REJECTED_CARD_COUNTER, 0).apply()
    }

    /**
     * The default of 0 matches the getter's default, so calling with no argument reads back the
     * same as never having set a timestamp.
     */
    fun setAddCardTimestamp(timestamp: Long = 0L) {
        sharedPrefs.edit().putLong(ADD_CARD_TIMESTAMP, timestamp).apply()
    }

    fun getAddCardTimestamp(): Long {
        return sharedPrefs.getLong(ADD_CARD_TIMESTAMP, 0L)
    }
    //endregion

    /**
     * Clear the entire file
     */
    fun clear() {
        // Removes every key, including the migration and first-use flags. Afterwards isFirstUse
        // reads true again and favoriteCardId reads -1.
        sharedPrefs.edit().clear().apply()
    }

    /**
     * -1 is returned when no favorite card has been stored.
     */
    var favoriteCardId: Long
        get() = sharedPrefs.getLong(FAVORITE_CARD_ID, -1)
        set(cardId) {
            sharedPrefs.edit().putLong(FAVORITE_CARD_ID, cardId).apply()
        }

    var autoUnlock: Boolean
        get() = sharedPrefs.getBoolean(AUTO_UNLOCK, false)
        set(doAutoUnlock) {
            sharedPrefs.edit().putBoolean(AUTO_UNLOCK, doAutoUnlock).apply()
        }

    var seenAutoUnlockTip: Boolean
        get() = sharedPrefs.getBoolean(SEEN_AUTO_UNLOCK_TIP, false)
        set(hasSeen) {
            sharedPrefs.edit().putBoolean(SEEN_AUTO_UNLOCK_TIP, hasSeen).apply()
        }
}
