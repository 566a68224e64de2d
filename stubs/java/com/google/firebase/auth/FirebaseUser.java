package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's com.google.firebase.auth.FirebaseUser (firebase-auth is
 * not served): the signed-in user's id, name and e-mail, as LoginOptions reads them.
 */
public abstract class FirebaseUser {

    public abstract String getUid();

    public abstract String getDisplayName();

    public abstract String getEmail();
}
