/*
 * Builds a successful login result for the request the app put in the login intent, wrapping the
 * given token and expiry.
 */
package com.facebook;

import android.content.Intent;

import java.util.Arrays;
import java.util.Date;

/** Test helper: the result that the SDK's LoginActivity hands back after a successful login. */
public class LoginResults {
	public static Intent success(Intent login, String token, Date expires) {
		// The result is built from the app's own request so that the SDK can match it.
		AuthorizationClient.AuthorizationRequest request =
				(AuthorizationClient.AuthorizationRequest) login.getSerializableExtra("request");
		AccessToken accessToken = AccessToken.createFromExistingAccessToken(token, expires, new Date(),
				AccessTokenSource.WEB_VIEW, Arrays.asList("publish_stream"));
		return new Intent().putExtra(LoginActivity.RESULT_KEY,
				AuthorizationClient.Result.createTokenResult(request, accessToken));
	}
}
