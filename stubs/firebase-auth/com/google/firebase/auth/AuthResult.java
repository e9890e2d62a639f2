/*
 * Stand-in for Firebase Auth (not served here; sign-in is a service that is not rebuilt).
 * Only the members that the app calls. See stubs/firebase-auth in the README.
 */
package com.google.firebase.auth;

/** Result of a completed sign-in. */
public interface AuthResult {
}
