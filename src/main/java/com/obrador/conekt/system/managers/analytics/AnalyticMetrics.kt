/*
 * Defines the shared vocabulary for analytics: event types, parameter keys, activation sources,
 * and two small pairs that bind a key to a string or a numeric value. AnalyticsManager.recordEvent
 * takes these pairs and uses each enum constant's name as the Firebase event or parameter name, so
 * renaming a constant changes what is reported.
 */
package com.obrador.conekt.system.managers.analytics

class AnalyticMetrics {
    /**
     * Each constant's name is sent verbatim as the logged event name.
     */
    enum class AnalyticsEventType{
        BLENotActiveOnEntry,
        EnrollmentSuccess,
        EnrollmentFailure,
        CredentialAddRequest,
        CredentialAddRequestFailed,
        CredentialAddRequestRejected,
        CredentialDeployed,
        CredentialRemoveRequest,
        CredentialRemoveRequestFailed,
        CredentialRemoved,
        CredentialActivated,
        CredentialReadSuccess,
        CredentialReadFail,
        CredentialReadTimeout
    }


    /**
     * One key set serves both attributes and metrics, so one key can carry a string or a number.
     */
    enum class AnalyticsAttributeMetric {
        DeviceID,
        LEGICSDKFailureCode,
        RegistrationKey,
        AddRequestMethod,
        DeployedCount,
        SynchronizeTiming,
        ActivationSource,
    }

    enum class ActivationSource {
        FOREGROUND,
        WIDGET,
        AUTO_UNLOCK,
        /**
         * The underscore is needed because a Kotlin identifier cannot begin with a digit.
         */
        _3DTOUCH
    }

    /**
     * Numeric parameter, sent as a double.
     */
    data class AnalyticsMetric(
        val type: AnalyticsAttributeMetric,
        val value: Double
    ) {}

    /**
     * Text parameter, sent as a string.
     */
    data class AnalyticsAttribute(
        val type: AnalyticsAttributeMetric,
        val value: String
    ) {}

}
