/*
 * Loads one device contact, whose numeric id is in source, into flat element maps. It adds one
 * "contact" element per structured-name row and, on the first name row when the contact has a
 * phone number, one "phone" element per number. The first "::"-separated part of params is the
 * image used when no photo is found. The inherited respond then turns these maps into view
 * elements through templates keyed by "ctype".
 */
package com.minevel.LocalContentSources;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.minevel.CoreServices.ACoreServices;

import java.util.HashMap;

public class LCSContact extends LocalContentSource {

	private static final String TYPE_TAG = "ctype";
	
	@SuppressLint("InlinedApi")
	@Override
	public void retrieve() {
		
		// Keys that respond fills with "" when missing, so a placeholder such as [number] in a
		// contact element becomes empty instead of staying literal.
		replaceables = new String[] {"name", "fname", "lname", "image", "id", "number", "label"};
		
		Uri person = ContactsContract.Contacts.CONTENT_URI;
		// source must parse as a long; it is the contact id appended to the contacts URI.
		person = ContentUris.withAppendedId(person, Long.valueOf(source));
		Uri dataUri = Uri.withAppendedPath(person, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
		
		String [] parameters = params.split("::");
	    
		// Declared outside the row loop, so an image found on one name row carries over to later
		// rows.
		String imageUri = "";
		
	    // Only the structured-name data rows of this contact are returned.
	    Cursor contactCursor = ACoreServices.getContext().getContentResolver().query(dataUri, null, ContactsContract.Data.MIMETYPE + "=?", new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
	    while (contactCursor.moveToNext()){
		    String familyName = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
		    String givenName = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
		    String displayName = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
		    
		    // A photo id gives the contact URI itself as the image; otherwise, on API 11 and
		    // above, a photo file id gives the PHOTO_URI column.
		    if (contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHOTO_ID)) != null) {
		        imageUri = person.toString();
		    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHOTO_FILE_ID)) != null) {
		        imageUri = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
		    }
		    
		    // split always yields at least one part, so an empty image falls back to the first
		    // params part, which may itself be empty.
		    if (imageUri.equals("") && parameters.length > 0) {
		    	imageUri = parameters[0];
		    }
		    
		    HashMap<String, Object> contact = new HashMap<String, Object>();
			contact.put("fname", givenName);
			contact.put("lname", familyName);
			contact.put("name", displayName);
			contact.put("image", imageUri);
			contact.put("id", source);
			contact.put(TYPE_TAG, "contact");

			parsedElements.add(contact);
			
			String hasPhone = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Data.HAS_PHONE_NUMBER));
			
		    if (contactCursor.isFirst() && Integer.parseInt(hasPhone) > 0) {
		        	// The phone query runs on the first name row only, so a contact with several name
		        	// rows lists its phone elements once.
		        	Cursor phones = ACoreServices.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{source}, null);
		        while (phones.moveToNext()){
		            int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
		            String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		            // Turns the numeric phone type into the platform's localized type label.
		            String label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(ACoreServices.getContext().getResources(), type, null).toString();
		        
					HashMap<String, Object> phone = new HashMap<String, Object>();
					phone.put("number", number);
					phone.put("label", label);
					phone.put(TYPE_TAG, "phone");
					
					parsedElements.add(phone);
		        }
		        phones.close();
		        
		    }
	    }
	    
	    contactCursor.close();
		super.respond();

	}

	/**
	 * Must match TYPE_TAG so respond finds the type stored in each element.
	 */
	@Override
	public String getTypeTag() {
		return "ctype";
	}
	
}
