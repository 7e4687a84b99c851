/*
 * Wraps the mobile SDK's neon file calls reached through conektManager.mLegicManager. It finds the
 * request file, whose definition name contains "reqMAC", and asks the backend to add a file keyed
 * by a MAC registration key. It also activates, deactivates and removes files that match a file id
 * compared byte by byte. Requests are followed by syncManager.synchronize(), and the backend's
 * answers come back through SDK callbacks. The inner FileEventListener registers itself when a
 * FileManager is built, turns those callbacks into FileEvent values and posts them to the LiveData
 * that fileEvents exposes.
 */
package com.obrador.conekt.system.managers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.obrador.conekt.system.data.legic.DeviceFile
import com.obrador.conekt.system.data.legic.EmptyFile
import com.obrador.conekt.system.data.legic.FarpointeNeonFile
import com.obrador.conekt.system.data.legic.dispatch
import com.obrador.conekt.system.data.message.FarpointeFileChangedEvent
import com.obrador.conekt.system.data.message.FileEvent
import com.obrador.conekt.system.data.message.MacRequestFileChangedEvent
import com.obrador.conekt.system.data.message.None
import com.obrador.conekt.system.data.message.ReaderReadFile
import com.obrador.conekt.system.data.message.RequestAddFileDone
import com.obrador.conekt.system.data.message.RequestRemoveFileDone
import com.legic.mobile.sdk.api.exception.SdkException
import com.legic.mobile.sdk.api.listener.NeonFileEventListener
import com.legic.mobile.sdk.api.types.NeonFile
import com.legic.mobile.sdk.api.types.NeonFileDefaultMode
import com.legic.mobile.sdk.api.types.NeonFileParameter
import com.legic.mobile.sdk.api.types.NeonFileState
import com.legic.mobile.sdk.api.types.NeonSubFile
import com.legic.mobile.sdk.api.types.RfInterface
import com.legic.mobile.sdk.api.types.SdkStatus

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import timber.log.Timber

