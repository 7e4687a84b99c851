/*
 * Encodes an allow or deny flag for an access user as a TLV entry, with tag id and the enum's byte
 * value.
 */
package com.obrador.conekt.system.data.legic

import com.obrador.conekt.system.utils.TLVUtils

data class AccessUserFarpointeCommand(
    val accessUserControl: FarpointeAccessUserControl = FarpointeAccessUserControl.ALLOWED
) {

    var id: Byte = 0x00
    /**
     * Built once at construction from id 0x00, so changing id afterwards does not rebuild tlvData.
     */
    var tlvData: ByteArray = TLVUtils.write(id, accessUserControl.value)

    enum class FarpointeAccessUserControl(val value: Byte) {
        /**
         * Access User not allowed
         */
        DENIED(0x00),
        /**
         * Access User allowed
         */
        ALLOWED(0x01)
    }
}
