// Stand-in for Firebase Installations: an installation id made once per install and kept,
// returned through a completed Task.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseInstallations {
    private final FirebaseApp app;

    private FirebaseInstallations(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstallations getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseInstallations getInstance(FirebaseApp app) {
        return new FirebaseInstallations(app);
    }

    public Task<String> getId() {
        // The Task is already complete here, unlike Firebase's, which may complete later on a
        // worker thread.
        return Tasks.forResult(app.getPersisted("installation_id"));
    }
}
