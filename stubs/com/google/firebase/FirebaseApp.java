// Stand-in for com.google.firebase.FirebaseApp: a hosted analytics and crash-reporting service whose
// client needs Google Play services, so it is not rebuilt; this lets the app's code run.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp();
        return instance;
    }
}
