package com.obrador.conekt.modules.utils.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText whose paste flag is set when the user pastes into it. PasteUtilities reads and
 * clears the flag.
 */
class MonitoringEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    var paste = false

    override fun onTextContextMenuItem(id: Int): Boolean {
        // Set before super pastes, so the text watchers see it when the text changes.
        if (id == android.R.id.paste) {
            paste = true
        }
        return super.onTextContextMenuItem(id)
    }
}
