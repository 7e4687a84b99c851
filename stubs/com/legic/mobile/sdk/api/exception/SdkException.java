// Stand-in for the credential SDK's exception, which callers catch (com.legic.mobile.sdk.api is not served; see SdkManager).
package com.legic.mobile.sdk.api.exception;

public class SdkException extends Exception {
}
