/*
 * Outcome of a registration step: a success flag, which step it was, and an optional ConektError.
 */
package com.obrador.conekt.system.data.message

data class RegistrationMessage(val success: Boolean, val step: Step, val error: ConektError? = null) {
    /**
     * Read-only alias of success.
     */
    val isSuccessful get() = success
    enum class Step {
        RegistrationStart, RegistrationFinished, UnregisterDone
    }
}
