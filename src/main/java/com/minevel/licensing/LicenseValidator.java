package com.minevel.licensing;

import com.minevel.media.APSMediaPlayer;
import com.minevel.vastplayer.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the licence server (setting R.string.license_server_url) whether the package is licensed.
 * Retrieval runs in the background; once it has come back, only a server answer {"valid":true}
 * makes the licence valid, and any failure leaves it retrieved and invalid.
 */
public class LicenseValidator {
	private static LicenseValidator instance;
	private String packageName;
	private volatile boolean retrieved = false;
	private volatile boolean valid = false;

	public static synchronized LicenseValidator getInstance() {
		if (instance == null) {
			instance = new LicenseValidator();
		}
		return instance;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void startLicenseRetrieval() {
		retrieved = false;
		valid = false;
		final String url = APSMediaPlayer.getInstance().getActivity().getString(R.string.license_server_url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url + "?package="
							+ URLEncoder.encode(packageName, "UTF-8")).openConnection();
					if (c.getResponseCode() == 200) {
						InputStream in = c.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						for (int n; (n = in.read(buf)) > 0; ) {
							out.write(buf, 0, n);
						}
						ok = new JSONObject(out.toString("UTF-8")).optBoolean("valid", false);
					}
					c.disconnect();
				} catch (Exception e) {
					ok = false;
				}
				valid = ok;
				retrieved = true;
			}
		}).start();
	}

	public boolean isLicenseRetrieved() {
		return retrieved;
	}

	public boolean isLicenseValid() {
		return valid;
	}
}
