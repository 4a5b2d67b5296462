// Stand-in for the Facebook SDK 3 GraphObject: properties kept in a JSONObject.
package com.facebook.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface GraphObject {

	void setProperty(String propertyName, Object propertyValue);

	JSONObject getInnerJSONObject();

	final class Factory {
		public static GraphObject create() {
			final JSONObject json = new JSONObject();
			return new GraphObject() {
				@Override
				public void setProperty(String propertyName, Object propertyValue) {
					try {
						// Stores the value as given; the Facebook SDK first unwraps GraphObject
						// values to their JSON.
						json.put(propertyName, propertyValue);
					} catch (JSONException e) {
						throw new IllegalArgumentException(e);
					}
				}

				@Override
				public JSONObject getInnerJSONObject() {
					return json;
				}
			};
		}
	}
}
