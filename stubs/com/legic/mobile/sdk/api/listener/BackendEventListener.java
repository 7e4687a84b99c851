// Stand-in for the credential SDK's backend listener (com.legic.mobile.sdk.api is not served; see SdkManager).
package com.legic.mobile.sdk.api.listener;

import com.legic.mobile.sdk.api.types.SdkStatus;

public interface BackendEventListener {
    void backendRegistrationInitializedEvent(SdkStatus status);

    void backendRegistrationFinishedEvent(SdkStatus status);

    void backendUnregisteredEvent(SdkStatus status);

    void backendSynchronizeStartEvent();

    void backendSynchronizeDoneEvent(SdkStatus status);
}
