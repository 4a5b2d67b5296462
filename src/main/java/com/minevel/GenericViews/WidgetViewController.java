package com.minevel.GenericViews;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.minevel.CoreServices.CoreGlobalSettings;
import com.minevel.CoreServices.DebugClass;
import com.minevel.DataManagement.DataRequest;
import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.BindEntity;
import com.minevel.Utilities.Binding;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.FlipAnimation;
import com.minevel.Views.HorizontalScrollViewWidget;
import com.minevel.Views.ScrollViewWidget;
import com.minevel.WidgetPrimitives.DatePickerPrimitive;
import com.minevel.WidgetPrimitives.GoogleAdPrimitive;
import com.minevel.WidgetPrimitives.ImagePrimitive;
import com.minevel.WidgetPrimitives.LabelPrimitive;
import com.minevel.WidgetPrimitives.MediaSliderPrimitive;
import com.minevel.WidgetPrimitives.PaginationPrimitive;
import com.minevel.WidgetPrimitives.TextFieldPrimitive;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class WidgetViewController extends GenericViewController {
	/**
	 * Frame resolved by getFrameForElement, in the units of the element map values; percent values
	 * are resolved against totals already converted from Android pixels by androidXToiPhone and
	 * androidYToiPhone.
	 */
	public static class FrameElement {
		int x;
		int y;
		int width;
		int height;

		public FrameElement(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * initializeChild creates only one of scrollView and hScrollView and leaves the other null, so
	 * the scroll actions and the touch receiver check which one exists.
	 */
	public ScrollViewWidget scrollView = null;
	public HorizontalScrollViewWidget hScrollView = null;
	public int halfPage = 0;
	public int heightAvailable;
	public int cellItemIndex;
	/**
	 * Container that holds every child view; it is placed inside whichever scroller was created,
	 * and its child order is used as the slot position by push, pop and the poptr variants.
	 */
	public RelativeLayout bucket;
	/**
	 * One navigation stack per nested controller, indexed by the controller's
	 * namePositionOfViewInBackstack; the last entry of a stack is the controller currently shown
	 * in bucket.
	 */
	public ArrayList<ArrayList<GenericViewController>> backstackViews;
	/**
	 * When true, addWidget records "[bind:...]" tokens as bindings even if the configs have no
	 * "bind" entry.
	 */
	public boolean isCellTemplate;
	/**
	 * Values substituted for "[bind:key]" tokens, by addWidget when children are built and by
	 * rebind afterwards.
	 */
	public HashMap<String, Object> boundValues;
	/**
	 * Key into GlobalSettings.activeViews of a CoverFlowController that scrollx_y_ keeps in step
	 * with this horizontal scroller; it is read from the "syncx" config.
	 */
	public String syncx = null;
	/**
	 * Child views in element order; set to null by removeViews, after which most methods treat the
	 * controller as empty.
	 */
	private ArrayList<View> views;
	/**
	 * For each element index, the indices of the elements whose vertical position follows that
	 * element ("ahy"); it is filled in addWidget and read by repositionWidgetsForParentAtIndex.
	 */
	private ArrayList<ArrayList<Integer>> dependencies;
	/**
	 * Created lazily by addWidget the first time an element contains a bound property; rebind
	 * walks it.
	 */
	private ArrayList<Binding> bindings;
	/**
	 * Image loading window in pixels, set to twice the screen width in configureChild and used by
	 * initOrRestore.
	 */
	private int widthBoundary;
	private boolean pagination = false;
	/**
	 * From the "rec" config; when set, the rea_, reak_, rps_ and rpsk_ actions are repeated on
	 * nested WidgetViewController children.
	 */
	private boolean recurse = false;
	private String snapPath = null;
	/**
	 * Set by startSnap and cleared only at the end of continueSnap, so a second snap request made
	 * while one is in progress is ignored.
	 */
	public boolean snapStarted = false;
	private String snapText = null;
	private SnapType snapType;
	/**
	 * Forwards touch enable or disable requests to the scroller; "touchState" defaults to true, so
	 * an intent without it re-enables scrolling, and "avi" is passed through unchanged.
	 */
	private BroadcastReceiver touchEnablerWidget = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (scrollView != null)
				scrollView.enableScroll(intent.getBooleanExtra("touchState", true), intent.getStringExtra("avi"));
			else if (hScrollView != null)
				hScrollView.enableScroll(intent.getBooleanExtra("touchState", true), intent.getStringExtra("avi"));
		}
	};

	public WidgetViewController(MainActivity activity, Intent intent) {
		super(activity, intent);
	}

	public WidgetViewController(Context context) {
		super(context);
	}

	/**
	 * Tears down every child: controllers leave GlobalSettings.activeViews and are stopped,
	 * primitives with an onDestroy are destroyed, and each view is detached from bucket.
	 * Afterwards all the lists, bucket and both scrollers are null, so configureChild returns at
	 * once until initializeChild builds them again.
	 */
	public void removeViews() {
		if (views != null && views.size() > 0) {
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);

				if (view instanceof GenericViewController) {
					GenericViewController temp = (GenericViewController) view;

					// Controllers are removed from the global registry by avi before they are
					// stopped, so lookups by avi no longer find a stopped child.
					if (temp.avi != null) {
						GlobalSettings.activeViews.remove(temp.avi);
					}

					temp.onStop();
				} else if (view instanceof LabelPrimitive) {
					((LabelPrimitive) view).onDestroy();
				} else if (view instanceof ImagePrimitive) {
					((ImagePrimitive) view).onDestroy();
				} else if (view instanceof TextFieldPrimitive) {
					((TextFieldPrimitive) view).onDestroy();
				} else if (view instanceof MediaSliderPrimitive) {
					((MediaSliderPrimitive) view).onDestroy();
				} else if (view instanceof PaginationPrimitive) {
					((PaginationPrimitive) view).onDestroy();
				}

				bucket.removeView(view);
			}

			// The list is cleared and then dropped; getViewForId and the relayout methods check
			// for null and then find nothing.
			views.clear();
			views = null;
		}

		if (backstackViews != null) {
			backstackViews.clear();
			backstackViews = null;
		}

		if (dependencies != null) {
			dependencies.clear();
			dependencies = null;
		}

		if (bucket != null) {
			bucket.removeAllViews();
			bucket = null;
		}

		if (scrollView != null) {
			scrollView.removeAllViews();
			scrollView = null;
		}

		if (hScrollView != null) {
			hScrollView.removeAllViews();
			hScrollView = null;
		}
	}

	/**
	 * Only nested controllers receive the pause, with the same modal flag; primitives have no
	 * pause step here.
	 */
	@Override
	public void onPause(boolean modal) {
		super.onPause(modal);

		if (views != null && views.size() > 0) {
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);

				if (view instanceof GenericViewController) {
					((GenericViewController) view).onPause(modal);
				}
			}
		}
	}

	/**
	 * Restores this controller's own images and then those of every nested controller child;
	 * primitives reload through replaceImage in configureChild and initOrRestore instead.
	 */
	@Override
	public void restoreImages() {
		super.restoreImages();

		if (views != null && views.size() > 0) {
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);

				if (view instanceof GenericViewController) {
					((GenericViewController) view).restoreImages();
				}
			}
		}
	}

	@Override
	public void recycleImages() {
		super.recycleImages();

		if (views != null && views.size() > 0) {
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);

				if (view instanceof GenericViewController) {
					((GenericViewController) view).recycleImages();
				}
			}
		}
	}

	/**
	 * Resumes the nested controllers first, then reacts to an orientation change that happened
	 * while this controller was not active.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (views != null && views.size() > 0) {
			for (View view : views) {
				if (view instanceof GenericViewController) {
					((GenericViewController) view).onResume();
				}
			}
		}

		// lastSeenInLandscape is inherited state; when it no longer matches the current
		// orientation, the page width and every child frame are recomputed, because frames come
		// from orientation-specific keys such as "lx" or "padlx".
		if (lastSeenInLandscape != GlobalSettings.currentOrientationIsLandscape) {
			if (hScrollView != null) {
				// Page width in pixels: this controller's own width converted from element units,
				// or the full screen width when width is 0.
				hScrollView.setFeatureWidth(width != 0 ? UtilitiesClass.iPhoneXToAndroid(width, scaleHorizontally) : UtilitiesClass.getWidth());
			}

			relayout();
		}
	}

	/**
	 * Order matters: children are stopped and detached before the touch receiver is unregistered;
	 * the receiver field is then null, so it cannot be registered again on this instance.
	 */
	@Override
	public void onStop() {
		super.onStop();
		removeViews();
		LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(touchEnablerWidget);
		touchEnablerWidget = null;
	}

	/**
	 * Resolves one size key of an element to an int. A value ending in "%" is a share of total,
	 * for example "50%" with total 320 gives 160; a plain number is rounded, so "12.6" gives 13. A
	 * blank value counts as "0", and a non-numeric value makes Float.parseFloat throw.
	 */
	public int getSize(String key, HashMap<String, Object> element, float total) {
		String temp = getVarValueString(element, element, key, "0");
		if (temp.trim().length() == 0) {
			temp = "0";
		}
		return temp.contains("%") ? Math.round(Float.parseFloat(temp.replace("%", "")) / 100.0f * total) : Math.round(Float.parseFloat(temp));
	}

	/**
	 * Key prefix by device and orientation: a phone in portrait reads "x", "y", "w", "h"; a phone
	 * in landscape reads "lx"; a tablet in portrait reads "padx"; a tablet in landscape reads
	 * "padlx". "0" is the default passed for each key.
	 */
	public FrameElement getFrameForElement(HashMap<String, Object> element) {
		String prepend = "";

		if (GlobalSettings.deviceIsTablet) {
			prepend = "pad";
		}

		if (GlobalSettings.currentOrientationIsLandscape) {
			prepend = prepend + "l";
		}

		// Percent totals are this controller's own width and height when they are non-zero;
		// otherwise the screen width, and the screen height less the tab bar image height, the
		// navigation bar height and the menu height, each converted into element units.
		FrameElement rect = new FrameElement(getSize(prepend + "x", element, width != 0 ? width : UtilitiesClass.androidXToiPhone(UtilitiesClass.getWidth(),
				scaleHorizontally)), getSize(prepend + "y", element, height != 0 ? height : UtilitiesClass.androidYToiPhone(UtilitiesClass.getHeight()
				- (GlobalSettings.tabBarView != null ? GlobalSettings.tabBarView.imgTabHeight : 0)
				- (navigationBarLayout != null ? navigationBarLayout.getLayoutParams().height : 0) - (mMenu != null ? mMenu.height : 0), scaleVertically)),
				getSize(prepend + "w", element, width != 0 ? width : UtilitiesClass.androidXToiPhone(UtilitiesClass.getWidth(), scaleHorizontally)), getSize(
						prepend + "h", element, height != 0 ? height : UtilitiesClass.androidYToiPhone(UtilitiesClass.getHeight()
								- (GlobalSettings.tabBarView != null ? GlobalSettings.tabBarView.imgTabHeight : 0)
								- (navigationBarLayout != null ? navigationBarLayout.getLayoutParams().height : 0) - (mMenu != null ? mMenu.height : 0),
								scaleVertically)));

		return rect;
	}

	/**
	 * Returns the alpha for the current device and orientation, for example "padlalpha" on a
	 * tablet in landscape, falling back to the plain "alpha" and then to fully opaque 1.0.
	 */
	public float getAlphaForElement(HashMap<String, Object> element) {
		String prepend = "";

		if (GlobalSettings.deviceIsTablet) {
			prepend = "pad";
		}

		if (GlobalSettings.currentOrientationIsLandscape) {
			prepend = prepend + "l";
		}

		if (element.get(prepend + "alpha") != null) {
			return Float.parseFloat(getString(element, prepend + "alpha"));
		} else if (element.get("alpha") != null) {
			return Float.parseFloat(getString(element, "alpha"));
		} else {
			return 1.0f;
		}
	}

	/**
	 * A parent's widgetSizeChanged uses this value when this controller is itself a nested child
	 * with auto height.
	 */
	@Override
	public int contentHeight() {
		return getHeight();
	}

	/**
	 * Creates fresh lists and a new bucket each time it runs, reads the scaling, paging and sync
	 * settings from configs, registers the touch receiver, and returns the scroller that wraps
	 * bucket.
	 */
	@Override
	public View initializeChild() {
		views = new ArrayList<View>();
		backstackViews = new ArrayList<ArrayList<GenericViewController>>();
		bucket = new RelativeLayout(parentActivity);
		bucket.setId(R.id.widgetID);
		dependencies = new ArrayList<ArrayList<Integer>>();

		// A nested widget takes its own current scale settings as defaults, so it inherits the
		// values set by the parent's addWidget; a top-level widget scales vertically on tablets
		// and horizontally on phones, with centred ("c") alignment.
		if (widgetParent != null) {
			scaleVertically = getVarValueString(configs, configs, "sv", scaleVertically ? "yes" : "no").equals("yes");
			scaleHorizontally = getVarValueString(configs, configs, "sh", scaleHorizontally ? "yes" : "no").equals("yes");
			scaleHorizontallyAlignment = getVarValueString(configs, configs, "sha", scaleHorizontallyAlignment);
			scaleVerticallyAlignment = getVarValueString(configs, configs, "sva", scaleVerticallyAlignment);
		} else {
			scaleVertically = getVarValueString(configs, configs, "sv", GlobalSettings.deviceIsTablet ? "yes" : "no").equals("yes");
			scaleHorizontally = getVarValueString(configs, configs, "sh", GlobalSettings.deviceIsTablet ? "no" : "yes").equals("yes");
			scaleHorizontallyAlignment = getVarValueString(configs, configs, "sha", "c");
			scaleVerticallyAlignment = getVarValueString(configs, configs, "sva", "c");
		}

		pagination = getVarValueString(configs, configs, "pg", "no").equals("yes");
		recurse = getVarValueString(configs, configs, "rec", "no").equals("yes");
		syncx = getVarValueString(configs, configs, "syncx", null);

		// Drags and pager swipes in the children lock and unlock the scroller made here
		LocalBroadcastManager.getInstance(parentActivity).registerReceiver(touchEnablerWidget, new IntentFilter("touchEnablerWidget"));

		// The vertical scroller is used only when "scrolld" is "y" (the default unless pagination
		// is on, which makes the default "x") and "dvs" is "no"; "dvs" set to "yes" therefore
		// always leads to the horizontal scroller.
		if (getVarValueString(configs, configs, "scrolld", pagination ? "x" : "y").equals("y") && getVarValueString(configs, configs, "dvs", "no").equals("no")) {
			scrollView = new ScrollViewWidget(parentActivity, this, !getVarValueString(configs, configs, "dvs", "no").equals("yes"));
			scrollView.addView(bucket);
			// With FOCUS_BEFORE_DESCENDANTS the scroller itself may take focus before its
			// children.
			scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			scrollView.setFocusable(true);
			scrollView.setFocusableInTouchMode(true);

			if (getVarValueString(configs, configs, "hvs", "no").equals("yes")) {
				scrollView.setHorizontalScrollBarEnabled(false);
			}

			return scrollView;
		} else {
			// The horizontal scroller gets the page width in pixels (own width converted, or the
			// screen width), the pagination flag, and scrolling enabled unless "dhs" is "yes".
			hScrollView = new HorizontalScrollViewWidget(parentActivity, this, width != 0 ? UtilitiesClass.iPhoneXToAndroid(width, scaleHorizontally) : UtilitiesClass
					.getWidth(), pagination, !getVarValueString(configs, configs, "dhs", "no").equals("yes"));
			hScrollView.addView(bucket);

			if (getVarValueString(configs, configs, "hhs", "no").equals("yes")) {
				hScrollView.setHorizontalScrollBarEnabled(false);
			}

			return hScrollView;
		}
	}

	/**
	 * Removes the entries at the view's position in views from both views and backstackViews; the
	 * view stays in bucket and its element stays in elements.
	 */
	public void removeWidget(String avi) {
		View view = getViewForId(avi);

		int pos = views.indexOf(view);

		backstackViews.remove(pos);
		views.remove(pos);
	}

	/**
	 * Finds the element whose "ahid" matches and returns its index; an unknown id returns 0, so it
	 * resolves to the first element.
	 */
	public int indexOfWidgetForAvi(String ahid) {
		for (int i = 0; i < elements.size(); i++) {
			HashMap<String, Object> element = elements.get(i);

			if (getVarValueString(element, element, "ahid", "").equals(ahid)) {
				return elements.indexOf(element);
			}
		}

		return 0;
	}

	/**
	 * Creates the child for one element and appends it to bucket and views. An element with both
	 * "vt" and "px" becomes a nested controller of that type; otherwise "type" chooses a
	 * primitive. An element that produces no view is removed from elements so that elements stays
	 * aligned with views. Bindings and "ahy" dependencies are recorded before the view is added.
	 */
	public void addWidget(HashMap<String, Object> element) {
		View newView = null;

		FrameElement rect = null;

		if (element.get("vt") != null && element.get("px") != null) {
			rect = getFrameForElement(element);

			String type = getString(element, "vt");
			String px = getString(element, "px");

			// Only the first "[bind:key]" token in "px" is substituted. Example: "list[bind:id]"
			// with boundValues id = "42" becomes "list42"; with no id it becomes "list", as a
			// bound property without its value is blanked.
			if (px.contains("[bind:") && boundValues != null) {
				// comps[1] is the text after the first "bind:", so the key runs up to the first
				// "]" that follows; a token with no "]" makes substring throw.
				String[] comps = px.split("bind:");
				String ekey = comps[1].substring(0, comps[1].indexOf("]"));
				String value = (String) boundValues.get(ekey);

				px = px.replace("[bind:" + ekey + "]", value != null ? value : "");
			}

			// The new controller receives the resolved px as its "paramXml" extra; the type string
			// chooses its class.
			GenericViewController newControl = UtilitiesClass.getViewControllerOfType(parentActivity, type, new Intent().putExtra("paramXml",
					px));
			// The dispatch value is inherited from this controller unless the element sets its own
			// "durl".
			newControl.dispatch = getVarValueString(element, element, "durl", dispatch);
			newControl.scaleVertically = getVarValueString(element, configs, "sv", GlobalSettings.deviceIsTablet ? "yes" : "no").equals("yes");
			newControl.scaleHorizontally = getVarValueString(element, configs, "sh", GlobalSettings.deviceIsTablet ? "no" : "yes").equals("yes");
			// Alignments are left null for children of a nested widget and read from the element
			// or configs only at the top level.
			newControl.scaleHorizontallyAlignment = widgetParent != null ? null : getVarValueString(element, configs, "sha", "c");
			newControl.scaleVerticallyAlignment = widgetParent != null ? null : getVarValueString(element, configs, "sva", "c");

			// Navigation configs are ignored unless the element sets "nav" to "yes".
			if (getVarValueString(element, element, "nav", "no").equals("no")) {
				newControl.ignoreNavigationConfigs = true;
			}

			newControl.widgetParent = this;
			newControl.isModal = isModal;
			newControl.hudlessLoad = true;
			newControl.drag = getVarValueString(element, element, "drag", "no").equals("yes");
			newControl.dragx = getVarValueString(element, element, "dragx", "yes").equals("yes");
			newControl.dragy = getVarValueString(element, element, "dragy", "yes").equals("yes");
			// "snapd" is given in seconds and stored in milliseconds, so "0.25" becomes 250.
			newControl.snapd = (int) (getVarValueFloat(element, element, "snapd", 0.0f) * 1000);
			newControl.minx = getVarValueInteger(element, element, "minx", 0);
			newControl.miny = getVarValueInteger(element, element, "miny", 0);
			// A maximum of -1 is the default when "maxx" or "maxy" is absent; 0 is the default
			// minimum.
			newControl.maxx = getVarValueInteger(element, element, "maxx", -1);
			newControl.maxy = getVarValueInteger(element, element, "maxy", -1);
			newControl.navz = getVarValueString(element, element, "navz", "");

			if (element.get("avi") != null) {
				newControl.avi = getString(element, "avi");
			}

			newControl.isSplitMaster = getVarValueString(element, element, "master", "no").equals("yes");

			// A split master shares this controller's own request data map; any other child,
			// unless "post" is "no", gets a new map with this controller's size, a referrer avi
			// and the optional "data" value.
			if (getVarValueString(element, element, "master", "no").equals("yes")) {
				newControl.attachedRequestData = attachedRequestData;
			} else if (getVarValueString(element, configs, "post", "yes").equals("yes")) {
				newControl.attachedRequestData = new HashMap<String, Object>();
				newControl.attachedRequestData.put("view-width", width);
				newControl.attachedRequestData.put("view-height", height);
				newControl.attachedRequestData.put("referrer", getVarValueString(element, element, "master", "no").equals("yes") ? parent.avi : avi);

				String data = getVarValueString(element, element, "data", null);

				if (data != null) {
					newControl.attachedRequestData.put("data", data);
				}
			}

			if (getVarValueString(element, element, "loc", "no").equals("yes")) {
				newControl.locationRequestData = true;
			}

			String accuracy = getVarValueString(element, element, "loca", null);

			if (accuracy != null) {
				newControl.locationRequestAccuracy = UtilitiesClass.getAccuracy(accuracy);
			}

			// Frame and alpha come from getFrameForElement and getAlphaForElement for the current
			// orientation; oldalpha starts equal to alpha, so the first relayoutView has nothing
			// to fade from.
			newControl.x = rect.x;
			newControl.y = rect.y;
			newControl.width = rect.width;
			newControl.height = rect.height;
			newControl.oldalpha = getAlphaForElement(element);
			newControl.alpha = newControl.oldalpha;
			newControl.ah = getVarValueString(element, element, "ah", "no").equals("yes");
			// The slot index is the position of the stack created next, which push, pop, replace
			// and the poptr variants use to find this controller's stack.
			newControl.namePositionOfViewInBackstack = backstackViews.size();

			// Each nested controller starts a stack that holds only itself; pushed controllers are
			// added to this same list later.
			ArrayList<GenericViewController> newViewStack = new ArrayList<GenericViewController>();
			newViewStack.add(newControl);
			backstackViews.add(newViewStack);

			newView = newControl;
		} else if (getVarValueString(element, element, "type", "empty").equals("image")) {
			rect = getFrameForElement(element);
			ImagePrimitive newControl = new ImagePrimitive(element, this);

			newControl.scaleVertically = getVarValueString(element, configs, "sv", GlobalSettings.deviceIsTablet ? "yes" : "no").equals("yes");
			newControl.scaleHorizontally = getVarValueString(element, configs, "sh", GlobalSettings.deviceIsTablet ? "no" : "yes").equals("yes");
			newControl.scaleHorizontallyAlignment = widgetParent != null ? null : getVarValueString(element, configs, "sha", "c");
			newControl.scaleVerticallyAlignment = widgetParent != null ? null : getVarValueString(element, configs, "sva", "c");

			newControl.x = rect.x;
			newControl.y = rect.y;
			newControl.width = rect.width;
			newControl.height = rect.height;
			newControl.oldalpha = getAlphaForElement(element);
			newControl.alpha = newControl.oldalpha;

			newView = newControl;
		} else if (getVarValueString(element, element, "type", "empty").equals("label")) {
			rect = getFrameForElement(element);
			LabelPrimitive newControl = new LabelPrimitive(element, this);

			newControl.scaleVertically = getVarValueString(element, configs, "sv", GlobalSettings.deviceIsTablet ? "yes" : "no").equals("yes");
			newControl.scaleHorizontally = getVarValueString(element, configs, "sh", GlobalSettings.deviceIsTablet ? "no" : "yes").equals("yes");
			newControl.scaleHorizontallyAlignment = widgetParent != null ? null : getVarValueString(element, configs, "sha", "c");
			newControl.scaleVerticallyAlignment = widgetParent != null ? null : getVarValueString(element, configs, "sva", "c");

			newControl.x = rect.x;
			newControl.y = rect.y;
			newControl.width = rect.width;
			newControl.height = rect.height;

			newControl.oldalpha = getAlphaForElement(element);
			newControl.alpha = newControl.oldalpha;
			newView = newControl;
		} else if (getVarValueString(element, element, "type", "empty").equals("textfield")) {
			rect = getFrameForElement(element);
			TextFieldPrimitive newControl = new TextFieldPrimitive(element, this);

			newControl.scaleVertically = getVarValueString(element, configs, "sv", GlobalSettings.deviceIsTablet ? "yes" : "no").equals("yes");
			newControl.scaleHorizontally = getVarValueString(element, configs, "sh", GlobalSettings.deviceIsTablet ? "no" : "yes").equals("yes");
			newControl.scaleHorizontallyAlignment = widgetParent != null ? null : getVarValueString(element, configs, "sha", "c");
			newControl.scaleVerticallyAlignment = widgetParent != null ? null : getVarValueString(element, configs, "sva", "c");

			newControl.x = rect.x;
			newControl.y = rect.y;
			newControl.width = rect.width;
			newControl.height = rect.height;

			newControl.oldalpha = getAlphaForElement(element);
			newControl.alpha = newControl.oldalpha;

			newView = newControl;
		} else if (getVarValueString(element, element, "type", "empty").equals("mediaslider")) {
			rect = getFrameForElement(element);
			MediaSliderPrimitive newControl = new MediaSliderPrimitive(element, this);

			newControl.scaleVertically = getVarValueString(element, configs, "sv", GlobalSettings.deviceIsTablet ? "yes" : "no").equals("yes");
			newControl.scaleHorizontally = getVarValueString(element, configs, "sh", GlobalSettings.deviceIsTablet ? "no" : "yes").equals("yes");
			newControl.scaleHorizontallyAlignment = widgetParent != null ? null : getVarValueString(element, configs, "sha", "c");
			newControl.scaleVerticallyAlignment = widgetParent != null ? null : getVarValueString(element, configs, "sva", "c");

			newControl.x = rect.x;
			newControl.y = rect.y;
			newControl.width = rect.width;
			newControl.height = rect.height;

			newControl.oldalpha = getAlphaForElement(element);
			newControl.alpha = newControl.oldalpha;

			newView = newControl;
		} else if (getVarValueString(element, element, "type", "empty").equals("pagination")) {
			rect = getFrameForElement(element);
			PaginationPrimitive newControl = new PaginationPrimitive(element, this);

			newControl.scaleVertically = getVarValueString(element, configs, "sv", GlobalSettings.deviceIsTablet ? "yes" : "no").equals("yes");
			newControl.scaleHorizontally = getVarValueString(element, configs, "sh", GlobalSettings.deviceIsTablet ? "no" : "yes").equals("yes");
			newControl.scaleHorizontallyAlignment = widgetParent != null ? null : getVarValueString(element, configs, "sha", "c");
			newControl.scaleVerticallyAlignment = widgetParent != null ? null : getVarValueString(element, configs, "sva", "c");

			newControl.x = rect.x;
			newControl.y = rect.y;
			newControl.width = rect.width;
			newControl.height = rect.height;

			newControl.oldalpha = getAlphaForElement(element);
			newControl.alpha = newControl.oldalpha;

			newView = newControl;
		} else if (getVarValueString(element, element, "type", "empty").equals("datepicker")) {
			rect = getFrameForElement(element);
			DatePickerPrimitive newControl = new DatePickerPrimitive(element, this);

			newControl.scaleVertically = getVarValueString(element, configs, "sv", GlobalSettings.deviceIsTablet ? "yes" : "no").equals("yes");
			newControl.scaleHorizontally = getVarValueString(element, configs, "sh", GlobalSettings.deviceIsTablet ? "no" : "yes").equals("yes");
			newControl.scaleHorizontallyAlignment = widgetParent != null ? null : getVarValueString(element, configs, "sha", "c");
			newControl.scaleVerticallyAlignment = widgetParent != null ? null : getVarValueString(element, configs, "sva", "c");

			newControl.x = rect.x;
			newControl.y = rect.y;
			newControl.width = rect.width;
			newControl.height = rect.height;
			newControl.oldalpha = getAlphaForElement(element);
			newControl.alpha = newControl.oldalpha;

			newView = newControl;
		} else if (getVarValueString(element, element, "type", "empty").equals("googlead")) {
			rect = getFrameForElement(element);
			GoogleAdPrimitive newControl = new GoogleAdPrimitive(element, this);

			newControl.scaleVertically = getVarValueString(element, configs, "sv", GlobalSettings.deviceIsTablet ? "yes" : "no").equals("yes");
			newControl.scaleHorizontally = getVarValueString(element, configs, "sh", GlobalSettings.deviceIsTablet ? "no" : "yes").equals("yes");
			newControl.scaleHorizontallyAlignment = widgetParent != null ? null : getVarValueString(element, configs, "sha", "c");
			newControl.scaleVerticallyAlignment = widgetParent != null ? null : getVarValueString(element, configs, "sva", "c");

			newControl.x = rect.x;
			newControl.y = rect.y;
			newControl.width = rect.width;
			newControl.height = rect.height;
			newControl.oldalpha = getAlphaForElement(element);
			newControl.alpha = newControl.oldalpha;

			newView = newControl;
		}

		// configureChild iterates over a copy of elements, so removing an element here does not
		// skip the next one.
		if (newView == null) {
			elements.remove(element);
		} else {
			// Bindings are recorded when this is a cell template or the configs contain any "bind"
			// entry.
			if (isCellTemplate || getVarValueString(configs, configs, "bind", null) != null) {
				Binding binding = new Binding();
				binding.view = newView;

				for (Iterator<String> iterator = element.keySet().iterator(); iterator.hasNext();) {
					String key = iterator.next();
					String value = getString(element, key);

					// Each property whose value holds "[bind:" becomes one BindEntity that records
					// the property key and the bound key.
					if (value.contains("[bind:")) {
						// The bound key is the whole value with "[bind:" and "]" removed, so
						// "[bind:title]" binds to "title", while any surrounding text would stay
						// part of the key.
						String ekey = value.replace("[bind:", "").replace("]", "");
						BindEntity entity = new BindEntity();
						entity.boundKey = ekey;
						entity.key = key;
						binding.entities.add(entity);
					}
				}

				// The bound value, or "" when it is missing or no values are set, is written into
				// the element before the view initializes, so the first render already shows it;
				// keys ending in "pr" keep their token text.
				if (binding.entities.size() > 0) {
					if (bindings == null) {
						bindings = new ArrayList<Binding>();
					}

					bindings.add(binding);

					for (Iterator<BindEntity> iterator = binding.entities.iterator(); iterator.hasNext();) {
						BindEntity entity = iterator.next();

						// We will not bind font fields (ends with letters pr)
						if (!entity.key.endsWith("pr")) {
							if (boundValues != null) {
								Object temp = boundValues.get(entity.boundKey);
								if (temp != null) {
									element.put(entity.key, temp);
								} else {
									element.put(entity.key, "");
								}
							} else {
								element.put(entity.key, "");
							}
						}
					}
				}
			}

			// An "ahy" element is placed below another element: the one named by "ahyrel" (looked
			// up through "ahid") or else the one before it. For example, element 3 with no
			// "ahyrel" adds 3 to dependencies[2]. The first element registers nothing unless it
			// names "ahyrel".
			if (getVarValueString(element, element, "ahy", "no").equals("yes")) {
				int position = elements.indexOf(element);

				if (position > 0 || element.get("ahyrel") != null) {
					// dependencies must already hold one list per element; configureChild adds
					// them before any addWidget call.
					dependencies.get(element.get("ahyrel") != null ? indexOfWidgetForAvi(getString(element, "ahyrel")) : position - 1).add(position);
				}
			}

			bucket.addView(newView);

			views.add(newView);
		}
	}

	/**
	 * Rebuilds every child from elements. It returns at once before initializeChild has run or
	 * after removeViews. It stops each controller in every stack, including pushed ones not
	 * currently shown, before the lists are cleared.
	 */
	@Override
	public void configureChild() {
		if (bucket == null || views == null || backstackViews == null || dependencies == null) {
			return;
		}

		bucket.removeAllViews();
		views.clear();

		for (ArrayList<GenericViewController> fullBack : backstackViews) {
			for (GenericViewController back : fullBack) {
				back.onStop();
			}
		}

		backstackViews.clear();
		dependencies.clear();

		// Twice the screen width in pixels, for example 2160 on a 1080-pixel-wide screen; children
		// whose right edge is farther out start without images.
		widthBoundary = UtilitiesClass.getWidth() * 2;

		if (elements != null && elements.size() > 0) {
			for (int i = 0; i < elements.size(); i++) {
				// One dependency list per element index, created before addWidget runs so that any
				// dependency index can be used at once.
				dependencies.add(new ArrayList<Integer>());
			}

			// A copy is iterated because addWidget may remove elements that produce no view.
			final ArrayList<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>(elements);

			// Views are created, added and laid out on the UI thread; configureChild itself
			// returns before this work runs.
			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < temp.size(); i++) {
						addWidget(temp.get(i));
					}

					// Children are initialized only after all of them exist, so geometry and
					// dependencies between elements are complete when a child first draws.
					for (int i = 0; i < views.size(); i++) {
						View view = views.get(i);

						if (view instanceof GenericViewController) {
							((GenericViewController) view).initialize(true);
						} else if (view instanceof LabelPrimitive) {
							((LabelPrimitive) view).initialize(true);
						} else if (view instanceof ImagePrimitive) {
							((ImagePrimitive) view).initialize(true);
						} else if (view instanceof TextFieldPrimitive) {
							((TextFieldPrimitive) view).initialize(true);
						} else if (view instanceof MediaSliderPrimitive) {
							((MediaSliderPrimitive) view).initialize(true);
						} else if (view instanceof PaginationPrimitive) {
							((PaginationPrimitive) view).initialize();
						} else if (view instanceof DatePickerPrimitive) {
							((DatePickerPrimitive) view).initialize(true);
						} else if (view instanceof GoogleAdPrimitive) {
							((GoogleAdPrimitive) view).initialize(true);
						}
					}

					// Frames are applied after initialization and before images load, because the
					// image window below is judged from the resulting layout params.
					relayout();

					for (int i = 0; i < views.size(); i++) {
						View p = views.get(i);
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) p.getLayoutParams();

						// The right edge is leftMargin plus width. With a 2160 boundary, a child
						// at leftMargin 2000 with width 300 has right edge 2300 and skips its
						// image load here; initOrRestore can load it later.
						int right = params.leftMargin + params.width;

						if (right <= widthBoundary) {
							if (p instanceof GenericViewController) {
								((GenericViewController) p).restoreImages();
							} else if (p instanceof LabelPrimitive) {
								((LabelPrimitive) p).replaceImage();
							} else if (p instanceof ImagePrimitive) {
								((ImagePrimitive) p).replaceImage();
							}

							else if (p instanceof TextFieldPrimitive) {
								((TextFieldPrimitive) p).replaceImage();
							}

							else if (p instanceof DatePickerPrimitive) {
								((DatePickerPrimitive) p).replaceImage();
							} else if (p instanceof GoogleAdPrimitive) {
								((GoogleAdPrimitive) p).replaceImage();
							} else if (p instanceof MediaSliderPrimitive) {
								((MediaSliderPrimitive) p).replaceImage();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Only an element with "ah" set to "yes" grows; other types than controllers, labels and
	 * pagination report height 0 here.
	 */
	public void widgetSizeChanged(View view) {
		// Check if the current geometry should be updated based on the height of the content.
		if (views.indexOf(view) != -1 && views.indexOf(view) < elements.size()) {
			HashMap<String, Object> element = elements.get(views.indexOf(view));
			int height = 0;

			if (view instanceof GenericViewController) {
				height = ((GenericViewController) view).contentHeight();
			} else if (view instanceof LabelPrimitive) {
				height = ((LabelPrimitive) view).contentHeight();
			} else if (view instanceof PaginationPrimitive) {
				height = ((PaginationPrimitive) view).contentHeight();
			}

			if (getVarValueString(element, element, "ah", "no").equals("yes")) {
				if (height != Integer.MAX_VALUE) {
					// New height is the content height plus the "ahe" extra, for example 180 + 20
					// = 200, written to both portrait and landscape keys so rotating keeps it.
					int newHeight = height + getVarValueInteger(element, element, "ahe", 0);

					if (GlobalSettings.deviceIsTablet) {
						element.put("padh", newHeight);
						element.put("padlh", newHeight);
					} else {
						element.put("h", newHeight);
						element.put("lh", newHeight);
					}

					// When other elements depend on this one, their y values are moved and every
					// child is relaid out; otherwise only this view is updated.
					if (repositionWidgetsForParentAtIndex(views.indexOf(view))) {
						relayout(0);
					} else {
						relayout(view, element, 0);
					}
				}
			}
		}
	}

	/**
	 * Moves every "ahy" dependent of the given element to just below it, then recurses so chains
	 * of dependents follow. Returns false only when the element has no dependents.
	 */
	public boolean repositionWidgetsForParentAtIndex(int parentIndex) {
		HashMap<String, Object> element = elements.get(parentIndex);
		ArrayList<Integer> dependents = dependencies.get(parentIndex);

		if (dependents.size() == 0) {
			return false;
		} else {
			for (int i = 0; i < dependents.size(); i++) {
				int index = dependents.get(i);

				if (index == parentIndex) {
					continue;
				}

				HashMap<String, Object> child = elements.get(index);

				if (!getVarValueString(child, child, "ahy", "no").equals("yes")) {
					continue;
				}

				// New top is the parent's y plus height plus the child's own offset, for example y
				// 100, h 200 and "yof" 10 give 310. Portrait and landscape keys are both updated
				// whatever the current orientation.
				int newBase = 0;

				if (GlobalSettings.deviceIsTablet) {
					newBase = getVarValueInteger(element, element, "pady", 0) + getVarValueInteger(element, element, "padh", 0);
				} else {
					newBase = getVarValueInteger(element, element, "y", 0) + getVarValueInteger(element, element, "h", 0);
				}

				int newBaseForL = 0;

				if (GlobalSettings.deviceIsTablet) {
					newBaseForL = getVarValueInteger(element, element, "padly", 0) + getVarValueInteger(element, element, "padlh", 0);
				} else {
					newBaseForL = getVarValueInteger(element, element, "ly", 0) + getVarValueInteger(element, element, "lh", 0);
				}

				if (GlobalSettings.deviceIsTablet) {
					child.put("pady", newBase + getVarValueInteger(child, child, "padyof", 0));
					child.put("padly", newBaseForL + getVarValueInteger(child, child, "padlyof", 0));
				} else {
					child.put("y", newBase + getVarValueInteger(child, child, "yof", 0));
					child.put("ly", newBaseForL + getVarValueInteger(child, child, "lyof", 0));
				}

				// The moved child's own dependents are repositioned from its new y; an element
				// listing itself is skipped to avoid endless recursion.
				repositionWidgetsForParentAtIndex(index);
			}
		}

		return true;
	}

	/**
	 * Applies refa_ to every element whose "key" contains the given key. The key field is split on
	 * "::" with empty parts dropped, so "a::b" and "::a::" both match "a". The first parameter is
	 * replaced by the element index before each call.
	 */
	public void refk_(ArrayList<String> stringParams_) {
		String key = stringParams_.get(0);

		for (int i = 0; i < elements.size(); i++) {
			HashMap<String, Object> element = elements.get(i);

			if (element.get("key") != null) {
				String elementKey = element.get("key").toString();
				ArrayList<String> ekeys = new ArrayList<String>();
				String[] temp = elementKey.split("::", -1);

				for (int j = 0; j < temp.length; j++) {
					String ekt = temp[j];

					if (ekt.length() > 0) {
						ekeys.add(ekt);
					}
				}

				for (int k = 0; k < ekeys.size(); k++) {
					String ekey = ekeys.get(k);

					if (ekey.equals(key)) {
						stringParams_.remove(0);
						stringParams_.add(0, i + "");
						refa_(stringParams_);
					}
				}
			}
		}
	}

	/**
	 * Resolves an avi or navz to its index in views and continues in refa_; the parameter list is
	 * changed in place.
	 */
	public void ref_(ArrayList<String> stringParams_) {
		View view = getViewForId(stringParams_.get(0));

		if (view == null) {
			DebugClass.Log("View not found ref_");
		} else {
			stringParams_.remove(0);
			stringParams_.add(0, views.indexOf(view) + "");

			refa_(stringParams_);
		}
	}

	/**
	 * "same" leaves the key as it is; "rel+N" and "rel-N" add to or subtract from the current
	 * value, for example x 40 with "rel-15" becomes 25.0; any other text is stored as given.
	 */
	public void setRelativePositionOnElement(HashMap<String, Object> element, String dir, String key) {
		if (!dir.equals("same")) {
			if (dir.contains("rel")) {
				// Any "-" in the text chooses subtraction, and the result is stored as a Float
				// while absolute values stay Strings.
				if (dir.contains("-")) {
					String temp = dir.replace("rel-", "");
					element.put(key, getFloat(element, key) - Float.parseFloat(temp));
				} else {
					String temp = dir.replace("rel+", "");
					element.put(key, getFloat(element, key) + Float.parseFloat(temp));
				}
			} else {
				element.put(key, dir);
			}
		}
	}

	/**
	 * Parameters: view index; x, y, w, h; then optionally lx, ly, lw, lh, then padx, pady, padw,
	 * padh, then padlx, padly, padlw, padlh; each group may end with a time in seconds. For
	 * example ["2", "rel+10", "same", "same", "same", "0.3"] moves element 2 ten units right over
	 * 300 ms.
	 */
	public void refa_(ArrayList<String> stringParams_) {
		if (stringParams_.size() < 5) {
			DebugClass.Log("Insufficient arguments");
		} else {
			// Null parameters become "", which setRelativePositionOnElement stores as an empty
			// value and the time parsing treats as 0.
			for (int i = 0; i < stringParams_.size(); i++) {
				if (stringParams_.get(i) == null) {
					stringParams_.remove(i);
					stringParams_.add(i, "");
				}
			}

			float animationSpeed = 0.0f;
			View view = views.get(Integer.parseInt(stringParams_.get(0)));

			if (view == null) {
				DebugClass.Log("View not found refa_");
			} else {
				HashMap<String, Object> element = elements.get(views.indexOf(view));

				setRelativePositionOnElement(element, stringParams_.get(1), "x");
				setRelativePositionOnElement(element, stringParams_.get(2), "y");
				setRelativePositionOnElement(element, stringParams_.get(3), "w");
				setRelativePositionOnElement(element, stringParams_.get(4), "h");

				// Five parameters mean no time, and six mean the sixth is the time; larger counts
				// move on to the landscape group.
				if (stringParams_.size() <= 6) {
					String atemp = stringParams_.size() == 6 ? stringParams_.get(5) : "";

					if (atemp.length() == 0) {
						atemp = "0";
					}

					animationSpeed = Float.parseFloat(atemp);
				} else {
					setRelativePositionOnElement(element, stringParams_.get(5), "lx");
					setRelativePositionOnElement(element, stringParams_.get(6), "ly");
					setRelativePositionOnElement(element, stringParams_.get(7), "lw");
					setRelativePositionOnElement(element, stringParams_.get(8), "lh");

					if (stringParams_.size() <= 10) {
						String atemp = stringParams_.size() == 10 ? stringParams_.get(9) : "";

						if (atemp.length() == 0) {
							atemp = "0";
						}

						animationSpeed = Float.parseFloat(atemp);
					} else {
						setRelativePositionOnElement(element, stringParams_.get(9), "padx");
						setRelativePositionOnElement(element, stringParams_.get(10), "pady");
						setRelativePositionOnElement(element, stringParams_.get(11), "padw");
						setRelativePositionOnElement(element, stringParams_.get(12), "padh");

						if (stringParams_.size() <= 14) {
							String atemp = stringParams_.size() == 14 ? stringParams_.get(13) : "";

							if (atemp.length() == 0) {
								atemp = "0";
							}

							animationSpeed = Float.parseFloat(atemp);
						} else {
							setRelativePositionOnElement(element, stringParams_.get(13), "padlx");
							setRelativePositionOnElement(element, stringParams_.get(14), "padly");
							setRelativePositionOnElement(element, stringParams_.get(15), "padlw");
							setRelativePositionOnElement(element, stringParams_.get(16), "padlh");

							// Only a count of exactly 18 carries a time after the tablet landscape
							// group; with 17 the change is applied at once.
							if (stringParams_.size() == 18) {
								String atemp = stringParams_.get(17);

								if (atemp.length() == 0) {
									atemp = "0";
								}

								animationSpeed = Float.parseFloat(atemp);
							}
						}
					}
				}

				// Seconds become milliseconds for relayoutView, so 0.3 gives 300.
				relayout(view, element, (int) (1000 * animationSpeed));
			}
		}
	}

	/**
	 * Alpha counterpart of refk_: every element whose "::"-separated key list contains the first
	 * parameter gets reaa_ with its index; nested widgets repeat the action when "rec" is set.
	 */
	public void reak_(ArrayList<String> stringParams_) {
		if (stringParams_.size() < 5) {
			DebugClass.Log("reak_ Insufficient arguments");
		} else {
			String key = stringParams_.get(0);

			for (int i = 0; i < elements.size(); i++) {
				HashMap<String, Object> element = elements.get(i);

				if (element.get("key") != null) {
					String elementKey = element.get("key").toString();
					ArrayList<String> ekeys = new ArrayList<String>();
					String[] temp = elementKey.split("::", -1);

					for (int j = 0; j < temp.length; j++) {
						String ekt = temp[j];

						if (ekt.length() > 0) {
							ekeys.add(ekt);
						}
					}

					for (int k = 0; k < ekeys.size(); k++) {
						String ekey = ekeys.get(k);

						if (ekey.equals(key)) {
							stringParams_.remove(0);
							stringParams_.add(0, i + "");
							reaa_(stringParams_);
						}
					}
				}
			}

			if (recurse) {
				for (View vtm : views) {
					if (vtm instanceof WidgetViewController) {
						((WidgetViewController) vtm).reak_(stringParams_);
					}
				}
			}
		}
	}

	/**
	 * Resolves the avi to its index and runs reaa_; nested widgets repeat the same list when "rec"
	 * is set.
	 */
	public void rea_(ArrayList<String> stringParams_) {
		if (stringParams_.size() < 5) {
			DebugClass.Log("Insufficient arguments");
		} else {
			View view = getViewForId(stringParams_.get(0));

			if (view == null) {
				DebugClass.Log("View not found");
			} else {
				stringParams_.remove(0);
				stringParams_.add(0, String.valueOf(views.indexOf(view)));
				reaa_(stringParams_);
			}

			if (recurse) {
				for (View vtm : views) {
					if (vtm instanceof WidgetViewController) {
						((WidgetViewController) vtm).rea_(stringParams_);
					}
				}
			}
		}
	}

	/**
	 * Parameters: element index, alpha, landscape alpha, optional tablet alpha and tablet
	 * landscape alpha, then an optional time in seconds. "same" leaves a value unchanged, and null
	 * entries become "".
	 */
	public void reaa_(ArrayList<String> stringParams_) {
		float animationSpeed = 0.0f;

		for (int i = 0; i < stringParams_.size(); i++) {
			if (stringParams_.get(i) == null) {
				stringParams_.remove(i);
				stringParams_.add(i, "");
			}
		}

		HashMap<String, Object> element = elements.get((Integer.parseInt(stringParams_.get(0))));
		int length = stringParams_.size();

		if (!stringParams_.get(1).equals("same")) {
			element.put("alpha", stringParams_.get(1)); // Since the elements already have a working copy of this
			// key it makes sense to update this right here
		}

		if (!stringParams_.get(2).equals("same")) {
			element.put("lalpha", stringParams_.get(2));
		}

		// Tablet alphas are read with at least 5 parameters, so a count of 6 means index, two
		// alphas, the two tablet alphas and a time.
		if (length >= 5) {
			if (!stringParams_.get(3).equals("same")) {
				element.put("padalpha", stringParams_.get(3));
			}

			if (!stringParams_.get(4).equals("same")) {
				element.put("padlalpha", stringParams_.get(4));
			}
		}

		// An even count means the last entry is the time: with ["0", "0.5", "same", "1.5"] alpha
		// becomes 0.5 and the fade takes 1500 ms; counts of 3 or 5 apply at once.
		if (length % 2 == 0) {
			String atemp = stringParams_.get(length - 1);

			if (atemp.length() == 0) {
				atemp = "0";
			}

			animationSpeed = Float.parseFloat(atemp); // Animation speeds are zero by default
		}

		relayout(views.get(elements.indexOf(element)), element, (int) (1000 * animationSpeed));
	}

	/**
	 * Switches one dimension key between two states. Parameters are avi, the dimension name, then
	 * "from" values and "to" values for the plain, "l", "pad" and "padl" keys, and an optional
	 * time. For example ["box", "x", "0", "100"] sets x to "100" when x is "0" and back to "0"
	 * otherwise.
	 */
	public void toggle_(ArrayList<String> stringParams_) {
		if (stringParams_.size() < 4) {
			DebugClass.Log("Insufficient arguments");
		} else {
			for (int i = 0; i < stringParams_.size(); i++) {
				if (stringParams_.get(i) == null) {
					stringParams_.remove(i);
					stringParams_.add(i, "");
				}
			}

			float animationSpeed = 0.0f;
			View view = getViewForId(stringParams_.get(0));

			if (view == null) {
				DebugClass.Log("View not found");
			} else {
				String dimension = stringParams_.get(1);
				HashMap<String, Object> element = elements.get(views.indexOf(view));
				boolean move = false;

				// The "to" state is chosen only when every given "from" value equals the stored
				// value or is "same". The test is Object.equals against the parameter string, so a
				// stored value counts only when it equals that exact string.
				if (((stringParams_.size() == 4 || stringParams_.size() == 5) && element.get(dimension).equals(stringParams_.get(2)))
						|| ((stringParams_.size() == 6 || stringParams_.size() == 7)
								&& (stringParams_.get(2).equals("same") || element.get(dimension).equals(stringParams_.get(2)))
								&& (stringParams_.get(3).equals("same") || element.get("l" + dimension).equals(stringParams_.get(3))))
						|| ((stringParams_.size() == 8 || stringParams_.size() == 9)
								&& (stringParams_.get(2).equals("same") || element.get(dimension).equals(stringParams_.get(2)))
								&& (stringParams_.get(3).equals("same") || element.get("l" + dimension).equals(stringParams_.get(3))) && (stringParams_.get(4).equals("same") || element
								.get("pad" + dimension).equals(stringParams_.get(4))))
						|| ((stringParams_.size() == 10 || stringParams_.size() == 11)
								&& (stringParams_.get(2).equals("same") || element.get(dimension).equals(stringParams_.get(2)))
								&& (stringParams_.get(3).equals("same") || element.get("l" + dimension).equals(stringParams_.get(3))) && (stringParams_.get(4).equals("same") || element
								.get("pad" + dimension).equals(stringParams_.get(4))) && (stringParams_.get(5).equals("same") || element.get("padl" + dimension).equals(stringParams_.get(5))))) {
					move = true;
				}

				if (move) {
					// Layouts by count: 4 or 5 hold one from and one to value; 6 or 7 hold two of
					// each; 8 or 9 hold three of each; 10 or 11 hold four of each; the odd counts
					// end with the time.
					if (stringParams_.size() == 4 || stringParams_.size() == 5) {
						element.put(dimension, stringParams_.get(3));
					} else if ((stringParams_.size() == 6 || stringParams_.size() == 7)) {
						if (!stringParams_.get(4).equals("same")) {
							element.put(dimension, stringParams_.get(4));
						}

						if (!stringParams_.get(5).equals("same")) {
							element.put("l" + dimension, stringParams_.get(5));
						}
					} else if (stringParams_.size() == 8 || stringParams_.size() == 9) {
						if (!stringParams_.get(5).equals("same")) {
							element.put(dimension, stringParams_.get(5));
						}

						if (!stringParams_.get(6).equals("same")) {
							element.put("l" + dimension, stringParams_.get(6));
						}

						if (!stringParams_.get(7).equals("same")) {
							element.put("pad" + dimension, stringParams_.get(7));
						}
					} else {
						if (!stringParams_.get(6).equals("same")) {
							element.put(dimension, stringParams_.get(6));
						}

						if (!stringParams_.get(7).equals("same")) {
							element.put("l" + dimension, stringParams_.get(7));
						}

						if (!stringParams_.get(8).equals("same")) {
							element.put("pad" + dimension, stringParams_.get(8));
						}

						if (!stringParams_.get(9).equals("same")) {
							element.put("padl" + dimension, stringParams_.get(9));
						}
					}
				} else {
					if (stringParams_.size() == 4 || stringParams_.size() == 5) {
						element.put(dimension, stringParams_.get(2));
					} else if ((stringParams_.size() == 6 || stringParams_.size() == 7)) {
						if (!stringParams_.get(2).equals("same")) {
							element.put(dimension, stringParams_.get(2));
						}

						if (!stringParams_.get(3).equals("same")) {
							element.put("l" + dimension, stringParams_.get(3));
						}
					} else if (stringParams_.size() == 8 || stringParams_.size() == 9) {
						if (!stringParams_.get(2).equals("same")) {
							element.put(dimension, stringParams_.get(2));
						}

						if (!stringParams_.get(3).equals("same")) {
							element.put("l" + dimension, stringParams_.get(3));
						}

						if (!stringParams_.get(4).equals("same")) {
							element.put("pad" + dimension, stringParams_.get(4));
						}
					} else {
						if (!stringParams_.get(2).equals("same")) {
							element.put(dimension, stringParams_.get(2));
						}

						if (!stringParams_.get(3).equals("same")) {
							element.put("l" + dimension, stringParams_.get(3));
						}

						if (!stringParams_.get(4).equals("same")) {
							element.put("pad" + dimension, stringParams_.get(4));
						}

						if (!stringParams_.get(5).equals("same")) {
							element.put("padl" + dimension, stringParams_.get(5));
						}
					}
				}

				if (stringParams_.size() == 5) {
					String atemp = stringParams_.get(4);

					if (atemp.length() == 0) {
						atemp = "0";
					}

					animationSpeed = Float.parseFloat(atemp);
				} else if (stringParams_.size() == 7) {
					String atemp = stringParams_.get(6);

					if (atemp.length() == 0) {
						atemp = "0";
					}

					animationSpeed = Float.parseFloat(atemp);
				} else if (stringParams_.size() == 9) {
					String atemp = stringParams_.get(8);

					if (atemp.length() == 0) {
						atemp = "0";
					}

					animationSpeed = Float.parseFloat(atemp);
				} else if (stringParams_.size() == 11) {
					String atemp = stringParams_.get(10);

					if (atemp.length() == 0) {
						atemp = "0";
					}

					animationSpeed = Float.parseFloat(atemp);
				}

				// Every child is relaid out with the same duration, not only the toggled one.
				relayout((int) (1000 * animationSpeed));
			}
		}
	}

	/**
	 * Only images and labels can toggle their background; other views are logged and left
	 * unchanged.
	 */
	public void tws_(ArrayList<String> stringParams_) {
		View view = getViewForId(stringParams_.get(0));

		if (view instanceof ImagePrimitive || view instanceof LabelPrimitive) {
			if (view instanceof ImagePrimitive) {
				((ImagePrimitive) view).toggleBackground();
			} else if (view instanceof LabelPrimitive) {
				((LabelPrimitive) view).toggleBackground();
			}
		} else {
			DebugClass.Log("Only images and labels are toggleable!");
		}
	}

	/**
	 * Re-renders an image or label from its current element; any other view is logged and left
	 * unchanged.
	 */
	public void refreshl_(ArrayList<String> stringParams_) {
		View view = getViewForId(stringParams_.get(0));

		if (view instanceof ImagePrimitive || view instanceof LabelPrimitive) {
			if (view instanceof ImagePrimitive) {
				((ImagePrimitive) view).replaceImage();
			} else if (view instanceof LabelPrimitive) {
				((LabelPrimitive) view).replaceImage();
			} else if (view instanceof TextFieldPrimitive) {
				((TextFieldPrimitive) view).replaceImage();
			} else if (view instanceof MediaSliderPrimitive) {
				((MediaSliderPrimitive) view).replaceImage();
			}
		} else {
			DebugClass.Log("Only images and labels are toggleable!");
		}
	}

	/**
	 * Linear search over views, where the first match wins. Controllers match avi or navz, text
	 * fields, date pickers and ads also match their gkey, and the other primitives match avi only.
	 * Returns null when nothing matches or views is null.
	 */
	public View getViewForId(String key) {
		if (views != null && views.size() > 0) {
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);

				if (view instanceof GenericViewController) {
					GenericViewController gen = (GenericViewController) view;

					if ((gen.avi != null && gen.avi.equals(key)) || (gen.navz != null && gen.navz.equals(key))) {
						return view;
					}
				} else if (view instanceof ImagePrimitive) {
					ImagePrimitive img = (ImagePrimitive) view;

					if (img.avi != null && img.avi.equals(key)) {
						return view;
					}
				} else if (view instanceof LabelPrimitive) {
					LabelPrimitive lbl = (LabelPrimitive) view;

					if (lbl.avi != null && lbl.avi.equals(key)) {
						return view;
					}
				}

				else if (view instanceof TextFieldPrimitive) {
					TextFieldPrimitive lbl = (TextFieldPrimitive) view;

					if (lbl.avi != null && lbl.avi.equals(key) || lbl.getGkey() != null && lbl.getGkey().equals(key)) {
						return view;
					}
				}

				else if (view instanceof DatePickerPrimitive) {
					DatePickerPrimitive lbl = (DatePickerPrimitive) view;

					if (lbl.avi != null && lbl.avi.equals(key) || lbl.getGkey() != null && lbl.getGkey().equals(key)) {
						return view;
					}
				}

				else if (view instanceof GoogleAdPrimitive) {
					GoogleAdPrimitive lbl = (GoogleAdPrimitive) view;

					if (lbl.avi != null && lbl.avi.equals(key) || lbl.getGkey() != null && lbl.getGkey().equals(key)) {
						return view;
					}
				}

				else if (view instanceof MediaSliderPrimitive) {
					MediaSliderPrimitive lbl = (MediaSliderPrimitive) view;

					if (lbl.avi != null && lbl.avi.equals(key)) {
						return view;
					}
				} else if (view instanceof PaginationPrimitive) {
					PaginationPrimitive lbl = (PaginationPrimitive) view;

					if (lbl.avi != null && lbl.avi.equals(key)) {
						return view;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Resolves the avi to its view index and sets properties through rpa_; with "rec" on, nested
	 * widgets get the same list, whose first entry is now an index.
	 */
	public void rps_(ArrayList<String> stringParams_) {
		if (stringParams_.size() < 3) {
			DebugClass.Log("rps_ Insufficient arguments");
		} else {
			View view = getViewForId(stringParams_.get(0));

			if (view == null) {
				DebugClass.Log("No view found!");
			} else {
				stringParams_.remove(0);
				stringParams_.add(0, views.indexOf(view) + "");

				rpa_(stringParams_);
			}

			if (recurse) {
				for (View vtm : views) {
					if (vtm instanceof WidgetViewController) {
						((WidgetViewController) vtm).rps_(stringParams_);
					}
				}
			}
		}
	}

	@Override
	public void rpsk_(ArrayList<String> stringParams_) {
		if (stringParams_.size() < 3) {
			DebugClass.Log("rpsk_ Insufficient arguments");
		} else {
			String key = stringParams_.get(0);

			for (int i = 0; i < elements.size(); i++) {
				HashMap<String, Object> element = elements.get(i);

				if (element.get("key") != null) {
					String elementKey = element.get("key").toString();
					ArrayList<String> ekeys = new ArrayList<String>();
					String[] temp = elementKey.split("::", -1);

					for (int j = 0; j < temp.length; j++) {
						String ekt = temp[j];

						if (ekt.length() > 0) {
							ekeys.add(ekt);
						}
					}

					for (int k = 0; k < ekeys.size(); k++) {
						String ekey = ekeys.get(k);

						if (ekey.equals(key)) {
							stringParams_.remove(0);
							stringParams_.add(0, i + "");
							rpa_(stringParams_);
						}
					}
				}
			}

			if (recurse) {
				for (View vtm : views) {
					if (vtm instanceof WidgetViewController) {
						((WidgetViewController) vtm).rpsk_(stringParams_);
					}
				}
			}
		}
	}

	@Override
	public void rpa_(ArrayList<String> stringParams_) {
		if (stringParams_.size() < 3) {
			DebugClass.Log("rpa_ Insufficient arguments");
		} else {
			int viewIndex = Integer.parseInt(stringParams_.get(0));
			View view = null;

			if (views != null && views.size() > viewIndex) {
				view = views.get(viewIndex);
			}

			if (view == null) {
				DebugClass.Log("No view found!");
			} else if (view instanceof ImagePrimitive || view instanceof LabelPrimitive) {
				HashMap<String, Object> element = elements.get(views.indexOf(view));

				for (int i = 0; i < (stringParams_.size() - 1) / 2; i++) {
					String key = stringParams_.get(i * 2 + 2);
					String value = stringParams_.get(i * 2 + 1);

					if (key == null) {
						key = "";
					}

					if (value == null) {
						value = "";
					}

					// Separators are encoded in the parameters: for "pr" and "rspr" "__" becomes
					// "::", and for "a" and "rsa" "_" becomes ":", so "scrollx_y_" is stored as
					// "scrollx:y:".
					if (key.equals("pr") || key.equals("rspr")) {
						value = value.replace("__", "::");
					} else if (key.equals("a") || key.equals("rsa")) {
						value = value.replace("_", ":");
					}

					DebugClass.Log("Setting value " + value + " for property " + key);
					element.put(key, value);
				}

				// Only images and labels reach this point, so the label branch handles every view
				// that is not an ImagePrimitive.
				if (view instanceof ImagePrimitive) {
					((ImagePrimitive) view).replaceImage();
				} else if (view instanceof TextFieldPrimitive) {
					((TextFieldPrimitive) view).replaceImage();
				} else if (view instanceof MediaSliderPrimitive) {
					((MediaSliderPrimitive) view).replaceImage();
				} else {
					((LabelPrimitive) view).replaceImage();
				}
			} else {
				DebugClass.Log("Perform this action on image or label!");
			}
		}
	}

	/**
	 * Recomputes a child's frame and alpha from its element and hands both to the child. The
	 * previous alpha is kept in oldalpha so relayoutView can animate from it over the duration in
	 * milliseconds.
	 */
	public void relayout(View view, HashMap<String, Object> element, int duration) {
		FrameElement rect = getFrameForElement(element);

		if (view instanceof GenericViewController) {
			GenericViewController gen = (GenericViewController) view;

			gen.x = rect.x;
			gen.y = rect.y;
			gen.width = rect.width;
			gen.height = rect.height;

			gen.oldalpha = gen.alpha;
			gen.alpha = getAlphaForElement(element);

			gen.relayoutView(duration);

			// A nested widget also lays out its own children at once, so they follow the new
			// frame.
			if (view instanceof WidgetViewController) {
				((WidgetViewController) view).relayout();
			}
		} else if (view instanceof ImagePrimitive) {
			ImagePrimitive pri = (ImagePrimitive) view;

			pri.x = rect.x;
			pri.y = rect.y;
			pri.width = rect.width;
			pri.height = rect.height;

			pri.oldalpha = pri.alpha;
			pri.alpha = getAlphaForElement(element);

			pri.relayoutView(duration);
		} else if (view instanceof LabelPrimitive) {
			LabelPrimitive pri = (LabelPrimitive) view;

			pri.x = rect.x;
			pri.y = rect.y;
			pri.width = rect.width;
			pri.height = rect.height;

			pri.oldalpha = pri.alpha;
			pri.alpha = getAlphaForElement(element);

			pri.relayoutView(duration);
		}

		else if (view instanceof TextFieldPrimitive) {
			TextFieldPrimitive pri = (TextFieldPrimitive) view;

			pri.x = rect.x;
			pri.y = rect.y;
			pri.width = rect.width;
			pri.height = rect.height;

			pri.oldalpha = pri.alpha;
			pri.alpha = getAlphaForElement(element);

			pri.relayoutView(duration);
		}

		else if (view instanceof DatePickerPrimitive) {
			DatePickerPrimitive pri = (DatePickerPrimitive) view;

			pri.x = rect.x;
			pri.y = rect.y;
			pri.width = rect.width;
			pri.height = rect.height;

			pri.oldalpha = pri.alpha;
			pri.alpha = getAlphaForElement(element);

			pri.relayoutView(duration);
		}

		else if (view instanceof GoogleAdPrimitive) {
			GoogleAdPrimitive pri = (GoogleAdPrimitive) view;

			pri.x = rect.x;
			pri.y = rect.y;
			pri.width = rect.width;
			pri.height = rect.height;

			pri.oldalpha = pri.alpha;
			pri.alpha = getAlphaForElement(element);

			pri.relayoutView(duration);
		}

		else if (view instanceof MediaSliderPrimitive) {
			MediaSliderPrimitive pri = (MediaSliderPrimitive) view;

			pri.x = rect.x;
			pri.y = rect.y;
			pri.width = rect.width;
			pri.height = rect.height;

			pri.oldalpha = pri.alpha;
			pri.alpha = getAlphaForElement(element);

			pri.relayoutView(duration);
		}

		else if (view instanceof PaginationPrimitive) {
			PaginationPrimitive pri = (PaginationPrimitive) view;

			pri.x = rect.x;
			pri.y = rect.y;
			pri.width = rect.width;
			pri.height = rect.height;

			pri.oldalpha = pri.alpha;
			pri.alpha = getAlphaForElement(element);

			pri.relayoutView(duration);
		}
	}

	/**
	 * Lays out every child except the given one, without animation, reading views and elements at
	 * the same index.
	 */
	public void relayoutWithExclude(View exclude) {
		if (elements != null && elements.size() > 0 && views != null && views.size() > 0) {
			for (int i = 0; i < elements.size(); i++) {
				if (views.get(i) != exclude) {
					relayout(views.get(i), elements.get(i), 0);
				}
			}
		}
	}

	/**
	 * Applies the current element values to every child with one shared duration; it does nothing
	 * while either list is empty or null.
	 */
	public void relayout(int duration) {
		if (elements != null && elements.size() > 0 && views != null && views.size() > 0) {
			for (int i = 0; i < elements.size(); i++) {
				relayout(views.get(i), elements.get(i), duration);
			}
		}
	}

	public void relayout() {
		if (elements != null && elements.size() > 0 && views != null && views.size() > 0) {
			relayout(0);
		}
	}

	/**
	 * Pops the given controller off its slot's stack and shows the one below; a stack with a
	 * single entry is left unchanged. The bucket position is read before the stack changes,
	 * because doAnimations inserts the new view there.
	 */
	public void pop(GenericViewController oldView) {
		ArrayList<GenericViewController> vcs = backstackViews.get(oldView.namePositionOfViewInBackstack);

		if (vcs.size() > 1) {
			int positionOfOldView = bucket.indexOfChild(oldView);

			vcs.remove(oldView);

			GenericViewController newView = vcs.get(vcs.size() - 1);

			try {
				// Listeners learn the shown navz, whether a back control is still needed (more
				// than one entry left) and the new title; any exception from sending is ignored.
				LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(
						new Intent("navControllerNavigated").putExtra("navz", newView.navz).putExtra("show", vcs.size() > 1).putExtra("title", getVarValueString(newView.configs, newView.configs, "title", "")));
			} catch (Exception ex) {
			}

			// With push false the outgoing controller is stopped, after the animation when there
			// is one.
			doAnimations(positionOfOldView, oldView, newView, false);

			views.remove(oldView);
			views.add(positionOfOldView, newView);

			// The registry of active views is moved from the popped controller to the one now
			// shown.
			GlobalSettings.activeViews.remove(oldView.avi);

			newView.onResume();
			GlobalSettings.activeViews.put(newView.avi, newView);
		}
	}

	/**
	 * Pops the slot of the given avi back to its root controller: every controller above the root
	 * is stopped, the root is swapped into bucket without animation, resumed, given back its
	 * images and laid out from the slot's element.
	 */
	public void poptr(String avi) {
		int widgetIndex = bucket.indexOfChild((GenericViewController) getViewForId(avi));
		ArrayList<GenericViewController> vcs = backstackViews.get(((GenericViewController) getViewForId(avi)).namePositionOfViewInBackstack);

		if (vcs.size() > 1) {
			GenericViewController oldView = vcs.get(vcs.size() - 1);
			GenericViewController newView = vcs.get(0);

			// Stops from the top down, ending just above index 0, so the root survives and is the
			// only entry left.
			for (int i = vcs.size() - 1; i > 0; i--) {
				GenericViewController v = vcs.remove(i);
				v.onStop();
			}

			vcs.clear();
			vcs.add(newView);

			bucket.removeView(oldView);

			bucket.addView(newView, widgetIndex);

			views.remove(oldView);
			views.add(widgetIndex, newView);

			try {
				LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(
						new Intent("navControllerNavigated").putExtra("navz", newView.navz).putExtra("show", vcs.size() > 1).putExtra("title", getVarValueString(newView.configs, newView.configs, "title", "")));
			} catch (Exception ex) {
			}

			newView.onResume();
			newView.restoreImages();
			// The bucket position is also used as the element index, on the assumption that bucket
			// order matches elements.
			relayout(newView, elements.get(widgetIndex), 0);
		}
	}

	/**
	 * Pops the slot of avi back to the controller whose avi equals vcavi, stopping every
	 * controller above it; nothing happens when no entry matches or the stack has one entry.
	 */
	public void popt_(String avi, String vcavi) {
		int widgetIndex = bucket.indexOfChild((GenericViewController) getViewForId(avi));
		ArrayList<GenericViewController> vcs = backstackViews.get(((GenericViewController) getViewForId(avi)).namePositionOfViewInBackstack);

		if (vcs.size() > 1) {
			GenericViewController oldView = vcs.get(vcs.size() - 1);

			int index = -1;

			for (int i = 0; i < vcs.size(); i++) {
				GenericViewController temp = vcs.get(i);

				if (temp.avi.equals(vcavi)) {
					index = i;
					break;
				}
			}

			if (index == -1) {
				return;
			} else {
				GenericViewController newView = vcs.get(index);

				for (int i = vcs.size() - 1; i > index; i--) {
					GenericViewController v = vcs.remove(i);
					v.onStop();
				}

				bucket.removeView(oldView);
				bucket.addView(newView, widgetIndex);

				views.remove(oldView);
				views.add(widgetIndex, newView);

				try {
					LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(
							new Intent("navControllerNavigated").putExtra("navz", newView.navz).putExtra("show", vcs.size() > 1).putExtra("title", getVarValueString(newView.configs, newView.configs, "title", "")));
				} catch (Exception ex) {
				}

				newView.onResume();
				newView.restoreImages();
				relayout(newView, elements.get(widgetIndex), 0);
			}
		}
	}

	/**
	 * Shows newView in the slot of oldView and keeps oldView paused underneath it. Nothing happens
	 * unless oldView is a direct child of bucket. Drag limits, scaling, navz, slot index, frame
	 * and alpha are copied over so the new controller takes the same place.
	 */
	public void push(GenericViewController newView, String newAvi, GenericViewController oldView) {
		ArrayList<GenericViewController> vcs = backstackViews.get(oldView.namePositionOfViewInBackstack);
		int child = bucket.indexOfChild(oldView);

		if (child != -1) {
			newView.ignoreNavigationConfigs = oldView.ignoreNavigationConfigs;
			newView.drag = oldView.drag;
			newView.dragx = oldView.dragx;
			newView.dragy = oldView.dragy;
			newView.snapd = oldView.snapd;
			newView.minx = oldView.minx;
			newView.miny = oldView.miny;
			newView.maxx = oldView.maxx;
			newView.maxy = oldView.maxy;
			newView.navz = oldView.navz;
			newView.parent = oldView;
			newView.widgetParent = this;
			newView.namePositionOfViewInBackstack = oldView.namePositionOfViewInBackstack;
			newView.scaleVertically = oldView.scaleVertically;
			newView.scaleHorizontally = oldView.scaleHorizontally;
			newView.scaleHorizontallyAlignment = oldView.scaleHorizontallyAlignment;
			newView.scaleVerticallyAlignment = oldView.scaleVerticallyAlignment;

			newView.x = oldView.x;
			newView.y = oldView.y;
			newView.width = oldView.width;
			newView.height = oldView.height;
			newView.alpha = oldView.alpha;
			newView.oldalpha = oldView.oldalpha;

			if (newView.buttons == null) {
				newView.buttons = new ArrayList<HashMap<String, Object>>();
			}

			// A back button ("p" = "ln", action "pop", titled with the old controller's title or a
			// localized "Back") is added unless the new controller already has one in that
			// position.
			boolean addButton = true;

			for (int i = 0; i < newView.buttons.size(); i++) {
				HashMap<String, Object> button = newView.buttons.get(i);

				if (getVarValueString(button, button, "p", "").equals("ln")) {
					addButton = false;
					break;
				}
			}

			if (addButton) {
				HashMap<String, Object> backButton = new HashMap<String, Object>();
				backButton.put("t", getVarValueString(oldView.configs, oldView.configs, "title", GenericViewController.localizedString("Back")));
				backButton.put("p", "ln");
				backButton.put("br", "yes");
				backButton.put("a", "pop");
				newView.buttons.add(backButton);
			}

			// The old controller is paused, not stopped, because it stays on the stack for a later
			// pop.
			oldView.onPause(false);

			// With push true the new controller is initialized after it is swapped into bucket,
			// once any outgoing animation ends.
			doAnimations(child, oldView, newView, true);

			vcs.add(newView);

			views.remove(oldView);
			views.add(child, newView);

			try {
				LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(
						new Intent("navControllerNavigated").putExtra("navz", newView.navz).putExtra("show", vcs.size() > 1).putExtra("title", getVarValueString(newView.configs, newView.configs, "title", "")));
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Replaces oldView and everything above it with newView. For example, stack [A, B, C] with
	 * oldView B stops C and B and leaves [A, new]. When oldView is not on the stack, the top entry
	 * is replaced. The new controller takes oldView's parent, not oldView itself.
	 */
	public void replace(GenericViewController newView, String newAvi, GenericViewController oldView) {
		ArrayList<GenericViewController> vcs = backstackViews.get(oldView.namePositionOfViewInBackstack);
		int index = vcs.indexOf(oldView);
		GenericViewController vc = vcs.get(vcs.size() - 1);
		int child = bucket.indexOfChild(vc);

		if (index == -1) {
			oldView = vc;
			index = vcs.indexOf(vc);
		}

		newView.ignoreNavigationConfigs = oldView.ignoreNavigationConfigs;
		newView.drag = oldView.drag;
		newView.dragx = oldView.dragx;
		newView.dragy = oldView.dragy;
		newView.snapd = oldView.snapd;
		newView.minx = oldView.minx;
		newView.miny = oldView.miny;
		newView.maxx = oldView.maxx;
		newView.maxy = oldView.maxy;
		newView.navz = oldView.navz;
		newView.parent = oldView.parent;
		newView.widgetParent = this;
		newView.namePositionOfViewInBackstack = oldView.namePositionOfViewInBackstack;
		newView.scaleVertically = oldView.scaleVertically;
		newView.scaleHorizontally = oldView.scaleHorizontally;
		newView.scaleHorizontallyAlignment = oldView.scaleHorizontallyAlignment;
		newView.scaleVerticallyAlignment = oldView.scaleVerticallyAlignment;

		newView.x = oldView.x;
		newView.y = oldView.y;
		newView.width = oldView.width;
		newView.height = oldView.height;
		newView.alpha = oldView.alpha;
		newView.oldalpha = oldView.oldalpha;

		// The shown top is swapped out, also when oldView lies below it.
		doAnimations(child, vc, newView, true);

		// Each removed controller is taken out of GlobalSettings.activeViews when registered, then
		// stopped.
		for (int i = vcs.size() - 1; i >= index; i--) {
			GenericViewController removed = vcs.remove(i);

			if (GlobalSettings.activeViews.containsValue(removed)) {
				GlobalSettings.activeViews.remove(removed.avi);
			}

			removed.onStop();
		}

		vcs.add(newView);

		views.remove(vc);
		views.add(child, newView);

		try {
			LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(
					new Intent("navControllerNavigated").putExtra("navz", newView.navz).putExtra("show", vcs.size() > 1).putExtra("title", getVarValueString(newView.configs, newView.configs, "title", "")));
		} catch (Exception ex) {
		}
	}

	/**
	 * Like replace, but every controller on the stack is stopped and removed, so newView becomes
	 * the only entry and the broadcast reports no back control.
	 */
	public void replaceAll(GenericViewController newView, String newAvi, GenericViewController oldView) {
		ArrayList<GenericViewController> vcs = backstackViews.get(oldView.namePositionOfViewInBackstack);

		GenericViewController vc = vcs.get(vcs.size() - 1);
		int child = bucket.indexOfChild(vc);

		newView.ignoreNavigationConfigs = oldView.ignoreNavigationConfigs;
		newView.drag = oldView.drag;
		newView.dragx = oldView.dragx;
		newView.dragy = oldView.dragy;
		newView.snapd = oldView.snapd;
		newView.minx = oldView.minx;
		newView.miny = oldView.miny;
		newView.maxx = oldView.maxx;
		newView.maxy = oldView.maxy;
		newView.navz = oldView.navz;
		newView.parent = oldView.parent;
		newView.widgetParent = this;
		newView.namePositionOfViewInBackstack = oldView.namePositionOfViewInBackstack;
		newView.scaleVertically = oldView.scaleVertically;
		newView.scaleHorizontally = oldView.scaleHorizontally;
		newView.scaleHorizontallyAlignment = oldView.scaleHorizontallyAlignment;
		newView.scaleVerticallyAlignment = oldView.scaleVerticallyAlignment;

		newView.x = oldView.x;
		newView.y = oldView.y;
		newView.width = oldView.width;
		newView.height = oldView.height;
		newView.alpha = oldView.alpha;
		newView.oldalpha = oldView.oldalpha;

		doAnimations(child, vc, newView, true);

		for (int i = vcs.size() - 1; i >= 0; i--) {
			GenericViewController removed = vcs.remove(i);

			if (GlobalSettings.activeViews.containsValue(removed)) {
				GlobalSettings.activeViews.remove(removed.avi);
			}

			removed.onStop();
		}

		vcs.add(newView);

		views.remove(vc);
		views.add(child, newView);

		try {
			LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(
					new Intent("navControllerNavigated").putExtra("navz", newView.navz).putExtra("show", vcs.size() > 1).putExtra("title", getVarValueString(newView.configs, newView.configs, "title", "")));
		} catch (Exception ex) {
		}
	}

	/**
	 * Position in views, or -1 when the view is not a child.
	 */
	public int indexOfView(View view) {
		return views.indexOf(view);
	}

	/**
	 * Same handling as an orientation change found in onResume: page width in pixels, then every
	 * child frame from the keys of the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (hScrollView != null) {
			hScrollView.setFeatureWidth(width != 0 ? UtilitiesClass.iPhoneXToAndroid(width, scaleHorizontally) : UtilitiesClass.getWidth());
		}

		relayout();
	}

	@SuppressLint("NewApi")
	public void scrollx_y_(ArrayList<String> params) {
		if (scrollView != null) {
			scrollView.scrollTo(getIntegerRatio(params.get(0)), getIntegerRatio(params.get(1)));
		} else if (hScrollView != null) {
			int amount = UtilitiesClass.iPhoneXToAndroid(Integer.parseInt(params.get(0)), scaleHorizontally);

			// Pages between the current offset and the target.
			int movingCount = Math.round(Math.abs(amount - hScrollView.currentX) / hScrollView.featureWidth);

			if (amount == 0) {
				// return to first;
				movingCount = Math.round(hScrollView.currentX / hScrollView.featureWidth);
			}

			if (amount < hScrollView.currentX) {
				hScrollView.mActiveFeature -= movingCount;
			} else {
				hScrollView.mActiveFeature += movingCount;
			}

			// From API 11 the scrollX property is animated over 500 ms, with noScrollOnLayout set
			// on the scroller first; older versions fall back to smoothScrollTo.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				hScrollView.noScrollOnLayout = true;

				ObjectAnimator ani = ObjectAnimator.ofInt(hScrollView, "scrollX", amount);
				ani.setDuration(500);
				ani.start();
			} else {
				hScrollView.smoothScrollTo(amount, UtilitiesClass.iPhoneYToAndroid(Integer.parseInt(params.get(1)), scaleVertically));
			}

			if (syncx != null) {
				GenericViewController view = GlobalSettings.activeViews.get(syncx);

				if (view != null && view instanceof CoverFlowController) {
					HashMap<String, Object> element = new HashMap<String, Object>();

					// The synced controller receives the same raw x as a "scrollx:y:" action, but
					// only when it is a CoverFlowController.
					element.put("a", "scrollx:y:");
					element.put("pr", params.get(0));

					ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(element), view);
				}
			}
		}
	}

	/**
	 * Relative scroll on whichever scroller exists; both values go through getIntegerRatio.
	 */
	public void scrollrx_ry_(ArrayList<String> params) {
		if (scrollView != null) {
			scrollView.scrollBy(getIntegerRatio(params.get(0)), getIntegerRatio(params.get(1)));
		} else if (hScrollView != null) {
			hScrollView.scrollBy(getIntegerRatio(params.get(0)), getIntegerRatio(params.get(1)));
		}
	}

	/**
	 * Target is the content size times the ratio, clamped to [0, content - viewport]: for example
	 * content 3000, viewport 1000 and a target of 4000 gives 2000. The second lower check covers
	 * content smaller than the viewport, where the upper limit is negative.
	 */
	public void scrollpx_py_(ArrayList<String> params) {
		int x = bucket.getWidth() * (getIntegerRatio(params.get(0)));
		int y = bucket.getHeight() * (getIntegerRatio(params.get(1)));

		if (scrollView != null) {
			if (x < 0) {
				x = 0;
			} else if (x > bucket.getWidth() - scrollView.getWidth()) {
				x = bucket.getWidth() - scrollView.getWidth();
			}

			if (x < 0) {
				x = 0;
			}

			if (y < 0) {
				y = 0;
			} else if (y > bucket.getHeight() - scrollView.getHeight()) {
				y = bucket.getHeight() - scrollView.getHeight();
			}

			if (y < 0) {
				y = 0;
			}

			scrollView.scrollTo(x, y);
		} else {
			if (x < 0) {
				x = 0;
			} else if (x > bucket.getWidth() - hScrollView.getWidth()) {
				x = bucket.getWidth() - hScrollView.getWidth();
			}

			if (x < 0) {
				x = 0;
			}

			if (y < 0) {
				y = 0;
			} else if (y > bucket.getHeight() - hScrollView.getHeight()) {
				y = bucket.getHeight() - hScrollView.getHeight();
			}

			if (y < 0) {
				y = 0;
			}

			hScrollView.scrollTo(x, y);
		}
	}

	/**
	 * Next page with wrap-around: with five pages, the last page (index 4) goes to page 0. Only
	 * paginated widgets react.
	 */
	public void nextp(ArrayList<String> params) {
		if (pagination) {
			if (hScrollView.mActiveFeature + 1 == hScrollView.getNoPages()) {
				hScrollView.smoothScrollToPage(0);
			} else {
				hScrollView.smoothScrollToPage(hScrollView.mActiveFeature + 1);
			}
		}
	}

	/**
	 * Previous page with wrap-around: from page 0 it goes to the last page.
	 */
	public void prevp(ArrayList<String> params) {
		if (pagination) {
			if (hScrollView.mActiveFeature - 1 < 0) {
				hScrollView.smoothScrollToPage(hScrollView.getNoPages() - 1);
			} else {
				hScrollView.smoothScrollToPage(hScrollView.mActiveFeature - 1);
			}
		}
	}

	/**
	 * Ignores a negative page and a page equal to the page count; other values go straight to
	 * smoothScrollToPage.
	 */
	public void gotop_(ArrayList<String> params) {
		if (pagination) {
			int page = Integer.parseInt(params.get(0));

			if (page != hScrollView.getNoPages() && page >= 0) {
				hScrollView.smoothScrollToPage(page);
			}
		}
	}

	public void snap(ArrayList<String> params) {
		snapType = SnapType.kAPSSnapTypePhotos;

		startSnap();
	}

	/**
	 * Same as snap, but the first parameter is shown as a localized toast once the image is saved.
	 */
	public void snap_(ArrayList<String> params) {
		snapText = params.get(0);
		snapType = SnapType.kAPSSnapTypePhotos;
		startSnap();
	}

	public void snapd(ArrayList<String> params) {
		snapType = SnapType.kAPSSnapTypeDocuments;
		startSnap();
	}

	/**
	 * The snapshot is posted as a request to the given path instead of being saved to a file.
	 */
	public void snapto_(ArrayList<String> params) {
		snapType = SnapType.kAPSSnapTypeRemote;
		snapPath = params.get(0);

		startSnap();
	}

	/**
	 * Hides the soft keyboard for the window of the given text field; other views are ignored.
	 */
	public void unsel_(ArrayList<String> stringParams_) {
		View view = getViewForId(stringParams_.get(0));

		if (view == null) {
			DebugClass.Log("No view found!");
		} else if (view instanceof TextFieldPrimitive) {
			InputMethodManager inputManager = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder binder = view.getWindowToken();
			inputManager.hideSoftInputFromWindow(binder, 0);
		}
	}

	/**
	 * Starts a snapshot unless one is in progress: elements with "hs" set are hidden first. When a
	 * camera child exists, its snap is called (the last camera found in views); otherwise
	 * continueSnap runs at once with no requester.
	 */
	@SuppressLint("NewApi")
	public void startSnap() {
		if (!snapStarted) {

			snapStarted = true;
			CameraViewController camera = null;

			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);
				HashMap<String, Object> element = elements.get(i);

				// Hide the views flagged to be left out of the snapshot
				if (getVarValueString(element, element, "hs", "no").equals("yes")) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// From API 11 alpha is also set to 0, on top of making the view invisible.
						view.setAlpha(0.0f);
					}
					view.setVisibility(View.INVISIBLE);
				}

				if (view instanceof CameraViewController) {
					camera = (CameraViewController) view;
				}
			}

			if (camera != null) {
				camera.snap(null);
			} else {
				continueSnap(null);
			}
		}
	}

	/**
	 * Starts rotating an image child with the second parameter passed through; other primitives
	 * are logged.
	 */
	public void rotate_d_(ArrayList<String> stringParams_) {
		View view = getViewForId(stringParams_.get(0));

		if (view == null) {
			DebugClass.Log("No view found!");
		} else if (view instanceof ImagePrimitive) {
			((ImagePrimitive) view).startRotating(stringParams_.get(1));
		} else {
			DebugClass.Log("Primitive can not rotate");
		}
	}

	public void srotate_(ArrayList<String> stringParams_) {
		View view = getViewForId(stringParams_.get(0));

		if (view == null) {
			DebugClass.Log("No view found!");
		} else if (view instanceof ImagePrimitive) {
			((ImagePrimitive) view).stopRotating();
		}
	}

	public void startlt_(ArrayList<String> stringParams_) {
		View view = getViewForId(stringParams_.get(0));

		if (view == null) {
			DebugClass.Log("No view found!");
		} else if (view instanceof LabelPrimitive) {
			((LabelPrimitive) view).startTimer();
		}
	}

	public void stoplt_(ArrayList<String> stringParams_) {
		View view = getViewForId(stringParams_.get(0));

		if (view == null) {
			DebugClass.Log("No view found!");
		} else if (view instanceof LabelPrimitive) {
			((LabelPrimitive) view).stopTimer();
		}
	}

	/**
	 * Writes the current boundValues into the elements of bound images and labels and re-renders
	 * them. Nested controllers whose paramXml holds a "[bind:" token are emptied and refreshed.
	 * Nothing happens without values or bindings.
	 */
	public void rebind() {
		if (boundValues != null && bindings != null) {
			for (Iterator<Binding> iterator = bindings.iterator(); iterator.hasNext();) {
				Binding binding = iterator.next();

				for (Iterator<BindEntity> iterator2 = binding.entities.iterator(); iterator2.hasNext();) {
					BindEntity entity = iterator2.next();

					if (!entity.key.endsWith("pr")) {
						// Values are cast to String here, while addWidget accepts any Object; a
						// missing value becomes "".
						String temp = (String) boundValues.get(entity.boundKey);
						if (temp == null) {
							temp = "";
						}

						if (binding.view instanceof ImagePrimitive) {
							ImagePrimitive view = (ImagePrimitive) binding.view;

							view.element.put(entity.key, temp);
						} else if (binding.view instanceof LabelPrimitive) {
							LabelPrimitive view = (LabelPrimitive) binding.view;

							view.element.put(entity.key, temp);
						}
					}
				}

				if (binding.view instanceof ImagePrimitive) {
					ImagePrimitive view = (ImagePrimitive) binding.view;

					// The quicker fastUpdate is used only when the single bound key is the view's
					// fast-update key and the element has no "ah" entry; every other case
					// re-renders fully.
					if (binding.entities.size() == 1 && binding.entities.get(0).key.equals(view.fastUpdateKey()) && view.element.get("ah") == null) {
						view.fastUpdate();
					} else {
						view.replaceImage();
					}
				} else if (binding.view instanceof LabelPrimitive) {
					LabelPrimitive view = (LabelPrimitive) binding.view;

					if (binding.entities.size() == 1 && binding.entities.get(0).key.equals(view.fastUpdateKey()) && view.element.get("ah") == null) {
						view.fastUpdate();
					} else {
						view.replaceImage();
					}
				}
			}

			for (View child : views) {
				if (child instanceof GenericViewController) {
					if (((GenericViewController) child).paramXml != null && ((GenericViewController) child).paramXml.contains("[bind:")) {
						((GenericViewController) child).empty();
						((GenericViewController) child).qrefresh(null);
					}
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public void continueSnap(CameraViewController requester) {
		// Check if the widget has a background, that means we need to disable it temporarily.
		Drawable bg = getBackground();
		if (bg != null) {
			setBackgroundColor(Color.TRANSPARENT);
		}

		// The drawing cache is built while the background is transparent, so the capture leaves
		// the background out even though it is restored at once.
		setDrawingCacheEnabled(true);
		buildDrawingCache();

		// Put back the background
		if (bg != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				setBackgroundDrawable(bg);
			} else {
				setBackground(bg);
			}
		}

		if (snapType == SnapType.kAPSSnapTypePhotos) {
			// The file name is the current local time, for example "2024-01-31-14-05-09.png" under
			// the Pictures folder of external storage.
			File internalFile = new File(String.format("%s/", Environment.getExternalStorageDirectory()) + Environment.DIRECTORY_PICTURES + "/"
					+ new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".png");
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;

			try {
				// mkdirs on the file path creates the parent folders and a folder with the file's
				// own name; delete removes that empty folder so createNewFile can make the file.
				internalFile.mkdirs();
				internalFile.delete();
				internalFile.createNewFile();

				fos = new FileOutputStream(internalFile);
				bos = new BufferedOutputStream(fos);

				Bitmap returnedBitmap = getDrawingCache();

				// PNG is lossless, so the quality value 100 has no effect on the output.
				returnedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				setDrawingCacheEnabled(false);

				// The media scanner broadcast lets gallery apps list the new file.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(internalFile);
				intent.setData(contentUri);
				parentActivity.sendBroadcast(intent);

				if (snapText != null) {
					// The toast is posted on the UI thread, and snapText is cleared there, so it
					// is shown once per snap_ call.
					GlobalSettings.currentView.parentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(GlobalSettings.currentView.parentActivity, localizedString(snapText), Toast.LENGTH_SHORT).show();

							snapText = null;
						}
					});
				}
			} catch (FileNotFoundException ex) {
				DebugClass.Log("FNF EX: " + Log.getStackTraceString(ex));
			} catch (IOException ex) {
				DebugClass.Log("IO EX: " + Log.getStackTraceString(ex));
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException ex) {
					}
				}

				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ex) {
					}
				}
			}
		} else if (snapType == SnapType.kAPSSnapTypeDocuments) {
			// Documents are written as PNG data to a path built from the internal files directory,
			// this widget's avi, a timestamp and the image picker's "gid" setting.
			String path = CoreGlobalSettings.getIntFilesDir() + "screens-" + avi + "/screen-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".jpg"
					+ getString(GlobalSettings.imagePickerAdapter.imagePickerSettings, "gid") + "/";

			DebugClass.Log("Writing snap image to: " + path);

			File internalFile = new File(path);
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;

			try {
				internalFile.mkdirs();
				internalFile.delete();
				internalFile.createNewFile();

				fos = new FileOutputStream(internalFile);
				bos = new BufferedOutputStream(fos);

				Bitmap returnedBitmap = getDrawingCache();

				returnedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				setDrawingCacheEnabled(false);

				if (snapText != null) {
					GlobalSettings.currentView.parentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(GlobalSettings.currentView.parentActivity, localizedString(snapText), Toast.LENGTH_SHORT).show();

							snapText = null;
						}
					});
				}
			} catch (FileNotFoundException ex) {
				DebugClass.Log("FNF EX: " + Log.getStackTraceString(ex));
			} catch (IOException ex) {
				DebugClass.Log("IO EX: " + Log.getStackTraceString(ex));
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException ex) {
					}
				}

				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ex) {
					}
				}
			}

		} else if (snapType == SnapType.kAPSSnapTypeRemote) {
			// The captured bitmap is converted to a blob and sent as "image" in a DataRequest to
			// snapPath; this widget is set as the navigator's delegate.
			NavigatorController nav = new NavigatorController(parentActivity);

			if (!nav.started) {
				nav.delegate = this;
				DataRequest request = new DataRequest(snapPath, nav, localizedString("Loading"));
				request.data = new HashMap<String, Object>();
				request.data.put("image", ImageUtilities.convertBitmaptoBlob(getDrawingCache()));

				setDrawingCacheEnabled(false);

				nav.request = request;
				nav.navigate();
			}
		}

		// Restores every view that startSnap hid, reading the same "hs" flag from the element at
		// the same index.
		for (int i = 0; i < views.size(); i++) {
			View view = views.get(i);
			HashMap<String, Object> element = elements.get(i);

			if (getVarValueString(element, element, "hs", "no").equals("yes")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					view.setAlpha(1.0f);
				}
				view.setVisibility(View.VISIBLE);
			}
		}

		// A camera that asked for the snapshot hides its picture unless the "snapf" config is set
		// to something other than "no".
		if (requester != null) {
			if (getVarValueString(configs, configs, "snapf", "no").equals("no")) {
				requester.hidepic(null);
			}
		}

		snapStarted = false;
		snapType = SnapType.kAPSSnapTypeNone;
	}

	/**
	 * Chosen by snap, snap_, snapd and snapto_, read by continueSnap, and set back to None at its
	 * end.
	 */
	private enum SnapType {
		kAPSSnapTypeNone, kAPSSnapTypePhotos, kAPSSnapTypeDocuments, kAPSSnapTypeRemote
	}

	/**
	 * Swaps oldView for newView at widgetIndex in bucket, with an outgoing animation chosen by
	 * code: 0 slide, 1 or 10 flip left, 2 or 20 flip right, 5 or 50 pop, 6 or 60 fall, 7 or 70
	 * fade, 8 or 80 half turn. Any other code swaps at once. The code must be numeric, since it is
	 * parsed as an int.
	 */
	public void doAnimations(final int widgetIndex, final GenericViewController oldView, final GenericViewController newView, final boolean push) {
		Animation a = null;
		Animation b = null;

		String type;

		// A push uses the incoming controller's lastAnimation and a pop the outgoing one's, so the
		// same code is used in both directions; slide and flip switch sides when popping.
		if (push) {
			type = newView.lastAnimation;
		} else {
			type = oldView.lastAnimation;
		}

		switch (Integer.parseInt(type)) {

		case 0: // ANIMATION SLIDE LEFT
			if (push) {
				a = AnimationUtils.loadAnimation(parentActivity, R.anim.slide_out_left);
				b = AnimationUtils.loadAnimation(parentActivity, R.anim.slide_in_right);
			} else {
				a = AnimationUtils.loadAnimation(parentActivity, R.anim.slide_out_right);
				b = AnimationUtils.loadAnimation(parentActivity, R.anim.slide_in_left);
			}
			break;
		case 1:
		case 10: // ANIMATION FLIP LEFT
			if (push) {
				// Flips pivot on the centre of the old view and last 100 ms each.
				a = new FlipAnimation(0, 90, oldView.getWidth() / 2, oldView.getHeight() / 2);
				b = new FlipAnimation(-90, 0, oldView.getWidth() / 2, oldView.getHeight() / 2);
			} else {
				a = new FlipAnimation(0, -90, oldView.getWidth() / 2, oldView.getHeight() / 2);
				b = new FlipAnimation(90, 0, oldView.getWidth() / 2, oldView.getHeight() / 2);
			}
			a.setDuration(100);
			a.setInterpolator(new AccelerateInterpolator());
			b.setDuration(100);
			b.setInterpolator(new AccelerateInterpolator());
			break;
		case 2:
		case 20: // ANIMATION FLIP RIGHT
			if (push) {
				a = new FlipAnimation(0, -90, oldView.getWidth() / 2, oldView.getHeight() / 2);
				b = new FlipAnimation(90, 0, oldView.getWidth() / 2, oldView.getHeight() / 2);
			} else {
				a = new FlipAnimation(0, 90, oldView.getWidth() / 2, oldView.getHeight() / 2);
				b = new FlipAnimation(-90, 0, oldView.getWidth() / 2, oldView.getHeight() / 2);
			}
			a.setDuration(100);
			a.setInterpolator(new AccelerateInterpolator());
			b.setDuration(100);
			b.setInterpolator(new AccelerateInterpolator());
			break;
		case 5:
		case 50: // ANIMATION POP
			if (push) {
				a = AnimationUtils.loadAnimation(parentActivity, R.anim.fade_out);
				b = AnimationUtils.loadAnimation(parentActivity, R.anim.pop_in);
			} else {
				a = AnimationUtils.loadAnimation(parentActivity, R.anim.pop_out);
				b = AnimationUtils.loadAnimation(parentActivity, R.anim.fade_in);
			}
			break;
		case 6:
		case 60: // ANIMATION FALL
			if (push) {
				a = AnimationUtils.loadAnimation(parentActivity, R.anim.fade_out);
				b = AnimationUtils.loadAnimation(parentActivity, R.anim.fall_in);
			} else {
				a = AnimationUtils.loadAnimation(parentActivity, R.anim.fall_out);
				b = AnimationUtils.loadAnimation(parentActivity, R.anim.fade_in);
			}
			break;
		case 7:
		case 70: // ANIMATION FADE
			if (push) {
				a = AnimationUtils.loadAnimation(parentActivity, R.anim.fade_out);
				b = AnimationUtils.loadAnimation(parentActivity, R.anim.fade_in);
			} else {
				a = AnimationUtils.loadAnimation(parentActivity, R.anim.fade_out);
				b = AnimationUtils.loadAnimation(parentActivity, R.anim.fade_in);
			}
			break;
		case 8:
		case 80: // ANIMATION HALF TURN
			if (push) {
				a = new FlipAnimation(0, -180, oldView.getWidth() / 2, oldView.getHeight() / 2);
			} else {
				a = new FlipAnimation(-180, 0, oldView.getWidth() / 2, oldView.getHeight() / 2);
			}
			a.setDuration(200);
			a.setInterpolator(new AccelerateInterpolator());
			break;
		}

		if (a != null) {
			Animation.AnimationListener al = new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			};

			// The half turn animation has no incoming animation
			if (b != null) {
				b.setAnimationListener(al);
			}

			// The outgoing animation runs on the old controller's content and navigation bar, when
			// present.
			if (oldView.childView != null) {
				oldView.childView.startAnimation(a);
			}

			if (oldView.navigationBarLayout != null) {
				oldView.navigationBarLayout.startAnimation(a);
			}

			// The swap waits for the outgoing animation to end. The new view is kept hidden while
			// it is inserted, so it never shows next to the old one, and it is initialized only on
			// a push.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!push) {
						oldView.onStop();
					}

					newView.setVisibility(View.GONE);

					bucket.addView(newView, widgetIndex);
					bucket.removeView(oldView);

					newView.setVisibility(View.VISIBLE);

					if (push) {
						newView.initialize();
					}
				}
			}, a.getDuration());
		} else {
			// With no animation the swap happens at once and the new view is always initialized,
			// even on pop; a popped controller is stopped at once.
			if (!push) {
				oldView.onStop();
			}

			bucket.removeView(oldView);
			bucket.addView(newView, widgetIndex);

			newView.initialize();
		}
	}

	/**
	 * Images are loaded for children whose right edge lies within widthBoundary to the left of
	 * boundaryShift, and released for all others. For example, with widthBoundary 2160 and
	 * boundaryShift 3240, the window is 1080 to 3240, so a child whose right edge is at 900 has
	 * its images recycled.
	 */
	public void initOrRestore(int boundaryShift) {
		for (int i = 0; i < views.size(); i++) {
			View p = views.get(i);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) p.getLayoutParams();

			int right = params.leftMargin + params.width;
			int leftBoundary = boundaryShift - widthBoundary;

			if (right <= boundaryShift && right >= leftBoundary) {
				if (p instanceof GenericViewController) {
					((GenericViewController) p).restoreImages();
				}

				else if (p instanceof LabelPrimitive) {
					((LabelPrimitive) p).replaceImage();
				}

				else if (p instanceof ImagePrimitive) {
					((ImagePrimitive) p).replaceImage();
				}

				else if (p instanceof TextFieldPrimitive) {
					((TextFieldPrimitive) p).replaceImage();
				}

				else if (p instanceof MediaSliderPrimitive) {
					((MediaSliderPrimitive) p).replaceImage();
				}
			} else {
				if (p instanceof GenericViewController) {
					((GenericViewController) p).recycleImages();
				}

				else if (p instanceof LabelPrimitive) {
					((LabelPrimitive) p).recycleImages();
				}

				else if (p instanceof ImagePrimitive) {
					((ImagePrimitive) p).recycleImages();
				}

				else if (p instanceof TextFieldPrimitive) {
					((TextFieldPrimitive) p).recycleImages();
				}

				else if (p instanceof MediaSliderPrimitive) {
					((MediaSliderPrimitive) p).recycleImages();
				}
			}
		}
	}
}
