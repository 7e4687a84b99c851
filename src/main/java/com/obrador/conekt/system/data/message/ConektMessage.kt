/*
 * Closed base for user-facing messages; subclasses override the nullable resource ids and the
 * fallback text.
 */
package com.obrador.conekt.system.data.message

sealed class ConektMessage {
    open val titleResId: Int? = null
    open val descriptionResId: Int? = null
    open val description: String = ""
}
