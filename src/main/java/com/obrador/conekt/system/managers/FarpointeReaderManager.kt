/*
 * Bridges the LEGIC mobile SDK's reader callbacks to a channel of access outcomes. Building the
 * manager creates the inner listener, which registers with the SDK held by conektManager. When a
 * reader polls for an LC message, the listener answers with a Farpointe access command. When the
 * reader sends an LC message back, the listener parses it and sends AccessGranted or AccessDenied
 * to readerEvent. timeOutAction pushes a TimeOutEvent into the same channel, so one consumer
 * receiving from readerEvent sees every outcome.
 */
package com.obrador.conekt.system.managers

import com.obrador.conekt.system.data.legic.AccessUserFarpointeCommand
import com.obrador.conekt.system.data.legic.DeviceMessage
import com.obrador.conekt.system.data.message.AccessDenied
import com.obrador.conekt.system.data.message.AccessGranted
import com.obrador.conekt.system.data.message.ReaderEvent
import com.obrador.conekt.system.data.message.TimeOutEvent
import com.legic.mobile.sdk.api.exception.SdkException
import com.legic.mobile.sdk.api.listener.LcMessageEventListener
import com.legic.mobile.sdk.api.listener.ReaderEventListener
import com.legic.mobile.sdk.api.types.AddressingMode
import com.legic.mobile.sdk.api.types.LcMessageMode
import com.legic.mobile.sdk.api.types.ReaderFoundReport
import com.legic.mobile.sdk.api.types.RfInterface
import com.legic.mobile.sdk.api.types.SdkStatus
import com.obtenix.bluesdk.model.messages.FarpointeMessage

import java.util.UUID

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

import timber.log.Timber

class FarpointeReaderManager constructor(private val conektManager: ConektLegicManager) : CoroutineScope {

    /**
     * Each read builds a new Job, so coroutines launched from this scope share no parent job and
     * cannot be cancelled together through it.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + Job()

    /**
     * Rendezvous channel with no buffer: each send suspends until a receiver takes the event,
     * which is why every send here runs inside a launched coroutine instead of the SDK callback
     * thread.
     */
    val readerEvent: Channel<ReaderEvent> = Channel()

    /**
     * Declared after readerEvent so the channel already exists when registration in the listener's
     * init block lets callbacks arrive.
     */
    private val readerEventListener = ManagerReaderEventListener()

    fun timeOutAction() {
        launch(Dispatchers.Default) {
            readerEvent.send(TimeOutEvent)
        }
    }

    inner class ManagerReaderEventListener : ReaderEventListener, LcMessageEventListener {
        private fun unregister() {
            conektManager.mLegicManager.unregisterForReaderEvents(this)
        }

        /**
         * Registration happens at construction; if either call throws, only the reader event
         * registration is undone and the manager stays usable but silent.
         */
        init {
            // register for reader events
            try {
                conektManager.mLegicManager.registerForReaderEvents(this)
                conektManager.mLegicManager.registerForLcMessageEvents(this)
            } catch (e: SdkException) {
                Timber.e("Could not register listeners: " + e.localizedMessage)
                unregister()
            }
        }

        override fun readerConnectEvent(mobileId: Long, addressingMode: AddressingMode?, readerFileType: Int, readerUUID: UUID?, rfInterface: RfInterface?) {
            Timber.i("Activ Reader connect event, Mobile App id : " + mobileId + "/" + addressingMode + " Reader FileType: " + readerFileType + " UUID: " + readerUUID + " interface:" + rfInterface)
        }

        override fun readerAddedLcMessageEvent(messageCount: Int, rfInterface: RfInterface?) {
        }

        override fun readerReceivedReaderFoundReportEvent(report: ReaderFoundReport?) {
        }

        override fun readerConnectFailedEvent(status: SdkStatus?, readerUUID: UUID?, rfInterface: RfInterface?) {
        }

        override fun readerDisconnectEvent(readerUUID: UUID?, rfInterface: RfInterface?) {
        }

        override fun readerPasswordRequestEvent(passwordByteArray: ByteArray?, rfInterface: RfInterface?) {
        }

        /**
         * Parsing and the resulting send run off the SDK thread; any exception, including a null
         * payload reaching the !! below, ends as AccessDenied carrying the exception message, or
         * an empty string when there is none.
         */
        override fun readerLcMessageEvent(data: ByteArray?, mode: LcMessageMode?, rfInterface: RfInterface?) {
            Timber.i("LC message event data: " + dataToByteString(data) + " mode: " + mode + " on interface " + rfInterface)
            launch(Dispatchers.Default) {
                try {
                    val deviceType = DeviceMessage(data).deviceType
                    when (deviceType) {
                        DeviceMessage.DeviceMessageType.Farpointe -> handleFarpointeActivationRequest(data!!)
                        else -> {
                            readerEvent.send(AccessDenied("Bad device type received"))
                        }
                    }
                } catch (e: DeviceMessage.TLVException) {
                    Timber.e("TLVException occurred: $e.")
                    readerEvent.send(AccessDenied(e.message ?: ""))
                } catch (e: Exception) {
                    Timber.e("Unexpected error: $e.")
                    readerEvent.send(AccessDenied(e.message ?: ""))
                }
            }
        }

        /**
         * FarpointeMessage is built before the launch, so a parse exception propagates to the
         * caller's try block and becomes AccessDenied there. Only Failure and Success produce an
         * event; any other status sends nothing, leaving the consumer waiting for a timeout.
         */
        internal fun handleFarpointeActivationRequest(data: ByteArray) {

            Timber.i("Farpointe Activation Request")
            val rawMessage = FarpointeMessage(data)
            launch(Dispatchers.Default) {
                when (rawMessage.status) {
                    FarpointeMessage.Status.Failure -> {
                        readerEvent.send(AccessDenied("A failure has been sent by the reader"))
                    }
                    FarpointeMessage.Status.Success -> {
                        readerEvent.send(AccessGranted)
                    }
                    else -> {
                    }
                }
            }
        }


        /**
         * Two uppercase hex digits per byte, e.g. bytes 0x0A, 0xFF give "0AFF"; null or empty
         * input gives "".
         */
        private fun dataToByteString(data: ByteArray?): String {
            val result = StringBuilder()
            if (data != null && data.isNotEmpty()) {
                for (b in data) {
                    result.append(String.format("%02X", b))
                }
            }
            return result.toString()
        }

        /**
         * Each poll is answered with a newly built command, echoing the reader's mode and
         * interface back.
         */
        override fun readerLcMessagePollingEvent(mode: LcMessageMode?, rfInterface: RfInterface?) {
            Timber.i("LC message polling event, mode: $mode on interface $rfInterface")
            sendCommand(AccessUserFarpointeCommand(), rfInterface, mode)
        }

        /**
         * A null mode falls back to PLAIN; an SdkException is not rethrown but reported to the
         * consumer as AccessDenied.
         */
        private fun sendCommand(command: AccessUserFarpointeCommand, rfInterface: RfInterface?, mode: LcMessageMode?) {
            try {
                Timber.d("Farpointe lcMessageMode: $mode")
                conektManager.mLegicManager.sendLcMessageToReader(
                    command.tlvData, mode
                            ?: LcMessageMode.PLAIN, rfInterface)
            } catch (e: SdkException) {
                Timber.e("Failed to send cmd type! $e")
                launch { readerEvent.send(AccessDenied(e.message ?: "")) }
            }
        }
    }
}
