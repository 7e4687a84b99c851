package com.obrador.conekt

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.obrador.conekt.modules.SplashActivity
import com.obrador.conekt.modules.cards.CardsActivity
import com.obrador.conekt.modules.cards.CardsFragment
import com.obrador.conekt.system.data.message.RegistrationMessage
import com.sollavia.keyscan.R
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import com.legic.mobile.sdk.api.SdkManager
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.data.ConektDatabase
import com.obrador.conekt.system.managers.SharedPreferencesManager
import com.obrador.conekt.system.managers.migration.MigrationManager
import com.obrador.conekt.system.utils.SingletonHolder
import java.time.Duration
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import org.robolectric.Shadows.shadowOf

/**
 * Test helpers: a fresh app process for each test (Robolectric keeps static state between tests)
 * and waiting for the app's background work.
 */
object TestApp {
    private val creators = mutableMapOf<SingletonHolder<*, *>, Any?>()

    fun reset(backendSettings: Properties? = null) {
        ConektManagers.stopServices()
        // The old app's synchronisation loops end with its process: restarts from two threads at
        // once leave loops that stop() does not reach. (None before the first app.)
        runCatching { ReflectionHelpers.getField<ExecutorService>(ConektManagers.synchronizationManager, "singleThreadExecutor").shutdownNow() }
        // The old app's queued answers and its coroutines end before the new app starts.
        SdkManager.reset(backendSettings)
        Thread.sleep(500)
        ConektManagers::class.java.getDeclaredField("isInitialized").apply { isAccessible = true }.setBoolean(null, false)
        for (holder in listOf(SharedPreferencesManager.Companion, ConektDatabase.Companion)) {
            val creator = SingletonHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }
            val instance = SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }
            creators.getOrPut(holder) { creator.get(holder) }
            creator.set(holder, creators[holder])
            instance.set(holder, null)
        }
        SdkManager.reset(backendSettings)
        MigrationManager.clearLog()
    }

    /** Registers [phone] through RegistrationManager with the logged SMS token, as the login screens do. */
    fun register(phone: String = "+41781112233", shareUsage: Boolean = true) {
        ConektManagers.initMainServices(RuntimeEnvironment.getApplication())
        val started = MutableLiveData<RegistrationMessage>()
        runBlocking { ConektManagers.registrationManager.registerPhoneNumber(phone, shareUsage, started) }
        waitFor { started.value != null }
        val finished = MutableLiveData<RegistrationMessage>()
        val token = ShadowLog.getLogsForTag(SdkManager.SMS_LOG_TAG).last().msg.takeLast(6)
        runBlocking { ConektManagers.registrationManager.confirmRegistration(token, finished) }
        waitFor { finished.value?.isSuccessful == true }
    }

    /** The cards screen that launchCards opened last, to pause or leave it. */
    lateinit var cards: ActivityController<CardsActivity>

    /** Starts the app as its launcher does and returns the cards screen it opens. */
    fun launchCards(intent: Intent? = null): CardsActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        var next: Intent? = null
        waitFor { next = shadowOf(splash).nextStartedActivity; next != null }
        cards = Robolectric.buildActivity(CardsActivity::class.java, next).setup()
        return cards.get()
    }

    /** What [block] let reach the uncaught-exception handler, on any thread: on a device, a crash. */
    fun crashes(block: () -> Unit): List<Throwable> {
        val crashes = CopyOnWriteArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try { block() } finally { Thread.setDefaultUncaughtExceptionHandler(handler) }
        return crashes
    }

    fun cardsFragment(activity: CardsActivity) = activity.supportFragmentManager
        .findFragmentById(R.id.nav_host_fragment_cards)!!.childFragmentManager.fragments[0] as CardsFragment

    /** Runs the main looper until [condition] holds, while the background threads work. */
    fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            settle(20)
        }
    }

    /** Waits until the backend has answered everything that the app asked, twice in a row. */
    fun quiet() = repeat(2) { waitFor(30_000) { settle(); SdkManager.isIdle() } }

    fun settle(millis: Long = 300) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }
}
