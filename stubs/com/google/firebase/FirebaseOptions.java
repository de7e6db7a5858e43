// Stand-in for Firebase's options: the sender id comes from the app's string resource
// gcm_defaultSenderId, as Firebase's own resource reader takes it; null when the app has none.
package com.google.firebase;

import android.content.Context;

public class FirebaseOptions {
    private final String gcmSenderId;

    private FirebaseOptions(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public static FirebaseOptions fromResource(Context context) {
        int id = context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName());
        // This is null only without gcm_defaultSenderId, unlike Firebase's, which returns null
        // when google_app_id is missing.
        return id == 0 ? null : new FirebaseOptions(context.getString(id));
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }
}
