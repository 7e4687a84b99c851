package com.obrador.conekt.system.data.legic

import com.legic.mobile.sdk.api.types.NeonFile

/**
 * Holds nothing other than the NeonFile parameter.
 */
data class EmptyFile(
    val neonFile: NeonFile
) : DeviceFile() {
    init {
        type = DeviceFile.FileType.Unknown
        // The empty file ID skips parsing, so site and device IDs always come out null.
        metadata =
            FileMetadata(neonFile, deviceType, FileIdHandler(byteArrayOf()))
    }
}
