package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's com.google.firebase.auth.AuthCredential (firebase-auth,
 * which no registry that this build uses serves): the credential that a sign-in provider gives
 * (GoogleAuthProvider.getCredential); the stand-in FirebaseAuth signs no one in, so it holds nothing.
 */
public class AuthCredential {

    AuthCredential() {
    }
}
