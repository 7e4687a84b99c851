/*
 * Exposes the card manager's update-event stream to observers and lets them clear those events
 * asynchronously.
 */
package com.obrador.conekt.modules.viewmodels

import androidx.lifecycle.LiveData
import com.obrador.conekt.modules.base.BaseViewModel
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.data.message.ConektMessage
import com.obrador.conekt.system.managers.CardManager
import kotlinx.coroutines.launch

/**
 * View model for card update messages
 */
class MessageViewModel : BaseViewModel() {

    /**
     * The card manager.
     */
    private val cardManager: CardManager = ConektManagers.cardManager

    /**
     * The card manager's mutable stream, typed read-only so observers cannot post to it.
     */
    val cardUpdateEvent: LiveData<ConektMessage> = cardManager.mutableCardUpdateEvent

    fun clear() {
        // Launched in a coroutine, so clear() returns before the events are cleared.
        launch {
            cardManager.clearEvents()
        }
    }
}
