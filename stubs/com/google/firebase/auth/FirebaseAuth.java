// Stand-in for Firebase Auth's FirebaseAuth (a sign-in service, not rebuilt): a phone credential signs in
// only when its code is the one PhoneAuthProvider sent for its verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        if (credential.smsCode.equals(PhoneAuthProvider.SENT.get(credential.verificationId))) {
            return Tasks.forResult(() -> null);
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid"));
    }
}
