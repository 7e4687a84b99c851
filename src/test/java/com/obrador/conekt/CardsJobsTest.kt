package com.obrador.conekt

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.data.CardModel
import com.sollavia.keyscan.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardsJobsTest {
    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun addsCardByCodeAndUnlocks() {
        TestApp.register()
        val activity = TestApp.launchCards()
        val fragment = TestApp.cardsFragment(activity)
        TestApp.waitFor { activity.findViewById<View>(R.id.add_card_layout).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.add_card_layout).performClick()
        TestApp.waitFor { fragment.dialog?.view != null }
        val dialogView = fragment.dialog!!.requireView()
        listOf(R.id.part1, R.id.part2, R.id.part3, R.id.part4).zip("K7Q2M9X4T1B8R6W3".chunked(4)).forEach { (id, part) ->
            dialogView.findViewById<EditText>(id).setText(part)
        }
        dialogView.findViewById<Button>(R.id.submit_btn).performClick()
        TestApp.waitFor(30_000) { fragment.cardViewModel.cardsList.value.orEmpty().any { it.status == CardModel.Status.ACTIVE } }
        TestApp.settle(1000)
        fragment.cardStackAdapter!!.getViewHolderAt(0)!!.binding.cardItem.performClick()
        TestApp.settle(500)
        fragment.cardStackAdapter!!.selectedHolder!!.binding.unlockButton.performClick()
        TestApp.waitFor(15_000) { activity.findViewById<View>(R.id.result).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.credential_success), activity.findViewById<TextView>(R.id.result_text).text.toString())
    }
}
