// Stand-in for com.google.firebase.analytics.ParametersBuilder (part of the hosted analytics
// client, not rebuilt): collects event parameters into a Bundle.
package com.google.firebase.analytics;

import android.os.Bundle;

public class ParametersBuilder {

    private final Bundle bundle = new Bundle();

    public void param(String key, String value) {
        bundle.putString(key, value);
    }

    public void param(String key, double value) {
        bundle.putDouble(key, value);
    }

    public Bundle getBundle() {
        return bundle;
    }
}
