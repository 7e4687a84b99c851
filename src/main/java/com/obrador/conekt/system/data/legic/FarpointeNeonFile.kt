package com.obrador.conekt.system.data.legic

import com.legic.mobile.sdk.api.types.NeonFile

data class FarpointeNeonFile(
    val neonFile: NeonFile
) : DeviceFile() {
    lateinit var macRegistrationKey: String
    var fileId: ByteArray

    init {
        provider = DeviceFile.Provider.Farpointe
        // Set before the metadata is built, because FileMetadata takes this device type.
        deviceType = DeviceEngaged.DeviceType.Farpointe

        fileId = neonFile.fileId
        val fileIdHandler = FarpointeFileIdHandler(neonFile.fileId)
        siteId = fileIdHandler.fileIdValues[FileIdHandler.Keys.SITE_ID]

        metadata = FileMetadata(neonFile, deviceType, fileIdHandler)
        // macRegistrationKey is assigned only when the metadata has a registration key; otherwise
        // reading it throws.
        FileMetadata(neonFile, deviceType, fileIdHandler).registrationKey?.let { macRegistrationKey = it }

        if (fileIdHandler.type == FarpointeFileIdHandler.FARPOINTE_ACCESS_TYPE) {
            type = DeviceFile.FileType.Access
        }
    }

    class FarpointeFileIdHandler(fileIdData: ByteArray) : FileIdHandler(fileIdData) {
        override fun parseData() {
            type = fileIdData[0]

            if (type == FARPOINTE_ACCESS_TYPE) {
                //Site ID is read from bytes 8 to 11, starting with the high order byte
                var id = ""
                // Access-type IDs must be at least 12 bytes long, or copyOfRange throws.
                for (byte in fileIdData.copyOfRange(8, 12)) {
                    //First convert to string then back to int
                    val oneByte = String.format("%02X", byte)
                    // Each byte shifts the value so far by one byte, so bytes 00 00 01 2C give 300.
                    id = ((if (id.isEmpty()) 0L else id.toLong()) * 256 + Integer.parseInt(oneByte, 16)).toString()
                    //Remove the leading 0s
                    if (id.toLong() == 0L) {
                        id = ""
                    }
                }
                fileIdValues[FileIdHandler.Keys.SITE_ID] = id
            } else {
                fileIdValues[FileIdHandler.Keys.SITE_ID] = ""
            }
        }

        companion object {
            const val FARPOINTE_ACCESS_TYPE: Byte = 0x10
        }
    }
}
