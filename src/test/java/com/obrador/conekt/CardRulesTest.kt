/*
 * Robolectric tests for card rules. One test checks the request limits, format and pending checks
 * in CardManager.registerCard. Another checks how a registration merges cards delivered with files
 * into existing rows. A third checks how PasteUtilities splits a pasted key over four fields. The
 * last checks the DAO's filtering and ordering queries. Every test starts from TestApp.reset(),
 * and DAO calls run through db().
 */
package com.obrador.conekt

import com.legic.mobile.sdk.api.SdkManager
import com.obrador.conekt.modules.utils.view.MonitoringEditText
import com.obrador.conekt.modules.utils.view.PasteUtilities
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.data.CardModel
import com.obrador.conekt.system.data.CardModel.Status.ACTIVE
import com.obrador.conekt.system.data.CardModel.Status.QUEUED
import com.obrador.conekt.system.data.CardModel.Status.REJECTED
import com.obrador.conekt.system.data.CardModel.Status.REMOVE_REQUESTED
import com.obrador.conekt.system.data.CardModel.Status.REQUESTED
import com.obrador.conekt.system.data.ConektDatabase
import com.obrador.conekt.system.data.findAllCardsOrdered
import com.obrador.conekt.system.data.message.CardRequestMessage
import com.obrador.conekt.system.data.message.CardRequestMessage.ErrorType
import java.util.Date
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CardRulesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Fetches the singleton's DAO on each access.
     */
    private val dao get() = ConektDatabase.getInstance(app).cardDao()

    @Before
    fun setUp() = TestApp.reset()

    /**
     * Sets key and status first, so init can override any other field.
     */
    private fun card(key: String, status: CardModel.Status, init: CardModel.() -> Unit = {}) =
        CardModel().apply { registrationKey = key; this.status = status; init() }

    /**
     * Runs the block on a Default-dispatcher thread and blocks the test until it returns its
     * result.
     */
    private fun <T> db(block: () -> T) = runBlocking(Dispatchers.Default) { block() }

    @Test
    fun cardRequestsAreCheckedForLimitPauseFormatAndPending() {
        ConektManagers.initMainServices(app)
        val prefs = ConektManagers.sharedPreferencesManager
        // Each call blocks until registerCard produces its message.
        val request = { code: String -> runBlocking { ConektManagers.cardManager.registerCard(code, CardModel.AddMethod.MANUAL, app) } }
        // A 16-character code is accepted and stored as QUEUED.
        assertTrue(request("AAAABBBBCCCCDDDD").isSuccess)
        assertEquals(QUEUED, db { dao.findCardByRegistrationKey("AAAABBBBCCCCDDDD") }.single().status)
        // 15 characters fail the format check.
        assertEquals(ErrorType.IncorrectCodeFormat, request("EEEEFFFFGGGGHHH").error)
        // A fourth rejection pauses for 30 minutes, here already over.
        prefs.rejectedCardCounter = 4
        prefs.setAddCardTimestamp(System.currentTimeMillis() - 30 * 60_000 - 1000)
        // With the pause over, the still-queued first card blocks the new request.
        assertEquals(ErrorType.CardRequestPending, request("EEEEFFFFGGGGHHHH").error)

        prefs.rejectedCardCounter = 7
        // The expected text is 1 h 15 min 30 s, which is about 31 s more than 75 minutes. So the
        // pause for 7 rejections ends 75 minutes after the stored timestamp, with seconds
        // truncated.
        prefs.setAddCardTimestamp(System.currentTimeMillis() + 30_999)
        assertEquals(CardRequestMessage(false, ErrorType.TooMuchAttempt,
            "7 keys were rejected. You can try again in 1 hours, 15 minutes, 30 seconds."), request("EEEEFFFFGGGGHHHH"))
        // With 22 active cards plus the queued one, the pause still decides the error.
        db { (1..22).forEach { dao.insert(card("KEY$it", ACTIVE)) } }
        assertEquals(ErrorType.TooMuchAttempt, request("EEEEFFFFGGGGHHHH").error)
        db { dao.insert(card("KEY23", ACTIVE)) }
        // One more active card makes the card limit take precedence over the pause.
        assertEquals(ErrorType.TooManyCard, request("EEEEFFFFGGGGHHHH").error)
    }

    @Test
    fun deployedFilesUpdateKnownCardsAndReplaceInactiveOnes() {
        TestApp.reset(Properties().apply {
            load(SdkManager::class.java.getResourceAsStream("/legic-backend.properties"))
            // Adds a property that ties the known key to the number registered below.
            setProperty("phone.K7Q2M9X4T1B8R6W3", "+41791234567")
        })
        // insert returns the new row id.
        val known = db { dao.insert(card("K7Q2M9X4T1B8R6W3", ACTIVE) { colorId = 7 }) }
        val stale = db { dao.insert(card("Z3Y6V9S2E5G8U1A4", REMOVE_REQUESTED)) }
        TestApp.register("+41791234567")
        // Waits until both cards have received their file from the registration.
        TestApp.waitFor { db { dao.findAllActiveCards() }.count { it.fileId != null } == 2 }
        val cards = db { dao.findAllActiveCards() }.associateBy { it.registrationKey }
        // The known card keeps its row id and its colour, so it was updated in place.
        assertEquals(known, cards.getValue("K7Q2M9X4T1B8R6W3").id)
        assertEquals(7, cards.getValue("K7Q2M9X4T1B8R6W3").colorId)
        // The REMOVE_REQUESTED card gets a new row rather than being reused.
        assertNotEquals(stale, cards.getValue("Z3Y6V9S2E5G8U1A4").id)
        // Only one row remains for that key, and it is ACTIVE.
        assertEquals(listOf(ACTIVE), db { dao.findCardByRegistrationKey("Z3Y6V9S2E5G8U1A4") }.map { it.status })
    }

    @Test
    fun pastedKeyFillsFourFieldsOnlyWithSixteenCharacters() {
        val fields = List(4) { MonitoringEditText(app, null) }
        // The separators -, space and _ are dropped, and case is kept, giving four groups of four.
        PasteUtilities.setPastedValue("ab12-CD34 ef56_GH78", fields)
        // 15 and 17 characters are refused and leave the fields unchanged.
        for (refused in listOf("ZZZZ-ZZZZ-ZZZZ-ZZZ", "ZZZZZZZZZZZZZZZZZ")) PasteUtilities.setPastedValue(refused, fields)
        // 16 characters are refused when fewer than four fields are given.
        PasteUtilities.setPastedValue("ZZZZZZZZZZZZZZZZ", fields.take(3))
        assertEquals(listOf("ab12", "CD34", "ef56", "GH78"), fields.map { it.text.toString() })
    }

    @Test
    fun cardQueriesFilterAndOrderByStatusUsageAndDates() {
        // Minutes after a fixed millisecond base, so only relative order matters.
        fun at(minute: Long) = Date(1_700_000_000_000 + minute * 60_000)
        db {
            dao.insert(card("B", ACTIVE) { registeredDate = at(3); usageNumber = 5 })
            dao.insert(card("A", ACTIVE) { registeredDate = at(1); usageNumber = 5; fileId = byteArrayOf(1, 2) })
            dao.insert(card("C", ACTIVE) { registeredDate = at(0); usageNumber = 2 })
            dao.insert(card("D", ACTIVE) { registeredDate = at(4); usageNumber = 1 })
            dao.insert(card("Q1", QUEUED) { registeredDate = at(5); lastUpdated = at(9); usageNumber = 99 })
            dao.insert(card("Q2", QUEUED) { registeredDate = at(6); lastUpdated = at(8) })
            dao.insert(card("R", REQUESTED) { registeredDate = at(2) })
            dao.insert(card("X", REMOVE_REQUESTED))
            dao.insert(card("Y", REJECTED))
        }
        // observeForever makes the LiveData run its query; the wait covers its asynchronous
        // delivery.
        val ordered = dao.findAllCardsOrdered().apply { observeForever {} }
        TestApp.waitFor { ordered.value != null }
        // Statuses group first: ACTIVE by registeredDate (C 0, A 1, B 3, D 4), then R, then
        // QUEUED. R comes after D although it was registered earlier, and X and Y are left out.
        assertEquals(listOf("C", "A", "B", "D", "R", "Q1", "Q2"), ordered.value!!.map { it.registrationKey })
        // Three results by usage. Q1's 99 does not count because it is QUEUED, A comes before B on
        // the tie at 5, and D with usage 1 is left out.
        assertEquals(listOf("A", "B", "C"), db { dao.findMostUsedCards() }.map { it.registrationKey })
        // Ascending lastUpdated: Q2 at 8 comes before Q1 at 9.
        assertEquals(listOf("Q2", "Q1"), db { dao.findByStatusOrderByLastUpdated(QUEUED) }.map { it.registrationKey })
        assertEquals(listOf("R"), db { dao.findByStatus(REQUESTED) }.map { it.registrationKey })
        // The blob matches by content, so a new array with equal bytes finds A.
        assertEquals(listOf("A"), db { dao.findCardByFileId(byteArrayOf(1, 2)) }.map { it.registrationKey })

        // The registration key is unique: a second insert replaces the row.
        db { dao.insert(card("B", REJECTED)) }
        // A single row remains, with the new status.
        assertEquals(listOf(REJECTED), db { dao.findCardByRegistrationKey("B") }.map { it.status })
        // "Active" here includes QUEUED and REQUESTED cards but leaves out REJECTED and
        // REMOVE_REQUESTED ones, which now include B.
        assertEquals(setOf("A", "C", "D", "Q1", "Q2", "R"), db { dao.findAllActiveCards() }.map { it.registrationKey }.toSet())
    }
}
