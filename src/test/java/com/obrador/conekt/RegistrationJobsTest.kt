/*
 * Robolectric tests that drive registration from the splash screen: entering the phone number with
 * its country and privacy checks, entering the SMS token, the error dialogs, and the hand-off to
 * the cards screen. Each test starts from TestApp.reset() and builds SplashActivity through
 * launch(). It then polls with TestApp.waitFor or TestApp.settle while the main looper runs, and
 * checks views, preferences and the managers held by ConektManagers. Sent SMS are seen only as log
 * entries under SdkManager.SMS_LOG_TAG, and the last six characters of the latest entry are used
 * as the token. Some tests call RegistrationManager, ServerErrorParser or SharedPreferencesManager
 * directly instead of going through the screens.
 */
package com.obrador.conekt

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import com.legic.mobile.sdk.api.SdkManager
import com.obrador.conekt.modules.SplashActivity
import com.obrador.conekt.modules.authentication.LoginFragment
import com.obrador.conekt.modules.cards.CardsActivity
import com.obrador.conekt.modules.utils.view.ServerErrorParser
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.data.message.ConektError
import com.obrador.conekt.system.data.message.RegistrationMessage
import com.obrador.conekt.system.managers.CardManager
import com.obrador.conekt.system.managers.SharedPreferencesManager
import com.obrador.conekt.system.managers.SynchronizationManager
import com.sollavia.keyscan.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RegistrationJobsTest {
    /**
     * These are getters, so each use reads the current application and preferences manager instead
     * of an instance captured when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = ConektManagers.sharedPreferencesManager
    /**
     * Counts every log entry with the SMS tag so far, so tests can compare it with how many SMS
     * should have gone out.
     */
    private val smsCount get() = ShadowLog.getLogsForTag(SdkManager.SMS_LOG_TAG).size

    /**
     * Resets the app's static state before each test, so managers and preferences from an earlier
     * test do not carry over.
     */
    @Before
    fun setUp() = TestApp.reset()

    /**
     * setup() takes the activity through create, start and resume; a null intent gives the
     * activity its default launch intent.
     */
    private fun launch(intent: Intent? = null) = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()

    /**
     * The register button exists only once the login fragment is inflated, and settle() then runs
     * the main-thread work it posted.
     */
    private fun loginScreen() = launch().also { s -> TestApp.waitFor { s.findViewById<View>(R.id.btn_register) != null }; TestApp.settle() }

    private fun nextActivity(s: SplashActivity): Intent {
        var next: Intent? = null
        // nextStartedActivity hands out each started intent once, so the loop keeps the first
        // non-null one in next.
        TestApp.waitFor { next = shadowOf(s).nextStartedActivity; next != null }
        return next!!
    }

    private fun SplashActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Fills in the +41 prefix and the number, ticks the privacy box, asserts that the register
     * button became enabled and then presses it; the button needs both a valid number and the
     * ticked box.
     */
    private fun SplashActivity.enterNumber(number: String) {
        findViewById<EditText>(R.id.phone_number_prefix).setText("+41")
        findViewById<EditText>(R.id.phone_number).setText(number)
        findViewById<CheckBox>(R.id.check_login).performClick()
        findViewById<Button>(R.id.btn_register).apply { assertTrue(isEnabled) }.performClick()
    }

    /**
     * The token field appears only after the number step has answered, so waiting for it marks the
     * end of the SMS request.
     */
    private fun tokenScreen() = loginScreen().apply {
        enterNumber("791234567")
        TestApp.waitFor { findViewById<View>(R.id.edit_token) != null }
    }

    /** Waits for an error dialog other than [previous] and checks its title and message. */
    private fun dialog(title: Int, message: String, previous: AlertDialog? = null): AlertDialog {
        // The wait ends only on a showing AlertDialog that is not the same object as previous, so
        // a dialog already checked and dismissed does not satisfy it.
        TestApp.waitFor { ShadowDialog.getLatestDialog().let { it is AlertDialog && it != previous && it.isShowing } }
        val shown = ShadowDialog.getLatestDialog() as AlertDialog
        // Title and message sit in separate TextViews, so every text in the dialog window is
        // collected.
        val texts = texts(shown.window!!.decorView)
        // The collected texts double as the failure message, so a mismatch shows what the dialog
        // actually displayed.
        assertTrue(texts.toString(), texts.containsAll(listOf(app.getString(title), message)))
        // Dismissing here lets a later call wait for the next dialog.
        return shown.also { it.dismiss() }
    }

    /**
     * Walks the view tree depth first and takes text from every TextView, including hidden ones.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun startOnFreshInstallClearsPreferencesAndShowsRegistration() {
        // Seeds a saved number and the app-used flag before launch; the assertions below expect
        // the start to clear the number and report first use again.
        SharedPreferencesManager.getInstance(app).run { prefPhoneNumber = "41791234567"; setAppUsed() }
        val splash = loginScreen()
        // The login screen is expected as the first child fragment of the primary navigation
        // fragment.
        assertTrue(splash.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments[0] is LoginFragment)
        assertEquals("", prefs.prefPhoneNumber)
        assertTrue(prefs.isFirstUse)
    }

    @Test
    fun startWhenRegisteredMigratesAndHandsShortcutToCards() {
        // Registers through RegistrationManager with the logged token, so the splash starts on a
        // registered device.
        TestApp.register()
        // Captured so the test can check later that startup keeps this same card manager instance.
        val cardManager = ConektManagers.cardManager
        // Writes raw keys into the default preferences file; commit() writes synchronously, so the
        // values are in place before the splash starts, and the last assertion expects the counter
        // of 2 back through prefs.rejectedCardCounter.
        app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE).edit().putBoolean("FIRST_TIME_USE", false)
            .putString("PREFS_KEY_PHONE_NUMBER", "+41781112233").putInt("REJECTED_CARD_COUNTER", 2).commit()
        // A launcher shortcut with card id 7; the cards screen must receive the same action and
        // extra.
        val splash = launch(Intent("SHORTCUT_TOUCH_CARD").putExtra(CardManager.EXTRA_CARD_ID, 7L))
        val next = nextActivity(splash)
        assertEquals(CardsActivity::class.java.name, next.component!!.className)
        assertEquals("SHORTCUT_TOUCH_CARD", next.action)
        assertEquals(7L, next.getLongExtra(CardManager.EXTRA_CARD_ID, 0))
        assertSame(cardManager, ConektManagers.cardManager)
        assertEquals(2, prefs.rejectedCardCounter)
    }

    @Test
    fun registersNumberWithCountryAndPrivacyChecks() {
        val s = loginScreen()
        val register = s.findViewById<Button>(R.id.btn_register)
        val flag = s.findViewById<ImageView>(R.id.image_country_flag)
        // With no input, the screen defaults to +1, United States and the US flag.
        assertEquals("+1" to "United States", s.text(R.id.phone_number_prefix) to s.text(R.id.edit_country))
        assertEquals(R.drawable.flag_us, shadowOf(flag.drawable).createdFromResId)
        // Typing 1684 reformats the prefix to "+1 684" and picks American Samoa, so the whole
        // typed code selects the country, not only its first digit.
        s.findViewById<EditText>(R.id.phone_number_prefix).setText("1684")
        assertEquals("+1 684" to "American Samoa", s.text(R.id.phone_number_prefix) to s.text(R.id.edit_country))

        s.findViewById<View>(R.id.country_picker).performClick()
        TestApp.settle()
        // The picker is reached through LoginFragment.mCountryPicker, which is non-null only after
        // the picker button was clicked.
        val picker = (s.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments[0] as LoginFragment).mCountryPicker!!
        // The search "switz" leaves exactly one entry, which the next lines check and select.
        picker.requireView().findViewById<EditText>(R.id.country_picker_search).setText("switz")
        val list = picker.requireView().findViewById<ListView>(R.id.country_picker_listview)
        assertEquals(1, list.adapter.count)
        // Selecting position 0 sets the prefix, country and flag, and removes the picker.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        TestApp.settle()
        assertFalse(picker.isAdded)
        assertEquals("+41" to "Switzerland", s.text(R.id.phone_number_prefix) to s.text(R.id.edit_country))
        assertEquals(R.drawable.flag_ch, shadowOf(flag.drawable).createdFromResId)

        val box = s.findViewById<CheckBox>(R.id.check_login)
        s.findViewById<EditText>(R.id.phone_number).setText("791234567")
        // A valid nine-digit number is not enough while the privacy box is unticked.
        assertFalse(register.isEnabled)
        // Coming online does not pass over the unchecked privacy box.
        s.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        TestApp.settle()
        assertFalse(register.isEnabled)
        box.performClick()
        assertTrue(register.isEnabled)
        // With the box ticked, both 5 and 14 digits disable the button, while the 9-digit number
        // above enabled it.
        for (tooShortOrLong in listOf("12345", "12345678901234")) {
            s.findViewById<EditText>(R.id.phone_number).setText(tooShortOrLong)
            assertFalse(tooShortOrLong, register.isEnabled)
        }
        (box.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(box) }
        assertEquals(Uri.parse(s.getString(R.string.privacy_policy_url)), shadowOf(s).nextStartedActivity.data)

        s.findViewById<EditText>(R.id.phone_number).setText("791234567")
        register.performClick()
        TestApp.waitFor { s.findViewById<View>(R.id.edit_token) != null }
        // Exactly one SMS is logged, addressed to prefix and number joined without separators.
        assertTrue(ShadowLog.getLogsForTag(SdkManager.SMS_LOG_TAG).single().msg.startsWith("SMS to +41791234567:"))
    }

    @Test
    fun malformedNumberShowsErrorAndIsNotSentAgain() {
        val s = loginScreen()
        // enterNumber asserts that the button accepts "12-34-5", so the rejection only comes from
        // the SMS request, which shows the number as typed.
        s.enterNumber("12-34-5")
        val first = dialog(R.string.error_sms_title, s.getString(R.string.error_sms_message, "12-34-5"))
        // A second press on the same number gives the default error instead of another SMS
        // request, and smsCount stays 0 for both attempts.
        s.findViewById<Button>(R.id.btn_register).apply { assertTrue(isEnabled) }.performClick()
        dialog(R.string.error_default_title, s.getString(R.string.error_default_message), first)
        assertEquals(0, smsCount)
    }

    @Test
    fun rightSmsTokenRegistersAndOpensCards() {
        val s = tokenScreen()
        val field = s.findViewById<EditText>(R.id.edit_token)
        field.setText("123456")
        // The field groups the six digits as three plus three.
        assertEquals("123 456", field.text.toString())
        // The last SMS log entry ends in the token; setText replaces the grouped test input.
        field.setText(ShadowLog.getLogsForTag(SdkManager.SMS_LOG_TAG).last().msg.takeLast(6))
        s.findViewById<Button>(R.id.enroll_token).apply { assertTrue(isEnabled) }.performClick()
        assertEquals(CardsActivity::class.java.name, nextActivity(s).component!!.className)
        // The splash finishes once it has started the cards screen.
        assertTrue(s.isFinishing)
        assertTrue(ConektManagers.conektLegicManager.isRegisteredToBackend())
        assertFalse(prefs.isFirstUse)
        // Registration also starts a first synchronisation, which must report Success.
        TestApp.waitFor { ConektManagers.synchronizationManager.syncData.value?.status == SynchronizationManager.SyncStatus.Success }
    }

    @Test
    fun malformedOrWrongTokenShowsDialogs() {
        val s = tokenScreen()
        val field = s.findViewById<EditText>(R.id.edit_token)
        val enroll = s.findViewById<Button>(R.id.enroll_token)
        // A letter in the token is refused with the incorrect-credentials dialog.
        field.setText("12a456")
        enroll.performClick()
        val first = dialog(R.string.activity_login_incorrect_credentials_title, s.getString(R.string.activity_login_incorrect_credentials_message))
        val token = ShadowLog.getLogsForTag(SdkManager.SMS_LOG_TAG).last().msg.takeLast(6)
        // Changes only the first digit, adding one modulo 10: "123456" becomes "223456" and
        // "923456" becomes "023456". The token stays six digits but is wrong.
        field.setText("${(token[0] - '0' + 1) % 10}${token.drop(1)}")
        enroll.apply { assertTrue(isEnabled) }.performClick()
        // A well-formed but wrong token gives the invalid-key dialog, the device stays
        // unregistered and the button stays enabled for another try.
        dialog(R.string.error_invalid_ekey_title, s.getString(R.string.error_invalid_ekey_message), first)
        assertFalse(ConektManagers.conektLegicManager.isRegisteredToBackend())
        assertTrue(enroll.isEnabled)
    }

    @Test
    fun splashLeftBeforeItsAnswerOpensNothing() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The activity is destroyed before doOnAuthentication runs, so its answer arrives with no
        // screen left to open anything.
        splash.pause().stop().destroy()
        splash.get().doOnAuthentication()
        TestApp.settle()
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }

    @Test
    fun tokenBeforeAnySmsIsRefused() {
        // The services are started without any registerPhoneNumber call, so no SMS token exists
        // yet.
        ConektManagers.initMainServices(app)
        val result = MutableLiveData<RegistrationMessage>()
        // runBlocking waits for the suspend call, but the result can be posted later, hence the
        // wait on the LiveData.
        runBlocking { ConektManagers.registrationManager.confirmRegistration("123456", result) }
        TestApp.waitFor { result.value != null }
        assertEquals(ConektError.Error.LegicException, result.value!!.error!!.error)
        assertFalse(ConektManagers.conektLegicManager.isRegisteredToBackend())
    }

    @Test
    fun serverErrorParserTextsByCode() {
        // The third argument is an empty string and the fourth is the number formatted into the
        // SMS message.
        fun texts(code: Int) = ServerErrorParser(app, code, "", "0791234567").let { it.formattedTitle to it.formattedMessage }
        val invalidKey = app.getString(R.string.error_invalid_ekey_title) to app.getString(R.string.error_invalid_ekey_message)
        // Codes 49010 and 49200 both map to the invalid-key texts.
        assertEquals(invalidKey, texts(49010))
        assertEquals(invalidKey, texts(49200))
        assertEquals(app.getString(R.string.error_default_title) to app.getString(R.string.error_no_connectivity), texts(ServerErrorParser.ERROR_CODE_NO_CONNECTION))
        // Code 69300 gives the SMS title and the SMS message with "0791234567" filled in.
        assertEquals(app.getString(R.string.error_sms_title) to app.getString(R.string.error_sms_message, "0791234567"), texts(69300))
        // A code with no specific mapping, such as 40100, gives the default title and message.
        assertEquals(app.getString(R.string.error_default_title) to app.getString(R.string.error_default_message), texts(40100))
    }

    @Test
    fun duplicateSmsGuardBlocksOnlySameNumberAfterFailure() {
        ConektManagers.initMainServices(app)
        // Sends one number through RegistrationManager and returns the first message it posts.
        fun send(number: String): RegistrationMessage {
            val result = MutableLiveData<RegistrationMessage>()
            runBlocking { ConektManagers.registrationManager.registerPhoneNumber(number, true, result) }
            TestApp.waitFor { result.value != null }
            return result.value!!
        }
        // This malformed number fails with server code 69300.
        assertEquals(69300, send("+41 12-34-5").error!!.errorCode)
        // The same number written with spaces, no plus and no dashes is refused as SmsAlreadySent
        // instead of being sent again.
        assertEquals(ConektError.Error.SmsAlreadySent, send("41 12 34 5").error!!.error)
        // A different, valid number goes through, and sending it again also succeeds, so the guard
        // applies only after a failure.
        assertTrue(send("+41 79 123 45 67").isSuccessful)
        assertTrue(send("+41791234567").isSuccessful)
        // Only the two successful requests logged an SMS.
        assertEquals(2, smsCount)
    }

    @Test
    fun deviceIdIsArgumentOrSavedNumberCutToSix() {
        val prefs = SharedPreferencesManager.getInstance(app)
        prefs.prefPhoneNumber = "41791234567"
        // An argument is returned unchanged.
        assertEquals("0041791234567", prefs.getDeviceId("0041791234567"))
        // Without an argument, the saved number "41791234567" is cut to its first six characters,
        // "417912".
        assertEquals("417912", prefs.getDeviceId())
        prefs.prefPhoneNumber = "12345"
        // A saved number shorter than six characters is returned whole.
        assertEquals("12345", prefs.getDeviceId())
    }
}
