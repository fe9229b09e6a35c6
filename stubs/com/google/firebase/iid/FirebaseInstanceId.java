// Stand-in for Firebase Instance ID (the old firebase-iid is not served by any registry): only the members this app calls.
package com.google.firebase.iid;

/**
 * Without Google's service no instance token can be issued, so getToken() gives null ("no token
 * yet") unless one was handed over with setToken.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
