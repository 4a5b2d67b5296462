package com.minevel.UserManager;

import com.minevel.Main.GlobalSettings;

import java.util.HashMap;

/**
 * One sign-in service. Its adapter calls loginFinished, logoutFinished or loginFailedWithError
 * when the service answers; the user's data goes to GlobalSettings.userManager.
 */
public abstract class UserManagerAdapter {
	public boolean isLogged = false;

	public abstract String loginText();

	public abstract String logoutText();

	public abstract String shareText();

	// Asset name of the service's image
	public abstract String descriptiveImage();

	// Key of the user's id in the user data, also the name that actions give the service
	public abstract String uidName();

	public abstract void login();

	public abstract void logout();

	public abstract void share(HashMap<String, Object> shareItem);

	// Shares, getting the permission to first when needed
	public abstract void extend(HashMap<String, Object> shareItem);

	void setUid(String uid) {
		GlobalSettings.userManager.setUserInfo(uid, uidName());
	}

	// Runs what waited for the login
	void loginFinished() {
		isLogged = true;
		GlobalSettings.userManager.setUserInfo("yes", "logged");
		GlobalSettings.userManager.loginFinished(this);
	}

	void logoutFinished() {
		isLogged = false;
		GlobalSettings.userManager.removeUserInfoKey(uidName());
		GlobalSettings.userManager.setUserInfo(GlobalSettings.userManager.isLogged() ? "yes" : "no", "logged");
	}

	// What waited for the login is dropped
	void loginFailedWithError() {
		GlobalSettings.userManager.loginFailed();
	}
}
