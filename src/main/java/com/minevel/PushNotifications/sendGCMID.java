/*
 * Runs as a background thread that sends a push registration, or a push state change, to a server
 * as form parameters. One of three constructors sets the action type plus either a registration
 * id, a state and apnid, or new and old ids. run() builds a parameter map and passes it through
 * ACoreServices.buildAttachedData. It picks APCPushNotifications.serviceUrl, or pnUrl for the
 * "pushid" action, then sends by POST or GET as doPostRequest says and reads the body, gunzipping
 * it when checkForGzip agrees. Success is judged from that body, and when a registration id was
 * sent, success stores pushNotificationsActivated=true in shared preferences.
 */
package com.minevel.PushNotifications;

import android.net.Uri;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.DebugClass;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class sendGCMID extends Thread {
	
	private String type;
	private String regID;
	/**
	 * These stay null, and so are left out of the query, unless a constructor that takes them set
	 * them.
	 */
	private String state = null;
	private String apnid = null;
	/**
	 * Set only by the four-argument constructor; when it is null or empty the request carries
	 * old_token=-1.
	 */
	private String oldRegID;

	
	protected sendGCMID(String type, String regID) {
		super();
		this.type = type;
		this.regID = regID;
	}
	
	protected sendGCMID(String type, String state, String apnid) {
		super();
		this.type = type;
		this.state = state;
		this.apnid = apnid;
	}
	
	protected sendGCMID(String type, String regID, String apnid, String oldRegID) {
		super();
		this.type = type;
		this.regID = regID;
		this.apnid = apnid;
		this.oldRegID = oldRegID;
	}
	
	public void run() {
		DebugClass.Log("APPGCM: sending new registration ID: " + this.regID); 
		DebugClass.Log("APPGCM: sending old registration ID: " + this.oldRegID); 
		
		// Create the Dictionary for the query
		HashMap<String, Object> data = new HashMap<String,Object>();
		data.put("type", "xaction"); 
 	    data.put("act", this.type); 
 	    if (this.regID != null) data.put("pushid", this.regID); 
 	    if (this.oldRegID != null) data.put("old_token", this.oldRegID);
 	    // Overrides the put just above for an empty id, so oldRegID "" is sent as old_token=-1 and
 	    // never as an empty value.
 	    if (this.oldRegID == null || this.oldRegID.equals("")) data.put("old_token", "-1");  
 	    if (this.state != null) data.put("state", this.state); 
 	    if (this.apnid != null) data.put("apnid", this.apnid); 
 	    
 	    // The returned map replaces data, so the pnUrl fields below go into that map after
 	    // buildAttachedData has run.
 	    data = ACoreServices.buildAttachedData(data);
 	    
 		String targetURL = APCPushNotifications.serviceUrl; 
 		
 		// Only the "pushid" action is redirected; token repeats regID, and platform and enabled
 		// are fixed strings.
 		if (APCPushNotifications.pnUrl != null && this.type.equals("pushid")) {
 			targetURL = APCPushNotifications.pnUrl;
 			data.put("token", this.regID);
 			data.put("platform", "android");
 			data.put("enabled", "true");
 		}
 		
 		//Convert the HashMap data to URL parameters
 		String urlParameters = "";
 		// Pairs are joined in HashMap iteration order, not insertion order, using each value's
 		// toString(), percent-encoded. For example, {act=pushid, pushid=abc} gives
 		// "&act=pushid&pushid=abc". Every entry is removed as it is read, so data is empty after
 		// the loop.
 		Iterator it = data.entrySet().iterator(); 
 		while (it.hasNext()) { 
 		    Map.Entry pairs = (Map.Entry)it.next(); 
 		    urlParameters = urlParameters + "&" + pairs.getKey() + "=" + Uri.encode(String.valueOf(pairs.getValue())); 
 		    it.remove();
 		}
 		
		//Remove the &
 		urlParameters = urlParameters.substring(1);
 		 
		BufferedInputStream bis = null; 
		GZIPInputStream zis = null; 
				
		HttpURLConnection connection = null;
		
		// The reachability result does not stop the request
		ACoreServices.isHostReachable(targetURL);
		
		try {
			if (APCPushNotifications.doPostRequest) {
				
				// Only spaces in the target are escaped here, since the parameter values were
				// already percent-encoded by Uri.encode.
				URL url = new URL(targetURL.replace(" ", "%20")); 
				
				connection = (HttpURLConnection) url.openConnection(); 
				connection.setDoInput(true); 
				connection.setDoOutput(true); 
				connection.setUseCaches(false); 
				
				// Both 30-second timeouts apply to the POST branch only; the GET branch keeps the
				// connection's defaults.
				connection.setConnectTimeout(30000); 
				connection.setReadTimeout(30000);
				
				//Use POST
				connection.setRequestMethod("POST"); 
				connection.setRequestProperty("Connection", "Keep-Alive"); 
				connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded"); 
					
				//Write the parameters
				DataOutputStream wr = new DataOutputStream(connection.getOutputStream()); 
				// writeBytes keeps the low byte of each char, which fits the ASCII that Uri.encode
				// leaves in the values.
				wr.writeBytes(urlParameters); 
				wr.flush(); 
				wr.close(); 
				
			} else {
				
				URL url = new URL(targetURL.replace(" ", "%20") + "?" + urlParameters); 
					
				connection = (HttpURLConnection) url.openConnection(); 
				connection.setUseCaches(false); 
				
				// Set the request method
				connection.setRequestMethod("GET"); 
				
				connection.setAllowUserInteraction(false); 
			}
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
		
		String output = "";
		
		try { 
			// Throws for HTTP error statuses such as 404, which lands in the catch below and
			// leaves output empty.
			InputStream is = connection.getInputStream();
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			 
			try {
				byte[] buf = new byte[1024]; 
				int n;
				
				if (checkForGzip(connection)) {
					zis = new GZIPInputStream(new BufferedInputStream(is)); 
					
					while ((n = zis.read(buf)) != -1)
						out.write(buf, 0, n);
					
					// toString decodes the collected bytes with the platform default charset.
					output = out.toString();
				} else {
					bis = new BufferedInputStream(is);
					
					while ((n = bis.read(buf)) != -1)
						out.write(buf, 0, n);
					
					output = out.toString();
				}
				
			} finally {
				if (is != null) is.close(); 
			}
		} catch(Exception e) {
			output = "";
			e.printStackTrace();
		} finally {
			try {
				// Closing the gzip stream also closes the buffered stream it wraps, so bis is
				// closed only when no gzip stream was made.
				if (zis != null) zis.close();
				else if (bis != null) bis.close();
				if (connection != null) connection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		
		DebugClass.Log("APPGCM: got answer: " + output); 
		
		boolean answer;
		
		// check if we should use the enhance PN mechanism and confirm the registration accordingly
		if (APCPushNotifications.pnUrlConfirmationString != null) {
			if (output.equals(APCPushNotifications.pnUrlConfirmationString)) {
				answer = true;
			} else {
				answer = false;
			}
		} else {
			// A wrapped response stream counts as success even with an empty body, while a failed
			// getInputStream or a bad gzip header leaves both null and gives false.
			if (zis == null && bis == null) {
				answer = false;
			} else {
				answer = true; 
			}
		}
		
		// The state/apnid constructor leaves regID null, so those calls never set the preference.
		if (this.regID != null && answer) {
			ACoreServices.addToSharedPreferences("pushNotificationsActivated", "true");
		}
	} 
	
	/**
	 * Returns true only when Content-Encoding is exactly "gzip", case-sensitive, so "GZIP" or
	 * "gzip, deflate" give false.
	 */
	public boolean checkForGzip(HttpURLConnection connection) {
		ArrayList<String> gzipTypes = new ArrayList<String>(Arrays.asList(
				"application/gzip", 
				"application/x-gzip", 
				"application/x-gunzip", 
				"application/gzipped", 
				"application/gzip-compressed", 
				"application/x-compressed",
				"application/x-compress",
				"gzip/document",
				"application/octet-stream")); 
		String contentType = connection.getHeaderField("Content-Type"); 
		if (contentType != null && gzipTypes.contains(contentType)) { 
			
		} 
		String contentEncoding = connection.getHeaderField("Content-Encoding"); 
		if (contentEncoding != null && contentEncoding.equals("gzip")) { 
			return true; 
		} 
		return false; 
	}
}
