package com.obrador.conekt.modules.viewmodels

import android.content.Context
import androidx.lifecycle.LiveData
import com.obrador.conekt.modules.base.BaseViewModel
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.managers.NetworkManager
import kotlinx.coroutines.cancel

/**
 * View model for Network state
 */
class NetworkViewModel : BaseViewModel() {

    /**
     * The network manager.
     */
    private val networkManager: NetworkManager = ConektManagers.networkManager

    /**
     * Network connection status
     */
    private val isConnected: LiveData<NetworkManager.NetworkState> = networkManager.networkLiveData

    /**
     * Bluetooth connection status
     */
    val bluetoothEnabled: LiveData<NetworkManager.BluetoothState> = networkManager.bluetoothLiveData

    //region LiveData

    /**
     * [isConnected] live data, which value is updated according to the network connectivity.
     */
    fun isConnected(): LiveData<NetworkManager.NetworkState> {
        // Always the same instance, so repeated calls attach observers to one source.
        return isConnected
    }

    /**
     * Receivers are registered on `onResume`
     */
    fun doOnResume(context: Context) {
        // Pair every call with doOnPause, which unregisters what this registers.
        networkManager.doOnResume(context)
    }

    /**
     * Receivers are unregistered on `onPause` to avoid receiving events from background.
     */
    fun doOnPause(context: Context) {
        // Receivers are unregistered first, then this view model's coroutines are cancelled.
        networkManager.doOnPause(context)
        this.cancel()
        // onCleared is called directly so its cleanup runs on every pause, not only when the view
        // model is destroyed.
        super.onCleared()
    }

    //endregion
}
