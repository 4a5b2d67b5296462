/*
 * Shows a single-line text view configured from an element map. The constructor reads the drag
 * limits and creates the two paints. initialize reads the border and corner settings, and when
 * inited is false it runs replaceImage. replaceImage applies colours, padding, stored form text,
 * hint, text style and an optional background image, and wires a click that runs any action and
 * opens DatePickerPrimitiveDialog. relayoutView reads the public x, y, width, height, alpha and
 * oldalpha fields and turns them into layout params on the UI thread, either at once or by
 * animation. onDraw paints the background, the text and the border inside one alpha layer.
 */
package com.minevel.WidgetPrimitives;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevel.CoreServices.CoreGlobalSettings;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.GenericViews.WidgetViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageReceivedInterface;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.ResizeAnimation;
import com.makeramen.RoundedImageView;

import java.util.HashMap;

public class DatePickerPrimitive extends TextView {

    /**
     * Padding in element units; replaceImage fills these from np or from the separate
     * lnp/rnp/tnp/bnp keys, then scales them with getIntegerRatio before calling setPadding.
     */
    private int topPadding;
    private int leftPadding;
    private int rightPadding;
    private int bottomPadding;
    /**
     * Position and size in element coordinates; relayoutView converts them to pixels with the
     * UtilitiesClass X/Y helpers, using the scale flags and alignment strings below.
     */
    public int x;
    public int y;
    public int height;
    public int width;

    public static final String PRIMITIVE_TYPE = "textfield";

    /**
     * borders is the stroke width and is also added around width and height in relayoutView; it
     * stays 0 unless initialize finds border set.
     */
    private boolean border = false;
    private int borders = 0;

    /**
     * Used as both radii of the background and border rounded rectangles in onDraw.
     */
    private float cr = 0;

    /**
     * Created on the first draw and only resized on later draws.
     */
    private RectF rectCorner = null;

    /**
     * relayoutView animates from oldalpha to alpha only when the two differ, and onDraw applies
     * alpha to its saved layer; an alpha of exactly 0 hides the view and disables clicks.
     */
    public float alpha = 1;
    public float oldalpha = 1;

    public boolean scaleVertically  = true;
    public boolean scaleHorizontally = true;
    public String scaleHorizontallyAlignment = "c";
    public String scaleVerticallyAlignment = "c";

    /**
     * Every setting is looked up here through the getVarValue helpers, each with its own default.
     */
    private HashMap<String, Object> element;
    public String avi;
    private WidgetViewController wvc;
    /**
     * Orientation as of the last relayoutView; when it changes, replaceImage runs again so that
     * values are re-read for the new orientation.
     */
    private boolean currentOrientationIsLandscape;
    /**
     * gid and gkey locate this field's value for dataForForm and putDataToGID; both default to
     * null.
     */
    private String gid;
    private String gkey;

    /**
     * drag defaults to off and dragx and dragy default to on; maxx and maxy fall back to -1 when
     * absent.
     */
    public boolean drag;
    public boolean dragx;
    public boolean dragy;
    public int snapd;
    public int minx, miny, maxx, maxy;

    private Paint paintCorner;
    private Paint paintBackground;

    /**
     * Leaves element, wvc and both paints unset, so onDraw, initialize and replaceImage need the
     * element-based constructor.
     */
    public DatePickerPrimitive(Context context) {
        super(context);
    }

