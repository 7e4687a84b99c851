/*
 * Decides at startup whether the view goes to authentication or to registration, after migrating
 * stored preferences off the main thread. The presenter registers itself with its view on
 * construction.
 */
package com.obrador.conekt.modules

import android.content.Context

import com.birreco.modules.base.BasePresenter
import com.birreco.modules.base.BaseView
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.managers.ConektLegicManager
import com.obrador.conekt.system.managers.SharedPreferencesManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashPresenter(private val myView: View) : BasePresenter {

    private val legicManager: ConektLegicManager = ConektManagers.conektLegicManager
    private val prefs: SharedPreferencesManager = ConektManagers.sharedPreferencesManager

    interface View : BaseView<SplashPresenter> {
        fun doOnBluetoothNotCompatible(withBLEActivationChecked: Boolean)
        fun doOnAuthentication()
        fun doOnRegistrationNeeded()
    }

    init {
        myView.setPresenter(this@SplashPresenter)
    }

    fun attemptLogin(context: Context, withBLEActivationChecked: Boolean = false) {

        launch {
            // Both view callbacks are invoked from this Default-dispatcher block, not the main
            // thread.
            withContext(Dispatchers.Default) {
                // Migration runs first so the checks below read migrated values.
                ConektManagers.migrateOldPreferences(context)

                // All three conditions must hold; failing any one sends the user to registration.
                if (legicManager.isRegisteredToBackend() && !prefs.isFirstUse && prefs.prefPhoneNumber.isNotEmpty()) {
                    myView.doOnAuthentication()
                } else {
                    // Preferences are cleared before the registration callback, so registration
                    // starts without stale stored values.
                    prefs.clear()
                    myView.doOnRegistrationNeeded()
                }
            }
        }
    }
}
