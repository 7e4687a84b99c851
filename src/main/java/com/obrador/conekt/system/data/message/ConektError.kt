/*
 * Error payload with an optional kind, a numeric code defaulting to 0 and description text.
 */
package com.obrador.conekt.system.data.message

data class ConektError(val error: Error? = null, val errorCode: Int = 0, val errorDescription:String = "") {
    enum class Error {
        AlreadyRegistered, SmsAlreadySent, LegicException
    }
}
