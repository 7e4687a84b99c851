package com.obrador.conekt.modules.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obrador.conekt.modules.base.BaseViewModel
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.data.message.RegistrationMessage
import com.obrador.conekt.system.managers.RegistrationManager
import kotlinx.coroutines.launch

/**
 * View model for registration code.
 */
class RegistrationViewModel : BaseViewModel() {

    /**
     * The registration manager.
     */
    private val registrationManager: RegistrationManager = ConektManagers.registrationManager

    /**
     * Phone number registration.
     * @param phoneNumber The phone number.
     * @param shareUsage Flag set by the user to share or not usage data.
     * @return A Registration request live data object with the response.
     */
    fun registerPhoneNumber(
        phoneNumber: String,
        shareUsage: Boolean = true
    ): LiveData<RegistrationMessage> {
        // The manager receives this LiveData and posts the response to it itself.
        val data: MutableLiveData<RegistrationMessage> = MutableLiveData()
        // Returns before the request completes. The caller must observe the result rather than
        // read it at once.
        launch {
            registrationManager.registerPhoneNumber(phoneNumber, shareUsage, data)
        }
        return data
    }

    /**
     * Confirms the registration with the enrollment token.
     * @param enrollmentToken The Enrollment Token.
     * @return A Registration request live data object with the response.
     */
    fun confirmRegistration(enrollmentToken: String): LiveData<RegistrationMessage> {
        // Same hand-off as registerPhoneNumber: the manager posts the confirmation result into
        // this object.
        val data: MutableLiveData<RegistrationMessage> = MutableLiveData()
        launch {
            registrationManager.confirmRegistration(enrollmentToken, data)
        }
        return data
    }

    /**
     * Gets the phone number from the preferences if present.
     * @return The phone number.
     */
    fun getPhoneNumber(): String? {
        // Null when no phone number has been stored.
        return ConektManagers.sharedPreferencesManager.prefPhoneNumber
    }
}
