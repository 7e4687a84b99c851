/*
 * Runs a repeating backend synchronization loop on a single-thread coroutine dispatcher and
 * publishes each sync outcome through syncData. Constructing the manager immediately attempts a
 * sync. start launches a loop only when the SDK is started and registered to the backend; when the
 * SDK is started but not registered, it posts a Failure with zero duration instead. The inner
 * RegistrationEventHandler receives backend events: it sets isSynchronizing and the start time on
 * a sync-start event and posts the result on a sync-done event. stop cancels the loop and
 * unregisters the handler.
 */
package com.obrador.conekt.system.managers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.legic.mobile.sdk.api.exception.SdkException
import com.legic.mobile.sdk.api.listener.BackendEventListener
import com.legic.mobile.sdk.api.types.SdkStatus
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

class SynchronizationManager(private val conektManager: ConektLegicManager):
    CoroutineScope {

    //region private members
    private var job: CompletableJob = Job()
    /**
     * Reads job on every access, so after start replaces job, the next launch attaches to the new
     * job while still running on the same executor thread.
     */
    override val coroutineContext: CoroutineContext
        get() = job + singleThreadExecutor.asCoroutineDispatcher()

    private lateinit var registrationEventHandler: RegistrationEventHandler
    /**
     * Set by the sync-start event and cleared by the sync-done event and by stop; while it is
     * true, synchronize does nothing.
     */
    private var isSynchronizing = false
    private var startSyncTimeStamp = 0L

    /**
     * Declared before the init block, so it is already initialized when init launches the loop;
     * the same holds for syncMutableData. Moving init above these fields would leave them null at
     * that point.
     */
    private val singleThreadExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    //endregion

    data class SyncResult(
        val status: SyncStatus,
        val syncDuration: Long
    )

    enum class SyncStatus{
        Success,
        Failure
    }

    private val syncMutableData = MutableLiveData<SyncResult>()
    internal val syncData: LiveData<SyncResult> = syncMutableData

    /**
     * The handler is created before synchronize because restart calls stop, which unregisters
     * registrationEventHandler, and that needs a value.
     */
    init {
        registrationEventHandler = RegistrationEventHandler()
        synchronize()
        startSyncTimeStamp = System.currentTimeMillis()
    }

    /**
     * Clearing the flag here means a synchronize call after stop always restarts.
     */
    fun stop() {
        isSynchronizing = false
        job.cancel()
        registrationEventHandler.unregister()
    }

    fun synchronize() {
        if (isSynchronizing) return
        restart()
    }

    //region private functions
    private fun restart() {
        // Stopping first cancels any earlier loop and listener, so only one loop and one
        // registered handler exist at a time.
        stop()
        start()
    }

    private fun start() {
        // When the SDK is not started, this returns without posting anything and leaves the job
        // cancelled by stop.
        if(!conektManager.mLegicManager.isStarted) return
        if (!conektManager.isRegisteredToBackend) {
            syncMutableData.postValue(SyncResult(SyncStatus.Failure, 0))
            return
        }
        // The new handler registers itself in its init. A fresh Job is needed because the
        // cancelled one cannot start new coroutines.
        registrationEventHandler = RegistrationEventHandler()
        job = Job()
        launch {
            // The first sync runs immediately. delay is cancellable, so stop ends the loop during
            // the wait.
            while(isActive) {
                conektManager.mLegicManager.synchronizeWithBackend()
                delay(AUTOSYNC_TIMER_PERIOD)
            }
        }
    }
    //endregion

    inner class RegistrationEventHandler: BackendEventListener {
        fun unregister() {
            conektManager.mLegicManager.unregisterForBackendEvents(this)
        }
        init {
            try {
                // If registration throws SdkException, the error is logged and the handler
                // unregisters itself.
                conektManager.mLegicManager.registerForBackendEvents(this)
            } catch (ex:SdkException) {
                Timber.e("Could not register listeners: " + ex.localizedMessage)
                unregister()
            }
        }
        override fun backendRegistrationInitializedEvent(sdkStatus: SdkStatus?) {
            /// not interested
        }
        override fun backendRegistrationFinishedEvent(sdkStatus: SdkStatus?) {
        }
        override fun backendUnregisteredEvent(sdkStatus: SdkStatus?) {
        }
        override fun backendSynchronizeStartEvent() {
            isSynchronizing = true
            startSyncTimeStamp = System.currentTimeMillis()
        }
        override fun backendSynchronizeDoneEvent(sdkStatus: SdkStatus) {
            // Example: a start event at 1000 ms and a done event at 1800 ms give 800. Without a
            // start event, the duration is measured from the timestamp set in init.
            val syncDuration = System.currentTimeMillis() - startSyncTimeStamp
            isSynchronizing = false
            // A result that arrives after stop is dropped.
            if (job.isCancelled)
                return
            if(sdkStatus.isSuccess)
                syncMutableData.postValue(SyncResult(SyncStatus.Success, syncDuration))
            else
                syncMutableData.postValue(SyncResult(SyncStatus.Failure, syncDuration))
        }

    }

    companion object {
        /**
         * 15 seconds between the end of one synchronizeWithBackend call and the start of the next.
         */
        private const val AUTOSYNC_TIMER_PERIOD = 15000L
    }

}
