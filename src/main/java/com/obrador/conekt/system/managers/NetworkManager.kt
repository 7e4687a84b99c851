/*
 * Tracks network and Bluetooth on/off state through two broadcast receivers, which doOnResume
 * registers and doOnPause unregisters, so the two calls must be paired in that order. Each
 * received change is posted to its LiveData as a NetworkState or a BluetoothState and is also
 * cached in isNetworkEnabled or isBluetoothEnabled. doOnResume reads and posts the Bluetooth
 * adapter's current state at once. Network state, by contrast, is posted only after a connectivity
 * broadcast arrives.
 */
package com.obrador.conekt.system.managers

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.util.Log

import androidx.lifecycle.MutableLiveData

class NetworkManager {

    companion object {
        /**
         * This is the same string as ConnectivityManager.CONNECTIVITY_ACTION and the only action
         * the connectivity receiver acts on. The Wi-Fi actions registered in doOnResume reach
         * onReceive but fall into the empty branch.
         */
        const val INTENT_ACTION_CONNECTIVITY = "android.net.conn.CONNECTIVITY_CHANGE"
    }

    val networkLiveData: MutableLiveData<NetworkState> = MutableLiveData()
    val bluetoothLiveData: MutableLiveData<BluetoothState> = MutableLiveData()
    var isNetworkEnabled: Boolean = false
    /**
     * Starts as true and is overwritten with the adapter's state in doOnResume.
     */
    var isBluetoothEnabled = true

    private val connectivityBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                INTENT_ACTION_CONNECTIVITY -> {
                    networkLiveData.postValue(isConnectedToInternet(context))
                }
                else -> {
                }
            }
        }
    }

    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
                // A missing extra defaults to ERROR. Any state other than ON or OFF, such as
                // TURNING_ON, keeps the last value but still posts it again.
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                Log.d("NetworkManager", "Bluetooth State Changed: $state")
                when (state) {
                    BluetoothAdapter.STATE_ON -> {
                        isBluetoothEnabled = true
                    }
                    BluetoothAdapter.STATE_OFF -> {
                        isBluetoothEnabled = false
                    }
                }
                bluetoothLiveData.postValue(BluetoothState(isBluetoothEnabled))
            }
        }
    }

    /**
     * A connected active network gives NetworkState(true), while no network or a disconnected one
     * gives NO_INTERNET. A null context returns active true without touching isNetworkEnabled. Any
     * exception is logged and reported as NO_INTERNET.
     */
    private fun isConnectedToInternet(context: Context?): NetworkState {
        try {
            if (context != null) {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val ni = cm.activeNetworkInfo
                return if (ni != null && ni.isConnected) {
                    isNetworkEnabled = true
                    NetworkState(true)
                } else {
                    isNetworkEnabled = false
                    NetworkState(false, NetworkState.Type.NO_INTERNET)
                }
            }
            return NetworkState(true)
        } catch (e: Exception) {
            Log.e(javaClass.canonicalName, NetworkManager::class.java.name + ": " + e.message)
        }
        return NetworkState(false, NetworkState.Type.NO_INTERNET)
    }

    /**
     * origin stays NONE except when reporting that there is no internet.
     */
    data class NetworkState(
        val active: Boolean = true,
        val origin: Type = Type.NONE
    ) {
        enum class Type {
            NO_INTERNET, NONE
        }
    }

    data class BluetoothState(
        val active: Boolean = true,
    )

    fun doOnPause(context: Context) {
        context.unregisterReceiver(bluetoothReceiver)
        context.unregisterReceiver(connectivityBroadcastReceiver)
    }

    fun doOnResume(context: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(connectivityBroadcastReceiver, intentFilter)

        val bluetoothIntentFilter = IntentFilter()
        bluetoothIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        context.registerReceiver(bluetoothReceiver, bluetoothIntentFilter)
        val bAdapter = BluetoothAdapter.getDefaultAdapter()
        // A device without a Bluetooth adapter counts as disabled.
        isBluetoothEnabled = bAdapter?.isEnabled ?: false
        bluetoothLiveData.postValue(BluetoothState(isBluetoothEnabled))
    }
}
