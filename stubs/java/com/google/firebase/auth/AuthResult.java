package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's com.google.firebase.auth.AuthResult (firebase-auth is not
 * served): the result of a sign-in. The stand-in FirebaseAuth can't reach the sign-in service, so
 * no sign-in gives one; the app only names the type.
 */
public interface AuthResult {
}
