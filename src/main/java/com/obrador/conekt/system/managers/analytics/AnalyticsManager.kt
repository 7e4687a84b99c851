/*
 * Sends analytics events to Firebase only while the user's sharing preference allows it. The
 * constructor fetches the FirebaseAnalytics instance once. Each recordEvent call then checks
 * sharedAllowed, adds every attribute and metric to a parameter bundle under its enum name, and
 * logs the event under its enum name.
 */
package com.obrador.conekt.system.managers.analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ParametersBuilder
import com.obrador.conekt.system.managers.SharedPreferencesManager
import com.obrador.conekt.system.managers.analytics.AnalyticMetrics.AnalyticsAttribute
import com.obrador.conekt.system.managers.analytics.AnalyticMetrics.AnalyticsEventType
import com.obrador.conekt.system.managers.analytics.AnalyticMetrics.AnalyticsMetric
import timber.log.Timber

class AnalyticsManager(context: Context, private val sharedPrefs: SharedPreferencesManager) {

    private var firebaseAnalytics: FirebaseAnalytics

    init {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    /**
     * Method used to send events to Firebase Analytics.
     * Nothing will be sent if sharedAllowed set to false.
     */
    fun recordEvent(eventType: AnalyticsEventType, attributes: List<AnalyticsAttribute> = listOf(), metrics: List<AnalyticsMetric> = listOf()) {
        val builder = ParametersBuilder()

        // The preference is read on every call, so a change takes effect on the next event with no
        // re-initialisation.
        if(!sharedPrefs.sharedAllowed) return

        for(attribute in attributes) {
            builder.param(attribute.type.name, attribute.value)
        }

        // Metrics are added after attributes, so a metric using the same key replaces that
        // attribute's value in the bundle.
        for(metric in metrics) {
            builder.param(metric.type.name, metric.value)
        }

        firebaseAnalytics.logEvent(eventType.name, builder.bundle)
        // This log line is written only when the event was actually passed to Firebase.
        Timber.i("Event to be sent: ${eventType.name}")
    }

}
