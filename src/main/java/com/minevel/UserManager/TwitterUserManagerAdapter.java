package com.minevel.UserManager;

import android.content.Intent;
import android.net.Uri;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.Main.GlobalSettings;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Twitter, through GlobalSettings.userManager.twitter: logged in while it holds the access token
 * stored in the prefs TWAccessTokenKey and TWSecretTokenKey. Shares through the tweet web page.
 */
public class TwitterUserManagerAdapter extends UserManagerAdapter {
	public String loginText() {
		return("Login with Twitter");
	}

	public String shareText() {
		return("Twitter");
	}

	public String descriptiveImage() {
		return("twitter.png");
	}

	public String uidName() {
		return("tid");
	}

	public String logoutText() {
		return("Logout of Twitter");
	}

	public void login() {
		if (GlobalSettings.userManager.twitter.hasAccessToken())
			loginFinished();
		else
			loginFailedWithError();
	}

	public void logout() {
		GlobalSettings.userManager.twitter.setAccessToken("", "");
		ACoreServices.removeFromSharedPreferences(Arrays.asList("TWAccessTokenKey", "TWSecretTokenKey"));
		logoutFinished();
	}

	// The tweet holds the title and the url
	public void share(HashMap<String, Object> shareItem) {
		String text = (shareItem.get("title") != null) ? shareItem.get("title").toString() : "";
		String url = (shareItem.get("url") != null) ? shareItem.get("url").toString() : "";
		Uri tweet = Uri.parse("https://twitter.com/intent/tweet").buildUpon().appendQueryParameter("text", text).appendQueryParameter("url", url).build();
		GlobalSettings.currentView.parentActivity.startActivity(new Intent(Intent.ACTION_VIEW, tweet));
	}

	public void extend(HashMap<String, Object> shareItem) {
		share(shareItem);
	}
}
