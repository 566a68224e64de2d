package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's com.google.firebase.auth.AuthCredential (firebase-auth,
 * which no registry that this build uses serves): the credential that a sign-in provider gives,
 * here the Google ID token that GoogleAuthProvider.getCredential wraps.
 */
public class AuthCredential {

    AuthCredential() {
    }
}
