// Stand-in for the Facebook SDK 3 Session: sign-in can't be had here, so no session ever opens;
// open and permission requests call back with FacebookOperationCanceledException.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	private final String applicationId;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;

	private Session(String applicationId) {
		this.applicationId = applicationId;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	// nothing was ever opened, so nothing is cached
	public static Session openActiveSessionFromCache(Context context) {
		return null;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>();
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void openForRead(OpenRequest request) {
		// The callbacks run before openForRead returns, with the state CLOSED_LOGIN_FAILED; in the
		// Facebook SDK, open returns first and the outcome follows the login activity.
		cancel(request.callback);
	}

	public void openForPublish(OpenRequest request) {
		cancel(request.callback);
	}

	public void open(AccessToken accessToken, StatusCallback callback) {
		cancel(callback);
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		cancel(null);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		cancel(null);
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
	}

	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Always false, so no result is ever claimed; the Facebook SDK returns true for the result
		// of its own login request.
		return false;
	}

	// The request's callback and the added ones hear of the cancel
	private void cancel(StatusCallback callback) {
		state = SessionState.CLOSED_LOGIN_FAILED;
		List<StatusCallback> all = new ArrayList<StatusCallback>(callbacks);
		if (callback != null && !all.contains(callback))
			all.add(0, callback);
		for (StatusCallback c : all)
			c.call(this, state, new FacebookOperationCanceledException("Facebook sign-in is not available"));
	}

	public static class Builder {
		private String applicationId;

		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(applicationId);
		}
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
		}
	}
}
