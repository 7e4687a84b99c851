// Stand-in for a credential SDK enum that a callback names; no value is used (com.legic.mobile.sdk.api is not served; see SdkManager).
package com.legic.mobile.sdk.api.types;

public enum AddressingMode {
}
