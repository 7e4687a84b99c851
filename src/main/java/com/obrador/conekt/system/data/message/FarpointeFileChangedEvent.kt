/*
 * File event whose file is narrowed to a FarpointeNeonFile, with sdkStatus left null.
 */
package com.obrador.conekt.system.data.message

import com.obrador.conekt.system.data.legic.FarpointeNeonFile

class FarpointeFileChangedEvent(override val file: FarpointeNeonFile) : FileEvent()
