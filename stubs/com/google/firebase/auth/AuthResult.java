// Stand-in for Firebase Auth's AuthResult: the outcome of a sign-in (the stand-in's sign-in gives no user).
package com.google.firebase.auth;

public interface AuthResult {
    Object getUser();
}