class FileManager(
    private val conektManager: ConektLegicManager,
    private val syncManager: SynchronizationManager
) : CoroutineScope {
    /**
     * Built during construction, so SDK file event registration happens as soon as a FileManager
     * exists. It must stay above fileEvents, whose initializer reads this listener's LiveData.
     */
    private val fileEventListener = FileEventListener()
    internal val fileEvents: LiveData<FileEvent> = fileEventListener.fileEvents

    /**
     * The getter adds a fresh Job on every read, so coroutines launched from this scope get no
     * common parent job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + Job()

    private fun getFileForRequest(): NeonFile? {
        return try {
            // Collects AVAILABLE files first and then REJECTED ones into one list; the spread
            // copies each SDK list into the ArrayList.
            val availableFiles = arrayListOf(
                *conektManager.mLegicManager.getAllNeonFilesWithState(NeonFileState.AVAILABLE).toTypedArray())
            availableFiles.addAll(arrayListOf(*conektManager.mLegicManager.getAllNeonFilesWithState(NeonFileState.REJECTED).toTypedArray()))

            var neonFile: NeonFile? = null
            // The loop has no break, so when several files match, the last one wins. Because
            // REJECTED files are appended after AVAILABLE ones, a rejected request file is picked
            // over an available one.
            for (file in availableFiles) {
                if (file != null && file.fileDefinitionName.contains("reqMAC")) {
                    neonFile = file
                }
            }

            neonFile
        } catch (e: SdkException) {
            // Any SDK failure is returned as null, which callers cannot tell apart from "no
            // request file found".
            Timber.e("LegicMobileSdkException: Could not get file for request. " + e.localizedMessage)
            null
        }
    }

    /**
     * Returns REJECTED only when a request file exists and its dispatched device file is in that
     * state; null means either no file or any other state. Example: a single AVAILABLE reqMAC file
     * gives null, so backendNeonFileChangedEvent posts None.
     */
    internal fun handleMacRequestFile(): NeonFileState? =
        getFileForRequest()?.let { file ->
            Timber.d("Handle macRequestFile from 'didEndSynchronizing' callback.")
            val deviceFile = file.dispatch()
            if (deviceFile.state == NeonFileState.REJECTED) {
                deviceFile.state
            } else {
                null
            }
        }

    fun requestAddFile(registrationKey: String) {
        // The key travels as the single "MACRegistrationKey" parameter. The SDK receives whatever
        // getFileForRequest returns, null included; cannotRequest runs the same lookup beforehand.
        val params = listOf(NeonFileParameter("MACRegistrationKey", registrationKey))
        conektManager.mLegicManager.requestAddNeonFile(getFileForRequest(), params)
        // Synchronizing sends the request; its outcome arrives later through
        // backendRequestAddNeonFileDoneEvent as RequestAddFileDone.
        syncManager.synchronize()
    }

    /**
     * Returns true when no request file exists, and in that case also starts a synchronization
     * before returning.
     */
    fun cannotRequest(): Boolean =
        if (getFileForRequest() == null) {
            Timber.v("startAddRequestProcessIfNeeded:No AVAILABLE NeonFile")
            syncManager.synchronize()
            true
        } else {
            false
        }

    fun getFileIdByRegistrationKey(registrationKey: String): ByteArray? {
        // Dispatches every SDK file and accepts only FarpointeNeonFile instances whose
        // macRegistrationKey equals the key. The first match's fileId is returned, or null if
        // there is no match.
        val neonFile = conektManager.mLegicManager.allNeonFiles.find {
            val file = it.dispatch()
            return@find file is FarpointeNeonFile && file.macRegistrationKey == registrationKey
        }
        return neonFile?.fileId
    }

    fun removeNeonFile(fileId: ByteArray) {
        val neonFiles = ArrayList<NeonFile>()
        for (file in conektManager.mLegicManager.allNeonFiles) {
            // The id is compared by content, so a copied array still matches, and every file
            // sharing that id is removed.
            if (file.fileId.contentEquals(fileId))
                neonFiles.add(file)
        }
        for (file in neonFiles) {
            // An activated file first loses its project-default role. A failure there is only
            // logged, and removal is still requested.
            if (file.isActivated)
                try {
                    conektManager.mLegicManager.setNeonFileDefaultActive(
                        file,
                        NeonFileDefaultMode.LC_PROJECT_DEFAULT,
                        false
                    )
                } catch (e: SdkException) {
                    Timber.e(e)
                }
            conektManager.mLegicManager.requestRemoveNeonFile(file)
        }
    }

    /**
     * Counts files whose fileState equals the given state; returns 0 when none match.
     */
    fun getNeonFilesNumberByStatus(state: NeonFileState): Int {
        val neonFilesWithTheState = ArrayList<NeonFile>()
        for (file in conektManager.mLegicManager.allNeonFiles) {
            if (file.fileState == state) {
                neonFilesWithTheState.add(file)
            }
        }
        return neonFilesWithTheState.size
    }

    fun activateNeonFiles(fileId: ByteArray?) {
        // BLE is switched on before the null check, so a null id still enables BLE but activates
        // no file.
        conektManager.activateBLE()

        if (fileId == null) return

        val neonFiles = ArrayList<NeonFile>()
        for (file in conektManager.mLegicManager.allNeonFiles) {
            // Files without an id are skipped before the content comparison.
            if (file.fileId == null) {
                continue
            }
            if (file.fileId.contentEquals(fileId)) {
                neonFiles.add(file)
            }
        }
        Timber.v("Number of neon files for $fileId to activate: ${neonFiles.size}")
        for (file in neonFiles) {
            val farpointeFile = file.dispatch()
            Timber.v("Farpointe Neon File to activate: ${(farpointeFile as? FarpointeNeonFile)?.macRegistrationKey}")

            // Only the first file whose provider is Farpointe is handled. The return after the try
            // ends the method even if activation threw, so later matches are never tried.
            if (farpointeFile.provider == DeviceFile.Provider.Farpointe) {
                try {
                    conektManager.mLegicManager.setNeonFileActive(file, true)
                    Timber.v("Activated Farpointe Neon File: $file")

                    // Activate the Farpointe NeonFile as lc project default addressed payload
                    activate(file, NeonFileDefaultMode.LC_PROJECT_DEFAULT)
                } catch (e: SdkException) {
                    Timber.e(e)
                }

                return
            }
        }
    }

    fun deactivateNeonFiles() {
        // BLE is turned off first, then every currently activated file is deactivated; each
        // failure is logged and the loop goes on.
        conektManager.deactivateBLE()

        val neonFiles = ArrayList<NeonFile>()
        for (file in conektManager.mLegicManager.allNeonFiles) {
            if (file.isActivated)
                neonFiles.add(file)
        }
        for (file in neonFiles) {
            try {
                conektManager.mLegicManager.setNeonFileActive(file, false)
            } catch (e: SdkException) {
                Timber.e(e)
            }
        }
    }

    /**
     * Sets the file as default in the given mode, then turns on LC project addressing. If the
     * first call throws, addressing is left unchanged and the exception reaches the catch in
     * activateNeonFiles.
     */
    private fun activate(neonFile: NeonFile, withMode: NeonFileDefaultMode) {
        conektManager.mLegicManager.setNeonFileDefaultActive(neonFile, withMode, true)

        // Enable the addressing feature for file addressed payload
        conektManager.mLegicManager.setLcProjectAddressingModeActive(true)

        Timber.v("Neon File set as Global default: $neonFile")
    }

    /**
     * Declared as an inner class so it can reach conektManager and handleMacRequestFile.
     */
    inner class FileEventListener : NeonFileEventListener {
        private val mutableFileEvents = MutableLiveData<FileEvent>()
        val fileEvents: LiveData<FileEvent> = mutableFileEvents

        init {
            // A registration failure is logged and followed by unregister; the exception does not
            // escape, so FileManager is still built.
            try {
                conektManager.mLegicManager.registerForNeonFileEvents(this)
            } catch (e: SdkException) {
                Timber.e("Could not register listeners: " + e.localizedMessage)
                unregister()
            }
        }

        private fun unregister() {
            conektManager.mLegicManager.unregisterForNeonFileEvents(this)
        }

        override fun backendNeonFileChangedEvent(file: NeonFile?) {
            Timber.d("backendFileChangedEvent: file:$file")

            // postValue hands the value over to the main thread, so these callbacks may arrive on
            // any thread. A change to an EmptyFile is read as a change to the request file: it
            // posts MacRequestFileChangedEvent only when handleMacRequestFile reports REJECTED,
            // and None otherwise. A null file posts nothing.
            file?.dispatch()?.let { notNullFile ->
                mutableFileEvents.postValue(
                    when (notNullFile) {
                        is EmptyFile -> handleMacRequestFile()?.let { state ->
                            MacRequestFileChangedEvent(state)
                        } ?: None()
                        is FarpointeNeonFile -> FarpointeFileChangedEvent(notNullFile)
                        else -> None()
                    }
                )
            }
        }

        override fun backendRequestRemoveNeonFileDoneEvent(sdkStatus: SdkStatus?) {
            Timber.d("backendRequestRemoveFileDoneEvent: sdkStatus: $sdkStatus")
            // A null status posts nothing; the same holds for the add-done callback below.
            sdkStatus?.let { notNullSdkStatus ->
                mutableFileEvents.postValue(RequestRemoveFileDone(notNullSdkStatus))
            }
        }

        override fun backendRequestAddNeonFileDoneEvent(sdkStatus: SdkStatus?) {
            Timber.d("backendRequestAddFileDoneEvent: sdkStatus: $sdkStatus")
            sdkStatus?.let { notNullSdkStatus ->
                mutableFileEvents.postValue(RequestAddFileDone(notNullSdkStatus))
            }
        }

        override fun readerReadNeonFileEvent(file: NeonFile?, rfInterface: RfInterface?) {
            Timber.d("readerReadFileEvent: file: $file, rfInterface: $rfInterface")
            // Only a Farpointe file with a known interface becomes ReaderReadFile; any other read
            // is only logged.
            val deviceFile = file?.dispatch() as? FarpointeNeonFile
            if (deviceFile != null && rfInterface != null)
                mutableFileEvents.postValue(ReaderReadFile(deviceFile, rfInterface))
        }

        /**
         * This write event and both subfile events are logged and nothing more.
         */
        override fun readerWriteNeonFileEvent(file: NeonFile?, rfInterface: RfInterface?) {
            Timber.d("readerWriteFileEvent: file:$file, rfInterface: $rfInterface")
        }

        override fun readerReadNeonSubFileEvent(
            subFile: NeonSubFile?,
            file: NeonFile?,
            rfInterface: RfInterface?
        ) {
            Timber.d("readerReadSubFileEvent: subFile:$subFile, file:$file, rfInterface: $rfInterface")
        }

        override fun readerWriteNeonSubFileEvent(
            subFile: NeonSubFile?,
            file: NeonFile?,
            rfInterface: RfInterface?
        ) {
            Timber.d("readerWriteSubFileEvent: subFile:$subFile, file:$file, rfInterface: $rfInterface")
        }
    }
}
