/*
 * Robolectric tests move data left by the older app version into the current store. That data is
 * the legacy default SharedPreferences file, with its preference keys and JSON card list, plus an
 * SdkManager registration made the way the older version did it. oldCard and writeOldStore build
 * that legacy state; one test launches the cards screen so the whole migration runs, and the
 * others call MigrationManager directly. Checked are the copied preferences, deployed old cards
 * matched to backend files and turned ACTIVE, the legacy file being emptied, the cases where
 * preferences are left alone, and a second run.
 */
package com.obrador.conekt

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.legic.mobile.sdk.api.SdkManager
import com.legic.mobile.sdk.api.types.LcConfirmationMethod
import com.obrador.conekt.cardStack.CardModel as OldCard
import com.obrador.conekt.cardStack.CardstackAdapter
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.data.CardModel
import com.obrador.conekt.system.managers.ConektLegicManager
import com.obrador.conekt.system.managers.DataManager
import com.obrador.conekt.system.managers.NetworkManager
import com.obrador.conekt.system.managers.SharedPreferencesManager
import com.obrador.conekt.system.managers.migration.MigrationManager
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MigrationJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The legacy store is the default preferences file, named after the package with the suffix
     * _preferences.
     */
    private val oldStore get() = app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE)
    private val phone = "+41791234567"

    @Before
    fun setUp() = TestApp.reset()

    private fun <T> db(query: () -> T) = runBlocking(Dispatchers.Default) { query() }

    /**
     * Serialises one legacy card with the old model's toJson; each card is marked as added
     * manually.
     */
    private fun oldCard(key: String, status: OldCard.Status, order: Int, color: Int? = null) = OldCard.toJson(OldCard().apply {
        registrationKey = key; this.status = status; this.order = order; colorId = color; addKeyMethod = CardstackAdapter.AddMethod.MANUAL
    })

    /**
     * commit() writes synchronously, so the store is complete before the migration reads it; the
     * counter 2 and timestamp 1234 are checked after migration.
     */
    private fun writeOldStore(phone: String, vararg cards: String, firstUse: Boolean = false) = oldStore.edit()
        .putString("PREFS_KEY_PHONE_NUMBER", phone).putBoolean("FIRST_TIME_USE", firstUse).putBoolean("SHARED_ALLOWED", true)
        .putInt("REJECTED_CARD_COUNTER", 2).putLong("ADD_CARD_TIMESTAMP", 1234L).putStringSet("EXISTING_CARD", cards.toSet()).commit()

    /** The phone as the older version left it registered with the backend (the SDK keeps it over the update). */
    private fun registeredWithBackend(): SdkManager = SdkManager.getInstance().apply {
        // The last six characters of the newest SMS logged by the SDK serve as the confirmation
        // code.
        initiateRegistrationWithBackend(phone, LcConfirmationMethod.SMS)
        registerWithBackend(ShadowLog.getLogsForTag(SdkManager.SMS_LOG_TAG).last().msg.takeLast(6))
    }

    @Test
    fun oldStoreMovesOverAndItsDeployedCardTurnsActive() {
        registeredWithBackend()
        writeOldStore(phone, oldCard("z3y6v9s2e5g8u1a4", OldCard.Status.DEPLOYED, 1))
        val activity = TestApp.launchCards()
        val prefs = ConektManagers.sharedPreferencesManager
        // Phone number, with its leading plus dropped, shared flag, rejected counter and add-card
        // timestamp all come over from the legacy store.
        assertEquals(listOf<Any>("41791234567", true, 2, 1234L),
            listOf(prefs.prefPhoneNumber, prefs.sharedAllowed, prefs.rejectedCardCounter, prefs.getAddCardTimestamp()))

        val cards = TestApp.cardsFragment(activity).cardViewModel.cardsList
        TestApp.waitFor(20_000) { prefs.isMigrationDone && !cards.value.isNullOrEmpty() }
        // The lower-case legacy key comes back upper-cased and ACTIVE, and the legacy file is left
        // empty.
        assertEquals(listOf("Z3Y6V9S2E5G8U1A4" to CardModel.Status.ACTIVE), cards.value!!.map { it.registrationKey to it.status })
        assertTrue(oldStore.all.isEmpty())

        // A long press on the toolbar shares the log: a chooser wraps an ACTION_SEND whose stream
        // is a content URI of the app's provider, and the log text records the wipe of the old
        // store.
        activity.toolbar.performLongClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, email.action)
        val log = email.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://${app.packageName}.provider", "${log.scheme}://${log.authority}")
        assertTrue(app.contentResolver.openInputStream(log)!!.reader().readText().contains("Wiping old datastore"))
    }

    @Test
    fun preferencesStayWhenMigratedBeforeFirstUseOrWithoutPhone() {
        val prefs = SharedPreferencesManager.getInstance(app)
        // Each case leaves sharedAllowed false although the legacy store holds true: first use
        // still pending, an empty phone number, and migration already done.
        for ((number, firstUse, done) in listOf(Triple(phone, true, false), Triple("", false, false), Triple(phone, false, true))) {
            writeOldStore(number, firstUse = firstUse)
            prefs.setMigrationDone(done)
            MigrationManager.migratePreferences(app, prefs)
            assertFalse(prefs.sharedAllowed)
        }
    }

    @Test
    fun deployedOldCardsMatchBackendFilesOnce() {
        val keys = listOf("A2C4E6G8J1L3N5Q7", "B3D5F7H9K2M4P6R8", "C4E6G8J1L3N5Q7S9")
        // The backend is set up with the three keys for the phone, and synchronisation must yield
        // four files before the migration runs.
        SdkManager.reset(Properties().apply { keys.forEach { put("key.$it", "42"); put("phone.$it", phone) } })
        val sdk = registeredWithBackend()
        sdk.synchronizeWithBackend()
        TestApp.waitFor { sdk.allNeonFiles.size == 4 }
        val dao = DataManager.init(app).cardDao
        // The current table already holds keys[2] with colour 4.
        db { dao.insert(CardModel().apply { registrationKey = keys[2]; status = CardModel.Status.ACTIVE; colorId = 4 }) }
        // keys[0] appears twice, differing only in case (order 2 with colour 3, order 1 with
        // colour 9), keys[1] is REJECTED and keys[2] carries colour 7.
        writeOldStore(phone,
            oldCard(keys[0], OldCard.Status.DEPLOYED, 2, 3),
            oldCard(keys[0].lowercase(), OldCard.Status.DEPLOYED, 1, 9),
            oldCard(keys[1], OldCard.Status.REJECTED, 0),
            oldCard(keys[2], OldCard.Status.DEPLOYED, 3, 7))
        val prefs = SharedPreferencesManager.getInstance(app)
        val legic = ConektLegicManager(app, NetworkManager())
        db { MigrationManager.migrate(app, dao, prefs, legic) }
        // Each deployed key remains once: keys[0] keeps colour 9 from its order-1 entry, keys[2]
        // keeps the stored colour 4 rather than the legacy 7, and the rejected keys[1] is dropped.
        assertEquals(listOf(Triple(keys[0], 9, CardModel.Status.ACTIVE), Triple(keys[2], 4, CardModel.Status.ACTIVE)),
            db { dao.findAllActiveCards() }.map { Triple(it.registrationKey, it.colorId, it.status) }.sortedBy { it.first })
        assertTrue(oldStore.all.isEmpty())

        // With the flag cleared and the legacy store already empty, a second run must still end
        // with the migration marked done.
        prefs.setMigrationDone(false)
        db { MigrationManager.migrate(app, dao, prefs, legic) }
        assertTrue(prefs.isMigrationDone)
    }
}
