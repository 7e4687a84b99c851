package com.obrador.conekt.system.data.message

/**
 * error is optional, so a failed step can arrive without a ConektError.
 */
data class RegistrationMessage(val isSuccessFull: Boolean, val step: Step, val error: ConektError? = null) {
    enum class Step {
        RegistrationStart, RegistrationFinished, UnregisterDone
    }
}
