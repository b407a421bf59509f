// Stand-in for Google sign-in (the service is not rebuilt here). The sign-in intent carries the
// requested server client id as the extra "server_client_id". A result intent with the extra
// "id_token" gives the account; no data, or an int extra "status_code", gives an ApiException with
// that status (12501, cancelled, when none).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra("id_token")) {
            return new Task<>(new GoogleSignInAccount(data.getStringExtra("id_token")), null);
        }
        int status = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                : data.getIntExtra("status_code", GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
        return new Task<>(null, new ApiException(status));
    }
}
