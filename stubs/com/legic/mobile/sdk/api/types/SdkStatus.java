// Stand-in for the credential SDK's call result (com.legic.mobile.sdk.api is not served; see SdkManager).
package com.legic.mobile.sdk.api.types;

public class SdkStatus {
    private final boolean success;
    private final Reason reason;

    public SdkStatus(boolean success, int errorCode, String errorDescription) {
        this.success = success;
        this.reason = new Reason(errorCode, errorDescription);
    }

    public boolean isSuccess() {
        return success;
    }

    public Reason getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return success ? "OK" : reason.errorCode + " " + reason.errorDescription;
    }

    public static class Reason {
        private final int errorCode;
        private final String errorDescription;

        Reason(int errorCode, String errorDescription) {
            this.errorCode = errorCode;
            this.errorDescription = errorDescription;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorDescription() {
            return errorDescription;
        }
    }
}
