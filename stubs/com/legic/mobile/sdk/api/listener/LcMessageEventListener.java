// Stand-in for the credential SDK's reader message listener (com.legic.mobile.sdk.api is not served; see SdkManager).
package com.legic.mobile.sdk.api.listener;

import com.legic.mobile.sdk.api.types.LcMessageMode;
import com.legic.mobile.sdk.api.types.RfInterface;

public interface LcMessageEventListener {
    void readerAddedLcMessageEvent(int messageCount, RfInterface rfInterface);

    void readerLcMessageEvent(byte[] data, LcMessageMode mode, RfInterface rfInterface);

    void readerLcMessagePollingEvent(LcMessageMode mode, RfInterface rfInterface);
}
