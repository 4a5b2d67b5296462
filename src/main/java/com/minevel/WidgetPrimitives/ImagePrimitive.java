/*
 * An image view whose picture, background colour, corner radius, border, click, swipe, drag and
 * rotation behaviour all come from the `element` configuration map. The constructor reads the
 * settings that need no layout. `initialize` attaches listeners, then (unless told not to) calls
 * `replaceImage`, which picks the normal or alternate image and queues a request with
 * `ImageManager`; the view tag holds the last requested source so an unchanged source is not
 * fetched again. `relayoutView` turns the stored iPhone-pixel geometry into RelativeLayout margins
 * and sizes, either at once or animated. Up to three local broadcast receivers re-run
 * `replaceImage` or `relayoutView`; `onDestroy` unregisters them and sets `wvc` to null, which
 * most other methods dereference.
 */
package com.minevel.WidgetPrimitives;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.GenericViews.WidgetViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.OnSwipeTouchListener;
import com.minevel.Views.ResizeAnimation;
import com.minevel.media.APSMediaPlayer;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Extends RoundedImageView so the border width/colour setters and the image request radius match
 * the rounded background that `onDraw` paints.
 */
public class ImagePrimitive extends RoundedImageView {
    public static final String PRIMITIVE_TYPE = "image";

	/**
	 * Also stops clicks from toggling the background, since the playback receiver then owns
	 * `backgroundToggled`.
	 */
	private String mp; //media player; when set, the image follows the playback state
	
	/**
	 * When true, the view uses the alternate image "ai", the alternate colour "abc" and the
	 * alternate click action "aa". It is flipped by clicks, set by a favourites match in
	 * `initialize`, or driven by the media playback state.
	 */
	private boolean backgroundToggled=false;

	private boolean border=false;
	/**
	 * `borders` is the border width and is read only when "border" is "yes". `cr` is the corner
	 * radius for both the background fill and the loaded image.
	 */
	private int borders=0, cr=0;
	/**
	 * Created on the first draw and then resized in place on later draws, so no new object is
	 * allocated each frame.
	 */
	private RectF rectCorner = null;
	private WidgetViewController wvc;
	/**
	 * Orientation captured at construction, so `relayoutView` can detect a change and reload the
	 * orientation-specific image.
	 */
	private boolean currentOrientationIsLandscape;
	/**
	 * Together these name a form field; if its value is a byte array, that bitmap replaces the URL
	 * image.
	 */
	private String gid, gkey;
	/**
	 * Navigation zone name; matching `navControllerNavigated` broadcasts fade the view in or out.
	 * `bzad` is that fade length in seconds.
	 */
	public String bz;
	/**
	 * `oldalpha` is the start and `alpha` the end of the fade that `relayoutView` animates; an
	 * `alpha` of 0 hides the view.
	 */
	public float alpha=1.0f, oldalpha=1.0f, bzad=0.5f;
	public boolean scaleVertically=true, scaleHorizontally=true;
	public String scaleHorizontallyAlignment="c", scaleVerticallyAlignment="c";
	public HashMap<String, Object> element;
	public int width, height, x, y;  //these are iPhone pixels for proper scaled positioning
	private Paint paintBackground;
	/**
	 * Created on the constructing thread; the rotation task is posted to and runs on that thread's
	 * looper.
	 */
	private Handler mHandler = new Handler();
    /**
     * Milliseconds between successive 5-degree rotation steps.
     */
    private int rotationStepDuration = 10;
	/**
	 * Drag settings: `dragx`/`dragy` allow motion per axis, `snapd` is the snap animation length
	 * in ms, and the bounds are in iPhone pixels; a max of -1 means the screen width or height.
	 */
	public boolean drag;
	public boolean dragx;
	public boolean dragy;
	public int snapd;
	public int minx;
	public int miny;
	public int maxx;
	public int maxy;
	/**
	 * Raw screen coordinates of the previous touch event; each move uses the difference from
	 * these.
	 */
	private float mLastTouchX;
	private float mLastTouchY;
	/**
	 * Degrees the whole canvas is turned about its centre in `onDraw`; the rotation task increases
	 * it.
	 */
	public int angle;
	public String avi;

