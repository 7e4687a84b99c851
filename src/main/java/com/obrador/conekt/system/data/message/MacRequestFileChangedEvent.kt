/*
 * File event reporting a NeonFileState change; the base sdkStatus and file stay null.
 */
package com.obrador.conekt.system.data.message

import com.legic.mobile.sdk.api.types.NeonFileState

class MacRequestFileChangedEvent(val fileState: NeonFileState): FileEvent()