    public DatePickerPrimitive(HashMap<String, Object> element, WidgetViewController wvc) {
        super(wvc.parentActivity);

        this.element = element;
        this.avi = GenericViewController.getVarValueString(element, element, "avi", "");
        this.wvc = wvc;
        this.currentOrientationIsLandscape = GlobalSettings.currentOrientationIsLandscape;
        this.gid = GenericViewController.getVarValueString(element, element,"gid",null);
        this.gkey = GenericViewController.getVarValueString(element, element,"gkey",null);

        this.drag = GenericViewController.getVarValueString(element, element, "drag", "no").equals("yes");
        this.dragx = GenericViewController.getVarValueString(element, element, "dragx", "yes").equals("yes");
        this.dragy = GenericViewController.getVarValueString(element, element, "dragy", "yes").equals("yes");
        // snapd is multiplied by 1000 and truncated, so 0.25 becomes 250.
        this.snapd = (int) (1000 * GenericViewController.getVarValueFloat(element, element, "snapd", 0));
        this.minx = GenericViewController.getVarValueInteger(element, element, "minx", 0);
        this.miny = GenericViewController.getVarValueInteger(element, element, "miny", 0);
        this.maxx = GenericViewController.getVarValueInteger(element, element, "maxx", -1);
        this.maxy = GenericViewController.getVarValueInteger(element, element, "maxy", -1);

        // Both paints exist before initialize runs, so replaceImage can colour them: the stroke
        // paint is for the border and the fill paint is for the background.
        paintCorner = new Paint();
        paintCorner.setStyle(Paint.Style.STROKE);
        paintCorner.setAntiAlias(true);
        paintBackground = new Paint();
        paintBackground.setStyle(Paint.Style.FILL);
        paintBackground.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rectCorner == null) rectCorner = new RectF(0,0,getMeasuredWidth(),getMeasuredHeight());
        else {
            rectCorner.right = getMeasuredWidth();
            rectCorner.bottom = getMeasuredHeight();
        }

