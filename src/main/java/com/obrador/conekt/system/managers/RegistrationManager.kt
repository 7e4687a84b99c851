/*
 * Drives a two-step phone registration with the LEGIC SDK backend. registerPhoneNumber asks the
 * backend to send an SMS, and confirmRegistration submits the token from it. Both report to the
 * caller by posting a RegistrationMessage to a MutableLiveData, not by returning a value. Each
 * call builds a RegistrationEventHandler, which subscribes to backend events when created and
 * unsubscribes at its answer or when the SDK throws. sentPhoneNumber and preventSmsWhenFailedOnce
 * are shared by the manager and its handlers: after a failed start, the same number is refused
 * without calling the SDK until some start succeeds.
 */
package com.obrador.conekt.system.managers

import androidx.lifecycle.MutableLiveData
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.data.message.ConektError
import com.obrador.conekt.system.data.message.RegistrationMessage
import com.obrador.conekt.system.managers.analytics.AnalyticMetrics.AnalyticsAttribute
import com.obrador.conekt.system.managers.analytics.AnalyticMetrics.AnalyticsAttributeMetric
import com.obrador.conekt.system.managers.analytics.AnalyticMetrics.AnalyticsEventType
import com.legic.mobile.sdk.api.exception.SdkException
import com.legic.mobile.sdk.api.listener.BackendEventListener
import com.legic.mobile.sdk.api.types.LcConfirmationMethod
import com.legic.mobile.sdk.api.types.RfInterface
import com.legic.mobile.sdk.api.types.SdkStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class RegistrationManager(
    private val conektManager: ConektLegicManager,
    private val sharedPrefs: SharedPreferencesManager
) {
    /**
     * Normalized number last handed to the SDK, such as "+1555". It is cleared to empty only by a
     * successful start event.
     */
    var sentPhoneNumber: String = ""
    /**
     * Set by a failed RegistrationStart event and cleared by a successful one. An SdkException
     * from the SDK call does not set it.
     */
    var preventSmsWhenFailedOnce = false

    suspend fun registerPhoneNumber(
        phoneNumber: String,
        shareUsagePatterns: Boolean,
        result: MutableLiveData<RegistrationMessage>
    ) {
        // The SDK already holds a registration, so this reports at the start step and returns
        // before any handler is created, leaving nothing subscribed.
        if (conektManager.isRegisteredToBackend()) {
            Timber.d("The phone number is already registered")
            result.postValue(
                RegistrationMessage(
                    success = false,
                    step = RegistrationMessage.Step.RegistrationStart,
                    error = ConektError(ConektError.Error.AlreadyRegistered)
                )
            )
            return
        }

        // The handler subscribes in its init block. The two fields set below are what its success
        // callback later saves to preferences.
        val eventHandler = RegistrationEventHandler(result)
        // Only '+' and spaces are removed, so "+1 555" becomes "1555". This form is saved as
        // prefPhoneNumber and used for the device id on failure.
        eventHandler.phoneNumber = phoneNumber.replace("+", "").replace(" ", "")
        eventHandler.shareUsagePatterns = shareUsagePatterns

        // Keep only the digits and prefix them with '+'.
        val numberRefined = "+" + Regex("[^0-9]").replace(eventHandler.phoneNumber, "")

        // Refuses only a repeat after a failed start: "+1 555" following a failed "+1555" refines
        // to the same "+1555". A different number, or the first try, goes to the SDK.
        if (preventSmsWhenFailedOnce && sentPhoneNumber.isNotEmpty()
            && sentPhoneNumber == numberRefined
        ) {
            Timber.d("The phone number is already sent, submission are the same")
            // No SDK call is made here, so postFailure drops the handler that was just subscribed.
            postFailure(eventHandler, result, RegistrationMessage.Step.RegistrationStart, ConektError.Error.SmsAlreadySent)
        } else withContext(Dispatchers.Default) {
            val interfaceList = ArrayList<RfInterface>()
            try {
                if (conektManager.mLegicManager.isRfInterfaceHardwareSupported(RfInterface.BLE_PERIPHERAL)) {
                    interfaceList.add(RfInterface.BLE_PERIPHERAL)
                }
                // Stored before the SDK call, so a number whose call throws is still remembered. A
                // later repeat is blocked only once a failed event has also set the flag.
                sentPhoneNumber = numberRefined
                // Returns before the backend answers. The outcome arrives later in
                // backendRegistrationInitializedEvent.
                conektManager.mLegicManager.initiateRegistrationWithBackend(
                    numberRefined, LcConfirmationMethod.SMS
                )
            } catch (exception: SdkException) {
                Timber.e("Exception on RegistrationManager.registerPhoneNumber(): ${exception.localizedMessage}")
                // The SDK refused the request, so no answer is awaited. The failure is reported at
                // the start step.
                postFailure(eventHandler, result, RegistrationMessage.Step.RegistrationStart, ConektError.Error.LegicException)
            }
        }
    }

    suspend fun confirmRegistration(
        enrollmentToken: String,
        result: MutableLiveData<RegistrationMessage>
    ) {
        // Creating the handler registers it for backend events in its init block. The outcome of
        // registerWithBackend is posted to result from the callbacks, not returned here, unless
        // the SDK refuses the call.
        val eventHandler = RegistrationEventHandler(result)
        // withContext suspends only until registerWithBackend returns. The registration result
        // comes later through backendRegistrationFinishedEvent.
        withContext(Dispatchers.Default) {
            try {
                conektManager.mLegicManager.registerWithBackend(enrollmentToken)
            } catch (exception: SdkException) {
                Timber.e("Exception on RegistrationManager.confirmRegistration(): ${exception.localizedMessage}")
                // Same failure path as in registerPhoneNumber, but reported at the
                // RegistrationFinished step.
                postFailure(eventHandler, result, RegistrationMessage.Step.RegistrationFinished, ConektError.Error.LegicException)
            }
        }
    }

    private fun unregisterRegistrationEventListener(listener: BackendEventListener) {
        conektManager.mLegicManager.unregisterForBackendEvents(listener)
    }

    /**
     * The handler gets no answer for this step, so it stops listening and the failure is posted.
     */
    private fun postFailure(
        eventHandler: BackendEventListener,
        result: MutableLiveData<RegistrationMessage>,
        step: RegistrationMessage.Step,
        error: ConektError.Error
    ) {
        // Unsubscribing before posting means a late backend event cannot post a second message for
        // the same step.
        unregisterRegistrationEventListener(eventHandler)
        result.postValue(RegistrationMessage(success = false, step = step, error = ConektError(error)))
    }

    /**
     * Inner, so its callbacks can read conektManager and sharedPrefs and write the manager's two
     * guard fields. A handler posts only to the result it was built with.
     */
    inner class RegistrationEventHandler
        (private val result: MutableLiveData<RegistrationMessage>) :
        BackendEventListener {
        // Filled in by registerPhoneNumber after construction. It stays empty for handlers built
        // by confirmRegistration.
        var phoneNumber: String = ""
        var shareUsagePatterns: Boolean = false

        // If subscribing throws, the handler unregisters itself and is still returned to the
        // caller, who goes on to make the SDK call.
        init {
            try {
                conektManager.mLegicManager.registerForBackendEvents(this)
            } catch (exception: SdkException) {
                Timber.e("Could not register listeners: ${exception.localizedMessage}")
                unregisterRegistrationEventListener(this)
            }
        }

        override fun backendRegistrationInitializedEvent(sdkStatus: SdkStatus?) {
            // Each handler answers one step, so it stops listening at its answer.
            unregisterRegistrationEventListener(this)
            // A null status counts as failure, like an unsuccessful one.
            if (sdkStatus?.isSuccess == true) {
                // Success disarms both guards, so a later attempt with any number reaches the SDK.
                // It also saves the consent choice and stripped number for later steps.
                preventSmsWhenFailedOnce = false
                sentPhoneNumber = ""
                sharedPrefs.setSharedAllowed(shareUsagePatterns)
                sharedPrefs.prefPhoneNumber = phoneNumber
                Timber.d("Registration: ${RegistrationMessage.Step.RegistrationStart} done with status $sdkStatus")
                result.postValue(
                    RegistrationMessage(
                        success = true,
                        step = RegistrationMessage.Step.RegistrationStart
                    )
                )
            } else {
                // Arms the guard while sentPhoneNumber keeps the number, so resubmitting it gets
                // SmsAlreadySent.
                preventSmsWhenFailedOnce = true
                Timber.e("Registration: ${RegistrationMessage.Step.RegistrationStart} issue with status $sdkStatus")
                // A missing reason is reported as error code 0 with an empty description.
                result.postValue(
                    RegistrationMessage(
                        success = false,
                        step = RegistrationMessage.Step.RegistrationStart,
                        error = ConektError(
                            ConektError.Error.LegicException,
                            sdkStatus?.reason?.errorCode ?: 0,
                            sdkStatus?.reason?.errorDescription ?: ""
                        )
                    )
                )
                // The device id here is derived from the stripped phone number, since registration
                // has not finished yet.
                ConektManagers.analyticsManager.recordEvent(
                    AnalyticsEventType.EnrollmentFailure,
                    listOf(
                        AnalyticsAttribute(
                            AnalyticsAttributeMetric.DeviceID,
                            sharedPrefs.getDeviceId(phoneNumber)
                        ),
                        AnalyticsAttribute(
                            AnalyticsAttributeMetric.LEGICSDKFailureCode,
                            (sdkStatus?.reason?.errorCode ?: 0).toString()
                        )
                    )
                )
            }
        }

        // Synchronization events are not part of registration and are ignored.
        override fun backendSynchronizeStartEvent() {
        }

        // This answers confirmRegistration, so the handler unsubscribes before reporting.
        override fun backendRegistrationFinishedEvent(sdkStatus: SdkStatus?) {
            unregisterRegistrationEventListener(this)
            // Built once and shared by both the success and failure analytics events. It uses
            // getDeviceId without the phone number.
            val deviceIdAttribute = AnalyticsAttribute(
                AnalyticsAttributeMetric.DeviceID,
                sharedPrefs.getDeviceId()
            )
            if (sdkStatus?.isSuccess == true) {
                // The app is marked as used and a synchronization starts before success is posted,
                // so both are already under way when observers react.
                sharedPrefs.setAppUsed()
                ConektManagers.synchronizationManager.synchronize()
                Timber.d("Registration: ${RegistrationMessage.Step.RegistrationFinished} done with status $sdkStatus")
                ConektManagers.analyticsManager.recordEvent(
                    AnalyticsEventType.EnrollmentSuccess,
                    listOf(deviceIdAttribute)
                )
                result.postValue(
                    RegistrationMessage(
                        success = true,
                        step = RegistrationMessage.Step.RegistrationFinished
                    )
                )
            } else {
                Timber.e("Registration: ${RegistrationMessage.Step.RegistrationFinished} issue with status $sdkStatus")
                // Same failure code mapping as the start step, where a null status or reason gives
                // code "0".
                ConektManagers.analyticsManager.recordEvent(
                    AnalyticsEventType.EnrollmentFailure,
                    listOf(
                        deviceIdAttribute,
                        AnalyticsAttribute(
                            AnalyticsAttributeMetric.LEGICSDKFailureCode,
                            (sdkStatus?.reason?.errorCode ?: 0).toString()
                        )
                    )
                )
                result.postValue(
                    RegistrationMessage(
                        success = false,
                        step = RegistrationMessage.Step.RegistrationFinished,
                        error = ConektError(
                            ConektError.Error.LegicException,
                            sdkStatus?.reason?.errorCode ?: 0,
                            sdkStatus?.reason?.errorDescription ?: ""
                        )
                    )
                )
            }
        }

        // Unlike the two registration events, this one leaves the handler subscribed and changes
        // no stored state. It only reports the outcome.
        override fun backendUnregisteredEvent(sdkStatus: SdkStatus?) {
            if (sdkStatus?.isSuccess == true) {
                Timber.d("Registration: ${RegistrationMessage.Step.UnregisterDone} done with status $sdkStatus")
                result.postValue(
                    RegistrationMessage(
                        success = true,
                        step = RegistrationMessage.Step.UnregisterDone
                    )
                )
            } else {
                Timber.e("Registration: ${RegistrationMessage.Step.UnregisterDone} issue with status $sdkStatus")
                result.postValue(
                    RegistrationMessage(
                        success = false,
                        step = RegistrationMessage.Step.UnregisterDone,
                        error = ConektError(
                            ConektError.Error.LegicException,
                            sdkStatus?.reason?.errorCode ?: 0,
                            sdkStatus?.reason?.errorDescription ?: ""
                        )
                    )
                )
            }
        }

        // Ignored, like backendSynchronizeStartEvent.
        override fun backendSynchronizeDoneEvent(status: SdkStatus?) {

        }
    }


}
