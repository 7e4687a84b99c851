/*
 * File event carrying the SDK status from a finished add-file request; the file stays null.
 */
package com.obrador.conekt.system.data.message

import com.legic.mobile.sdk.api.types.SdkStatus

class RequestAddFileDone(override val sdkStatus: SdkStatus): FileEvent()
