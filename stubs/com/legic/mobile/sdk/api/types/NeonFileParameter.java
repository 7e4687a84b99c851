// Stand-in for the credential SDK's request parameter (com.legic.mobile.sdk.api is not served; see SdkManager).
package com.legic.mobile.sdk.api.types;

public class NeonFileParameter {
    private final String name;
    private final String value;

    public NeonFileParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
