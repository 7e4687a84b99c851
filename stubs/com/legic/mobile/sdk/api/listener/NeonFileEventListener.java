// Stand-in for the credential SDK's file listener (com.legic.mobile.sdk.api is not served; see SdkManager).
package com.legic.mobile.sdk.api.listener;

import com.legic.mobile.sdk.api.types.NeonFile;
import com.legic.mobile.sdk.api.types.NeonSubFile;
import com.legic.mobile.sdk.api.types.RfInterface;
import com.legic.mobile.sdk.api.types.SdkStatus;

public interface NeonFileEventListener {
    void backendNeonFileChangedEvent(NeonFile file);

    void backendRequestAddNeonFileDoneEvent(SdkStatus status);

    void backendRequestRemoveNeonFileDoneEvent(SdkStatus status);

    void readerReadNeonFileEvent(NeonFile file, RfInterface rfInterface);

    void readerWriteNeonFileEvent(NeonFile file, RfInterface rfInterface);

    void readerReadNeonSubFileEvent(NeonSubFile subFile, NeonFile file, RfInterface rfInterface);

    void readerWriteNeonSubFileEvent(NeonSubFile subFile, NeonFile file, RfInterface rfInterface);
}
