/*
 * Shows the user's cards in a stack view, or an add-card layout when the list is empty, and drives
 * each card's unlock. Selecting a card can start its unlock automatically. Unlocking starts a
 * view-model timer whose tick and reader-event callbacks are posted to the main thread and end in
 * a result panel, a closed holder or a retry prompt. New cards come in through RegisterCardDialog,
 * either typed in or read by the QR scanner once camera permission is granted; a scanned code is
 * picked up from the view model on resume. isFrontDisplay decides which menu action shows, and
 * lastActivationSource is set by selectAndActivate and used up by the next onUnlockClick.
 */
package com.obrador.conekt.modules.cards

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.sollavia.keyscan.R
import com.sollavia.keyscan.databinding.FragmentCardsBinding
import com.sollavia.ui.extensions.FragmentViewBindingDelegate
import com.obrador.conekt.modules.cards.scanner.CodeScannerFragment
import com.obrador.conekt.modules.utils.createAlertDialog
import com.obrador.conekt.modules.utils.observeOnce
import com.obrador.conekt.modules.viewmodels.CardViewModel
import com.obrador.conekt.modules.viewmodels.MessageViewModel
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.data.CardModel
import com.obrador.conekt.system.data.message.AccessDenied
import com.obrador.conekt.system.data.message.AccessGranted
import com.obrador.conekt.system.data.message.CardRejected
import com.obrador.conekt.system.data.message.DefaultMessage
import com.obrador.conekt.system.data.message.TimeOutEvent
import com.obrador.conekt.system.managers.analytics.AnalyticMetrics
import com.loopeer.cardstack.CardStackView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

/**
 * Listens to the registration dialog, the stack view's expand events and the adapter's card
 * actions, and is its own coroutine scope tied to the view's lifetime.
 */
