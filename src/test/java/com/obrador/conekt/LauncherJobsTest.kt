/*
 * Robolectric tests check the launcher entry points built from active cards: dynamic shortcuts and
 * the large home-screen widget. activeCards resets TestApp with a backend set up for up to four
 * keys and registers the phone. It then waits until that many cards are ACTIVE and writes the
 * given use counts in order of registration date. The tests read what ShortcutManager and the
 * widget's view factory expose, follow the intent they carry into CardsActivity and use unlocked
 * to confirm the expected card was unlocked; fillIn pulls a row's fill-in intent out of its
 * RemoteViews, so a tap can be replayed.
 */
package com.obrador.conekt

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.ShortcutManager
import android.view.View
import android.widget.RemoteViews
import android.widget.TextView
import com.obrador.conekt.modules.cards.CardsActivity
import com.obrador.conekt.modules.widget.LargeWidgetProvider
import com.obrador.conekt.modules.widget.StackWidgetService
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.data.CardModel
import com.obrador.conekt.system.managers.CardManager
import com.sollavia.keyscan.R
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class LauncherJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Runs a DAO call on Dispatchers.Default and blocks for its result.
     */
    private fun <T> db(query: () -> T) = runBlocking(Dispatchers.Default) { query() }

    /** Active cards the backend gives the phone, oldest first, with the given use counts. */
    private fun activeCards(vararg uses: Int): List<CardModel> {
        // take(uses.size) keeps one key per use count given, so at most four cards.
        val keys = listOf("K7Q2M9X4T1B8R6W3", "A2C4E6G8J1L3N5Q7", "B3D5F7H9K2M4P6R8", "C4E6G8J1L3N5Q7S9").take(uses.size)
        TestApp.reset(Properties().apply {
            keys.forEach { put("key.$it", "42"); put("phone.$it", "+41791234567") }
            put("reader.site", "42")
        })
        ConektManagers.initMainServices(app)
        val dao = ConektManagers.conektDatabase.cardDao
        // Opened first: a main thread held up while the file events come would see only the last.
        db { dao.findAllActiveCards() }
        TestApp.register("+41791234567")
        TestApp.waitFor { db { dao.findAllActiveCards() }.count { it.status == CardModel.Status.ACTIVE } == uses.size }
        // Sorting by registeredDate puts the oldest card first, so uses[0] goes to it:
        // activeCards(0, 7) stores 0 uses on the older card and 7 on the newer one.
        return db { dao.findAllActiveCards() }.sortedBy { it.registeredDate }.onEachIndexed { i, card ->
            card.usageNumber = uses[i]
            db { dao.update(card) }
        }
    }

    private fun unlocked(activity: CardsActivity, cardId: Long?) {
        // Waits up to 15 seconds for the result view, then requires the success text and the given
        // card as the selected one.
        TestApp.waitFor(15_000) { activity.findViewById<View>(R.id.result).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.credential_success), activity.findViewById<TextView>(R.id.result_text).text.toString())
        assertEquals(cardId, ConektManagers.cardManager.selectedCard?.id)
    }

    private fun fillIn(views: RemoteViews): Intent {
        // Reads the private mActions list, then the SetOnClickResponse's mResponse.mFillIntent,
        // through reflection; first() throws if the views carry no click response.
        val action = ReflectionHelpers.getField<List<Any>>(views, "mActions").first { it.javaClass.simpleName == "SetOnClickResponse" }
        return ReflectionHelpers.getField(ReflectionHelpers.getField<Any>(action, "mResponse"), "mFillIntent")
    }

    @Test
    fun shortcutPerActiveCardRankedByUseOpensAndUnlocksIt() {
        val cards = activeCards(0, 7)
        // A pending card is added alongside, and the shortcut check below lists only the two
        // active cards.
        db { ConektManagers.conektDatabase.cardDao.insert(CardModel.setPendingCard("X9X9X9X9X9X9X9X9", CardModel.AddMethod.MANUAL)) }
        TestApp.launchCards()
        val shortcutManager = app.getSystemService(ShortcutManager::class.java)
        TestApp.waitFor { shortcutManager.dynamicShortcuts.isNotEmpty() }
        val shortcuts = shortcutManager.dynamicShortcuts.sortedBy { it.rank }
        // Each shortcut's id is the card id and its rank is the use count raised to at least 1:
        // counts 0 and 7 give ranks 1 and 7, so sorting by rank puts the older card first.
        assertEquals(cards.map { it.id.toString() to maxOf(it.usageNumber!!, 1) }, shortcuts.map { it.id to it.rank })

        TestApp.quiet() // the pending card's rejection is over
        val intent = shortcuts[0].intent!!
        assertEquals(CardManager.SHORTCUT_ACTION, intent.action)
        unlocked(TestApp.launchCards(intent), cards[0].id)
    }

    @Test
    fun widgetListsThreeMostUsedCardsRefreshesAndOpensTappedCard() {
        val ids = activeCards(1, 2, 3, 5).map { it.id }
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Recreating views on every update gives each update a new view object, which the
        // assertNotSame below relies on.
        widgets.setAlwaysRecreateViewsDuringUpdate(true)
        val widgetId = widgets.createWidget(LargeWidgetProvider::class.java, R.layout.widget_layout_2_1)
        val factory = Robolectric.setupService(StackWidgetService::class.java)
            .onGetViewFactory(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        // onDataSetChanged runs before each read, so the factory reloads the cards.
        fun shown(): List<Long> {
            factory.onDataSetChanged()
            return (0 until factory.count).map { fillIn(factory.getViewAt(it)).getLongExtra(CardManager.EXTRA_CARD_ID, -1) }
        }
        // Of four cards with 1, 2, 3 and 5 uses, the widget lists the three most used, most used
        // first.
        assertEquals(listOf(ids[3], ids[2], ids[1]), shown())

        val template = widgets.getViewFor(widgetId).findViewById<View>(R.id.widget_stack_view).tag as PendingIntent
        // Sends the widget's template PendingIntent with the fill-in of row 2, which holds ids[1],
        // as a tap would.
        template.send(app, 0, fillIn(factory.getViewAt(2)))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CardManager.WIDGET_ACTION, started.action)
        fun updates() = shadowOf(app).broadcastIntents.filter { it.component?.className == LargeWidgetProvider::class.java.name }
        // Counts the widget update broadcasts sent before the unlock, so the wait below can spot a
        // new one.
        val sent = updates().size
        unlocked(TestApp.launchCards(started), ids[1])

        // The unlock counts a use (card 1 ties card 2 and, older, goes first) and tells the widget.
        TestApp.waitFor { updates().size > sent }
        val update = updates().last()
        assertEquals(widgetId, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)!!.single())
        val view = widgets.getViewFor(widgetId)
        widgets.getAppWidgetProviderFor(widgetId).onReceive(app, update)
        assertNotSame(view, widgets.getViewFor(widgetId))
        // After the unlock ids[1] has 3 uses, like ids[2], and comes first as the older card.
        assertEquals(listOf(ids[3], ids[1], ids[2]), shown())
    }
}
