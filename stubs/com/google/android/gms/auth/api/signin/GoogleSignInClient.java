// Stand-in for Google sign-in's GoogleSignInClient: see GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * The intent also carries the email flag as extra "email".
 */
public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("server_client_id", options.serverClientId)
                .putExtra("email", options.email);
    }
}
