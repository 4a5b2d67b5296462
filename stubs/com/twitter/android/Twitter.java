// Stand-in for the project's Twitter helper: it keeps the access token and secret; the service
// can't be reached here, so nothing signs in.
package com.twitter.android;

public class Twitter {
	private String token;
	private String secret;

	public Twitter(String consumerKey, String consumerSecret) {
	}

	public void setAccessToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public boolean hasAccessToken() {
		return token != null && token.length() > 0 && secret != null && secret.length() > 0;
	}

	public void setConfiguration() {
	}
}