    //*****************************
    //*** Initializers
    //*****************************

    public ImagePrimitive(Context context) {
        super(context);
    }

    /**
     * `wvc` must be non-null because its activity is the view's context. Image loading and
     * listeners are deferred to `initialize`.
     */
    public ImagePrimitive(HashMap<String, Object> element, WidgetViewController wvc) {
        super(wvc.parentActivity);
        this.element = element;
        avi = GenericViewController.getVarValueString(element, element, "avi", "");
        this.wvc = wvc;

        currentOrientationIsLandscape = GlobalSettings.currentOrientationIsLandscape;
        gid = GenericViewController.getVarValueString(element, element, "gid", null);
        gkey = GenericViewController.getVarValueString(element, element, "gkey", null);
        bz = GenericViewController.getVarValueString(element, element, "bz", null);

        // The navigation receiver is registered only when a zone is configured, and any
        // registration exception is ignored.
        if (bz != null) {
            try {
                LocalBroadcastManager.getInstance(wvc.parentActivity).registerReceiver(navControllerNavigated, new IntentFilter("navControllerNavigated"));
            }
            catch (Exception e) {}
        }

        bzad = GenericViewController.getVarValueFloat(element, element, "bzad", 0.5f);

        drag = GenericViewController.getVarValueString(element, element, "drag", "no").equals("yes");
        dragx = GenericViewController.getVarValueString(element, element, "dragx", "yes").equals("yes");
        dragy = GenericViewController.getVarValueString(element, element, "dragy", "yes").equals("yes");
        // Seconds to milliseconds with truncation, e.g. 0.25 becomes 250.
        snapd = (int) (1000 * GenericViewController.getVarValueFloat(element, element, "snapd", 0.0f));
        minx = GenericViewController.getVarValueInteger(element, element, "minx", 0);
        miny = GenericViewController.getVarValueInteger(element, element, "miny", 0);
        // The -1 defaults act as sentinels that the drag code replaces with the screen
        // width/height.
        maxx = GenericViewController.getVarValueInteger(element, element, "maxx", -1);
        maxy = GenericViewController.getVarValueInteger(element, element, "maxy", -1);

        angle = GenericViewController.getVarValueInteger(element, element, "angle", 0);

        // Fill paint for the rounded background; `replaceImage` sets its colour from "bc" or
        // "abc".
        paintBackground = new Paint();
        paintBackground.setStyle(Paint.Style.FILL);
        paintBackground.setAntiAlias(true);
        paintBackground.setDither(true);
        paintBackground.setFilterBitmap(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle tracks the measured size, so the background fill follows any resize.
        if (rectCorner == null)
            rectCorner = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        else {
            rectCorner.right = getMeasuredWidth();
            rectCorner.bottom = getMeasuredHeight();
        }
        canvas.save();
        // Rotates background and image together about the canvas centre; save/restore keep the
        // rotation from affecting later drawing on the same canvas.
        canvas.rotate(angle, canvas.getWidth() / 2, canvas.getHeight() / 2);

        // Skips the fill for a transparent colour, so only the image is drawn.
        if (paintBackground.getColor() != Color.TRANSPARENT)
            canvas.drawRoundRect(rectCorner, cr, cr, paintBackground);

        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * Passing true skips `replaceImage`, so the caller must load the image itself later. The
     * border and radius read here are also used by `replaceImage`, which means this method should
     * run first.
     */
    public void initialize(boolean doNotInitialize) {
        border = GenericViewController.getVarValueString(element, element, "border", "no").equals("yes");
        if (border)
            borders = GenericViewController.getVarValueInteger(element, element, "borders", 1);
        // Radius comes from "cr", falling back to "icr" and then to 0.
        cr = GenericViewController.getVarValueIntegerRatio(
                element,
                element,
                "cr",
                GenericViewController.getVarValueIntegerRatio(
                        element,
                        element,
                        "icr",
                        0
                )
        );

        // A listener is attached only when "a" exists, even though a toggled click runs the "aa"
        // action instead.
        if (GenericViewController.getVarValueString(element, element, "a", null) != null)
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Check for alternative actions on toggle
                    if (backgroundToggled && element.get("aa") != null) {
                        ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(element, "a"), wvc);
                    }
                    else if (element.get("a") != null) {
                        // A "pr" value such as "[bind:user]" is looked up under key "user" in
                        // `boundValues`. The resolved value is written into `element` only while
                        // the action is built, then the placeholder is put back so the next click
                        // resolves against the current bound values.
                        String oldPr = null;
                        if (element.get("pr") != null) {
                            String pr = (String) element.get("pr");
                            if (pr.contains("[bind:") && (wvc.boundValues != null)) {
                                oldPr = pr;
                                pr = (String) wvc.boundValues.get(pr.replace("[bind:", "").replace("]", ""));
                            }
                            element.put("pr", pr);
                        }
                        ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(element), wvc);
                        if (oldPr != null)
                            element.put("pr", oldPr); //restore the bind placeholder
                    }
                    // Not toggled here when tied to a media player, because playback broadcasts
                    // set the toggle state.
                    if (mp == null)
                        toggleBackground();
                }
            });

        mp = GenericViewController.getVarValueString(element, element, "mp", null);

        if (mp != null)
            try {
                LocalBroadcastManager.getInstance(wvc.parentActivity).registerReceiver(mediaPlaybackStateChanged, new IntentFilter("com.minevel.mp.notifications.statuschanged"));
            }
            catch (Exception e) {}

        // A touch listener that returns true consumes every event, so while dragging is enabled
        // the click listener above never fires and swipe handling is not installed.
        if (drag) {

            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Announces on ACTION_DOWN that touch is off for the drag and on
                            // ACTION_UP that it is back on, so the two events bracket each drag.
                            LocalBroadcastManager.getInstance(wvc.parentActivity).sendBroadcast(new Intent("touchEnablerWidget").putExtra("touchState", false));

                            mLastTouchX = event.getRawX();
                            mLastTouchY = event.getRawY();
                            break;

                        case MotionEvent.ACTION_UP:
                            LocalBroadcastManager.getInstance(wvc.parentActivity).sendBroadcast(new Intent("touchEnablerWidget").putExtra("touchState", true));

                            // Snap lists depend on orientation and are sorted ascending, so ties
                            // in the nearest search resolve to the smaller value.
                            ArrayList<Integer> snapx = GenericViewController.getVarArrayInteger(element, element, GlobalSettings.currentOrientationIsLandscape ? "snaplx" : "snapx", null);
                            if (snapx != null)
                                Collections.sort(snapx);

                            ArrayList<Integer> snapy = GenericViewController.getVarArrayInteger(element, element, GlobalSettings.currentOrientationIsLandscape ? "snaply" : "snapy", null);
                            if (snapy != null)
                                Collections.sort(snapy);

                            // With one snap point the view always moves there. Otherwise the
                            // current margin is converted to iPhone pixels and the nearest point
                            // replaces `closest` only when strictly closer. Example: snapx
                            // [0,100,200] and x=130 give 0 (diff 130), then 100 (diff 30) is kept,
                            // and 200 (diff 70) is not.
                            if (snapx != null)
                                if (snapx.size() == 1) {
                                    x = snapx.get(0);
                                    // The position is stored under both the portrait and landscape
                                    // keys (with "pad" prefixes on tablets), so a later relayout
                                    // in either orientation keeps the dropped spot.
                                    element.put(GlobalSettings.deviceIsTablet ? "padx" : "x", x);
                                    element.put(GlobalSettings.deviceIsTablet ? "padlx" : "lx", x);
                                }
                                else {
                                    int closest = snapx.get(0);
                                    x = UtilitiesClass.androidXToiPhone(params.leftMargin, scaleHorizontally);
                                    for (int value : snapx)
                                        if (Math.abs(x - closest) > Math.abs(value - x))
                                            closest = value;
                                    x = closest;

                                    element.put(GlobalSettings.deviceIsTablet ? "padx" : "x", x);
                                    element.put(GlobalSettings.deviceIsTablet ? "padlx" : "lx", x);
                                }

                            if (snapy != null)
                                if (snapy.size() == 1) {
                                    y = snapy.get(0);
                                    element.put(GlobalSettings.deviceIsTablet ? "pady" : "y", y);
                                    element.put(GlobalSettings.deviceIsTablet ? "padly" : "ly", y);
                                }
                                else {
                                    int closest = snapy.get(0);
                                    y = UtilitiesClass.androidYToiPhone(params.topMargin, scaleVertically);
                                    for (int value : snapy)
                                        if (Math.abs(y - closest) > Math.abs(value - y))
                                            closest = value;
                                    y = closest;

                                    element.put(GlobalSettings.deviceIsTablet ? "pady" : "y", y);
                                    element.put(GlobalSettings.deviceIsTablet ? "padly" : "ly", y);
                                }

                            // Animates from the current margins to the snapped iPhone position
                            // converted back to Android pixels, over `snapd` ms.
                            if ((snapx!=null) || (snapy!=null)) {
                                ResizeAnimation ra = new ResizeAnimation(
                                        ImagePrimitive.this,
                                        params.leftMargin,
                                        params.topMargin,
                                        UtilitiesClass.iPhoneXToAndroid(x, scaleHorizontally, scaleHorizontallyAlignment),
                                        UtilitiesClass.iPhoneYToAndroid(y, scaleVertically, scaleVerticallyAlignment)
                                );
                                ra.setDuration(snapd);
                                startAnimation(ra);
                            }

                            // Records the release point; the next ACTION_DOWN resets it anyway.
                            mLastTouchX = event.getRawX();
                            mLastTouchY = event.getRawY();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // These locals are raw screen coordinates and shadow the iPhone-pixel
                            // fields `x` and `y`, which a move does not update.
                            final float x = event.getRawX(), y = event.getRawY();
                            int dx = (int)(x - mLastTouchX), dy = (int)(y - mLastTouchY);

                            // The step is applied, then fully undone if it leaves the allowed
                            // area, so the view stops short instead of being clamped. Example: min
                            // margin 0, margin 5, dx -8 gives -3, which is rejected and leaves the
                            // margin at 5.
                            if (dragx) {
                                params.leftMargin += dx;

                                //allowed area
                                if ((params.leftMargin < UtilitiesClass.iPhoneXToAndroid(minx, scaleHorizontally, scaleHorizontallyAlignment)) || (params.leftMargin > UtilitiesClass.iPhoneXToAndroid(maxx != -1 ? maxx : UtilitiesClass.getWidth(), scaleHorizontally, scaleHorizontallyAlignment)))
                                    params.leftMargin -= dx;

                                // Saves the dragged position back into `element` as iPhone pixels
                                // under both orientation keys.
                                element.put(GlobalSettings.deviceIsTablet ? "padx" : "x", UtilitiesClass.androidXToiPhone(params.leftMargin, scaleHorizontally));
                                element.put(GlobalSettings.deviceIsTablet ? "padlx" : "lx", UtilitiesClass.androidXToiPhone(params.leftMargin, scaleHorizontally));
                            }
                            if (dragy) {
                                params.topMargin += dy;

                                //allowed positions
                                if ((params.topMargin < UtilitiesClass.iPhoneYToAndroid(miny, scaleVertically, scaleVerticallyAlignment)) || (params.topMargin > UtilitiesClass.iPhoneYToAndroid(maxy != -1 ? maxy : UtilitiesClass.getHeight(), scaleVertically, scaleVerticallyAlignment)))
                                    params.topMargin -= dy;

                                element.put(GlobalSettings.deviceIsTablet ? "pady" : "y", UtilitiesClass.androidYToiPhone(params.topMargin, scaleVertically));
                                element.put(GlobalSettings.deviceIsTablet ? "padly" : "ly", UtilitiesClass.androidYToiPhone(params.topMargin, scaleVertically));
                            }
                            // Applying the changed params is what moves the view on screen.
                            setLayoutParams(params);

                            mLastTouchX = x;
                            mLastTouchY = y;
                            break;
                    }

                    return true;
                }
            });
        } else {

            // Each swipe direction runs the alternative action stored under its own prefix: swl,
            // swr, swt or swb.
            if (GenericViewController.getVarValueString(element, element, "swipe", "no").equals("yes"))
                this.setOnTouchListener(new OnSwipeTouchListener(wvc.parentActivity) {
                    public boolean onSwipeLeft() {
                        ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(element, "swl"), wvc);
                        return true;
                    }

                    public boolean onSwipeRight() {
                        ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(element, "swr"), wvc);
                        return true;
                    }

                    public boolean onSwipeTop() {
                        ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(element, "swt"), wvc);
                        return true;
                    }

                    public boolean onSwipeBottom() {
                        ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(element, "swb"), wvc);
                        return true;
                    }
                });
        }

        // Favourites are read from shared preferences under "appc_favs" plus the category. An
        // entry matches when its "itm" equals "afavitm" and either it has no "appc_favs_key" or
        // that key equals "afavkey". A match only sets the toggle to true; no mismatch ever clears
        // it here.
        if (element.get("afavcat") != null) {
            String categoryName = "appc_favs" + GenericViewController.getString(element, "afavcat");
            ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>) ACoreServices.getFromSharedPreferences(categoryName, new ArrayList<HashMap<String, Object>>());

            for (int i=0; i<favs.size(); i++) {
                HashMap<String, Object> fv = favs.get(i);

                if ((fv.get("itm") != null) && (element.get("afavitm") != null) &&
                        (GenericViewController.getString(fv, "itm").equals(GenericViewController.getString(element, "afavitm"))) &&
                        ((fv.get("appc_favs_key") != null && element.get("afavkey") != null && GenericViewController.getString(fv, "appc_favs_key").equals(GenericViewController.getString(element, "afavkey"))) || fv.get("appc_favs_key") == null)) {
                    //toggle button - item was found in the list
                    backgroundToggled = true;
                }
            }
        }

        if (!doNotInitialize)
            replaceImage();
    }

    /**
     * Runs on the UI thread, so callers may use any thread. Reads the `width`, `height`, `x`, `y`,
     * `alpha` and `oldalpha` fields that callers set beforehand.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void relayoutView(final int duration) {
        wvc.parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();

                // Orientation-specific images are picked by `replaceImage`, so an orientation
                // change forces a reload before the geometry is applied.
                if (currentOrientationIsLandscape != GlobalSettings.currentOrientationIsLandscape) {
                    currentOrientationIsLandscape = GlobalSettings.currentOrientationIsLandscape;

                    replaceImage();
                }

                // A duration of zero sets size and margins directly, with no animation.
                if (duration == 0) {
                    params.width = UtilitiesClass.iPhoneXToAndroid(width, scaleHorizontally);
                    params.height = UtilitiesClass.iPhoneYToAndroid(height, scaleVertically);
                    params.leftMargin = UtilitiesClass.iPhoneXToAndroid(x, scaleHorizontally, scaleHorizontallyAlignment);
                    params.topMargin = UtilitiesClass.iPhoneYToAndroid(y, scaleVertically, scaleVerticallyAlignment);

                    setLayoutParams(params);
                }
                else {
                    // One linear interpolator is shared by the resize and fade. Fill-after is set
                    // only from API 18, so the end state is held on those versions.
                    AnimationSet anims = new AnimationSet(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                        anims.setFillAfter(true);
                    anims.setInterpolator(new LinearInterpolator());

                    ResizeAnimation ra = new ResizeAnimation(
                            ImagePrimitive.this,
                            params.width,
                            params.height,
                            UtilitiesClass.iPhoneXToAndroid(width, scaleHorizontally),
                            UtilitiesClass.iPhoneYToAndroid(height, scaleVertically),
                            params.leftMargin,
                            params.topMargin,
                            UtilitiesClass.iPhoneXToAndroid(x, scaleHorizontally, scaleHorizontallyAlignment),
                            UtilitiesClass.iPhoneYToAndroid(y, scaleVertically, scaleVerticallyAlignment)
                    );
                    anims.addAnimation(ra);

                    // A fade is added only when the opacity actually changes.
                    if (oldalpha != alpha) {
                        AlphaAnimation aa = new AlphaAnimation(oldalpha, alpha);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                            aa.setFillAfter(true);

                        anims.addAnimation(aa);
                    }

                    anims.setDuration(duration);
                    startAnimation(anims);
                }

                // Visibility and clickability are set right away, not when the animation ends.
                // Zero alpha makes the view GONE and not clickable; otherwise it is clickable only
                // when "td" is "no".
                if (alpha == 0.0f) {
                    setVisibility(View.GONE);
                    setClickable(false);
                }
                else {
                    setVisibility(View.VISIBLE);
                    if (GenericViewController.getVarValueString(element, element, "td", "no").equals("no"))
                        setClickable(true);
                    else
                        setClickable(false);
                }
            }
        });
    }

    /**
     * `duration` is the seconds for a full turn made of 72 steps of 5 degrees. Example: "36" gives
     * 36*5000/360 = 500 ms per step. Integer division truncates, so "1" gives 13 ms, and a
     * non-numeric string throws NumberFormatException.
     */
    public void startRotating(String duration) {
        int iduration = Integer.valueOf(duration);
        rotationStepDuration = iduration * 5*1000/360;
        // Removing the pending task first keeps repeated calls from running two rotation loops at
        // once.
        mHandler.removeCallbacks(mRotateTask);
        mHandler.postDelayed(mRotateTask, rotationStepDuration);
    }

    public void stopRotating() {
        mHandler.removeCallbacks(mRotateTask);
    }

    /**
     * Reschedules itself after each step until `stopRotating` removes it. `angle` keeps growing,
     * and the canvas rotate accepts values beyond 360.
     */
    private Runnable mRotateTask = new Runnable() {
        @Override
        public void run() {
            angle += 5;
            invalidate();
            mHandler.postAtTime(this, SystemClock.uptimeMillis() + rotationStepDuration);
        }
    };

    /**
     * Returns "i", the image key that `fastUpdate` reads.
     */
    public String fastUpdateKey() {
        return "i";
    }

    /**
     * With "ah" set to "yes" it does a full `replaceImage`. Otherwise it reloads only the "i"
     * image, ignoring the toggle, alternate image, background colour and border.
     */
    public void fastUpdate() {
        if (GenericViewController.getVarValueString(element, element, "ah", "no").equals("yes"))
            replaceImage();
        else {
            String image = GenericViewController.getVarValueStringLandscape(element, element, "i", null);
            if ((image != null) && image.contains("[bind:") && (wvc != null) && (wvc.boundValues != null))
                image = (String)wvc.boundValues.get(image.replace("[bind:", "").replace("]", ""));
            // The tag holds the last requested source, so an unchanged image is not requested
            // again.
            if ((getTag() == null) || ((getTag() != null) && (!((String)getTag()).equals(image)))) {

                ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
                if (wvc != null)
                    imgreq.aviOfView = wvc.avi;
                // A target size is sent only when both dimensions are known; otherwise
                // `ImageManager` picks the size.
                if ((width != 0) && (height != 0)) {
                    imgreq.width = UtilitiesClass.iPhoneXToAndroid(width, scaleHorizontally);
                    imgreq.height = UtilitiesClass.iPhoneYToAndroid(height, scaleVertically);
                }
                imgreq.url=image;

                imgreq.radius = cr;
                imgreq.imageView=this;

                // Cap insets are used only when both are non-zero; otherwise the content mode
                // applies, with "stf" as the default.
                if ((GenericViewController.getVarValueInteger(element, element, "ilc", 0) != 0) && (GenericViewController.getVarValueInteger(element, element, "itc", 0) != 0)) {
                    imgreq.leftCap = GenericViewController.getVarValueInteger(element, element, "ilc", 0);
                    imgreq.topCap = GenericViewController.getVarValueInteger(element, element, "itc", 0);
                }
                else
                    imgreq.contentMode = GenericViewController.getVarValueString(element, element, "icm", "stf");

                // Keyed by this view, so a newer request replaces any pending one for the same
                // view.
                if (wvc != null)
                    wvc.imgsToLoad.put(imgreq.imageView, imgreq);

                ImageManager.getInstance().getImage(imgreq);

                setTag(image);

                // `postInvalidate` allows this to be called off the UI thread.
                postInvalidate();
            }
        }
    }

    public void replaceImage() {
        String bc;

        // A toggled view uses "abc" when present; otherwise it uses "bc", defaulting to
        // transparent, which `onDraw` skips.
        if (backgroundToggled && (element.get("abc") != null))
            bc = GenericViewController.getString(element, "abc");
        else
            bc = GenericViewController.getVarValueString(element, element, "bc", "transparent");

        if (border) {
            setBorderWidth(borders);
            setBorderColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(element, element, "borderc", "000000")));
        }

        paintBackground.setColor(UtilitiesClass.getColorFromString(bc));

        boolean shouldContinue=true;

        // Unregistering before registering keeps a single registration across repeated calls.
        if ((gid != null) && (gkey != null)) {
            try {
                LocalBroadcastManager.getInstance(wvc.parentActivity).unregisterReceiver(formImageChanged);
            }
            catch (Exception e) {}
            try {
                LocalBroadcastManager.getInstance(wvc.parentActivity).registerReceiver(formImageChanged, new IntentFilter("formImageChanged"));
            }
            catch (Exception e) {}

            // A byte-array value in the form data takes priority over any URL image. This path
            // leaves the tag unchanged.
            HashMap<String,Object> data=UtilitiesClass.dataForForm(gid);
            if ((data!=null) && (data.get(gkey) instanceof byte[])) {
                byte[] temp=(byte[])data.get(gkey);
                setImageBitmap(BitmapFactory.decodeByteArray(temp, 0, temp.length));
                shouldContinue=false;
            }
        }

        if (shouldContinue) {
            String selectedImage;
            // When toggled, "ai" is preferred, falling back to "i".
            if (backgroundToggled)
                selectedImage = GenericViewController.getVarValueStringLandscape(element, element, "ai", GenericViewController.getVarValueStringLandscape(element, element, "i", null));
            else
                selectedImage = GenericViewController.getVarValueStringLandscape(element, element, "i", null);

            if (selectedImage!=null) {
                // Resolves a "[bind:name]" source from the controller's bound values.
                if (selectedImage.contains("[bind:") && (wvc.boundValues!=null))
                    selectedImage = (String)wvc.boundValues.get(selectedImage.replace("[bind:", "").replace("]", ""));

                if ((getTag()==null) || ((getTag()!=null) && (!((String)getTag()).equals(selectedImage)))) {

                    ImageManager.ImageRequest imgreq=new ImageManager.ImageRequest();
                    if (wvc!=null)
                        imgreq.aviOfView=wvc.avi;
                    if ((width!=0) && (height!=0)) {
                        imgreq.width=UtilitiesClass.iPhoneXToAndroid(width, scaleHorizontally);
                        imgreq.height=UtilitiesClass.iPhoneYToAndroid(height, scaleVertically);
                    }
                    imgreq.url=selectedImage;

                    imgreq.radius=cr;
                    imgreq.imageView=this;

                    if ((GenericViewController.getVarValueInteger(element, element, "ilc", 0)!=0) && (GenericViewController.getVarValueInteger(element, element, "itc", 0)!=0)) {
                        imgreq.leftCap=GenericViewController.getVarValueInteger(element, element, "ilc", 0);
                        imgreq.topCap=GenericViewController.getVarValueInteger(element, element, "itc", 0);
                    }
                    else
                        imgreq.contentMode=GenericViewController.getVarValueString(element, element, "icm", "stf");

                    // The request map is used only when the controller and its map exist.
                    if ((wvc != null) && (wvc.imgsToLoad != null))
                        wvc.imgsToLoad.put(imgreq.imageView, imgreq);

                    ImageManager.getInstance().getImage(imgreq);

                    setTag(selectedImage);
                }
            }
            else {
                // With no image configured, the background drawable and bitmap are cleared and the
                // tag is reset, so any later source loads again.
                if (getBackground()!=null) {
                    getBackground().setCallback(null);
                    setBackgroundDrawable(null);
                }
                setImageBitmap(null);
                setTag(null);
            }
        }

        // A hidden view (alpha 0) or a "td" value other than "no" makes the view not clickable.
        if ((alpha != 0.0f) && GenericViewController.getVarValueString(element, element, "td", "no").equals("no"))
            setClickable(true);
        else
            setClickable(false);

        // Redraws so a new background colour or border shows even when no image was requested.
        postInvalidate();
    }

    public int contentHeight() {
        return height;
    }

    /**
     * The flag always flips, but the image reloads only when both "i" and "ai" exist. A
     * colour-only toggle ("abc") therefore shows at the next `replaceImage`.
     */
    public void toggleBackground() {
        backgroundToggled=!backgroundToggled;

        if (element.get("i")!=null && element.get("ai")!=null)
            replaceImage();
    }

    /**
     * Clearing the tag makes the next `replaceImage` request the image again instead of skipping
     * it.
     */
    public void recycleImages() {
        if (getBackground()!=null) {
            getBackground().setCallback(null);
            setBackgroundDrawable(null);
        }
        setImageBitmap(null);
        setTag(null);
    }

    /**
     * Stops rotation and removes all three receivers. Each removal has its own try block, so one
     * failure does not skip the others.
     */
    public void onDestroy() {
        if (getBackground()!=null) {
            getBackground().setCallback(null);
            setBackgroundDrawable(null);
        }
        setImageBitmap(null);

        stopRotating();

        try {
            LocalBroadcastManager.getInstance(wvc.parentActivity).unregisterReceiver(formImageChanged);
        }
        catch (Exception e) {}

        try {
            LocalBroadcastManager.getInstance(wvc.parentActivity).unregisterReceiver(navControllerNavigated);
        }
        catch (Exception e) {}

        try {
            LocalBroadcastManager.getInstance(wvc.parentActivity).unregisterReceiver(mediaPlaybackStateChanged);
        }
        catch (Exception e) {}

        // After this, `wvc` is null.
        wvc = null;
    }

    //****************************
    //*** BroadcastReceivers
    //****************************

    private BroadcastReceiver formImageChanged=new BroadcastReceiver() {
        // Registered only from `replaceImage`, and it reacts only to broadcasts naming this view's
        // form and key.
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((gid!=null) && (gkey!=null))
                if (intent.getStringExtra("gid").equals(gid) && intent.getStringExtra("gkey").equals(gkey))
                    replaceImage();
        }
    };

    /**
     * Show fades from 0 up to the controller's alpha for this element; hide fades from the current
     * alpha to 0, which `relayoutView` then makes GONE.
     */
    private BroadcastReceiver navControllerNavigated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String navz = intent.getStringExtra("navz");
            boolean show = intent.getBooleanExtra("show", false);

            if ((navz != null) && (bz != null) && (navz.equals(bz))) {
                if (show) {
                    oldalpha = 0.0f;
                    alpha = wvc.getAlphaForElement(element);
                }
                else {
                    oldalpha = alpha;
                    alpha = 0.0f;
                }

                // `bzad` is in seconds, e.g. 0.5 gives a 500 ms fade.
                relayoutView((int) (bzad * 1000));
            }
        }

    };

    /**
     * The toggle follows whether the shared player instance is playing; the broadcast is not
     * checked against `mp`.
     */
    private BroadcastReceiver mediaPlaybackStateChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (APSMediaPlayer.getInstance().playbackState() == APSMediaPlayer.MPMoviePlaybackState.MPMoviePlaybackPlaying)
                backgroundToggled = true;
            else
                backgroundToggled = false;

            // Any exception while reloading the image is ignored, so the broadcast does not fail.
            try {
                replaceImage();
            }
            catch (Exception e) {}
        }
    };
}
