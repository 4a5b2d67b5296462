// Stand-in for the Facebook SDK 3 AccessToken: a token that a session would open with.
package com.facebook;

import java.util.Date;
import java.util.List;

public class AccessToken {

	public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime, Date lastRefreshTime,
			AccessTokenSource accessTokenSource, List<String> permissions) {
		return new AccessToken();
	}
}