        // raw save flags: 4 = has alpha layer, 2 = clip
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // The layer alpha is alpha scaled to 0–255; for example, 0.5 gives Math.round(127.5) =
            // 128. The background, text and border drawn below all go into this layer.
            canvas.saveLayerAlpha(rectCorner, Math.round(alpha*255), 4);
        } else {
            canvas.saveLayerAlpha(rectCorner,Math.round(alpha*255), 2);
        }

        // Drawn before super.onDraw so that the text sits on top; a transparent fill skips it.
        if (paintBackground.getColor() != Color.TRANSPARENT) canvas.drawRoundRect(rectCorner, cr, cr, paintBackground);

        super.onDraw(canvas);

        // Drawn last so that it overlays the text at the edges; it needs both the border flag and
        // a stroke colour that is not transparent.
        if (border && paintCorner.getColor() != Color.TRANSPARENT) canvas.drawRoundRect(rectCorner, cr, cr, paintCorner);
    }

    /**
     * Reads gkey straight from the map on each call, not through getVarValueString as the gkey
     * field was.
     */
    public String getGkey()
    {
        return (String)element.get("gkey");
    }

    /**
     * With inited true, only border, borders and cr are re-read; replaceImage runs only when
     * inited is false.
     */
    public void initialize(boolean inited)
    {
        this.border = GenericViewController.getVarValueString(element, element, "border", "no").equals("yes");
        if(border)
        {
            // Defaults to 1 when border is on; when border is off, borders keeps its previous
            // value.
            this.borders = GenericViewController.getVarValueInteger(element, element, "borders", 1);
        }
        this.cr = GenericViewController.getVarValueInteger(element, element, "cr", 0);

        if (!inited)
            replaceImage();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void relayoutView(final int duration)
    {
        // Runs through runOnUiThread, so when called from another thread it may run after this
        // method returns and read the public fields as they are then.
        wvc.parentActivity.runOnUiThread(new Runnable() { @Override public void run() {

            // The cast requires the view to sit in a RelativeLayout.
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)getLayoutParams();
            // The fields grow in place on each call; for example, width 100 with borders 2 becomes
            // 104, and 108 after a second call.
            width += borders*2;
            height += borders*2;

            if (currentOrientationIsLandscape != GlobalSettings.currentOrientationIsLandscape) {
                currentOrientationIsLandscape = GlobalSettings.currentOrientationIsLandscape;
                replaceImage();
            }
            // A zero duration sets the final params at once and applies alpha with a zero-length
            // animation; otherwise a ResizeAnimation runs from the current params to the converted
            // targets.
            if (duration == 0) {
                rlp.width = UtilitiesClass.iPhoneXToAndroid(width, scaleHorizontally);
                rlp.height = UtilitiesClass.iPhoneYToAndroid(height, scaleVertically);
                rlp.leftMargin = UtilitiesClass.iPhoneXToAndroid(x, scaleHorizontally, scaleHorizontallyAlignment);
                rlp.topMargin = UtilitiesClass.iPhoneYToAndroid(y, scaleVertically, scaleVerticallyAlignment);
                setLayoutParams(rlp);
                AlphaAnimation aa;
                if (oldalpha != alpha) {
                    aa = new AlphaAnimation(oldalpha, alpha);
                    // fillAfter is set only on JELLY_BEAN_MR2 and later, so on older versions the
                    // alpha change is not kept once the animation ends.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) aa.setFillAfter(true);
                    aa.setDuration(0);
                    startAnimation(aa);
                }

            } else {
                AnimationSet anims = new AnimationSet(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) anims.setFillAfter(true);
                anims.setInterpolator(new LinearInterpolator());
                ResizeAnimation ra = new ResizeAnimation(DatePickerPrimitive.this, rlp.width, rlp.height,
                        UtilitiesClass.iPhoneXToAndroid(width, scaleHorizontally),
                        UtilitiesClass.iPhoneYToAndroid(height, scaleVertically), rlp.leftMargin, rlp.topMargin,
                        UtilitiesClass.iPhoneXToAndroid(x, scaleHorizontally, scaleHorizontallyAlignment),
                        UtilitiesClass.iPhoneYToAndroid(y, scaleVertically, scaleVerticallyAlignment));
                AlphaAnimation aa;
                anims.addAnimation(ra);
                // Alpha joins the set only when it changed, and then shares the set's duration and
                // linear interpolator.
                if (oldalpha != alpha) {
                    aa = new AlphaAnimation(oldalpha, alpha);
                    anims.addAnimation(aa);
                }
                anims.setDuration(duration);

                startAnimation(anims);
            }

            if (alpha == 0f) {
                setVisibility(View.GONE);
                setClickable(false);
            } else {
                setVisibility(View.VISIBLE);
                // Any td value other than no keeps the view unclickable even while it is visible.
                if (GenericViewController.getVarValueString(element, element, "td", "no").equals("no")) setClickable(true);
                else setClickable(false);
            }

            invalidate();
        }});
    }

    public void replaceImage()
    {
        // bc is the background fill, and without a border it is also the stroke colour.
        String bc = GenericViewController.getVarValueString(element, element, "bc", "transparent");

        if (border) {
            // also create borders
            paintCorner.setStrokeWidth(borders);
            paintCorner.setColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(element, element, "borderc", "000000")));
        }
        else
            paintCorner.setColor(UtilitiesClass.getColorFromString(bc));
        paintBackground.setColor(UtilitiesClass.getColorFromString(bc));
        // np holds values joined by "::". One part sets all four sides, two parts set top/bottom
        // and then left/right (4::8 gives top and bottom 4, left and right 8), and four parts run
        // top, right, bottom, left. Any other count keeps the previous padding, and a part that is
        // not a number throws NumberFormatException.
        if (element.get("np") != null) {
            String[] np = GenericViewController.getString(element, "np").split("::", -1);
            if (np.length == 1) {
                topPadding = Integer.parseInt(np[0]);
                bottomPadding = topPadding;
                leftPadding = topPadding;
                rightPadding = topPadding;
            }
            else if (np.length == 2) {
                topPadding = Integer.parseInt(np[0]);
                bottomPadding = topPadding;
                leftPadding = Integer.parseInt(np[1]);
                rightPadding = leftPadding;
            }
            else if (np.length == 4) {
                topPadding = Integer.parseInt(np[0]);
                bottomPadding = Integer.parseInt(np[2]);
                leftPadding = Integer.parseInt(np[3]);
                rightPadding = Integer.parseInt(np[1]);
            }
        }
        else
        {
            // Without np, each side is read separately and defaults to 0.
            leftPadding = GenericViewController.getVarValueInteger(element, element, "lnp", 0);
            rightPadding = GenericViewController.getVarValueInteger(element, element, "rnp", 0);
            topPadding = GenericViewController.getVarValueInteger(element, element, "tnp", 0);
            bottomPadding = GenericViewController.getVarValueInteger(element, element, "bnp", 0);
        }
        setPadding(GenericViewController.getIntegerRatio(leftPadding), GenericViewController.getIntegerRatio(topPadding),
         GenericViewController.getIntegerRatio(rightPadding), GenericViewController.getIntegerRatio(bottomPadding));

        String grs = GenericViewController.getVarValueString(element, element, "res","no");
        // res yes clears the stored value first, so the default-value branch below applies
        // whenever dv is present.
        if (grs.equals("yes")) {
            UtilitiesClass.putDataToGID(gid, gkey, "");
        }

        HashMap<String, Object> formData = UtilitiesClass.dataForForm(gid);

        // fall back to the default value when the form has no value for this key
        if ((formData.get(gkey) == null || (formData.get(gkey) != null && GenericViewController.getString(formData,gkey).length() == 0)) && element.get("dv") != null) {
            String dv = GenericViewController.getString(element, "dv");
            setText(dv);
            // The default is both shown and written back to the store for gid/gkey.
            UtilitiesClass.putDataToGID(gid, gkey, dv);
        } else {
            // With no stored value and no dv, the current text is left unchanged.
            if (formData.get(gkey) != null) setText(GenericViewController.getString(formData,gkey));
        }

        setHint(GenericViewController.getVarValueLocalizedString(element,element,"n",""));
        setBackgroundColor(Color.TRANSPARENT);
        int plhc = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(element, element, "plhc", "ffcccc"));
        setHintTextColor(plhc);
        setEllipsize(TextUtils.TruncateAt.END);
        setSingleLine(true);
        setMaxLines(1);
        // ns defaults to 15 and is converted by getFontSize, so the size is set in raw pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,UtilitiesClass.getFontSize(wvc,GenericViewController.getVarValueInteger(element,element,"ns",15)));
        setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(element, element, "nc", "000000")));
        setGravity(UtilitiesClass.getTextAlignment(GenericViewController.getVarValueString(element, element,"na","l")) | Gravity.CENTER_VERTICAL);
        String kt = GenericViewController.getVarValueString(element, element, "kt","alph");

        // alph and nap give plain text, ea and u give the email and URI variations, decp gives
        // decimal numbers, and nbp or any other value gives plain numbers.
        if (kt.equals("alph") || kt.equals("nap")) {
            setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (kt.equals("ea")) {
            setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (kt.equals("u")) {
            setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        } else if (kt.equals("nbp")) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (kt.equals("decp")) {
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        if (GenericViewController.getVarValueString(element, element, "sec","no").equals("yes")) {
            setTransformationMethod(new PasswordTransformationMethod());
        }

        String sel = GenericViewController.getVarValueString(element, element, "sel","no");

        if (sel.equals("yes"))
        {
            // After 500 ms, a down event and an up event at local point 0,0 go through the normal
            // touch path, where the click listener set below can receive them; both events are
            // recycled after dispatch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MotionEvent tapEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);

                    MotionEvent releaseEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);

                    dispatchTouchEvent(tapEvent);
                    dispatchTouchEvent(releaseEvent);

                    tapEvent.recycle();
                    releaseEvent.recycle();
                }
            },500);
        }

        // Replaced on every replaceImage call. Any a action runs first, and then the dialog gets
        // this view and the element map.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Be sure to handle the "a" action if present
                if (element.containsKey("a")) {
                    ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(element), wvc);
                }

                DatePickerPrimitiveDialog.getInstance(DatePickerPrimitive.this, element).show(CoreGlobalSettings.getFragmentManager(), "datepickerdialog");

            }
        });

        String selectedImage = GenericViewController.getVarValueStringLandscape(element, element, "i",null);
        if (selectedImage != null) {
            // The tag holds the URL last requested, so repeating a call with the same i skips the
            // reload.
            if (getTag() == null || (getTag() != null && !((String)getTag()).equals(selectedImage)))
            {
                ImageManager.ImageRequest imgreq= new ImageManager.ImageRequest();
                imgreq.aviOfView = wvc.avi;
                // A target size is sent only when both width and height are non-zero.
                if (width != 0 && height != 0) {
                    imgreq.width = UtilitiesClass.iPhoneXToAndroid(width, scaleHorizontally);
                    imgreq.height = UtilitiesClass.iPhoneYToAndroid(height, scaleVertically);
                }
                imgreq.url = selectedImage;
                // A fresh RoundedImageView serves as the key in imgsToLoad, while the loaded
                // bitmap becomes this view's background.
                imgreq.imageView = new RoundedImageView(wvc.parentActivity);
                imgreq.labelPrimitive = true;
                imgreq.radius = GenericViewController.getVarValueInteger(element, element,"cr",0);

                // Cap insets are used only when both ilc and itc are non-zero; otherwise icm,
                // defaulting to stf, sets the content mode.
                if (GenericViewController.getVarValueInteger(element, element, "ilc", 0) != 0 && GenericViewController.getVarValueInteger(element, element, "itc", 0) != 0){
                    imgreq.leftCap = GenericViewController.getVarValueInteger(element, element, "ilc",0);
                    imgreq.topCap= GenericViewController.getVarValueInteger(element, element, "itc",0);
                } else {
                    imgreq.contentMode = GenericViewController.getVarValueString(element, element, "icm","stf");
                }
                imgreq.imageReceivedInterface = new ImageReceivedInterface() {
                    @Override
                    public void result(ImageManager.ImageRequest imgreq, Bitmap loadedImage, final Bitmap overlayBitmap) {

                        setBackgroundDrawable(new BitmapDrawable(getResources(),loadedImage));
                    }
                };

                wvc.imgsToLoad.put(imgreq.imageView, imgreq);
                ImageManager.getInstance().getImage(imgreq);
                setTag(selectedImage);
            }

        } else {

            // With no image, the old background's callback is detached and the background cleared,
            // and the tag is reset below so that a later i loads again.
            if (getBackground() != null) {
                getBackground().setCallback(null);
                setBackgroundDrawable(null);
            }
            setTag(null);
        }

        // Uses the same rule as relayoutView: an alpha of 0, or a td value other than no, disables
        // clicks.
        if (alpha == 0f || !(GenericViewController.getVarValueString(element, element, "td", "no").equals("no")))
            setClickable(false);
        else
            setClickable(true);


        postInvalidate();
    }

    /**
     * Includes any borders*2 added to height by earlier relayoutView calls.
     */
    public int contentHeight()
    {
        return height;
    }

    public WidgetViewController getWvc() {
        return wvc;
    }

    /**
     * Clearing the tag makes the next replaceImage request the image again.
     */
    public void recycleImages() {
        if (getBackground() != null) {
            getBackground().setCallback(null);
            setBackgroundDrawable(null);
        }
        setTag(null);
    }
    /**
     * Keeps the tag but drops wvc, after which relayoutView and replaceImage can no longer reach
     * the controller.
     */
    public void onDestroy() {
        if (getBackground() != null) {
            getBackground().setCallback(null);
            setBackgroundDrawable(null);
        }
        wvc = null;
    }
}
