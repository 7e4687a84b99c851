package com.obrador.conekt.system.managers

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Icon
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.sollavia.keyscan.R
import com.obrador.conekt.modules.SplashActivity
import com.obrador.conekt.modules.utils.startTimerJob
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.data.CardDao
import com.obrador.conekt.system.data.CardModel
import com.obrador.conekt.system.data.CardModel.AddMethod.MANUAL
import com.obrador.conekt.system.data.CardModel.Status.ACTIVE
import com.obrador.conekt.system.data.CardModel.Status.QUEUED
import com.obrador.conekt.system.data.CardModel.Status.REMOVE_REQUESTED
import com.obrador.conekt.system.data.CardModel.Status.REQUESTED
import com.obrador.conekt.system.data.legic.FarpointeNeonFile
import com.obrador.conekt.system.data.message.AccessDenied
import com.obrador.conekt.system.data.message.AccessGranted
import com.obrador.conekt.system.data.message.CardRejected
import com.obrador.conekt.system.data.message.CardRequestMessage
import com.obrador.conekt.system.data.message.CardRequestMessage.ErrorType
import com.obrador.conekt.system.data.message.ConektMessage
import com.obrador.conekt.system.data.message.DefaultMessage
import com.obrador.conekt.system.data.message.FarpointeFileChangedEvent
import com.obrador.conekt.system.data.message.MacRequestFileChangedEvent
import com.obrador.conekt.system.data.message.NoMessage
import com.obrador.conekt.system.data.message.None
import com.obrador.conekt.system.data.message.ReaderEvent
import com.obrador.conekt.system.data.message.RequestAddFileDone
import com.obrador.conekt.system.data.message.RequestRemoveFileDone
import com.obrador.conekt.system.managers.analytics.AnalyticMetrics
import com.obrador.conekt.system.managers.analytics.AnalyticMetrics.AnalyticsAttribute
import com.obrador.conekt.system.managers.analytics.AnalyticMetrics.AnalyticsAttributeMetric
import com.obrador.conekt.system.managers.analytics.AnalyticMetrics.AnalyticsEventType
import com.obrador.conekt.system.managers.analytics.AnalyticMetrics.AnalyticsEventType.CredentialActivated
import com.obrador.conekt.system.managers.analytics.AnalyticMetrics.AnalyticsEventType.CredentialAddRequestFailed
import com.obrador.conekt.system.managers.analytics.AnalyticMetrics.AnalyticsEventType.CredentialReadFail
import com.obrador.conekt.system.managers.analytics.AnalyticMetrics.AnalyticsEventType.CredentialReadSuccess
import com.obrador.conekt.system.managers.analytics.AnalyticMetrics.AnalyticsEventType.CredentialReadTimeout
import com.obrador.conekt.system.managers.analytics.AnalyticMetrics.AnalyticsEventType.CredentialRemoveRequestFailed
import com.obrador.conekt.system.managers.analytics.AnalyticMetrics.AnalyticsMetric
import com.obrador.conekt.system.managers.migration.MigrationManager
import com.obrador.conekt.system.utils.BitmapUtils
import com.legic.mobile.sdk.api.types.NeonFileState
import com.legic.mobile.sdk.api.types.SdkStatus
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import timber.log.Timber

