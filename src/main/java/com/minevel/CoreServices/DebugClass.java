/*
 * Writes messages to Logcat tagged with the package name: debugLog always, and Log only in testing
 * mode. init separately opens a writer chain onto a content-provider file, and finish closes that
 * chain from the outer writer inward; failures in both steps are ignored.
 */
package com.minevel.CoreServices;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.minevel.CoreServices.CoreGlobalSettings.DebugType;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class DebugClass {
	private static BufferedWriter bufferedWriter;
	private static OutputStreamWriter osw;
	private static ParcelFileDescriptor parcelFileDescriptor;
	private static OutputStream os;

	public static void init(Context caller) {
		try {
			ContentResolver contentResolver = caller.getContentResolver();
			Uri fileUri = Uri.withAppendedPath(Uri.parse("content://com.minevel.debugenabler.provider.DebugLogProvider/app"), "com.minevel.Catalyst");
			// If the provider is absent or refuses the open, the exception is swallowed and the
			// stream fields stay null.
			parcelFileDescriptor = contentResolver.openFileDescriptor(fileUri, "w");
		    os = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
		    osw = new OutputStreamWriter(os);
		    bufferedWriter = new BufferedWriter(osw);
		} catch (Exception e) {
			// Do nothing
		}
	}
	
	public static void Log(String msg) {
		if (CoreGlobalSettings.DEBUG == DebugType.Testing) {
			debugLog(msg);
		}
	}
	
	public static void debugLog(String msg) {
		Log.d(CoreGlobalSettings.packageName, msg);
	}

	public static void finish() {
		try {
			// If init failed, this first close throws NullPointerException, which is caught, so
			// finish then does nothing.
			bufferedWriter.close();
			osw.close();
			os.close();
			parcelFileDescriptor.close();
		} catch (Exception e) {
			// Do nothing
		}
	}
}
