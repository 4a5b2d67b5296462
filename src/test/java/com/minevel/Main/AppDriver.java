package com.minevel.Main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android would (the launcher activity Main), follows each activity that it
 * starts, and does what a person does on the phone: tap the view that shows a text, press back.
 * Each screen is printed as its visible view tree and saved as a PNG in the given folder.
 */
public class AppDriver {
	public Activity activity;
	private final ArrayList<Activity> stack = new ArrayList<Activity>();
	private final File out;
	private int screens;

	public AppDriver(File out) {
		this.out = out;
		out.mkdirs();
	}

	public AppDriver start() throws Exception {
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

	public AppDriver back() throws Exception {
		if (dialog() != null) {
			dialog().onBackPressed();
		} else {
			activity.onBackPressed();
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
			draw();
			Thread.sleep(25);
		}
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null && next.getComponent() != null && stack.size() < 8) {
			return open(next);
		}
		while (activity.isFinishing() && stack.size() > 1) {
			stack.remove(activity);
			activity = stack.get(stack.size() - 1);
		}
		print(step);
		return this;
	}

	private void print(String step) throws Exception {
		System.out.println("== screen " + (++screens) + " (" + step + "): " + activity.getClass().getSimpleName());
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
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Exception e) {
				line.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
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
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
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

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
