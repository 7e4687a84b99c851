// Stand-in for the credential SDK's reader listener (com.legic.mobile.sdk.api is not served; see SdkManager).
package com.legic.mobile.sdk.api.listener;

import com.legic.mobile.sdk.api.types.AddressingMode;
import com.legic.mobile.sdk.api.types.ReaderFoundReport;
import com.legic.mobile.sdk.api.types.RfInterface;
import com.legic.mobile.sdk.api.types.SdkStatus;

import java.util.UUID;

public interface ReaderEventListener {
    void readerConnectEvent(long mobileId, AddressingMode addressingMode, int readerFileType, UUID readerUUID,
                            RfInterface rfInterface);

    void readerConnectFailedEvent(SdkStatus status, UUID readerUUID, RfInterface rfInterface);

    void readerDisconnectEvent(UUID readerUUID, RfInterface rfInterface);

    void readerPasswordRequestEvent(byte[] password, RfInterface rfInterface);

    void readerReceivedReaderFoundReportEvent(ReaderFoundReport report);
}
