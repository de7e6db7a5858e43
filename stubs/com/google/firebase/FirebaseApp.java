// Stand-in for Firebase's app object (Firebase is not served on Maven Central): it only holds the
// application context that the other Firebase stand-ins keep their ids in.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Never null here, unlike Firebase's, which returns null when the app's resources hold no
     * options.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context);
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    /** The value kept for this install under the key: a random id, made the first time it is asked for. */
    public synchronized String getPersisted(String key) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("firebase.standin", Context.MODE_PRIVATE);
        String value = prefs.getString(key, null);
        if (value == null) {
            value = java.util.UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, value).apply();
        }
        return value;
    }
}
