// Stand-in for Firebase's FirebaseTooManyRequestsException: a service quota was exceeded.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
