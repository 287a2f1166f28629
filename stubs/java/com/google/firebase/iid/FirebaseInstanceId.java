// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid <= 17, pre-AndroidX):
// not served here, and real tokens come from Google Play services and Firebase's servers. Own
// code written from the app's calls (getInstance().getToken()).
//
// The token is made once per install: lazily, on the first getToken(), and kept for the life of
// the process. Under Robolectric one process is one install.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            String id = UUID.randomUUID().toString().replace("-", "");
            token = id.substring(0, 11) + ":" + UUID.randomUUID().toString().replace("-", "") + id;
        }
        return token;
    }
}