class CardsFragment : Fragment(R.layout.fragment_cards), RegisterCardDialog.OnCardRegistrationListener,
    CardStackView.ItemExpendListener, CardStackAdapter.CardActionsListener, CoroutineScope {

    internal val binding by FragmentViewBindingDelegate(this, FragmentCardsBinding::class.java)
    internal val cardViewModel: CardViewModel by activityViewModels()
    private val messageViewModel: MessageViewModel by activityViewModels()
    var dialog: RegisterCardDialog? = null
    var cardStackAdapter: CardStackAdapter? = null
    /**
     * Holds the inverse of the flag passed to onCardFlip; when true the delete action shows
     * instead of add.
     */
    private var isFrontDisplay: Boolean = false
    /**
     * Set after the preselected card from a shortcut, widget or auto-unlock has been handled; it
     * is never reset, so this happens once per fragment instance.
     */
    private var alreadyAutoUnlocked: Boolean = false
    private var addMenuItem: MenuItem? = null
    private var deleteMenuItem: MenuItem? = null
    /**
     * Kept until the next onUnlockClick reports it, so the activation is credited to the path that
     * selected the card.
     */
    private var lastActivationSource: AnalyticMetrics.ActivationSource? = null
    override val fragmentManagerObject: FragmentManager get() = parentFragmentManager

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fresh job is needed because onDestroyView cancels the previous one, and coroutines
        // launched on a cancelled job do not run.
        job = Job()
        setHasOptionsMenu(true)
        // Only CardRejected events act here; every other message type is ignored.
        messageViewModel.cardUpdateEvent.observe(viewLifecycleOwner) {
            when (it) {
                is CardRejected -> {
                    createAlertDialog(
                        getString(it.titleResId),
                        getString(it.descriptionResId),
                        null, null,
                        { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            // An empty registration key leaves nothing to retry, so the alert is
                            // only dismissed.
                            if (it.registrationKey.isNotEmpty()) {
                                openRegistrationDialog(it.registrationKey, it.addMethod)
                            }
                        })
                }
                is DefaultMessage -> {}
                else -> {}
            }
        }
        // Runs on every change to the card list, so both the layout switch and the auto-unlock tip
        // are re-evaluated each time.
        cardViewModel.cardsList.observe(viewLifecycleOwner) {
            val isEmpty = it.isEmpty()
            val isOneCardActive = it.any { it.status == CardModel.Status.ACTIVE }
// Implement UI based on the items in the list
            setMenuItemVisibility(!isEmpty)
            if (it.any()) {
                with(binding.addCardLayout) {
                    root.visibility = View.INVISIBLE
                }
                with(binding.stackviewMain) {
                    isVisible = true
                }
                // The preselected card is handled only when the adapter's updateData returns true
                // and it has not been handled already.
                if (cardStackAdapter?.updateData(it.toMutableList()) == true && !alreadyAutoUnlocked) {
                    cardViewModel.setAppShortcutsAndNotifyWidgets(context, it)
                    cardViewModel.preSelectedCardId?.let { id ->
                        val action = cardViewModel.action
                        // The launch action picks the source: a shortcut touch and a widget action
                        // activate the card, the autoUnlock flag activates it as AUTO_UNLOCK, and
                        // otherwise the card is only selected, with doActivate false.
                        if (action == "SHORTCUT_TOUCH_CARD") {
                            selectAndActivate(id, AnalyticMetrics.ActivationSource._3DTOUCH)
                        } else if (action == "WIDGET_ACTION") {
                            selectAndActivate(id, AnalyticMetrics.ActivationSource.WIDGET)
                        } else if (cardViewModel.autoUnlock) {
                            selectAndActivate(id, AnalyticMetrics.ActivationSource.AUTO_UNLOCK)
                        } else {
                            selectAndActivate(id, AnalyticMetrics.ActivationSource._3DTOUCH, false)
                        }
                        // Set only when a preselected id exists, so a list that arrives before
                        // that id is known can still trigger it later.
                        alreadyAutoUnlocked = true
                    }
                }
            } else {
                // With no cards, shortcuts and widgets are refreshed on every update, not only
                // when updateData reports true.
                cardViewModel.setAppShortcutsAndNotifyWidgets(context, it)
                with(binding.addCardLayout) {
                    root.isVisible = true
                }
                with(binding.stackviewMain) {
                    isVisible = false
                }
            }
            val sharedPreference = ConektManagers.sharedPreferencesManager
            // The tip appears only when some card is active, the tip has not been seen, and the
            // stored autoUnlock setting is already on.
            if (isOneCardActive && !sharedPreference.seenAutoUnlockTip && sharedPreference.autoUnlock) {
                createAlertDialog(
                    getString(R.string.first_card_alert_title),
                    getString(R.string.first_card_alert_message),
                    getString(R.string.first_card_alert_button), null, { _, _ ->
                        sharedPreference.autoUnlock = true
                        (requireActivity() as CardsActivity).setAutoUnlockSwitch()
                        sharedPreference.seenAutoUnlockTip = true
                        // first cannot throw here, because isOneCardActive showed this same list
                        // holds an active card; the favourite is set only when that card's id is
                        // non-null.
                        it.first { it.status == CardModel.Status.ACTIVE }.id?.let {
                            sharedPreference.favoriteCardId = it
                            cardStackAdapter?.notifyDataSetChanged()
                        }
                    })
            }
        }

        binding.addCardLayout.root.setOnClickListener { onAddCardClick() }
        binding.stackviewMain.setItemExpendListener(this)
        // The adapter is created after the observers are registered, but LiveData only delivers
        // once the view lifecycle reaches STARTED, so the adapter exists by the first delivery.
        cardStackAdapter = CardStackAdapter(requireContext(), this)
        binding.stackviewMain.setAdapter(cardStackAdapter)
    }

    /**
     * Returns silently if there is no adapter or the id has no position. The holder's autoUnlock
     * flag is read later in onCardInStackSelected to decide whether to press unlock.
     */
    private fun selectAndActivate(id: Long, activationSource: AnalyticMetrics.ActivationSource, doActivate: Boolean = true) {
        val index = cardStackAdapter?.getItemPosition(id) ?: return
        binding.stackviewMain.updateSelectPosition(index)
        lastActivationSource = activationSource
        // If no holder is bound at that index, the flag is not set and the card is only selected.
        cardStackAdapter?.getViewHolderAt(index)?.autoUnlock = doActivate
    }

    private fun onAddCardClick() {
        cardViewModel.canRequestCard(requireContext()).observeOnce(viewLifecycleOwner) {
            if (it.isSuccess) {
                openRegistrationDialog()
            } else {
                // A failed result without an error case shows nothing.
                val errorCase = it.error ?: return@observeOnce
                // Falls back to the error case's description when the result carries no message
                // text.
                val message = if (it.message.isEmpty()) getString(errorCase.descriptionResId) else it.message
                createAlertDialog(getString(errorCase.titleResId), message)
            }
        }
    }

    /**
     * Defaults give an empty code added by the MANUAL method, which is how the add buttons open
     * it.
     */
    internal fun openRegistrationDialog(registrationCode: String = "", method: CardModel.AddMethod = CardModel.AddMethod.MANUAL) {
        // If the fragment manager is null, no dialog is shown.
        fragmentManager?.let {
            dialog = RegisterCardDialog(this, registrationCode, method).apply {
                cardViewModel.setQRCodeScanned()
                show(it, this@CardsFragment.javaClass.toString())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as CardsActivity).setToolbarVisible()
        // Checked once on each resume, so a code the scanner stored is turned into a QR
        // registration when the user returns here.
        cardViewModel.qrCodeScanned.observeOnce(viewLifecycleOwner) {
            if (it.isNotEmpty()) {
                openRegistrationDialog(it, CardModel.AddMethod.QR)
            }
        }
    }

    override fun onPause() {
        messageViewModel.clear()
        super.onPause()
    }

    /**
     * Only failures are handled here, as an alert; a successful result shows nothing from this
     * method.
     */
    override fun onCardSubmission(registrationCode: String, addMethod: CardModel.AddMethod) {
        cardViewModel.setQRCodeScanned()
        val result = cardViewModel.registrationCodeSubmission(
            registrationCode, addMethod, requireContext())
        result.observeOnce(viewLifecycleOwner) {
            val errorCase = it.error ?: return@observeOnce
            val message = if (it.message.isEmpty()) getString(errorCase.descriptionResId) else it.message
            createAlertDialog(getString(errorCase.titleResId), message)
        }
    }

    /** This function is used by the QR scanner dialog  */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only one permission is requested, so grantResults[0] is the camera result; a denial does
        // nothing.
        if (requestCode == CodeScannerFragment.PERMISSIONS_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == (PackageManager.PERMISSION_GRANTED)) {
            cardViewModel.setQRCodeScanned()
            findNavController().navigate(R.id.action_cardsFragment_to_codeScannerFragment)
        }
    }

    override fun onCancel() {
        cardViewModel.setQRCodeScanned()
    }

    override fun onQRScanRequest() {
        requestPermissions(arrayOf(Manifest.permission.CAMERA), CodeScannerFragment.PERMISSIONS_REQUEST_CODE)
    }

    /**
     * The incoming flag is inverted, so displayFront = false sets isFrontDisplay to true, which
     * shows delete and hides add while cards exist.
     */
    override fun onCardFlip(displayFront: Boolean) {
        dismissTimer()
        isFrontDisplay = !displayFront
        setMenuItemVisibility((cardStackAdapter?.data?.size ?: 0) > 0)
    }

    override fun onCardClick() {
        cardStackAdapter?.selectedIndex?.let {
            binding.stackviewMain.updateSelectPosition(it)
        }
    }

    override fun onCardInStackSelected() {
        val selectedCardPosition = binding.stackviewMain.selectPosition
        // A null or negative select position means the stack is collapsed, so no card is selected
        // and the collapse help text is shown.
        val card = if (selectedCardPosition != null && selectedCardPosition > -1) cardStackAdapter?.getItem(selectedCardPosition) else null
        cardViewModel.selectCard(card)
        binding.cardHelpNeeded.text =
            getString(if (card != null) R.string.expend_card_help_needed else R.string.collapse_card_help_needed)
        // Changing the selection clears any running countdown and any leftover result panel.
        dismissTimer(hideResult = true)
        val selectedHolder = cardStackAdapter?.selectedHolder
        if (selectedHolder?.autoUnlock == true) {
            /** Wait briefly, then unlock the selected card automatically  */
            launch {
                withContext(Dispatchers.Default) {
                    delay(200)
                }
                selectedHolder.unlockClick()
            }
        }
    }

    override fun onUnlockClick() {
        val countDownText = binding.textSecondsRemaining
        // Tapping the countdown cancels the timer and shows the unlock button again.
        binding.countdownContainer.setOnClickListener { dismissTimer(displayButton = true) }
        cardStackAdapter?.selectedHolder?.let {
            cardViewModel.activateCardTimer({ secondsRemaining ->
                launch(Dispatchers.Main) {
                    binding.countDown.isVisible = true
                    countDownText.text = secondsRemaining.toString()
                }
            }, { readerEvent ->
                launch(Dispatchers.Main) {
                    it.actionIconDisplayed(it.isExpand)
                    // A null reader event is treated the same as a timeout.
                    when (readerEvent) {
                        is TimeOutEvent, null -> displayTimeOut(TimeOutEvent)
                        is AccessGranted -> displaySuccess(readerEvent)
                        is AccessDenied -> displayError(readerEvent)
                    }
                    // Shortcuts and widgets are refreshed after each reader event, but only when
                    // cards exist and the fragment still has a context.
                    cardStackAdapter?.data?.apply { if (isNotEmpty()) {
                        context?.let { cardViewModel.setAppShortcutsAndNotifyWidgets(it, this) } }}
                }
            }, lastActivationSource ?: AnalyticMetrics.ActivationSource.FOREGROUND)
            // The source is used up, so a later manual unlock is reported as FOREGROUND.
            lastActivationSource = null
        }
    }

    /**
     * Shows the success panel for 2000 ms, then closes the current holder; returns at once if
     * nothing is selected.
     */
    suspend fun displaySuccess(result: AccessGranted) {
        cardStackAdapter?.selectedHolder ?: return
        onGetReaderStatus(R.drawable.icon_ok, R.string.credential_success)
        withContext(Dispatchers.Default) {
            delay(2000)
        }
        cardStackAdapter?.closeCurrentHolder()
    }

    /**
     * Shows the invalid-credential panel for 2000 ms, then resets the same holder so the user can
     * retry.
     */
    suspend fun displayError(event: AccessDenied) {
        Timber.d("Reader Event result: ${event.message}")
        cardStackAdapter?.selectedHolder?.let {
            onGetReaderStatus(R.drawable.icon_wrong, R.string.credential_invalid)
            withContext(Dispatchers.Default) {
                delay(2000)
            }
            reinitUnlocking(it)
        }
    }

    /**
     * A timeout resets the holder at once, without showing a result panel.
     */
    suspend fun displayTimeOut(event: TimeOutEvent) {
        cardStackAdapter?.selectedHolder?.let { reinitUnlocking(it) }
    }

    private fun reinitUnlocking(holder: CardStackAdapter.CardItemViewHolder) {
        holder.binding.unlockButton.setText(R.string.tap_to_try_again)
        // Showing the button again turns it into the retry control.
        dismissTimer(displayButton = true)
    }

    private fun onGetReaderStatus(icon: Int, message: Int) {
        // Stops the countdown before the result panel is shown.
        dismissTimer()
        binding.result.isVisible = true
        binding.resultText.setText(message)
        binding.resultIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), icon))
    }

    /**
     * Always hides the countdown and cancels the view-model timer; hideResult also hides the
     * result panel, and displayButton shows the selected holder's unlock button.
     */
    private fun dismissTimer(hideResult: Boolean = false, displayButton: Boolean = false) {
        binding.countDown.isVisible = false
        if (hideResult) {
            binding.result.isVisible = false
        }
        if (displayButton) {
            cardStackAdapter?.selectedHolder?.binding?.unlockButton?.isVisible = true
        }
        cardViewModel.cancelTimer()
    }

    override fun onColorSet(card: CardModel) {
        cardViewModel.updateCard(card)
    }

    /**
     * Lives as long as the view: what is launched here touches the binding.
     */
    private var job = Job()

    /**
     * Main plus the job keeps launched work on the UI thread and stops it when the view is
     * destroyed.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onDestroyView() {
        // Cancelling before super stops pending delays from touching the binding after the view is
        // gone.
        job.cancel()
        super.onDestroyView()
    }

    /**
     * Add and delete are never shown together: with cards present, add shows while isFrontDisplay
     * is false, and delete shows while it is true.
     */
    private fun setMenuItemVisibility(shouldDisplay: Boolean) {
        addMenuItem?.isVisible = shouldDisplay && !isFrontDisplay
        deleteMenuItem?.isVisible = shouldDisplay && isFrontDisplay
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.main, menu)
        addMenuItem = menu.findItem(R.id.action_add_card)
        deleteMenuItem = menu.findItem(R.id.action_delete_card)
        // The menu may be created after the card list has arrived, so visibility is computed again
        // from the adapter's current data.
        setMenuItemVisibility((cardStackAdapter?.data?.size ?: 0) > 0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Any menu selection, even one handled by super, first stops a running countdown.
        dismissTimer()
        when (id) {
            R.id.action_add_card -> {
                onAddCardClick()
                return true
            }
            R.id.action_delete_card -> {
                createAlertDialog(
                    getString(R.string.delete_card_title),
                    getString(R.string.delete_card_message),
                    getString(R.string.delete_card_button),
                    getString(R.string.cancel_delete_card_button), { _, _ ->
                        cardStackAdapter?.closeCurrentHolder()
                        // The current holder is closed before the card is unregistered.
                        cardViewModel.unregister()
                    })
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
