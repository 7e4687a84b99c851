/*
 * Robolectric tests press a card's unlock button and check the countdown, the result and the
 * card's file as the in-memory SdkManager answers: granted then denied, a timeout with no reader
 * site, and a screen destroyed mid-countdown. cardsHeld resets the backend and the app, registers
 * PHONE and waits until each key is an active card on screen; unlock then selects a card and
 * presses its button.
 */
package com.obrador.conekt

import androidx.core.view.isVisible
import com.legic.mobile.sdk.api.SdkManager
import com.obrador.conekt.modules.cards.CardStackAdapter
import com.obrador.conekt.modules.cards.CardsActivity
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.data.CardModel
import com.sollavia.keyscan.R
import java.util.Properties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnlockJobsTest {
    @Test
    fun unlocksSelectedCardGrantedThenDenied() {
        val activity = cardsHeld(GRANTED, DENIED)
        val binding = TestApp.cardsFragment(activity).binding
        // The request file has an empty id: it matches, yet it is no access file to activate.
        ConektManagers.fileManager.activateNeonFiles(byteArrayOf())
        // No file, the request file included, is active yet, so the activation seen during the
        // countdown comes from the unlock.
        assertTrue(SdkManager.getInstance().allNeonFiles.none { it.isActivated })
        unlock(activity, GRANTED)
        TestApp.waitFor { binding.countDown.isVisible }
        assertEquals("10", binding.textSecondsRemaining.text.toString())
        // The file stays active through the countdown; in the stub, an active file with Bluetooth
        // on and reader.site set schedules the reader's poll 300 ms later.
        assertTrue(file(GRANTED).isActivated)
        TestApp.waitFor { binding.result.isVisible }
        assertEquals(activity.getString(R.string.credential_success), binding.resultText.text.toString())
        assertFalse(file(GRANTED).isActivated)

        TestApp.settle(2500)
        // The stub reader refuses unless the active file is DEPLOYED and its site id equals
        // reader.site, so this key's settings must fail that check.
        val holder = unlock(activity, DENIED)
        TestApp.waitFor { binding.result.isVisible }
        assertEquals(activity.getString(R.string.credential_invalid), binding.resultText.text.toString())
        TestApp.waitFor { holder.binding.unlockButton.isVisible }
        assertEquals(activity.getString(R.string.tap_to_try_again), holder.binding.unlockButton.text.toString())
    }

    @Test
    fun timesOutWithoutReader() {
        // Without reader.site the stub never brings the phone in range, so no poll reaches the app
        // and the countdown must run out.
        val activity = cardsHeld(GRANTED) { remove("reader.site") }
        val binding = TestApp.cardsFragment(activity).binding
        val start = System.currentTimeMillis()
        val holder = unlock(activity, GRANTED)
        TestApp.waitFor(15_000) { holder.binding.unlockButton.isVisible }
        assertTrue(System.currentTimeMillis() - start >= 10_000)
        assertFalse(binding.result.isVisible)
        assertEquals(activity.getString(R.string.tap_to_try_again), holder.binding.unlockButton.text.toString())
    }

    @Test
    fun leavingDuringCountdownLeavesTheScreenAlone() {
        val activity = cardsHeld(GRANTED) { remove("reader.site") }
        unlock(activity, GRANTED)
        TestApp.waitFor { TestApp.cardsFragment(activity).binding.countDown.isVisible }
        // Expects no throwable while the activity is paused, stopped and destroyed, nor in the
        // 1500 ms after, while the countdown would still be running.
        assertEquals(listOf<Throwable>(), TestApp.crashes { TestApp.cards.pause().stop().destroy(); TestApp.settle(1500) })
    }

    /** Registers a phone that the backend gives [keys] at its first synchronisation; opens the cards screen. */
    private fun cardsHeld(vararg keys: String, settings: Properties.() -> Unit = {}): CardsActivity {
        TestApp.reset(Properties().apply {
            SdkManager::class.java.getResourceAsStream("/legic-backend.properties").use { load(it) }
            // The stub matches these entries to the registered number by their digits and queues
            // each key for the next synchronisation.
            keys.forEach { setProperty("phone.$it", PHONE) }
            // Applied last, so a test can remove or override the loaded entries.
            settings()
        })
        TestApp.register(PHONE)
        // Awaited before the screen starts: FileManager's postValue keeps only the last file event while Main is busy.
        var active = listOf<CardModel>()
        ConektManagers.conektDatabase.cardDao.findAllActiveCardsLive().observeForever { active = it }
        TestApp.waitFor(20_000) { active.size == keys.size }
        val activity = TestApp.launchCards()
        TestApp.waitFor { TestApp.cardsFragment(activity).cardStackAdapter?.data?.size == keys.size }
        TestApp.settle(500)
        return activity
    }

    private fun unlock(activity: CardsActivity, key: String): CardStackAdapter.CardItemViewHolder {
        val adapter = TestApp.cardsFragment(activity).cardStackAdapter!!
        // indexOfFirst gives -1 for an unknown key; the !! fails the test when no holder is found.
        val holder = adapter.getViewHolderAt(adapter.data.indexOfFirst { it.registrationKey == key })!!
        holder.binding.cardItem.performClick()
        TestApp.settle(500)
        holder.binding.unlockButton.performClick()
        return holder
    }

    /**
     * single throws unless exactly one file carries the key; the request file's metadata is empty,
     * so it never matches.
     */
    private fun file(key: String) = SdkManager.getInstance().allNeonFiles.single { it.metaData["MACRegistrationKey"] == key }

    private companion object {
        /**
         * Passes the stub's check of a plus sign followed by 8 to 15 digits.
         */
        const val PHONE = "+41781112233"
        const val GRANTED = "K7Q2M9X4T1B8R6W3"
        const val DENIED = "P5N8D2F6H3J9L4C7"
    }
}
