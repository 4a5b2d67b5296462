package com.minevel.UserManager;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.CoreGlobalSettings;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.Action;
import com.minevel.Utilities.ActionManager;
import com.google.gson.Gson;
import com.twitter.android.Twitter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The sign-in hub: the registered service adapters and the user's data, kept in the prefs as
 * "appc_udata". An action or a share that needs a login waits here until it is done.
 */
public class UserManager {
	public ArrayList<UserManagerAdapter> adapters = new ArrayList<UserManagerAdapter>();
	public HashMap<String, Object> userData;
	public Twitter twitter;
	private Action pendingAction;
	private HashMap<String, Object> pendingShare;

	@SuppressWarnings("unchecked")
	public UserManager() {
		userData = (HashMap<String, Object>) ACoreServices.getFromSharedPreferences("appc_udata", new HashMap<String, Object>());
	}

	// Creates and adds the adapter of that class name in this package
	public UserManagerAdapter registerUserAdapter(String name) {
		try {
			UserManagerAdapter adapter = (UserManagerAdapter) Class.forName("com.minevel.UserManager." + name).newInstance();
			adapters.add(adapter);
			return adapter;
		} catch (Exception e) {
			return null;
		}
	}

	// As JSON, null while empty
	public String getUserData() {
		return userData.isEmpty() ? null : new Gson().toJson(userData);
	}

	public void setUserInfo(String value, String key) {
		userData.put(key, value);
		ACoreServices.addToSharedPreferences("appc_udata", userData);
	}

	public void removeUserInfoKey(String key) {
		userData.remove(key);
		ACoreServices.addToSharedPreferences("appc_udata", userData);
	}

	public boolean isLogged() {
		for (UserManagerAdapter adapter : adapters) {
			if (adapter.isLogged)
				return true;
		}
		return false;
	}

	// The action's provider ("lp") logs in, or the user picks one, then the action runs
	public void loginAndExecuteAction(Action action) {
		pendingAction = action;
		pendingShare = null;
		UserManagerAdapter adapter = adapterNamed(action.loginProvider);
		if (adapter != null)
			adapter.login();
		else
			SocialLoginDialog.getInstance().show(CoreGlobalSettings.getFragmentManager(), "sociallogindialog");
	}

	// The item's "provider" shares it, logging in first; with none the user picks the service
	public void loginAndExecuteShare(final HashMap<String, Object> shareItem) {
		UserManagerAdapter adapter = adapterNamed((String) shareItem.get("provider"));
		if (adapter != null) {
			share(adapter, shareItem);
			return;
		}
		String[] names = new String[adapters.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = GenericViewController.localizedString(adapters.get(i).shareText());
		new AlertDialog.Builder(GlobalSettings.currentView.parentActivity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share(adapters.get(which), shareItem);
			}
		}).show();
	}

	private void share(UserManagerAdapter adapter, HashMap<String, Object> shareItem) {
		if (adapter.isLogged) {
			adapter.extend(shareItem);
		} else {
			pendingAction = null;
			pendingShare = shareItem;
			adapter.login();
		}
	}

	private UserManagerAdapter adapterNamed(String uidName) {
		for (UserManagerAdapter adapter : adapters) {
			if (adapter.uidName().equals(uidName))
				return adapter;
		}
		return null;
	}

	void loginFinished(UserManagerAdapter adapter) {
		Action action = pendingAction;
		HashMap<String, Object> shareItem = pendingShare;
		pendingAction = null;
		pendingShare = null;
		if (shareItem != null)
			adapter.extend(shareItem);
		if (action != null)
			ActionManager.getInstance().performAction(action);
	}

	void loginFailed() {
		pendingAction = null;
		pendingShare = null;
	}
}
