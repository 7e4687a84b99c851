package com.obtenix.bluesdk.model.messages

import com.obrador.conekt.system.data.legic.DeviceMessage
import com.obrador.conekt.system.utils.TLVUtils

/**
 * A response message received from a reader device.
 *
 * @param data The byte array message to parse.
 *
 * Messages are parsed using the TLV (Type/Length/Value) format.
 */
class FarpointeMessage(data: ByteArray) : DeviceMessage(data) {
    /**
     * Status of the message.
     */
    enum class Status {
        /**
         * Process executed successfully.
         */
        Success,

        /**
         * Error occurred during the process.
         */
        Failure
    }

    var status: Status

    companion object {
        /**
         * An index into the parsed TLV list, not a tag number.
         */
        private const val FIRST_ENTRY = 0x00
    }

    init {
        // Success only when the first entry's value starts with a zero byte; no entries or an
        // empty value stays Failure.
        status = Status.Failure
        if (tlvData.isNotEmpty()
            && tlvData[FIRST_ENTRY].value != null
            && tlvData[FIRST_ENTRY].value!!.isNotEmpty()
            && tlvData[FIRST_ENTRY].value!![0].toInt() == 0) {
            status = Status.Success
        }
    }
}
