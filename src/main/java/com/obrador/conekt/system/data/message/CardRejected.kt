/*
 * Message telling the user a card cannot be registered, keeping the registration key and add
 * method that were tried.
 */
package com.obrador.conekt.system.data.message

import com.sollavia.keyscan.R
import com.obrador.conekt.system.data.CardModel

/**
 * Overrides all three base fields, so the title, description resource and fallback text are never
 * null.
 */
data class CardRejected(val registrationKey: String, val addMethod: CardModel.AddMethod) : ConektMessage() {
    override val titleResId: Int
        get() = R.string.card_rejected_title
    override val descriptionResId: Int
        get() = R.string.card_rejected_message

    override val description: String
        get() = "This card cannot be registered"
}
