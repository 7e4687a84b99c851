/*
 * File event for a file a reader read, together with the RF interface used.
 */
package com.obrador.conekt.system.data.message

import com.obrador.conekt.system.data.legic.DeviceFile
import com.legic.mobile.sdk.api.types.RfInterface

class ReaderReadFile(override val file: DeviceFile, val rfInterface: RfInterface): FileEvent()
