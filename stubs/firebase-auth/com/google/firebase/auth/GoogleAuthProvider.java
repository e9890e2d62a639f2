/*
 * Stand-in for Firebase Auth (not served here; sign-in is a service that is not rebuilt).
 * Only the members that the app calls. See stubs/firebase-auth in the README.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
