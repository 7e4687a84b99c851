// Stand-in for a credential SDK type the callbacks name (com.legic.mobile.sdk.api is not served; see SdkManager).
package com.legic.mobile.sdk.api.types;

public class NeonSubFile {
}