class CardManager(
		private val syncManager: SynchronizationManager,
		private val fileManager: FileManager,
		private val farpointeReaderManager: FarpointeReaderManager,
		dataManager: DataManager,
		private val sharedPrefs: SharedPreferencesManager,
		private var context: Context
) : CoroutineScope {

	companion object {
		const val WIDGET_ACTION = "WIDGET_ACTION"
		const val SHORTCUT_ACTION = "SHORTCUT_TOUCH_CARD"
		const val EXTRA_CARD_ID = "EXTRA_CARD_ID"

		/**
		 * 1000 * 60 * 15 = 900,000 ms, the pause added for each rejection beyond MAX_ATTEMPTS.
		 */
		private const val BASE_DELAY = 1000 * 60 * 15
		private const val MAX_ATTEMPTS = 2
		private const val MAX_CARDS = 24
		private const val TIMER_TICK_PERIOD = 1000L
		private const val REGISTRATION_KEY_LENGTH = 16
		private const val DEFAULT_TIMER_SECOND = 10L
	}

	var selectedCard: CardModel? = null
	private var message: ReaderEvent? = null

	private var activatedCard: CardModel? = null
	private var analyticsActivationSource: AnalyticMetrics.ActivationSource? = null
	private var timer: Job? = null
	private val syncState by lazy { syncManager.syncData }
	private val fileEvents by lazy { fileManager.fileEvents }
	private val cardDao: CardDao = dataManager.cardDao
	private var lastSyncDuration: Long = 0


	/**
	 * Each access builds a new Job, so every launch in this class gets its own parent. Coroutines
	 * started here never cancel one another.
	 */
	override val coroutineContext: CoroutineContext
		get() = Dispatchers.Default + Job()

	val mutableCardUpdateEvent = MutableLiveData<ConektMessage>()

	private var shortcutManager: ShortcutManager? = null

	/**
	 * observeForever has to run on the main thread, so CardManager must be built there. The
	 * observers are never removed and stay attached for the life of the LiveData.
	 */
	init {
		initSynchronisationEvent()
		initFileEvent()
		shortcutManager = context.getSystemService(ShortcutManager::class.java)
	}

	fun clearEvents() {
		mutableCardUpdateEvent.postValue(NoMessage())
	}

	private fun initSynchronisationEvent() {
		syncState.observeForever { result ->
			lastSyncDuration = result?.syncDuration ?: 0L
			when (result?.status) {
				SynchronizationManager.SyncStatus.Success -> {
					// The MAC request file is handled before the next queued card is sent, so a
					// rejected REQUESTED card is cleared first. Migration runs last.
					launch {
						// Process the response only if the synchronization succeeded
						fileManager.handleMacRequestFile()?.let { handleMacRequestStatus(it) }

						// Process the next card addition
						startAddRequestProcessIfNeeded()
						if (!sharedPrefs.isMigrationDone) {
							ConektManagers.migrateOldDB(context)
							Log.d("synctest", "migration DONE")
						}

					}
				}
				SynchronizationManager.SyncStatus.Failure -> Timber.e("Synchronization has failed with error.")
				null -> {}
			}
		}
	}

	private fun initFileEvent() {
		fileEvents.observeForever { event ->
			launch {
				when (event) {
					is RequestRemoveFileDone -> onRequestFileRemoveDone(event.sdkStatus)
					is MacRequestFileChangedEvent -> handleMacRequestStatus(event.fileState)
					is FarpointeFileChangedEvent -> handleFarpointeFile(event.file)
					is RequestAddFileDone -> onRequestFileAddDone(event.sdkStatus)
					is None -> Unit
					else -> Unit
				}
			}
		}
	}

	/*
	* Handle card registration
	*/

	fun canRequestCard(context: Context): CardRequestMessage {
		val timeToWait = timeToRegisterCard()
		// The card limit is checked before the wait time, so its message wins when both apply.
		return if (cardDao.findAllActiveCards().count() >= MAX_CARDS) {
			// The user has reached the active card limit.
			CardRequestMessage(false, ErrorType.TooManyCard, context.getString(R.string.card_limit_message))
		} else if (timeToWait > 0) {
			// The card was rejected too many times, the user has to wait to try again
			CardRequestMessage(false, ErrorType.TooMuchAttempt, context.getString(ErrorType.TooMuchAttempt.descriptionResId,
					sharedPrefs.rejectedCardCounter,
					getRemainingTime(timeToWait)))
		} else {
			// Side effect: this records the time the pause is measured from. It runs even when
			// registerCard then fails the format or duplicate check.
			sharedPrefs.setAddCardTimestamp()
			CardRequestMessage(true)
		}
	}

	/**
	 * Request a card registration to Legic
	 *
	 * @param registrationCode Code to register the card. May be empty.
	 * @param addMethod        Method by which the card was requested to Legic. For analytics purpose only.
	 * @return a CardRequestMessage telling whether the card request has been accepted.
	 */
	suspend fun registerCard(registrationCode: String, addMethod: CardModel.AddMethod, context: Context): CardRequestMessage {
		// The database calls run on Dispatchers.Default whatever the caller's thread.
		return withContext(Dispatchers.Default) {
			var message: CardRequestMessage = canRequestCard(context)

			if (message.isSuccess) {
				// Verify that the registration code has an acceptable format
				if (registrationCode.isNotEmpty() && registrationCode.length < REGISTRATION_KEY_LENGTH) {
					message = CardRequestMessage(false, ErrorType.IncorrectCodeFormat)
				} else if (cardDao.findAllActiveCards().any { it.registrationKey == registrationCode }) {
					// Verify if the card has already been registered
					message = CardRequestMessage(false, ErrorType.CardAlreadyExist)
				} else if (cardDao.findByStatus(QUEUED).firstOrNull() == null && cardDao.findByStatus(REQUESTED).firstOrNull() == null) {
					// Save card in DB
					val cardModel = CardModel.setPendingCard(registrationCode, addMethod)
					// The row is inserted before the request process starts, because that process
					// reads the queue from the database.
					cardDao.insert(cardModel)

					// Check if it's time to request the card to Legic
					startAddRequestProcessIfNeeded()

					// Analytics
					val deviceId = AnalyticsAttribute(AnalyticsAttributeMetric.DeviceID, sharedPrefs.getDeviceId())
					val registrationKey = AnalyticsAttribute(AnalyticsAttributeMetric.RegistrationKey, registrationCode)
					val addRequestMethod = AnalyticsAttribute(AnalyticsAttributeMetric.AddRequestMethod, addMethod.name)
					ConektManagers.analyticsManager.recordEvent(AnalyticsEventType.CredentialAddRequest,
							listOf(deviceId, registrationKey, addRequestMethod))

					// Nothing wrong occured
					message = CardRequestMessage(true)
				} else {
					// The card queue already have a card waiting.
					message = CardRequestMessage(false, ErrorType.CardRequestPending)
				}
			}
			message
		}
	}

	/**
	 * This methods analyse the database to verify if the CardManager can make a card request to Legic.
	 * If so, it will start the request process.
	 */
	private fun startAddRequestProcessIfNeeded() {
		launch {
			val queuedCards = cardDao.findByStatusOrderByLastUpdated(QUEUED)
			if (queuedCards.isEmpty()) {
				Timber.v("startAddRequestProcessIfNeeded:No Cards in queue")
				return@launch
			}
			// When no request can be made now, the card stays QUEUED. It is retried after the next
			// successful synchronization or the next registration.
			if (fileManager.cannotRequest()) {
				return@launch
			}
			val pendingCard = queuedCards.first()
			fileManager.requestAddFile(pendingCard.registrationKey)
		}
	}

	/*
	* Handle Mobile Access card management
	*/

	suspend fun updateCard(cardModel: CardModel) {
		withContext(Dispatchers.Default) { cardDao.update(cardModel) }
	}

	/**
	 * This methods activates the selected card and starts the activation timer
	 *
	 * @param onTick The tick callback
	 * @param onCompletion Called with the received reader event when the timer completes
	 */
	fun activateCardTimer(onTick: ((Long) -> Unit)?, onCompletion: ((ReaderEvent?) -> Unit)?, activationSource: AnalyticMetrics.ActivationSource) {
		// The previous event is cleared so that a timeout passes null to onCompletion and not a
		// stale event.
		message = null

		launch {
			// With no selected card nothing is activated and no timer starts, so onCompletion is
			// never called.
			selectedCard?.also { cardToActivate ->
				activateSelectedCard(activationSource, cardToActivate)

				// Create timer job
				timer = startTimerJob(DEFAULT_TIMER_SECOND, TIMER_TICK_PERIOD, onTick) { fromTimeOut ->
					deactivateCards(fromTimeOut)
					onCompletion?.invoke(message)
				}

				// Wait for the reader event
				message = farpointeReaderManager.readerEvent.receive()

				trackResultAnalytics(cardToActivate, activationSource, message!!)

				cancelTimer()
			}
		}
	}

	fun cancelTimer() {
		timer?.cancel()
	}

	private fun activateSelectedCard(activationSource: AnalyticMetrics.ActivationSource, cardToActivate: CardModel) {
		activatedCard = cardToActivate
		analyticsActivationSource = activationSource
		fileManager.activateNeonFiles(cardToActivate.fileId)

		// Update the usage number
		cardToActivate.usageNumber = (cardToActivate.usageNumber ?: 0) + 1
		cardDao.update(cardToActivate)

		val deviceId = AnalyticsAttribute(AnalyticsAttributeMetric.DeviceID, sharedPrefs.getDeviceId())
		val registrationKey = AnalyticsAttribute(AnalyticsAttributeMetric.RegistrationKey, cardToActivate.registrationKey)
		val source = AnalyticsAttribute(AnalyticsAttributeMetric.ActivationSource, activationSource.name)
		ConektManagers.analyticsManager.recordEvent(CredentialActivated, listOf(deviceId, registrationKey, source))
	}

	private fun trackResultAnalytics(activatedCard: CardModel, analyticsActivationSource: AnalyticMetrics.ActivationSource, message: ReaderEvent) {
		val deviceId = AnalyticsAttribute(AnalyticsAttributeMetric.DeviceID, sharedPrefs.getDeviceId())
		val registrationKey = AnalyticsAttribute(AnalyticsAttributeMetric.RegistrationKey, activatedCard.registrationKey)
		val source = AnalyticsAttribute(AnalyticsAttributeMetric.ActivationSource, analyticsActivationSource.name)
		launch {
			when (message) {
				is AccessDenied -> ConektManagers.analyticsManager.recordEvent(CredentialReadFail, listOf(deviceId, registrationKey, source))
				is AccessGranted -> ConektManagers.analyticsManager.recordEvent(CredentialReadSuccess, listOf(deviceId, registrationKey, source))
				else -> {}
			}
		}
	}

	private fun sendAnalyticsForAccessCard(registrationKey: String, state: NeonFileState) {
		val deviceId = AnalyticsAttribute(AnalyticsAttributeMetric.DeviceID, sharedPrefs.getDeviceId())
		val key = AnalyticsAttribute(AnalyticsAttributeMetric.RegistrationKey, registrationKey)
		val count = AnalyticsMetric(AnalyticsAttributeMetric.DeployedCount, fileManager.getNeonFilesNumberByStatus(NeonFileState.DEPLOYED).toDouble())
		val lastSyncTime = AnalyticsMetric(AnalyticsAttributeMetric.SynchronizeTiming, lastSyncDuration.toDouble())

		when (state) {
			NeonFileState.DEPLOYED -> ConektManagers.analyticsManager.recordEvent(AnalyticsEventType.CredentialDeployed, listOf(deviceId, key), listOf(count, lastSyncTime))
			NeonFileState.REMOVED -> ConektManagers.analyticsManager.recordEvent(AnalyticsEventType.CredentialRemoved, listOf(deviceId, key), listOf(count, lastSyncTime))
			else -> {
			}
		}
	}

	/**
	 * This methods deactivates the cards that are currently activated. It also handles the timeout analytics events.
	 *
	 * @param fromTimeOut Indicates if this method is called after a timeout. In this case, an analytical event must be sent if a card was activated.
	 */
	private fun deactivateCards(fromTimeOut: Boolean = false) {
		// Send analytics on timeout
		if (activatedCard != null && fromTimeOut) {
			analyticsActivationSource?.also { activationSource ->
				val deviceId = AnalyticsAttribute(AnalyticsAttributeMetric.DeviceID, sharedPrefs.getDeviceId())
				val registrationKey = AnalyticsAttribute(AnalyticsAttributeMetric.RegistrationKey, activatedCard!!.registrationKey)
				val source = AnalyticsAttribute(AnalyticsAttributeMetric.ActivationSource, activationSource.name)
				ConektManagers.analyticsManager.recordEvent(CredentialReadTimeout, listOf(deviceId, registrationKey, source))
			}
			activatedCard = null
			analyticsActivationSource = null

			farpointeReaderManager.timeOutAction()
		}
		// The neon files are deactivated on every completion. Analytics and the timeout action
		// above run only on a timeout while a card is active.
		fileManager.deactivateNeonFiles()
	}

	/*
	* Unregister card and others
	*/

	suspend fun unregister() {
		withContext(Dispatchers.Default) {
			selectedCard?.also { card ->
				cardDao.findCardByRegistrationKey(card.registrationKey).firstOrNull()?.also { existingCard ->
					existingCard.status = CardModel.Status.REMOVE_REQUESTED
					cardDao.update(existingCard)

					// Get the card identifier for the request removal to Legic
					val fileId = existingCard.fileId ?: fileManager.getFileIdByRegistrationKey(existingCard.registrationKey)
					// Without a file id no removal is sent. The card still stays REMOVE_REQUESTED
					// and a synchronization is still requested.
					if (fileId != null) {
						fileManager.removeNeonFile(fileId)
						val deviceId = AnalyticsAttribute(AnalyticsAttributeMetric.DeviceID, sharedPrefs.getDeviceId())
						val registrationKey = AnalyticsAttribute(AnalyticsAttributeMetric.RegistrationKey, card.registrationKey)
						ConektManagers.analyticsManager.recordEvent(AnalyticsEventType.CredentialRemoveRequest, listOf(deviceId, registrationKey))
					}
					selectedCard = null

					//Request synchronization after unregister
					ConektManagers.synchronizationManager.synchronize()
				}
			}
		}
	}

	private fun getRemainingTime(timeToRegisterCard: Long): String {
		val hours = timeToRegisterCard / (60 * 60 * 1000)
		var remaining = if (timeToRegisterCard % (60 * 60 * 1000) > 0) timeToRegisterCard % (60 * 60 * 1000) else timeToRegisterCard
		val minutes = remaining / (60 * 1000)
		remaining = if (remaining % (60 * 1000) > 0) remaining % (60 * 1000) else remaining
		val seconds = remaining / 1000

		var textResult = if (hours > 0) "$hours hours" else ""
		textResult = textResult.plus(if (minutes > 0) ", $minutes minutes" else "")
		// The input is in milliseconds. Each unit is added only when non-zero, and seconds only
		// when they fall in 1..59.
		textResult = textResult.plus(if (seconds in 1..59) ", $seconds seconds" else "")
		return textResult
	}

	private fun timeToRegisterCard(): Long {

		val attempts = sharedPrefs.rejectedCardCounter
		// Two rejections cost nothing. The pause starts only once the counter goes above
		// MAX_ATTEMPTS.
		if (attempts > MAX_ATTEMPTS) {
			val pauseStart = sharedPrefs.getAddCardTimestamp()
			// BASE_DELAY is 900,000 ms (15 minutes). The third rejection gives a 15-minute pause
			// and the fourth gives 30, both counted from the stored timestamp.
			val pauseFinish = pauseStart + (BASE_DELAY * (attempts - MAX_ATTEMPTS))
			val now = System.currentTimeMillis()
			if (now < pauseFinish) {
				return pauseFinish - now
			}
		}

		return 0
	}

	private fun manageFileStatusEvent(card: CardModel) {
		var message: ConektMessage = DefaultMessage()
		if (card.status == CardModel.Status.REJECTED) {
			// increment rejected counter
			sharedPrefs.incrementRejectedCardCounter()
			// The pause is measured from the most recent rejection, replacing the timestamp set
			// when the request was accepted.
			sharedPrefs.setAddCardTimestamp(System.currentTimeMillis())
			message = CardRejected(card.registrationKey, card.analyticsAddRequestMethod ?: MANUAL)
			val deviceId = AnalyticsAttribute(AnalyticsAttributeMetric.DeviceID, sharedPrefs.getDeviceId())
			val registrationKey = AnalyticsAttribute(AnalyticsAttributeMetric.RegistrationKey, card.registrationKey)
			val addRequestMethod = AnalyticsAttribute(AnalyticsAttributeMetric.AddRequestMethod, card.analyticsAddRequestMethod?.name ?: "")
			ConektManagers.analyticsManager.recordEvent(CredentialAddRequestFailed, listOf(deviceId, registrationKey, addRequestMethod))
			cardDao.delete(card)
		}
		launch {
			// postValue delivers on the main thread and keeps only the last value if several
			// arrive before it runs.
			mutableCardUpdateEvent.postValue(message)
		}
	}

	private fun onRequestFileRemoveDone(sdkStatus: SdkStatus) {
		// Only the first REMOVE_REQUESTED card is handled. On success it keeps that status until
		// the REMOVED file event deletes it. On failure it goes back to ACTIVE.
		val cardToUpdate = cardDao.findByStatus(REMOVE_REQUESTED).firstOrNull() ?: return
		if (sdkStatus.isSuccess()) {
			// File removed successfully. The card model stays in the database.
		} else {
			// An error occurred, send analytics
			val deviceId = AnalyticsAttribute(AnalyticsAttributeMetric.DeviceID, sharedPrefs.getDeviceId())
			val registrationKey = AnalyticsAttribute(AnalyticsAttributeMetric.RegistrationKey, cardToUpdate.registrationKey)
			val sdkErrorCode = AnalyticsAttribute(AnalyticsAttributeMetric.LEGICSDKFailureCode, sdkStatus.reason.errorCode.toString())
			ConektManagers.analyticsManager.recordEvent(CredentialRemoveRequestFailed, listOf(deviceId, registrationKey, sdkErrorCode))
			cardToUpdate.status = CardModel.Status.ACTIVE
			cardDao.update(cardToUpdate)
		}
	}

	/**
	 * Handle the changed event when the registration key is sent to Legic
	 *
	 * @param sdkStatus The status of the file being registered.
	 */
	private fun onRequestFileAddDone(sdkStatus: SdkStatus) {
		// The queued card is the only one, per the rule in registerCard. A failed send deletes it
		// without raising the rejected counter.
		val cardToUpdate = cardDao.findByStatus(QUEUED).firstOrNull() ?: return

		if (sdkStatus.isSuccess()) {
			cardToUpdate.status = REQUESTED
			cardToUpdate.requestedDate = Date()
			cardDao.update(cardToUpdate)
		} else {
			// An error occurred
			val deviceId = AnalyticsAttribute(AnalyticsAttributeMetric.DeviceID, sharedPrefs.getDeviceId())
			val registrationKey = AnalyticsAttribute(AnalyticsAttributeMetric.RegistrationKey, cardToUpdate.registrationKey)
			val addRequestMethod = AnalyticsAttribute(AnalyticsAttributeMetric.AddRequestMethod, cardToUpdate.analyticsAddRequestMethod?.name
					?: "")
			val sdkErrorCode = AnalyticsAttribute(AnalyticsAttributeMetric.LEGICSDKFailureCode, sdkStatus.reason.errorCode.toString())

			ConektManagers.analyticsManager.recordEvent(CredentialAddRequestFailed, listOf(deviceId, registrationKey, addRequestMethod, sdkErrorCode))

			// Delete from DB
			cardDao.delete(cardToUpdate)
		}
		// The card has been either requested or deleted. In both cases, it requires a synchronization.
		ConektManagers.synchronizationManager.synchronize()
	}

	/**
	 * Handles the status of the MAC request file.
	 *
	 * @param fileState The state of the MAC request file
	 */
	private fun handleMacRequestStatus(fileState: NeonFileState) {
		// If the MAC file is rejected, we have to reject the requested card
		val requestedCard = cardDao.findByStatus(REQUESTED).firstOrNull()
		// Only REJECTED is acted on. Any other state leaves the card REQUESTED.
		if (requestedCard != null && fileState == NeonFileState.REJECTED) {
			requestedCard.status = CardModel.Status.REJECTED
			// The REJECTED status is set first because manageFileStatusEvent branches on it. That
			// method also deletes the row.
			cardDao.update(requestedCard)

			manageFileStatusEvent(requestedCard)
		}
	}

	private fun handleFarpointeFile(file: FarpointeNeonFile) {
		// The key is uppercased with English rules, as keys are stored. The comparisons below are
		// case-sensitive against this form.
		val registrationKey = file.macRegistrationKey.toUpperCase(Locale.ENGLISH)
		when (file.state) {
			NeonFileState.DEPLOYED -> {
				val requestedCard = cardDao.findByStatus(REQUESTED).firstOrNull()
				if (requestedCard != null && registrationKey contentEquals requestedCard.registrationKey) {
					// A deployed requested card ends the rejection streak, so the next request
					// pause starts over from zero.
					sharedPrefs.reinitRejectedCardCounter()
					// The card is mapped to the requested card. Check if it is not a duplicated card
					val duplicatedCard = cardDao.findCardByRegistrationKey(registrationKey).find { it.status == CardModel.Status.ACTIVE }
					if (duplicatedCard != null) {
						// The card is a duplicate, delete requested card and update existing card
						cardDao.delete(requestedCard)
						duplicatedCard.updateFrom(file)
						cardDao.update(duplicatedCard)
					} else {
						Timber.d("Received deployed farpointeFileAccess with fileID: ${file.fileId}")
						// An active card already holding this file id but a different key is
						// replaced by the requested card.
						val duplicatedFileIdCard = cardDao.findCardByFileId(file.fileId).find { it.status == CardModel.Status.ACTIVE }
						if (duplicatedFileIdCard != null) {
							cardDao.delete(duplicatedFileIdCard)
							Timber.d("Found access card with same fileID:  ${file.fileId}. We delete it.")
						}
						// The card is mapped to the requested card
						requestedCard.updateFrom(file)
						cardDao.update(requestedCard)
					}
				} else {
					// The card is not mapped to the requested card
					val existingCard = cardDao.findCardByRegistrationKey(registrationKey).find { it.status == CardModel.Status.ACTIVE }
					MigrationManager.log("Received existing card from Legic: $registrationKey")
					MigrationManager.log("Already exists=" + (existingCard != null))
					if (existingCard != null) {
						// The card is known, update the existing card
						MigrationManager.log("Updating card with key $registrationKey")
						existingCard.updateFrom(file)
						cardDao.update(existingCard)
					} else {
						// Delete all inactive cards matching this key.
						cardDao.findCardByRegistrationKey(registrationKey).forEach { cardDao.delete(it) }
						// The card is unknown, so create a new entry in DB
						MigrationManager.log("Creating new card with key $registrationKey")
						CardModel().also {
							it.registrationKey = registrationKey
							it.updateFrom(file)
							cardDao.insert(it)
						}
					}
				}

				sendAnalyticsForAccessCard(registrationKey, file.state)
			}
			NeonFileState.REMOVED -> {
				// Delete every card matching the removed file
				cardDao.findCardByRegistrationKey(registrationKey).forEach { cardModel ->
					val favoriteCardId = sharedPrefs.favoriteCardId
					// When the deleted card was the favorite, the favorite id is reset to -1.
					cardModel.id?.also {
						if (favoriteCardId == it) {
							sharedPrefs.favoriteCardId = -1L
						}
					}
					//Delete the card in DB
					cardDao.delete(cardModel)
					//Send analytics
					sendAnalyticsForAccessCard(registrationKey, file.state)
				}
			}
			else -> {
			}
		}
	}

	/*
	 * Set Shortcuts into the launcher
	 */

	fun setAppShortcuts(context: Context, cards: List<CardModel>) {
		// Without the shortcut service nothing is built.
		if (shortcutManager == null) return

		val shortcuts = ArrayList<ShortcutInfo>()

		cards.filter { it.status == ACTIVE }
				.forEach {
					var bitmap: Bitmap? = null
					val color = it.colorId
					// A card color takes precedence over the front image. When neither yields a
					// bitmap, for example when decoding fails, the launcher icon is used.
					if (color == null) {
						val image = it.frontBitmap
						if (image != null) {
							bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)
						}
					} else {
						// Tint a mutable copy of the white circle with the card color
						BitmapUtils.drawableToBitmap(context.resources.getDrawable(R.mipmap.white_circle, null))
								?.copy(Bitmap.Config.ARGB_8888, true)
								?.let { coloredBitmap ->
									coloredBitmap.eraseColor(color)
									bitmap = coloredBitmap
								}
					}
					val icon = if (bitmap != null) {
						Icon.createWithAdaptiveBitmap(bitmap)
					} else {
						Icon.createWithResource(context, R.mipmap.ic_launcher)
					}
					// The rank is always at least 1. A null count or a count of 0 gives 1, and a
					// count of 7 gives 7.
					val weight = when (val usageNumber = it.usageNumber) {
						null -> 1
						else -> max(usageNumber, 1)
					}

					shortcuts.add(ShortcutInfo.Builder(context, it.id.toString())
							.setShortLabel(context.resources.getString(R.string.card_shorcut_label))
							.setLongLabel(context.resources.getString(R.string.card_shorcut_label))
							.setRank(weight)
							.setIcon(icon)
							.setIntent(Intent(context, SplashActivity::class.java).apply {
								action = SHORTCUT_ACTION
								putExtra(EXTRA_CARD_ID, it.id)
								addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
								// FLAG_ACTIVITY_CLEAR_TASK only works together with
								// FLAG_ACTIVITY_NEW_TASK. It clears the existing task so
								// SplashActivity starts fresh.
								addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
							})
							.build())
				}
		shortcutManager?.dynamicShortcuts = shortcuts
	}
}
