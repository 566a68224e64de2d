package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Authentication's com.google.firebase.auth.FirebaseAuth (firebase-auth is
 * not served, and its sign-in service can't be reached here). One instance; nobody is signed in,
 * and signInWithCredential gives a task that has failed, so the caller takes its failure path.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // The credential is never read, so every call, even with null, gets the same failed task.
        return Tasks.forException(new IllegalStateException("The sign-in service can't be reached"));
    }

    public void signOut() {
        // nobody is signed in
    }
}
