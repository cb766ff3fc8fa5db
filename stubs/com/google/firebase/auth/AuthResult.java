// Stand-in for Firebase Auth's AuthResult: the outcome of a sign-in (never produced here, as no sign-in service is here).
package com.google.firebase.auth;

public interface AuthResult {
    Object getUser();
}
