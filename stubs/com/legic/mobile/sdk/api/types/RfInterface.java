// Stand-in for a credential SDK enum (com.legic.mobile.sdk.api is not served; see SdkManager).
package com.legic.mobile.sdk.api.types;

public enum RfInterface {
    BLE_PERIPHERAL
}
