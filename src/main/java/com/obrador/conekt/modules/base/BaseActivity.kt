/*
 * Ties a shared NetworkViewModel to the screen while it is resumed. Lost connectivity shows an
 * indefinite no-internet snackbar, and regained connectivity dismisses it. The Bluetooth state
 * hides or shows a Bluetooth-disabled layout. onResume starts the view model before observing, and
 * onPause stops it and drops both observers.
 */
package com.obrador.conekt.modules.base

import android.view.View
import android.widget.RelativeLayout
import androidx.activity.viewModels
import com.sollavia.keyscan.R
import com.google.android.material.snackbar.Snackbar
import com.obrador.conekt.modules.utils.noInternetSnackbar
import com.obrador.conekt.modules.viewmodels.NetworkViewModel

abstract class BaseActivity : CoroutineBaseActivity() {
    val networkViewModel: NetworkViewModel by viewModels()

    /**
     * Null until the first disconnected state; it keeps the latest snackbar so a later connected
     * state can dismiss it.
     */
    private var noInternetSnackbar: Snackbar? = null

    /**
     * Observes the network viewmodel, to handle the snackbar mechanism
     */
    private fun launchNetworkObservation() {
        networkViewModel.isConnected().observe(this@BaseActivity) { networkState ->
            if (!networkState.active) {
                noInternetSnackbar =
                    this.noInternetSnackbar(R.string.no_internet_connection, Snackbar.LENGTH_INDEFINITE)
            } else {

                noInternetSnackbar?.let { snackbar ->
                    if (snackbar.isShown) {
                        snackbar.dismiss()
                    }
                }
            }
        }
        networkViewModel.bluetoothEnabled.observe(this@BaseActivity) { bluetoothEnabled ->
            findViewById<RelativeLayout>(R.id.layout_bt_disabled)?.let {
                it.visibility = if (bluetoothEnabled.active) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        networkViewModel.doOnPause(baseContext)
        // onResume observes both again.
        networkViewModel.isConnected().removeObservers(this)
        networkViewModel.bluetoothEnabled.removeObservers(this)
    }

    override fun onResume() {
        super.onResume()
        networkViewModel.doOnResume(baseContext)
        // Each call adds new observers, so the removal in onPause keeps one observer per LiveData.
        launchNetworkObservation()
    }
}
