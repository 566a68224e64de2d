package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's com.google.firebase.auth.GoogleAuthProvider (firebase-auth
 * is not served): turns a Google sign-in's tokens into a credential for FirebaseAuth.
 */
public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    /**
     * Both tokens are ignored; the real provider puts them into the credential it returns.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential();
    }
}
