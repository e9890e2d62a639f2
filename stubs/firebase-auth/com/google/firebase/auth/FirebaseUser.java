/*
 * Stand-in for Firebase Auth (not served here; sign-in is a service that is not rebuilt).
 * Only the members that the app calls. See stubs/firebase-auth in the README.
 */
package com.google.firebase.auth;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

/** The signed-in user; its single provider entry is the Google account itself. */
public class FirebaseUser implements UserInfo {
    private final String uid, displayName, email;
    private final Uri photoUrl;

    FirebaseUser(String uid, String displayName, String email, Uri photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(this);
    }
}
