package com.obrador.conekt

import android.os.Looper
import com.legic.mobile.sdk.api.SdkManager
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.data.ConektDatabase
import com.obrador.conekt.system.managers.SharedPreferencesManager
import com.obrador.conekt.system.managers.migration.MigrationManager
import com.obrador.conekt.system.utils.SingletonHolder
import java.time.Duration
import java.util.Properties
import org.robolectric.Shadows.shadowOf

/**
 * Test helpers: a fresh app process for each test (Robolectric keeps static state between tests)
 * and waiting for the app's background work.
 */
object TestApp {
    private val creators = mutableMapOf<SingletonHolder<*, *>, Any?>()

    fun reset(backendSettings: Properties? = null) {
        ConektManagers.stopServices()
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

    /** Runs the main looper until [condition] holds, while the background threads work. */
    fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            settle(20)
        }
    }

    fun settle(millis: Long = 300) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }
}
