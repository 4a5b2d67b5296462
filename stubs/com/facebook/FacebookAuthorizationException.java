// Stand-in for the Facebook SDK 3 FacebookAuthorizationException (never thrown: nothing signs in).
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
