/*
 * Tests of synchronisation with the SDK backend. The first registers, waits for the first
 * successful sync and for the backend to go idle, requests a neon file with a registration key,
 * and expects the key among the active cards only after more than ten seconds. The second starts
 * the services without registering and expects a failed sync result with no backend
 * synchronise-start event.
 */
package com.obrador.conekt

import com.legic.mobile.sdk.api.SdkManager
import com.legic.mobile.sdk.api.listener.BackendEventListener
import com.legic.mobile.sdk.api.types.NeonFileParameter
import com.legic.mobile.sdk.api.types.NeonFileState
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.data.CardModel
import com.obrador.conekt.system.managers.SynchronizationManager.SyncResult
import com.obrador.conekt.system.managers.SynchronizationManager.SyncStatus
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SyncJobsTest {
    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun deploysKeyRequestedAtBackendAtNextPeriodicSync() {
        TestApp.register()
        TestApp.waitFor { ConektManagers.synchronizationManager.syncData.value?.status == SyncStatus.Success }
        TestApp.quiet()
        var active = listOf<CardModel>()
        // observeForever delivers on the main looper, which waitFor keeps running, so active
        // tracks the current active cards.
        ConektManagers.conektDatabase.cardDao.findAllActiveCardsLive().observeForever { active = it }
        val sdk = SdkManager.getInstance()
        // single() requires exactly one available neon file; it is requested with the key as its
        // registration parameter.
        sdk.requestAddNeonFile(sdk.getAllNeonFilesWithState(NeonFileState.AVAILABLE).single(),
            listOf(NeonFileParameter("MACRegistrationKey", KEY)))
        val requested = System.currentTimeMillis()
        TestApp.waitFor(20_000) { active.any { it.registrationKey == KEY } }
        // The key arrived more than ten seconds after the request, within the twenty-second wait,
        // so it came with a later periodic sync rather than right away.
        assertTrue(System.currentTimeMillis() - requested > 10_000)
    }

    @Test
    fun failsWithoutSyncLoopWhenNotRegistered() {
        TestApp.settle(500) // the stand-in's answers to the previous test end
        val backendEvents = mutableListOf<String>()
        // A dynamic proxy implements every BackendEventListener callback by recording its method
        // name and returning null.
        SdkManager.getInstance().registerForBackendEvents(Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(BackendEventListener::class.java)) { _, method, _ -> backendEvents += method.name; null } as BackendEventListener)
        ConektManagers.initMainServices(RuntimeEnvironment.getApplication())
        ConektManagers.startServices()
        TestApp.settle(1000)
        // Without registration the sync reports Failure with count 0.
        assertEquals(SyncResult(SyncStatus.Failure, 0), ConektManagers.synchronizationManager.syncData.value)
        assertFalse(backendEvents.contains("backendSynchronizeStartEvent"))
    }

    private companion object {
        /**
         * The key requested at the backend and looked for in the active cards.
         */
        const val KEY = "K7Q2M9X4T1B8R6W3"
    }
}
