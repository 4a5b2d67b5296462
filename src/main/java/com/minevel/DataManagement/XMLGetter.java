package com.minevel.DataManagement;

import android.util.Xml;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.CoreGlobalSettings;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads page XML from the app's files and parses it into lists of element maps.
 */
public class XMLGetter {

	// Reads the resource from the assets under localFileBasePath, or, when a folder is given,
	// from that folder of the internal files folder. A missing file gives a null response.
	public RequestResponse FileGrab(DataRequest request, String folder) {
		RequestResponse result = new RequestResponse();
		try (InputStream in = folder == null
				? ACoreServices.getContext().getAssets().open(CoreGlobalSettings.localFileBasePath + request.resource)
				: new FileInputStream(CoreGlobalSettings.getIntFilesDir() + folder + "/" + request.resource)) {
			result.response = read(in);
		} catch (Exception e) {
			result.errorMessage = "File not found: " + request.resource;
		}
		return result;
	}

	// Each element named in tags, at any depth, becomes one map of its attributes (String values),
	// in document order, in a list under its tag name; a tag that is absent gives an empty list.
	// name is only for the error message.
	public RequestResponse XMLParser(String name, String xml, ArrayList<String> tags) {
		RequestResponse result = new RequestResponse();
		result.responseHashMap = new HashMap<String, Object>();
		for (String tag : tags) {
			result.responseHashMap.put(tag, new ArrayList<HashMap<String, Object>>());
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && tags.contains(parser.getName())) {
					HashMap<String, Object> element = new HashMap<String, Object>();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						element.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					((ArrayList<HashMap<String, Object>>) result.responseHashMap.get(parser.getName())).add(element);
				}
			}
		} catch (Exception e) {
			result.errorMessage = "Error parsing " + name + ": " + e.getMessage();
		}
		return result;
	}

	// Nothing is held between calls
	public void cleanup() {
	}

	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
