/*
 * Base parser for a file ID byte array. The constructor calls parseData only for non-empty input,
 * and subclasses fill type and fileIdValues there. The base class parses nothing.
 */
package com.obrador.conekt.system.data.legic

import java.util.HashMap

open class FileIdHandler(val fileIdData: ByteArray) {

    enum class Keys {
        TYPE, ACCOUNT_ID, FIRMWARE_VERSION, MAJOR_VERSION,
        MINOR_VERSION, REVISION_VERSION, BUILD_NUMBER,
        SITE_ID, DEVICE_ID, IMAGE_ID,
        FOB_ID
    }

    var type: Byte = 0
        protected set

    val fileIdValues: HashMap<Keys, String> = hashMapOf()

    init {
        if (fileIdData.isNotEmpty()) {
            parseData()
        }
    }

    open fun parseData() {}

}
