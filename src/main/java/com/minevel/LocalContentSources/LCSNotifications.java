/*
 * Keeps scheduled local notifications as a serialized list in shared preferences under
 * "appc_notifs" and exposes them as view elements. The static helpers read that list, find one
 * entry by uid, and write the list back after replacing or deleting that entry. retrieve formats
 * each notification's dates, repeat days and state into a flat map tagged "lntype" as "active" or
 * "inactive", which respond then matches against templates.
 */
package com.minevel.LocalContentSources;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.GenericViews.GenericViewController;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LCSNotifications extends LocalContentSource {

	/**
	 * Stored form of one notification; fireDate holds epoch milliseconds and is formatted as a
	 * date in retrieve.
	 */
	public static class LocalNotification implements Serializable {
		public Long fireDate;
		public String alertBody;
		public String soundPath;
		public String uid;
		public String action;
		public String parameters;
		public String notificationImage;
		public String repeatPattern; //per week day, comma separated list numbers (ex.: 0,2,3)
		public Date finalDate;
		public boolean active;

		// helper methods
		
		public static LocalNotification getNotification(String uid) {
			ArrayList<LocalNotification> elements = (ArrayList<LocalNotification>)ACoreServices.getFromSharedPreferences("appc_notifs", new ArrayList<LocalNotification>());
			if (elements!=null) {
				for (int i=0; i<elements.size(); i++) {
					LocalNotification aNotif = elements.get(i);
					if (aNotif.uid.equals(uid)) {
						return aNotif;
					}
				}
			}
			return null;
		}
		
		/**
		 * The old entry is removed and the new one appended, so an updated notification moves to
		 * the end of the stored list; nothing is written when the uid is not found.
		 */
		public static void updateNotification(LocalNotification updatedNotification) {
			ArrayList<LocalNotification> elements = (ArrayList<LocalNotification>)ACoreServices.getFromSharedPreferences("appc_notifs", new ArrayList<LocalNotification>());
			if (elements!=null) {
				for (int i=0; i<elements.size(); i++) {
					LocalNotification aNotif = elements.get(i);
					if (aNotif.uid.equals(updatedNotification.uid)) {
						elements.remove(aNotif);
						elements.add(updatedNotification);
						ACoreServices.addToSharedPreferences("appc_notifs", elements);
						break;
					}
				}
			}
		}
		
		/**
		 * A recurrent notification stays stored unless forceRemove is set; the loop stops at the
		 * first uid match either way.
		 */
		public static void removeNotification(String uid, boolean forceRemove) {
			ArrayList<LocalNotification> elements = (ArrayList<LocalNotification>)ACoreServices.getFromSharedPreferences("appc_notifs", new ArrayList<LocalNotification>());
			if (elements!=null) {
				for (int i=0; i<elements.size(); i++) {
					LocalNotification aNotif = elements.get(i);
					if (aNotif.uid.equals(uid)) {
						if (!aNotif.isRecurrent() || forceRemove) {
							elements.remove(aNotif);
							ACoreServices.addToSharedPreferences("appc_notifs", elements);
						}
						break;
					}
				}
			}
		}
		
		public boolean isRecurrent() {
			return (repeatPattern!=null&&!repeatPattern.equals(""));
		}
		
		/**
		 * Maps 0 (Monday) through 5 (Saturday) onto Calendar day constants; the initial 1 equals
		 * Calendar.SUNDAY, so 6 and any other value give Sunday.
		 */
		public static int translateIgniteToAndroidDayIndex(int igniteDay) {
			int androidDay = 1;
			switch (igniteDay) {
				case (0):
					androidDay = Calendar.MONDAY;
					break;
				case (1):
					androidDay = Calendar.TUESDAY;
					break;
				case (2):
					androidDay = Calendar.WEDNESDAY;
					break;
				case (3):
					androidDay = Calendar.THURSDAY;
					break;
				case (4):
					androidDay = Calendar.FRIDAY;
					break;
				case (5):
					androidDay = Calendar.SATURDAY;
					break;
			}
			return androidDay;
		}
		
		/**
		 * Inverse of the method above: Monday gives 0 and Sunday gives 6, and a value that is not
		 * a Calendar day gives 0.
		 */
		public static int translateAndroidToIgniteDayIndex(int androidDay) {
			int igniteDay = 0;
			switch (androidDay) {
				case (Calendar.MONDAY):
					igniteDay = 0;
					break;
				case (Calendar.TUESDAY):
					igniteDay = 1;
					break;
				case (Calendar.WEDNESDAY):
					igniteDay = 2;
					break;
				case (Calendar.THURSDAY):
					igniteDay = 3;
					break;
				case (Calendar.FRIDAY):
					igniteDay = 4;
					break;
				case (Calendar.SATURDAY):
					igniteDay = 5;
					break;
				case (Calendar.SUNDAY):
					igniteDay = 6;
					break;
			}
			return igniteDay;
		}
	}
	
	@Override
	public void retrieve() {
		replaceables = new String[] {"n", "d", "df", "uid", "dr", "i", "s"};
		ArrayList<LocalNotification> elements = (ArrayList<LocalNotification>)ACoreServices.getFromSharedPreferences("appc_notifs", new ArrayList<LocalNotification>());
		for (int i=0; i<elements.size(); i++) {
			LocalNotification aNotif = elements.get(i);
			if (aNotif.finalDate!=null) // skip notifications without a final date
			{
				SimpleDateFormat fmt1, fmt2;
				// params may carry a date pattern and an optional time pattern separated by "::".
				// "Y" is turned into "y" so SimpleDateFormat reads calendar year instead of week
				// year, e.g. "dd/MM/YYYY" becomes "dd/MM/yyyy".
				if ((params!=null&&!params.equals(""))) {
					String [] paramsFormats = params.split("::");
					fmt1 = new SimpleDateFormat(paramsFormats[0].replace("Y", "y"), Locale.US);
					if (paramsFormats.length>1)
						fmt2 = new SimpleDateFormat(paramsFormats[1].replace("Y", "y"), Locale.US);
					else
						fmt2 = new SimpleDateFormat("HH:mm", Locale.US);
				} else {
					fmt1 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
					fmt2 = new SimpleDateFormat("HH:mm", Locale.US);
				}
				// d and d2 are the date and time parts of finalDate; df formats the Long fireDate
				// as epoch milliseconds using the date pattern only.
				String d = fmt1.format(aNotif.finalDate);
				String d2 = fmt2.format(aNotif.finalDate);
				String df = fmt1.format(aNotif.fireDate);
				// An earlier respond sets parsedElements to null, so the list is recreated here
				// before adding.
				if (parsedElements==null)
					parsedElements = new ArrayList<HashMap<String,Object>>();
				HashMap<String, Object> temp = new HashMap<String, Object>();
				temp.put("n", aNotif.alertBody);
				temp.put("d", d);
				temp.put("d2", d2);
				temp.put("df", df);
				// Repeat days become readable names, e.g. "0,2" gives the localized forms of "Mo,
				// We".
				if (aNotif.repeatPattern!=null&&!aNotif.repeatPattern.equals("")) {
					String [] dayNumbers = aNotif.repeatPattern.split(",");
					temp.put("dr", printableRepeatPattern(dayNumbers));
				} else
					temp.put("dr", "");
				temp.put("i", aNotif.notificationImage);
				temp.put("a", aNotif.action);
				temp.put("pr", aNotif.parameters);
				temp.put("s", aNotif.soundPath);
				temp.put("uid", aNotif.uid);
				temp.put("itm", aNotif.uid);
				
				if (aNotif.active) {
					temp.put(getTypeTag(), "active");
				} else {
					temp.put(getTypeTag(), "inactive");
				}
				
				parsedElements.add(temp);
			}
		}
		super.respond();

	}
	
	@Override
	public String getTypeTag() {
		return "lntype";
	}

	/**
	 * Each entry must be an integer from 0 to 6 indexing dayNames. Names are joined by ", " and
	 * the trailing separator is cut off, so the input needs at least one entry.
	 */
	protected String printableRepeatPattern(String[] numberedRepeatPattern) {
		String repeatPattern = "";
		String [] dayNames = new String[] {"Mo", "Tu", "We", "Th", "Fr", "Sa", "Su"};
		for (String dayNumber : numberedRepeatPattern) {
			repeatPattern += GenericViewController.localizedString(dayNames[Integer.parseInt(dayNumber)]) + ", ";
		}
		
		return repeatPattern.substring(0, repeatPattern.length()-2);
	}
	
}
