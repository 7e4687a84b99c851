/*
 * Robolectric tests drive the cards screen from start to finish against the test application. Each
 * test starts from TestApp.reset(), registers a phone, launches the cards activity and then waits
 * on views, preferences or the card table until the expected state appears. The private helpers
 * read cards through the DAO on a background dispatcher, wait for the newest AlertDialog and read
 * its message, and find the four key fields or the colour palette, so the tests keep pace with
 * work the app finishes asynchronously. Covered are the empty and pending states, the drawer, the
 * network and Bluetooth warnings, adding a key, per-card colour, favourite and deletion, and
 * auto-unlock on opening.
 */
package com.obrador.conekt

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.obrador.conekt.modules.utils.view.MonitoringEditText
import com.obrador.conekt.modules.utils.view.PaletteDialog
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.data.CardModel
import com.obrador.conekt.system.data.CardModel.Status.ACTIVE
import com.obrador.conekt.system.data.CardModel.Status.REMOVE_REQUESTED
import com.sollavia.keyscan.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CardsJobsTest {
    /**
     * Read through getters, so each use reaches the instance ConektManagers holds at that moment
     * rather than one captured before setUp resets the app.
     */
    private val prefs get() = ConektManagers.sharedPreferencesManager
    private val dao get() = ConektManagers.conektDatabase.cardDao

    @Before
    fun setUp() = TestApp.reset()

    /**
     * Runs the DAO query on Dispatchers.Default and blocks for its result, so the tests can read
     * the card table from the main thread.
     */
    private fun cards() = runBlocking(Dispatchers.Default) { dao.findAllActiveCards() }

    private fun alert(): AlertDialog {
        // Dialogs open after asynchronous work, so this polls until the newest dialog Robolectric
        // has recorded is an AlertDialog that is showing; a dismissed older one fails the
        // isShowing check.
        TestApp.waitFor { ShadowDialog.getLatestDialog() is AlertDialog && ShadowDialog.getLatestDialog().isShowing }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * The standard android.R.id.message view holds an AlertDialog's message; the !! makes a dialog
     * without one fail the test at once.
     */
    private fun message(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Registers the phone that holds Z3Y6V9S2E5G8U1A4 and waits for its first synchronisation to deliver it. */
    private fun registerWithCard(): CardModel {
        TestApp.register("+41791234567")
        TestApp.waitFor { cards().any { it.status == ACTIVE } }
        // single() also fails the test if the synchronisation delivered more than one card.
        return cards().single()
    }

    @Test
    fun cardsScreenShowsCardsDrawerAndWarnings() {
        TestApp.register()
        // Bluetooth is turned off before launch, so the warning layout is visible from the start
        // while neither toolbar action is shown.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val activity = TestApp.launchCards()
        val fragment = TestApp.cardsFragment(activity)
        val menu = activity.toolbar.menu
        TestApp.waitFor { fragment.binding.addCardLayout.root.isVisible }
        assertFalse(fragment.binding.stackviewMain.isVisible)
        assertFalse(menu.findItem(R.id.action_add_card).isVisible || menu.findItem(R.id.action_delete_card).isVisible)
        assertTrue(activity.findViewById<View>(R.id.layout_bt_disabled).isVisible)

        // A pending card inserted straight into the table is enough for the stack to appear; the
        // add prompt turns INVISIBLE rather than GONE, and the card front shows the card_pending
        // text filled with the key.
        runBlocking(Dispatchers.Default) { dao.insert(CardModel.setPendingCard("AAAABBBBCCCCDDDD", CardModel.AddMethod.MANUAL)) }
        TestApp.waitFor { fragment.binding.stackviewMain.isVisible }
        assertEquals(View.INVISIBLE, fragment.binding.addCardLayout.root.visibility)
        assertEquals(activity.getString(R.string.card_pending, "AAAABBBBCCCCDDDD"),
            fragment.cardStackAdapter!!.getViewHolderAt(0)!!.binding.cardCode.text.toString())
        assertTrue(menu.findItem(R.id.action_add_card).isVisible)
        assertFalse(menu.findItem(R.id.action_delete_card).isVisible)

        // The auto-unlock hitbox turns the preference on, and each link hitbox starts an activity
        // whose data is the URL from its string resource.
        activity.findViewById<View>(R.id.auto_unlock_hitbox).performClick()
        assertTrue(prefs.autoUnlock)
        for ((hitbox, url) in listOf(R.id.EULA_hitbox to R.string.privacy_policy_url, R.id.help_hitbox to R.string.help_url)) {
            activity.findViewById<View>(hitbox).performClick()
            assertEquals(activity.getString(url), shadowOf(activity).nextStartedActivity.dataString)
        }
        assertEquals("Phone: 41781112233\nVersion: 1.2.7", activity.findViewById<TextView>(R.id.about_text).text.toString())

        // Leaving the app and coming back, twice: the screen still watches each state once.
        val observers = { listOf(activity.networkViewModel.isConnected(), activity.networkViewModel.bluetoothEnabled)
            .map { ReflectionHelpers.callInstanceMethod<Int>(ReflectionHelpers.getField<Any>(it, "mObservers"), "size") } }
        // observers reads the private mObservers map of each LiveData through reflection; equal
        // counts before and after two pause and resume cycles show that resuming adds no second
        // observer.
        val watching = observers()
        repeat(2) { TestApp.cards.pause().resume() }
        assertEquals(watching, observers())
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        // An active network reported as DISCONNECTED, announced by the CONNECTIVITY_ACTION
        // broadcast, makes the activity show the no-connection snackbar.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        TestApp.waitFor { activity.findViewById<TextView>(R.id.snackbar_text)?.text == activity.getString(R.string.no_internet_connection) }
        // The STATE_ON broadcast alone hides the warning; the adapter's shadow state is left
        // disabled.
        activity.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        TestApp.waitFor { !activity.findViewById<View>(R.id.layout_bt_disabled).isVisible }
    }

    /**
     * Native graphics mode gives real bitmap decoding and real pixels, which the front-image size
     * and pixel checks below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun addsCardByCodeWithItsChecks() {
        TestApp.register()
        val activity = TestApp.launchCards()
        val fragment = TestApp.cardsFragment(activity)
        TestApp.waitFor { fragment.binding.addCardLayout.root.isVisible }
        // The user starts once the app's first synchronisations are over.
        TestApp.quiet()
        // The add dialog is a fragment whose view exists only after its transaction runs, hence
        // the wait before reading the fields.
        fragment.binding.addCardLayout.root.performClick()
        TestApp.waitFor { fragment.dialog?.view != null }
        var fields = fields(fragment.dialog!!.requireView())
        // Four characters in the first field move focus to the second, which then takes the pasted
        // key: the dashed key is spread over all four fields, four characters each, still in lower
        // case.
        fields[0].setText("A1B2")
        assertTrue(fields[1].isFocused)
        activity.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("key", "a1b2-c3d4-e5f6-g7h8"))
        fields[1].onTextContextMenuItem(android.R.id.paste)
        assertEquals(listOf("a1b2", "c3d4", "e5f6", "g7h8"), fields.map { it.text.toString() })
        fragment.dialog!!.requireView().findViewById<View>(R.id.submit_btn).performClick()

        // The backend rejects the unknown key: the dialog reopens with it and the counter rises.
        val rejected = alert()
        assertEquals(activity.getString(R.string.card_rejected_message), message(rejected))
        // After the rejection is acknowledged, the dialog returns with the key upper-cased and
        // joined, the counter stands at 1 and no card row exists.
        rejected.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.waitFor { fragment.dialog?.view != null && fragment.dialog!!.isResumed }
        fields = fields(fragment.dialog!!.requireView())
        assertEquals("A1B2C3D4E5F6G7H8", fields.joinToString("") { it.text.toString() })
        assertEquals(1, prefs.rejectedCardCounter)
        assertTrue(cards().isEmpty())

        TestApp.quiet()
        // chunked(4) cuts the sixteen-character key into four parts, and zip pairs them with the
        // fields in order.
        fields.zip("K7Q2M9X4T1B8R6W3".chunked(4)).forEach { (field, part) -> field.setText(part) }
        fragment.dialog!!.requireView().findViewById<View>(R.id.submit_btn).performClick()
        TestApp.waitFor(30_000) { cards().any { it.status == ACTIVE } }
        // QUEUED (its add method), REQUESTED (its request date), then ACTIVE with the deployed file
        // and the front image the backend sent, which the card stack shows.
        val sent = BitmapFactory.decodeStream(javaClass.getResourceAsStream("/K7Q2M9X4T1B8R6W3-front.png"))
        with(cards().single()) {
            assertEquals(CardModel.AddMethod.MANUAL, analyticsAddRequestMethod)
            assertTrue(requestedDate != null && registeredDate != null && fileId != null)
            // The stored front bytes must decode to an image with the same width and height as the
            // resource PNG.
            val front = BitmapFactory.decodeByteArray(frontBitmap, 0, frontBitmap!!.size)
            assertEquals(sent.width to sent.height, front.width to front.height)
        }
        TestApp.waitFor(30_000) {
            // The centre pixel of the shown bitmap is compared with the top-left pixel of the sent
            // image; the as? cast and ?. calls make the poll return false until a bitmap drawable
            // is bound.
            val shown = (fragment.cardStackAdapter!!.getViewHolderAt(0)?.binding?.frontCardImage?.drawable as? BitmapDrawable)?.bitmap
            shown?.getPixel(shown.width / 2, shown.height / 2) == sent.getPixel(0, 0)
        }
        // A successful add brings the rejected counter back from 1 to 0.
        assertEquals(0, prefs.rejectedCardCounter)

        // The same key again is refused.
        TestApp.waitFor { activity.toolbar.menu.findItem(R.id.action_add_card).isVisible }
        activity.toolbar.menu.performIdentifierAction(R.id.action_add_card, 0)
        // An empty registrationCode shows the fields belong to a fresh dialog, not the one that
        // just held the key.
        TestApp.waitFor { fragment.dialog?.isResumed == true && fragment.dialog!!.registrationCode.isEmpty() }
        fields = fields(fragment.dialog!!.requireView())
        fields.zip("K7Q2M9X4T1B8R6W3".chunked(4)).forEach { (field, part) -> field.setText(part) }
        fragment.dialog!!.requireView().findViewById<View>(R.id.submit_btn).performClick()
        assertEquals(activity.getString(R.string.warning_key_already_exists), message(alert()))
    }

    /**
     * The key fields part1 to part4, in the order the tests index and zip them.
     */
    private fun fields(view: View) = listOf(R.id.part1, R.id.part2, R.id.part3, R.id.part4).map { view.findViewById<MonitoringEditText>(it) }

    @Test
    fun managesCardColourFavouriteAndDeletion() {
        val card = registerWithCard()
        val activity = TestApp.launchCards()
        val fragment = TestApp.cardsFragment(activity)
        val menu = activity.toolbar.menu
        TestApp.waitFor { fragment.cardStackAdapter!!.getViewHolderAt(0) != null }
        val holder = fragment.cardStackAdapter!!.getViewHolderAt(0)!!
        holder.binding.cardItem.performClick()
        TestApp.waitFor { holder.isExpand }
        // With the back showing, which is child 1 of the flipper, the toolbar offers delete
        // instead of add; flipping again restores add.
        holder.binding.flipCard.performClick()
        assertEquals(1, holder.binding.cardFlipper.displayedChild)
        assertTrue(menu.findItem(R.id.action_delete_card).isVisible && !menu.findItem(R.id.action_add_card).isVisible)
        holder.binding.flipCard.performClick()
        assertEquals(0, holder.binding.cardFlipper.displayedChild)
        assertTrue(menu.findItem(R.id.action_add_card).isVisible && !menu.findItem(R.id.action_delete_card).isVisible)

        // Colour index 2 of colors_25 is what the third swatch of the palette grid stores; the
        // neutral button then clears it to null.
        val color = activity.resources.obtainTypedArray(R.array.colors_25).getColor(2, 0)
        // single() fails if the key matches no row or several.
        val storedColor = { runBlocking(Dispatchers.Default) { dao.findCardByRegistrationKey(card.registrationKey).single().colorId } }
        holder.binding.prefColor.performClick()
        grid(palette(fragment).window!!.decorView)!!.getChildAt(2).performClick()
        TestApp.waitFor { storedColor() == color }
        holder.binding.prefColor.performClick()
        (palette(fragment) as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        TestApp.waitFor { storedColor() == null }

        // The star toggles favoriteCardId between the card id and -1; the third click leaves it
        // set, so the deletion must clear it.
        holder.binding.isFavorite.performClick()
        assertEquals(card.id, prefs.favoriteCardId)
        holder.binding.isFavorite.performClick()
        assertEquals(-1L, prefs.favoriteCardId)
        holder.binding.isFavorite.performClick()

        // Flipping to the back makes the delete action available before it is invoked.
        holder.binding.flipCard.performClick()
        menu.performIdentifierAction(R.id.action_delete_card, 0)
        val confirm = alert()
        assertEquals(activity.getString(R.string.delete_card_message), message(confirm))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // On a device the stack collapses after its animation, when the removal has already read
        // the selected card: the looper runs up to the dialog's answer, then waits for the removal.
        val end = System.currentTimeMillis() + 10_000
        while (fragment.binding.stackviewMain.selectPosition != -1) {
            check(System.currentTimeMillis() < end) { "Dialog not answered" }
            shadowOf(Looper.getMainLooper()).runOneTask()
        }
        while (runBlocking(Dispatchers.Default) { dao.findCardByRegistrationKey(card.registrationKey).single().status } != REMOVE_REQUESTED) {
            check(System.currentTimeMillis() < end) { "Removal not asked for" }
            Thread.sleep(20)
        }
        // Once the row is gone, the add prompt is back and the favourite id is -1 again.
        TestApp.waitFor(30_000) { runBlocking(Dispatchers.Default) { dao.findCardByRegistrationKey(card.registrationKey).isEmpty() } }
        assertTrue(fragment.binding.addCardLayout.root.isVisible)
        assertEquals(-1L, prefs.favoriteCardId)
    }

    private fun palette(fragment: Fragment): Dialog {
        // The palette is a PaletteDialog fragment tagged color_dialog in the parent fragment
        // manager; the wait covers its dialog being created and shown.
        TestApp.waitFor { (fragment.parentFragmentManager.findFragmentByTag("color_dialog") as? PaletteDialog)?.dialog?.isShowing == true }
        return (fragment.parentFragmentManager.findFragmentByTag("color_dialog") as PaletteDialog).dialog!!
    }

    /**
     * Depth-first search that returns the first GridLayout at or below the view, or null when
     * there is none.
     */
    private fun grid(view: View): GridLayout? = view as? GridLayout
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { grid(g.getChildAt(it)) } }

    @Test
    fun autoUnlocksFavouriteOnOpening() {
        val card = registerWithCard()
        // Favourite and auto-unlock are set before launch, so the screen unlocks the favourite on
        // opening without any tap.
        prefs.favoriteCardId = card.id!!
        prefs.autoUnlock = true
        val activity = TestApp.launchCards()
        val fragment = TestApp.cardsFragment(activity)
        TestApp.waitFor(15_000) { fragment.binding.result.isVisible }
        assertEquals(card.id, ConektManagers.cardManager.selectedCard?.id)
        // The remaining-seconds text must still read 10 when the result appears.
        assertEquals("10", fragment.binding.textSecondsRemaining.text.toString())
        assertEquals(activity.getString(R.string.credential_success), fragment.binding.resultText.text.toString())
        // The analytics event is looked for among the logs under the FirebaseAnalytics tag, with
        // AUTO_UNLOCK as its source.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("CredentialActivated") && it.msg.contains("ActivationSource=AUTO_UNLOCK") })
    }
}
