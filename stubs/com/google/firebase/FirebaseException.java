// Stand-in for Firebase's FirebaseException: the base error of Firebase services (none is served here).
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
