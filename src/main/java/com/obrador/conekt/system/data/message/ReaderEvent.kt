/*
 * Closed base for reader outcomes; the message defaults to empty, and none of the subclasses shown
 * override it.
 */
package com.obrador.conekt.system.data.message

sealed class ReaderEvent {
    open val message: String = ""
}
