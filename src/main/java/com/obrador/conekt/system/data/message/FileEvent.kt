/*
 * Closed base for file events; subclasses override the SDK status or the file when they carry one,
 * and otherwise both stay null.
 */
package com.obrador.conekt.system.data.message

import com.obrador.conekt.system.data.legic.DeviceFile
import com.legic.mobile.sdk.api.types.SdkStatus

sealed class FileEvent {
    open val sdkStatus: SdkStatus? = null
    open val file: DeviceFile? = null
}
