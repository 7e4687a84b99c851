/*
 * Wraps the SdkManager singleton. The constructor starts it, and the other methods check
 * registration to the backend and switch its BLE peripheral interface on or off.
 */
package com.obrador.conekt.system.managers;

import android.content.Context;

import com.legic.mobile.sdk.api.SdkManager;
import com.legic.mobile.sdk.api.types.RfInterface;

public class ConektLegicManager {

    public final SdkManager mLegicManager;

    public ConektLegicManager(Context context, NetworkManager networkManager) {
        mLegicManager = SdkManager.getInstance();
        // Started once per wrapper, so the wrapper must be constructed before the other calls.
        mLegicManager.start();
    }

    public boolean isRegisteredToBackend() {
        return mLegicManager.isRegisteredToBackend();
    }

    public void activateBLE() {
        mLegicManager.setRfInterfaceActive(RfInterface.BLE_PERIPHERAL, true);
    }

    public void deactivateBLE() {
        mLegicManager.setRfInterfaceActive(RfInterface.BLE_PERIPHERAL, false);
    }
}
