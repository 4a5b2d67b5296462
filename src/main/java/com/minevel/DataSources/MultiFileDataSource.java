package com.minevel.DataSources;

import android.os.Handler;
import android.os.Looper;

import com.minevel.CoreServices.CoreGlobalSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads files into folders of the internal files folder, then calls the target's named
 * method on the UI thread: with the path of the last file when it takes a String, else without
 * arguments.
 */
public class MultiFileDataSource {
	public static class FileRequest {
		public String url;
		public String title;
		public String thumb;
		public String folder;
	}

	private final Object target;
	private final String callback;

	public MultiFileDataSource(Object target, String callback) {
		this.target = target;
		this.callback = callback;
	}

	public void downloadResources(final ArrayList<FileRequest> resources) {
		new Thread() {
			@Override
			public void run() {
				String path = null;
				try {
					for (FileRequest request : resources) {
						File folder = new File(CoreGlobalSettings.getIntFilesDir() + request.folder);
						folder.mkdirs();
						File file = new File(folder, request.title);
						InputStream in = new URL(request.url).openStream();
						OutputStream out = new FileOutputStream(file);
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) != -1; ) {
							out.write(buffer, 0, n);
						}
						out.close();
						in.close();
						path = file.getPath();
					}
				} catch (Exception e) {
					// a failed download calls nothing back
					return;
				}
				final String downloaded = path;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							try {
								target.getClass().getMethod(callback, String.class).invoke(target, downloaded);
							} catch (NoSuchMethodException e) {
								target.getClass().getMethod(callback).invoke(target);
							}
						} catch (Exception e) {
						}
					}
				});
			}
		}.start();
	}
}
