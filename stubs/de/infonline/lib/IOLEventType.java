// Stand-in for the INFOnline audience-measurement library's event types that the files name.
package de.infonline.lib;

public enum IOLEventType {
	ViewAppeared, VideoPlay
}
