/*
 * Implements UserManagerAdapter on the active Facebook Session. It supplies fixed label strings,
 * an image name and the uid key, along with login, sharing, a permission check and logout. login
 * and extend either act at once, or first store a PendingAction (and, for sharing, the item) in
 * FacebookUtils and then open the session or ask for permissions. FacebookUtils then finishes the
 * login or the share when the session reports it is open. share posts a graph action through a
 * Request when "ga" is present and otherwise shows a feed WebDialog. Either path, on success,
 * reports a "shareditem" xAction and shows a toast on the UI thread.
 */
package com.minevel.UserManager;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.DebugClass;
import com.minevel.DataManagement.DataRequest;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.xActionManager;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUserManagerAdapter extends UserManagerAdapter {
	public String loginText() {
		return("Login with Facebook");
	}
	
	public String userProfileText() {
		return("User Facebook profile");
	}
	
	public String shareText() {
		return("Facebook");
	}
	
	public String descriptiveImage() {
		return("facebook.png");
	}
	
	public String uidName() {
		return("fid");
	}
	
	public String logoutText() {
		return("Logout of Facebook");
	}
	
	/**
	 * Covers three cases: a closed session is opened asking for email, an open session without
	 * email asks for that permission, and an open session that already has email calls
	 * loginFinished directly without fetching the profile.
	 */
	public void login() {	
		DebugClass.Log("Facebook Session.getActiveSession().isOpened(): " + Session.getActiveSession().isOpened()); 
		DebugClass.Log("Facebook Session.getActiveSession().getPermissions(): " + Session.getActiveSession().getPermissions()); 
		
		if (!Session.getActiveSession().isOpened()) {
			try {
				// The current view's activity serves as the host for the login request.
				FragmentActivity activity = GlobalSettings.currentView.parentActivity;
				
				// Set before opening, so that FacebookUtils' callback knows to fetch the user once
				// the session reaches OPENED.
				FacebookUtils.getInstance().pendingAction = FacebookUtils.PendingAction.LOGIN;
				Session.getActiveSession().openForRead(new Session.OpenRequest(activity)
				    	.setPermissions(Arrays.asList("email"))
				    	.setCallback(FacebookUtils.getInstance().facebookStatusCallback));
			} catch (Exception e) {
				// Reset on failure so that a later session callback does not act on a stale LOGIN.
				FacebookUtils.getInstance().pendingAction = FacebookUtils.PendingAction.NONE;
			}
		} else if (!Session.getActiveSession().getPermissions().contains("email")) {
			try {
				FragmentActivity activity = GlobalSettings.currentView.parentActivity;
				
				FacebookUtils.getInstance().pendingAction = FacebookUtils.PendingAction.LOGIN;
				Session.getActiveSession().requestNewReadPermissions(new Session.NewPermissionsRequest(activity, Arrays.asList("email")));
			} catch (Exception e) {
				FacebookUtils.getInstance().pendingAction = FacebookUtils.PendingAction.NONE;
			}
		} else {
			this.loginFinished();
		}	
	}
	
	/**
	 * Reads optional keys from shareItem: "ga" is the graph action path, "go" renames the url
	 * property, "m" is a message, "p" is a JSON object of extra properties, and "at" and "al" set
	 * the action button.
	 */
	public void share(final HashMap<String,Object> shareItem) {
		if (shareItem.get("ga") != null) {
			final GraphObject graphObject = GraphObject.Factory.create();
			if (shareItem.get("title") != null) {
				// Title and text are HTML-encoded before they are sent; without a title, the url
				// is used as the name.
				graphObject.setProperty("name", TextUtils.htmlEncode(shareItem.get("title").toString()));
			} else {
				graphObject.setProperty("name", shareItem.get("url").toString());
			}
			
			if (shareItem.get("text") != null) {
				graphObject.setProperty("description", TextUtils.htmlEncode(shareItem.get("text").toString()));
			} else {
				graphObject.setProperty("description", "");
			}
			
			if (shareItem.get("url") != null) {
				// When "go" is present its value is the property name for the url, so go "article"
				// stores the url under "article" instead of "link".
				if (shareItem.get("go") != null) {
					String property = shareItem.get("go").toString();
					graphObject.setProperty(property, shareItem.get("url").toString());
				} else {
					graphObject.setProperty("link", shareItem.get("url").toString());
				}
			}
			
			if (shareItem.get("itemimage") != null) {
				graphObject.setProperty("picture", shareItem.get("itemimage").toString());
			}
			
			if (shareItem.get("m") != null) {
				graphObject.setProperty("message", shareItem.get("m").toString());
			}
			
			if (shareItem.get("p") != null) {
				try {
					Gson gson = new Gson();
					// The JSON in "p" is copied key by key onto the graph object; a parse error is
					// swallowed, so the share goes on without those properties.
					HashMap<String,String> params = gson.fromJson(shareItem.get("p").toString(), HashMap.class);
					
					for (Map.Entry<String, String> entry : params.entrySet()) {
						graphObject.setProperty(entry.getKey(), entry.getValue());
					}
				}catch (Exception e) {
				}
			}
			
			try {
				JSONObject actions = new JSONObject();
				actions.put("name", GenericViewController.getVarValueString(shareItem, shareItem, "at", "Get "+GlobalSettings.appName)); 
				actions.put("link", GenericViewController.getVarValueString(shareItem, shareItem, "al", GlobalSettings.appUrl.startsWith("http")?GlobalSettings.appUrl:"http://"+GlobalSettings.appUrl)); 
				graphObject.setProperty("actions", actions.toString());
			} catch (JSONException e) {
			}
			
			// The action is posted to "me/" plus the "ga" value, so ga "news.reads" gives the path
			// "me/news.reads".
			Request request = Request.newPostRequest(Session.getActiveSession(), "me/"+shareItem.get("ga"), graphObject ,new Request.Callback() {
				@Override
				public void onCompleted(final Response response) {
				    if (response.getError() == null) {
				    	HashMap<String, Object> xAction = new HashMap<String, Object>();
				    	xAction.put("act", "shareditem");
						xAction.put("itemId", shareItem.get("itemid"));
						xActionManager.getInstance().postXActionWithData(xAction, GlobalSettings.currentView, DataRequest.APSHudType.kAPSHudTypeNone);
						
						// Toasts go through runOnUiThread so they show on the UI thread whichever
						// thread runs the callback.
						GlobalSettings.currentView.parentActivity.runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
				                Toast.makeText(GlobalSettings.currentView.parentActivity, GenericViewController.localizedString("Shared on Facebook"), Toast.LENGTH_SHORT).show();
				            }
				        });
				    } else {
				    	GlobalSettings.currentView.parentActivity.runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
				    	    	Toast.makeText(GlobalSettings.currentView.parentActivity, response.getError().getErrorMessage(), Toast.LENGTH_SHORT).show();
				            }
				        });
				    }
				}
			});
			
			request.executeAsync();
			
		} else {
			// The feed dialog path uses only title, text, url and itemimage; the "go", "m", "p",
			// "at" and "al" keys are ignored here.
			WebDialog.FeedDialogBuilder builder = new WebDialog.FeedDialogBuilder(GlobalSettings.currentView.parentActivity,
				    Session.getActiveSession());
		
			if (shareItem.get("title") != null) {
				builder.setName(TextUtils.htmlEncode(shareItem.get("title").toString()));
			} else {
				builder.setName(shareItem.get("url").toString());
			}
			
			if (shareItem.get("text") != null) {
				builder.setDescription(TextUtils.htmlEncode(shareItem.get("text").toString()));
			} else {
				builder.setDescription("");
			}
			
			if (shareItem.get("url") != null) {
				builder.setLink(shareItem.get("url").toString());
			}
			
			if (shareItem.get("itemimage") != null) {
				builder.setPicture(shareItem.get("itemimage").toString());
			}
			
			builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
			    @Override
			    public void onComplete(Bundle values,
			        final FacebookException error) {
			        // A post id means the story was posted
			        if (values != null && values.containsKey("post_id") && error == null) {
			        	// Report the shared item
			        	HashMap<String, Object> xAction = new HashMap<String, Object>();
			        	xAction.put("act", "shareditem");
			        	xAction.put("itemId", shareItem.get("itemid"));
						xActionManager.getInstance().postXActionWithData(xAction, GlobalSettings.currentView, DataRequest.APSHudType.kAPSHudTypeNone);
						
						GlobalSettings.currentView.parentActivity.runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
				                Toast.makeText(GlobalSettings.currentView.parentActivity, GenericViewController.localizedString("Shared on Facebook"), Toast.LENGTH_SHORT).show();
				            }
				        });
			        } else if (error != null) {
			            // A cancelled dialog is not reported
			        	if (!(error instanceof FacebookOperationCanceledException)) {
			        		GlobalSettings.currentView.parentActivity.runOnUiThread(new Runnable() {
					            @Override
					            public void run() {
					            	Toast.makeText(GlobalSettings.currentView.parentActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
					            }
					        });
			        	}
			        }
			       
			    }

			});
			
			WebDialog dialog = builder.build();
			dialog.show();
		}
	}
	
	public boolean checkPermission() {		
		// Sharing needs publish permissions
		Session session = Session.getActiveSession();
		// Returns false when there is no active session as well as when publish_actions was not
		// granted.
		if (session != null && session.getPermissions().contains("publish_actions")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Entry point for sharing. It shares at once when the session is open and already allowed to
	 * publish. Otherwise it stores the item, marks SHARE as pending and requests publish
	 * permission or opens the session for publishing. FacebookUtils then calls share once the
	 * session reports it is open.
	 */
	public void extend(final HashMap<String,Object> shareItem) {
		if (Session.getActiveSession().isOpened()) {
			if (this.checkPermission()) {
				this.share(shareItem);
			} else {
				FacebookUtils.getInstance().setShareItem(shareItem);
				FacebookUtils.getInstance().pendingAction = FacebookUtils.PendingAction.SHARE;
				Session.getActiveSession().requestNewPublishPermissions(new Session.NewPermissionsRequest(GlobalSettings.currentView.parentActivity, Arrays.asList("publish_actions"))); 
			}
		} else {
			FacebookUtils.getInstance().setShareItem(shareItem);
			FacebookUtils.getInstance().pendingAction = FacebookUtils.PendingAction.SHARE;
			Session.getActiveSession().openForPublish(new Session.OpenRequest(GlobalSettings.currentView.parentActivity)
	    	.setPermissions(Arrays.asList("publish_actions"))
	    	.setCallback(FacebookUtils.getInstance().facebookStatusCallback));
		}
	}
	
	public void logout() {
		// Clears the cached token, then installs a fresh unopened session with the same
		// application id, so later getActiveSession calls do not return the closed one.
		Session.getActiveSession().closeAndClearTokenInformation(); 
		Session newSession = new Session.Builder(ACoreServices.getContext()).setApplicationId(Session.getActiveSession().getApplicationId()).build();
		Session.setActiveSession(newSession); 
		
		logoutFinished();
	}
}
