package com.obrador.conekt.modules.viewmodels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obrador.conekt.modules.base.BaseViewModel
import com.obrador.conekt.modules.widget.WidgetUtils
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.data.CardDao
import com.obrador.conekt.system.data.CardModel
import com.obrador.conekt.system.data.findAllCardsOrdered
import com.obrador.conekt.system.data.message.CardRequestMessage
import com.obrador.conekt.system.data.message.ReaderEvent
import com.obrador.conekt.system.managers.CardManager
import com.obrador.conekt.system.managers.analytics.AnalyticMetrics
import kotlinx.coroutines.launch

/**
 * View model for the card list.
 */
class CardViewModel : BaseViewModel() {

    /**
     * The action parameter for this view model.
     */
    var action: String? = null

    var preSelectedCardId: Long? = null

    var autoUnlock: Boolean = false

    /**
     * The card manager.
     */
    val cardManager: CardManager = ConektManagers.cardManager

    /**
     * Card DAO to load cards in the list
     */
    private val cardDao: CardDao = ConektManagers.conektDatabase.cardDao

    /**
     * Kept private so only this view model can post scan results; screens observe the read-only
     * qrCodeScanned instead.
     */
    private val mutableQRCodeScanned = MutableLiveData<String>()

    val qrCodeScanned: LiveData<String> = mutableQRCodeScanned

    /**
     * The cards list.
     */
    val cardsList: LiveData<List<CardModel>> = cardDao.findAllCardsOrdered()

    /**
     * postValue lets a scanner callback on any thread call this; observers get the value on the
     * main thread. If several codes are posted before it runs, only the last is delivered. With no
     * argument an empty string is posted.
     */
    fun setQRCodeScanned(
        registrationCode: String = ""
    ) {
        mutableQRCodeScanned.postValue(registrationCode)
    }

    /**
     * Schedules the activation of the card timer.
     * @param onTick The action to perform at each timer tick.
     * @param onCompletion The completion block to be called when the timer ends.
     */
    fun activateCardTimer(
        onTick: ((timeLeft: Long) -> Unit)?,
        onCompletion: ((event: ReaderEvent?) -> Unit)?,
        activationSource: AnalyticMetrics.ActivationSource,
    ) = cardManager.activateCardTimer(onTick, onCompletion, activationSource)

    /**
     * Cancels the timer that updates the selected card status.
     */
    fun cancelTimer() = cardManager.cancelTimer()

    /**
     * Submits the registration code to register a card.
     * @param code The registration code scanned.
     * @param addMethod How the card is being added.
     * @return A live data object with the registration.
     */
    fun registrationCodeSubmission(
        code: String,
        addMethod: CardModel.AddMethod,
        context: Context
    ): LiveData<CardRequestMessage> {
        // A fresh LiveData per call, so each submission's result reaches only the observer of that
        // call.
        val data: MutableLiveData<CardRequestMessage> = MutableLiveData()
        // This returns before registration finishes; the observer fires once registerCard returns.
        // postValue is used because the coroutine need not be on the main thread.
        launch {
            data.postValue(cardManager.registerCard(code, addMethod, context))
        }
        return data
    }

    /**
     * Checks whether a card can be requested.
     * @return A request card live data object with the request, or a message about why the request should not be performed.
     */
    fun canRequestCard(context: Context): LiveData<CardRequestMessage> {
        // Same pattern as registration: a new LiveData is returned at once and filled when the
        // manager's check completes.
        val data: MutableLiveData<CardRequestMessage> = MutableLiveData()
        launch {
            data.postValue(cardManager.canRequestCard(context))
        }
        return data
    }

    /**
     * Selects the passed card from the user list.
     * @param card The card to make the selected card.
     */
    fun selectCard(card: CardModel?) { cardManager.selectedCard = card }

    /**
     * Updates the card in the DB
     * @param card The Card to update
     */
    fun updateCard(card: CardModel) {
        // Fire-and-forget: callers are not told when the update is stored.
        launch { cardManager.updateCard(card) }
    }

    fun unregister() {
        launch { cardManager.unregister() }
    }

    /**
     * With a null context nothing happens, so neither shortcuts nor widgets are refreshed.
     * Shortcuts are set from the given list before widgets are notified.
     */
    fun setAppShortcutsAndNotifyWidgets(context: Context?, cards: List<CardModel>) {
        if (context != null) {
            cardManager.setAppShortcuts(context, cards)
            WidgetUtils.notifyAllWidgets(context, false)
        }
    }

}
