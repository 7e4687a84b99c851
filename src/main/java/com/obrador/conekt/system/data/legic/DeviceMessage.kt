/*
 * Parses a raw device message into TLV entries at construction. It throws TLVException when the
 * data is null or empty or yields no entries. A message that parses is always tagged Farpointe.
 */
package com.obrador.conekt.system.data.legic

import com.obrador.conekt.system.utils.TLVUtils

open class DeviceMessage(val data: ByteArray?) {
    var deviceType = DeviceMessageType.None
    internal val tlvData = ArrayList<TLVUtils.TagValue>()

    init {
        if (data == null || data.isEmpty()) {
            throw TLVException()
        }
        data.apply {
            tlvData.addAll(TLVUtils.read(this))
        }

        if (tlvData.isEmpty()) {
            throw TLVException()
        }
        deviceType = DeviceMessageType.Farpointe
    }

    enum class DeviceMessageType {
        Farpointe, None;

        /**
         * An overload, not an override of Any.equals: it maps each engaged-device type to the
         * matching message type.
         */
        fun equals(deviceType: DeviceEngaged.DeviceType): Boolean {
            return when (deviceType) {
                DeviceEngaged.DeviceType.Farpointe -> this == Farpointe
                DeviceEngaged.DeviceType.None -> this == None
            }
        }
    }

    class TLVException : Exception()
}
