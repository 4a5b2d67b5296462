// Stand-in for the Facebook SDK 3 Request: the Graph API can't be reached here, so every request
// completes with an error.
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Callback callback;

	private Request(Callback callback) {
		this.callback = callback;
	}

	public static Request newPostRequest(Session session, String graphPath, GraphObject graphObject, Callback callback) {
		return new Request(callback);
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted(null, response);
			}
		});
	}

	public void executeAsync() {
		callback.onCompleted(new Response(new FacebookRequestError("Facebook is not available")));
	}
}
