package com.minevel.PushNotifications;

import java.util.HashMap;

/**
 * This class allows you to query data from a push notification.
 * A <code>PNObject</code> is retrieved from an {@link OnPushNotificationReceivedListener}  
 */
public class APCPNObject {

	/**
	 * Returns the message the PN was created with.
	 */
	public String getPayload() { return payload;}
	
	/**
	 * Returns the (optional) meta data associated with the PN.
	 */
	public HashMap<String, Object> getSmartAction() {
		return smartAction;
	}
	
	/**
	 * Returns the unique ID of the push notification.
	 */
	public String getApnid() {
		return apnid;
	}
	
	/**
	 * This is the id the status-bar notification was posted under. Pass it to
	 * APCPushNotifications.dismissNotification to remove it.
	 */
	public int getDimissId() {
		return dismissId;
	}
	
	/**
	 * The value comes from AppState.getState(). Messages delivered directly from GCMIntentService
	 * always carry 0.
	 */
	public int getState() {
		return state;
	}
	
	/**
	 * Null when the message had no "url" extra.
	 */
	public String getUrl() {
		return url;
	}
	
	public APCPNObject(String payload,
			HashMap<String, Object> smartAction, String apnid, int dismissId,String url, int state) {
		super();
		this.payload = payload;
		this.smartAction = smartAction;
		this.apnid = apnid;
		this.dismissId = dismissId;
		this.url = url;
		this.state = state;
	}
	
	private String payload;
	private HashMap<String, Object> smartAction =  null;
	private String apnid;
	private int dismissId;
	private String url;
	private int state;
}
