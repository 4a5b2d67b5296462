package com.minevel.Main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.minevel.WidgetPrimitives.LabelPrimitive;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android would (the launcher activity Main), follows each activity that it
 * starts, creates each service that it starts, and does what a person does on the phone: tap the
 * view that shows a text or a point of the screen, type, pick a picture for the app that waits for
 * one, press back. Each screen is printed as its visible view tree, with the intents handed to
 * other apps and the toast shown since the last step, and saved as a PNG in the given folder.
 */
public class AppDriver {
	// Every media source that the app plays is a 640x360 clip of this length, prepared at once
	public static final int CLIP_MS = 30000;

	public Activity activity;
	// The intents handed to other apps (no component of this app), in order
	public final ArrayList<Intent> handed = new ArrayList<Intent>();
	private final ArrayList<Activity> stack = new ArrayList<Activity>();
	private final HashMap<String, Service> services = new HashMap<String, Service>();
	private final File out;
	private int screens;
	private int starts;
	private int toasts;
	private int printed;
	// The app's request for a picture that the gallery or the camera app answers
	private ShadowActivity.IntentForResult waiting;

	public AppDriver(File out) {
		this.out = out;
		out.mkdirs();
	}

	public AppDriver start() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
		// A player learns the clip's video size (640x360) before it is prepared, as from a file
		ShadowMediaPlayer.setCreateListener((created, shadow) -> shadow.postEvent((player, playerShadow) -> {
			ReflectionHelpers.setField(playerShadow, "videoWidth", 640);
			ReflectionHelpers.setField(playerShadow, "videoHeight", 360);
			MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
			if (listener != null) {
				listener.onVideoSizeChanged(player, 640, 360);
			}
		}));
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		// The phone's position, as its GPS last found it
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.2082);
		here.setLongitude(16.3738);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// The phone's messaging app, which the app asks for before it hands an sms: on
		ComponentName sms = new ComponentName("com.android.messaging", "com.android.messaging.ComposeActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("sms");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(sms);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(sms, filter);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return open(launch);
	}

	public AppDriver tap(String text) throws Exception {
		View view = dialog() != null ? find(dialog().getWindow().getDecorView(), text) : null;
		if (view == null) {
			view = find(activity.getWindow().getDecorView(), text);
		}
		if (view == null) {
			throw new AssertionError("No visible view shows \"" + text + "\"");
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		return settle("tap " + text);
	}

	// A finger down and up at that point of the screen, in the dialog when one shows
	public AppDriver tapAt(int x, int y) throws Exception {
		View root = dialog() != null ? dialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
		int[] at = new int[2];
		root.getLocationOnScreen(at);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x - at[0], y - at[1], 0);
			if (dialog() != null) {
				dialog().dispatchTouchEvent(event);
			} else {
				activity.dispatchTouchEvent(event);
			}
		}
		return settle("tap at " + x + "," + y);
	}

	// Types into the focused field, else into the first visible empty one
	public AppDriver type(String text) throws Exception {
		View field = dialog() != null ? dialog().getCurrentFocus() : activity.getCurrentFocus();
		if (!(field instanceof EditText)) {
			field = dialog() != null ? emptyField(dialog().getWindow().getDecorView()) : null;
		}
		if (field == null) {
			field = emptyField(activity.getWindow().getDecorView());
		}
		if (field == null) {
			throw new AssertionError("No field to type \"" + text + "\" into");
		}
		((EditText) field).append(text);
		return settle("type " + text);
	}

	// Answers the app's waiting request for a picture as the gallery (ACTION_PICK: a content uri
	// whose data column is the file), the camera app (ACTION_IMAGE_CAPTURE: the picture as the
	// extra "data") or an image editor (ACTION_EDIT: the edited picture's file uri) would, with
	// the picture in that file
	public AppDriver pick(File picture) throws Exception {
		if (waiting == null) {
			throw new AssertionError("No app waits for a picture");
		}
		Intent data = new Intent();
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(waiting.intent.getAction())) {
			data.putExtra("data", BitmapFactory.decodeFile(picture.getAbsolutePath()));
		} else if (Intent.ACTION_EDIT.equals(waiting.intent.getAction())) {
			data.setData(Uri.fromFile(picture));
		} else {
			data.setData(Uri.parse("content://gallery" + picture.getAbsolutePath()));
		}
		Intent request = waiting.intent;
		waiting = null;
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
		return settle("pick " + picture);
	}

	// The back key pressed and let go, in the dialog when one shows
	public AppDriver back() throws Exception {
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			if (dialog() != null) {
				dialog().dispatchKeyEvent(key);
			} else {
				activity.dispatchKeyEvent(key);
			}
		}
		return settle("back");
	}

	// The text of every visible TextView on the screen and in a shown dialog, in tree order
	public String texts() {
		StringBuilder sb = new StringBuilder();
		texts(activity.getWindow().getDecorView(), sb);
		if (dialog() != null) {
			texts(dialog().getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	// The dialog shown over the screen, or null
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private AppDriver open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		activity = Robolectric.buildActivity(cls, intent).setup().get();
		stack.add(activity);
		return settle("start " + cls.getSimpleName());
	}

	// Lets the app run (its threads, its posted and delayed work, a frame drawn every 250 ms, so
	// that view animations run), then follows a started activity
	private AppDriver settle(String step) throws Exception {
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
			startServices();
			draw();
			Thread.sleep(25);
		}
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
			if (next.intent.getComponent() != null && stack.size() < 8) {
				shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
				return open(next.intent);
			}
			handed.add(next.intent);
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction()) || Intent.ACTION_PICK.equals(next.intent.getAction()) || Intent.ACTION_EDIT.equals(next.intent.getAction())) {
				waiting = next;
			}
		}
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		while (activity.isFinishing() && stack.size() > 1) {
			stack.remove(activity);
			activity = stack.get(stack.size() - 1);
		}
		print(step);
		return this;
	}

	// Creates a service that the app starts, as Android does, then gives it its start intent
	private void startServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (!services.containsKey(name)) {
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get());
			}
			services.get(name).onStartCommand(intent, 0, ++starts);
		}
	}

	private void print(String step) throws Exception {
		System.out.println("== screen " + (++screens) + " (" + step + "): " + activity.getClass().getSimpleName());
		for (; printed < handed.size(); printed++) {
			System.out.println("== handed to another app: " + describe(handed.get(printed)));
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		}
		tree(activity.getWindow().getDecorView(), "");
		Bitmap bitmap = draw();
		if (dialog() != null) {
			System.out.println("== dialog over it:");
			tree(dialog().getWindow().getDecorView(), "");
			View top = dialog().getWindow().getDecorView();
			int[] at = new int[2];
			top.getLocationOnScreen(at);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(0x99000000);
			canvas.translate(at[0], at[1]);
			top.draw(canvas);
		}
		File png = new File(out, String.format("%02d-%s.png", screens, activity.getClass().getSimpleName()));
		FileOutputStream stream = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("   picture: " + png.getAbsolutePath());
	}

	private Bitmap draw() {
		View root = activity.getWindow().getDecorView();
		clearRemoved(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	// A view removed at the end of its animation stays drawn under Robolectric until the next
	// frame finishes that animation, which the paused clock never gives: let it go, as a device does
	private static void clearRemoved(View view) {
		if (view instanceof ViewGroup) {
			((ViewGroup) view).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clearRemoved(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private void tree(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() > 0) {
			// Ids of resources (package byte set) by name, ids the app makes by number
			line.append(" #").append(view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) : String.valueOf(view.getId()));
		}
		if (label(view) != null && label(view).length() > 0) {
			line.append(" \"").append(label(view)).append('"');
		}
		line.append(" [").append(at[0]).append(',').append(at[1]).append(' ').append(view.getWidth()).append('x').append(view.getHeight()).append(']');
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				tree(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (text.equals(label(view))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// The text that a view shows: a TextView's, or the one that a label draws; else null
	public static String label(View view) {
		if (view instanceof LabelPrimitive) {
			try {
				Field text = LabelPrimitive.class.getDeclaredField("textView");
				text.setAccessible(true);
				view = (View) text.get(view);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		return view instanceof TextView ? ((TextView) view).getText().toString() : null;
	}

	private static View emptyField(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = emptyField(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// Action, data, type and extras of an intent (an intent in the extras described the same way)
	private static String describe(Intent intent) {
		StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null) {
			sb.append(" data=").append(intent.getData());
		}
		if (intent.getType() != null) {
			sb.append(" type=").append(intent.getType());
		}
		for (String key : intent.getExtras() != null ? intent.getExtras().keySet() : new java.util.HashSet<String>()) {
			Object value = intent.getExtras().get(key);
			sb.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
		}
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (label(view) != null) {
			sb.append(label(view)).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	// The gallery app's pictures: content://gallery/PATH, whose data column is PATH
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			java.util.Arrays.fill(row, uri.getPath());
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/*";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
