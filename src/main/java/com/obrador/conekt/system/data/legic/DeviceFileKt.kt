/*
 * Wraps an SDK file as a FarpointeNeonFile when it has a non-empty file id, otherwise as an
 * EmptyFile.
 */
@file:JvmName("DeviceFileKt")

package com.obrador.conekt.system.data.legic

import com.legic.mobile.sdk.api.types.NeonFile

fun NeonFile.dispatch(): DeviceFile {
    return when {
        this.fileId != null && this.fileId.isNotEmpty() -> FarpointeNeonFile(this)
        else -> EmptyFile(this)
    }
}
