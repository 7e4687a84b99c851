/*
 * Creates the app's managers, wires them together in dependency order and exposes them as global
 * properties for the migration and start/stop helpers. initMainServices must run before any other
 * method or property access. The migration methods read lateinit fields directly and would throw
 * if called earlier. startServices and stopServices silently do nothing until it has run. Firebase
 * and Crashlytics collection are enabled before any manager is built.
 */
package com.obrador.conekt.system

import android.annotation.SuppressLint
import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.obrador.conekt.system.managers.CardManager
import com.obrador.conekt.system.managers.ConektLegicManager
import com.obrador.conekt.system.managers.DataManager
import com.obrador.conekt.system.managers.FarpointeReaderManager
import com.obrador.conekt.system.managers.FileManager
import com.obrador.conekt.system.managers.NetworkManager
import com.obrador.conekt.system.managers.RegistrationManager
import com.obrador.conekt.system.managers.SharedPreferencesManager
import com.obrador.conekt.system.managers.SynchronizationManager
import com.obrador.conekt.system.managers.analytics.AnalyticMetrics
import com.obrador.conekt.system.managers.analytics.AnalyticsManager
import com.obrador.conekt.system.managers.migration.MigrationManager
import kotlinx.coroutines.runBlocking

/**
 * A singleton object that holds the application's manager instances.
 *
 * The managers are created once in [initMainServices]; later calls do nothing,
 * so only a single instance of each manager is created throughout the application's lifecycle.
 */
@SuppressLint("StaticFieldLeak")
object ConektManagers {
    /**
     * Set only after every manager below is assigned, so if a constructor throws midway the flag
     * stays false and the next call rebuilds everything.
     */
    private var isInitialized = false

    // Initialized when calling initMainServices
    lateinit var sharedPreferencesManager: SharedPreferencesManager
    lateinit var networkManager: NetworkManager
    lateinit var conektLegicManager: ConektLegicManager
    lateinit var synchronizationManager: SynchronizationManager
    lateinit var analyticsManager: AnalyticsManager
    lateinit var registrationManager: RegistrationManager
    lateinit var farpointeReaderManager: FarpointeReaderManager
    lateinit var conektDatabase: DataManager
    lateinit var fileManager: FileManager
    lateinit var cardManager: CardManager

    fun initMainServices(context: Context) {
        if(!isInitialized) {
            FirebaseApp.initializeApp(context)
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
            conektDatabase = DataManager.init(context)

            // Each manager is built after everything it receives: ConektLegicManager takes
            // networkManager, SynchronizationManager takes conektLegicManager, and CardManager
            // takes six earlier values plus the context.
            networkManager = NetworkManager()
            conektLegicManager = ConektLegicManager(context, networkManager)
            synchronizationManager = SynchronizationManager(conektLegicManager)
            sharedPreferencesManager = SharedPreferencesManager.getInstance(context)
            analyticsManager = AnalyticsManager(context, sharedPreferencesManager)
            registrationManager = RegistrationManager(conektLegicManager, sharedPreferencesManager)
            farpointeReaderManager = FarpointeReaderManager(conektLegicManager)
            fileManager = FileManager(conektLegicManager, synchronizationManager)
            cardManager = CardManager(
                synchronizationManager,
                fileManager,
                farpointeReaderManager,
                conektDatabase,
                sharedPreferencesManager,
                context
            )

            isInitialized = true
        }
    }

    fun migrateOldPreferences(context: Context) {
        // runBlocking holds the calling thread until the suspending migration finishes, so callers
        // continue only once preferences are migrated; on the main thread this blocks the UI for
        // that time.
        runBlocking { MigrationManager.migratePreferences(context, sharedPreferencesManager) }
    }

    fun migrateOldDB(context: Context){
        // Same blocking wait, and it reads conektDatabase, sharedPreferencesManager and
        // conektLegicManager, so initMainServices must have completed first.
        runBlocking { MigrationManager.migrate(context, conektDatabase.getCardDao(), sharedPreferencesManager, conektLegicManager) }
    }

    fun stopServices() {
        // Without this check, a call before initialization would throw on the uninitialized
        // lateinit fields.
        if (ConektManagers.isInitialized) {
            conektLegicManager.deactivateBLE()
            synchronizationManager.stop()
        }
    }

    fun startServices() {
        if(isInitialized) {
            // Synchronization starts whatever the Bluetooth state; the check below only records an
            // analytics event when Bluetooth is off and never stops startup.
            synchronizationManager.synchronize()

            if (!networkManager.isBluetoothEnabled) {
                analyticsManager.recordEvent(AnalyticMetrics.AnalyticsEventType.BLENotActiveOnEntry)
            }
        }
    }
}
