/*
 * Links Facebook session state changes back to a FacebookUserManagerAdapter set through
 * registerAdapter. The adapter stores a PendingAction here, and the item for a share, before it
 * opens a session or asks for permissions. facebookStatusCallback handles each change of session
 * state. When an action is pending and it was cancelled or authorization failed, it resets the
 * session, and on an authorization failure it retries the login or share. On OPENED or
 * OPENED_TOKEN_UPDATED it runs handlePendingAction, which fetches the profile into
 * GlobalSettings.userManager.userData for LOGIN or performs the stored share for SHARE.
 */
package com.minevel.UserManager;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.DebugClass;
import com.minevel.Main.GlobalSettings;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.HashMap;

import org.json.JSONObject;

public class FacebookUtils {
	private FacebookUserManagerAdapter facebookUserManagerAdapter;
	private HashMap<String,Object> shareItem;
	
	private static FacebookUtils instance = null; 

	/**
	 * Created on first call; every caller shares one instance and therefore one pendingAction and
	 * shareItem.
	 */
	public static FacebookUtils getInstance(){ 
	   if(instance == null) 
	      instance = new FacebookUtils(); 
	   return instance; 
	} 	
	
	public void registerAdapter(FacebookUserManagerAdapter facebookUserManagerAdapter) {
		this.facebookUserManagerAdapter = facebookUserManagerAdapter;
	}

	public void setShareItem(HashMap<String,Object> shareItem) {
		this.shareItem = shareItem;
	}
	
	public FacebookUserManagerAdapter getAdapter() {
		return this.facebookUserManagerAdapter;
	}
	
	public enum PendingAction {
	    NONE,
	    LOGIN,
	    SHARE
	}
	
    /**
     * Public and written by the adapter; it holds one slot, so a new request replaces any older
     * pending one.
     */
    public PendingAction pendingAction = PendingAction.NONE;
    
    public Session.StatusCallback facebookStatusCallback = new Session.StatusCallback() {
		@Override
        public void call(Session session, SessionState state, Exception exception) {
			DebugClass.Log("FacebookStatusCallback pendingAction: " + pendingAction); 
			DebugClass.Log("FacebookStatusCallback exception: " + exception); 
            
			if (pendingAction != PendingAction.NONE &&
                    (exception instanceof FacebookOperationCanceledException ||
                    exception instanceof FacebookAuthorizationException)) {
					// Cleared before acting, so the retry below can set a fresh pending action
					// through login or extend.
					PendingAction oldPendingAction = pendingAction;
					pendingAction = PendingAction.NONE;
					
			
	                if (exception instanceof FacebookAuthorizationException) {
	                    Session.getActiveSession().closeAndClearTokenInformation(); 
	    				Session newSession = new Session.Builder(ACoreServices.getContext()).setApplicationId(session.getApplicationId()).build();
	    				Session.setActiveSession(newSession); 
	    				
	    				
	                    	// Retries with the registered adapter; a share is retried only when an
	                    	// item is still stored.
	                    	if (oldPendingAction == PendingAction.LOGIN) {
	    						facebookUserManagerAdapter.login();
	    	                } else if (oldPendingAction == PendingAction.SHARE && shareItem != null) {
	    	                	facebookUserManagerAdapter.extend(shareItem);
	    	                }
	                    
	                } else if (exception instanceof FacebookOperationCanceledException) {
	                	// A cancel only resets the session and does not retry, since pendingAction
	                	// is already NONE.
	                	Session.getActiveSession().closeAndClearTokenInformation(); 
	    				Session newSession = new Session.Builder(ACoreServices.getContext()).setApplicationId(Session.getActiveSession().getApplicationId()).build();
	    				Session.setActiveSession(newSession); 
	                }
            } else if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED) {
                handlePendingAction();
            }
        }
	};

	private void handlePendingAction() {
        // Read then cleared, so a second open callback such as OPENED_TOKEN_UPDATED after OPENED
        // does not repeat the action.
        PendingAction previouslyPendingAction = pendingAction;
		pendingAction = PendingAction.NONE;
        switch (previouslyPendingAction) {
            case LOGIN:
            	Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
            	    @Override
            	    public void onCompleted(GraphUser user, Response response) {
            	    	if (user != null) {
            	    		try {
		    	    			JSONObject result = user.getInnerJSONObject();
		    	    			DebugClass.Log("Data received from Facebook: " + result.toString()); 
		    	    			
		    	    			
		    	    			// optString gives "" for a missing key, so only fields that are
		    	    			// present and non-empty are copied, and older userData values for
		    	    			// the others stay.
		    	    			if (!result.optString("email").equals("")) GlobalSettings.userManager.userData.put("e", result.getString("email"));
		    	    			if (!result.optString("link").equals("")) GlobalSettings.userManager.userData.put("furl", result.getString("link")); 
		    	    			if (!result.optString("id").equals("")) { 
		    	    				// The id gives the picture URL with type=large and also
		    	    				// becomes the adapter's uid.
		    	    				GlobalSettings.userManager.userData.put("pic", "https://graph.facebook.com/" + result.getString("id")  
		    	    					+ "/picture?type=large"); 
		    	    				facebookUserManagerAdapter.setUid(result.getString("id")); 
		    	    			} 
		    	    			if (!result.optString("first_name").equals("")) GlobalSettings.userManager.userData.put("firstname", result.getString("first_name")); 
		    	    			if (!result.optString("last_name").equals("")) GlobalSettings.userManager.userData.put("lastname", result.getString("last_name")); 
		    	    			if (!result.optString("name").equals("")) GlobalSettings.userManager.userData.put("name", result.getString("name"));
		    	    			if (!result.optString("gender").equals("")) GlobalSettings.userManager.userData.put("gender", result.getString("gender")); 
		    	    			
		    	    			// Runs only after every field was copied; a null user or any
		    	    			// exception while copying reports loginFailedWithError instead.
		    	    			facebookUserManagerAdapter.loginFinished();
            	    		} catch (Exception e) {
            	    			facebookUserManagerAdapter.loginFailedWithError();
            	    		}
            			} else {
            				facebookUserManagerAdapter.loginFailedWithError();
            			}
            	    }
            	}).executeAsync();
            	break;
            
            case SHARE:
            	facebookUserManagerAdapter.share(shareItem);
            	// Cleared after sharing so a later SHARE cannot reuse this item.
            	shareItem = null;
            	break;
            default:
            	break;
        }
    }
}
