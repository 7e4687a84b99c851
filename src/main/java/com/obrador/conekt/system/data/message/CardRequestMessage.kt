/*
 * Result of a card request: a success flag, plus an optional error kind and text that are null and
 * empty by default.
 */
package com.obrador.conekt.system.data.message

import com.sollavia.keyscan.R

data class CardRequestMessage(val isSuccess: Boolean, val error: ErrorType? = null, val message: String = "") {
    /**
     * Each error kind pairs a title resource with a description resource; IncorrectCodeFormat and
     * TooMuchAttempt share one title, as do the two warning kinds.
     */
    enum class ErrorType(val titleResId: Int, val descriptionResId: Int) {
        IncorrectCodeFormat(R.string.view_error_title, R.string.registration_key_format_incorrect),
        TooManyCard(R.string.cards_limit_title, R.string.card_limit_message),
        TooMuchAttempt(R.string.view_error_title, R.string.toomuch_add_attempt_message),
        CardAlreadyExist(R.string.warning_title, R.string.warning_key_already_exists),
        CardRequestPending(R.string.warning_title, R.string.registration_key_hasRequestedKeyCard)
    }
}
