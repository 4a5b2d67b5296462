/*
 * Keeps an EditText in step with one value of the form store. replaceImage fills the field from
 * UtilitiesClass.dataForForm(gid), and a TextWatcher writes every change back with putDataToGID
 * under the gid and gkey read once in the constructor. replaceImage also applies the element's
 * padding, font, colours, keyboard type, password mask and background image, while onDraw paints
 * the rounded fill and border around the text. initialize reads the border and corner settings
 * that replaceImage and onDraw use, and relayoutView places and fades the field on the UI thread.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/**
 * An editable field whose text lives in the form store under gid/gkey: it shows the stored
 * value (or "dv") and stores every change. The keyboard's action key runs the element's "a".
 * It is configured from the element map like DatePickerPrimitive, with coordinates in the
 * layout's source units.
 */
public class TextFieldPrimitive extends EditText {

    /**
     * Paddings in source units; replaceImage converts them with getIntegerRatio before calling
     * setPadding.
     */
    private int topPadding;
    private int leftPadding;
    private int rightPadding;
    private int bottomPadding;
    public int x;
    public int y;
    public int height;
    public int width;

    /**
     * The border flag, and its stroke width "borders" (default 1), which is read only when border
     * is on.
     */
    private boolean border = false;
    private int borders = 0;

    /**
     * Corner radius shared by the fill and the border.
     */
    private float cr = 0;

    /**
     * Reused across frames; onDraw only updates its right and bottom edges.
     */
    private RectF rectCorner = null;

    public float alpha = 1;
    public float oldalpha = 1;

    public boolean scaleVertically  = true;
    public boolean scaleHorizontally = true;
    public String scaleHorizontallyAlignment = "c";
    public String scaleVerticallyAlignment = "c";

    private HashMap<String, Object> element;
    public String avi;
    private WidgetViewController wvc;
    /**
     * Orientation seen at construction or at the last rerun; relayoutView compares it with
     * GlobalSettings to detect a rotation.
     */
    private boolean currentOrientationIsLandscape;
    private String gid;
    private String gkey;

    /**
     * paintCorner strokes the border and paintBackground fills behind the text; replaceImage sets
     * both colours.
     */
    private Paint paintCorner;
    private Paint paintBackground;

    public TextFieldPrimitive(HashMap<String, Object> element, WidgetViewController wvc) {
        super(wvc.parentActivity);

        this.element = element;
        this.avi = GenericViewController.getVarValueString(element, element, "avi", "");
        this.wvc = wvc;
        this.currentOrientationIsLandscape = GlobalSettings.currentOrientationIsLandscape;
        this.gid = GenericViewController.getVarValueString(element, element,"gid",null);
        this.gkey = GenericViewController.getVarValueString(element, element,"gkey",null);

        paintCorner = new Paint();
        paintCorner.setStyle(Paint.Style.STROKE);
        paintCorner.setAntiAlias(true);
        paintBackground = new Paint();
        paintBackground.setStyle(Paint.Style.FILL);
        paintBackground.setAntiAlias(true);
        // the fill and border come from onDraw, or the image from replaceImage
        setBackgroundColor(Color.TRANSPARENT);

        // every edit goes to the form store at once
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs for programmatic setText, so the text replaceImage sets, including a
                // "dv" default, is written to the store as well.
                UtilitiesClass.putDataToGID(gid, gkey, s.toString());
            }
        });

        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The element's action runs only while wvc is set, because onDestroy clears it.
                if (element.containsKey("a") && TextFieldPrimitive.this.wvc != null) {
                    ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(element), TextFieldPrimitive.this.wvc);
                }
                // Returning false leaves the event unconsumed, so the keyboard's own handling of
                // the action still runs.
                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rect spans the full measured size, so the fill and border cover the whole view
        // regardless of padding.
        if (rectCorner == null) rectCorner = new RectF(0,0,getMeasuredWidth(),getMeasuredHeight());
        else {
            rectCorner.right = getMeasuredWidth();
            rectCorner.bottom = getMeasuredHeight();
        }

        // the field scrolls its text, so the frame follows the scroll
        canvas.save();
        canvas.translate(getScrollX(), getScrollY());
        // The fill is drawn before super.onDraw so the text sits on top of it, and it is skipped
        // when the colour is fully transparent.
        if (paintBackground.getColor() != Color.TRANSPARENT) canvas.drawRoundRect(rectCorner, cr, cr, paintBackground);
        canvas.restore();

        super.onDraw(canvas);

        canvas.save();
        canvas.translate(getScrollX(), getScrollY());
        // The border is drawn after the text so it stays on top. With border off nothing is drawn,
        // whatever colour paintCorner holds.
        if (border && paintCorner.getColor() != Color.TRANSPARENT) canvas.drawRoundRect(rectCorner, cr, cr, paintCorner);
        canvas.restore();
    }

    public String getGkey()
    {
        // Reads "gkey" straight from the map, so it returns null when the key is absent.
        return (String)element.get("gkey");
    }

    public void initialize(boolean inited)
    {
        // The border is on only for the exact value "yes". When it is off, "borders" keeps its old
        // value, which starts at 0.
        this.border = GenericViewController.getVarValueString(element, element, "border", "no").equals("yes");
        if(border)
        {
            this.borders = GenericViewController.getVarValueInteger(element, element, "borders", 1);
        }
        // Read as an integer and widened to float for drawRoundRect.
        this.cr = GenericViewController.getVarValueInteger(element, element, "cr", 0);

        // Only the first setup calls replaceImage, but border and cr are reread on every call.
        if (!inited)
            replaceImage();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void relayoutView(final int duration)
    {
        wvc.parentActivity.runOnUiThread(new Runnable() { @Override public void run() {

            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)getLayoutParams();

            // After a rotation, replaceImage reruns in full. That rereads "i" for the new
            // orientation, reloads the text from the store and repeats any "res" clear.
            if (currentOrientationIsLandscape != GlobalSettings.currentOrientationIsLandscape) {
                currentOrientationIsLandscape = GlobalSettings.currentOrientationIsLandscape;
                replaceImage();
            }
            // Duration 0 writes the converted frame at once and applies alpha with a zero-length
            // animation kept by fillAfter; otherwise size, margins and alpha animate together from
            // the current params.
            if (duration == 0) {
                rlp.width = UtilitiesClass.iPhoneXToAndroid(width, scaleHorizontally);
                rlp.height = UtilitiesClass.iPhoneYToAndroid(height, scaleVertically);
                rlp.leftMargin = UtilitiesClass.iPhoneXToAndroid(x, scaleHorizontally, scaleHorizontallyAlignment);
                rlp.topMargin = UtilitiesClass.iPhoneYToAndroid(y, scaleVertically, scaleVerticallyAlignment);
                setLayoutParams(rlp);
                if (oldalpha != alpha) {
                    AlphaAnimation aa = new AlphaAnimation(oldalpha, alpha);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) aa.setFillAfter(true);
                    aa.setDuration(0);
                    startAnimation(aa);
                }
            } else {
                AnimationSet anims = new AnimationSet(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) anims.setFillAfter(true);
                anims.setInterpolator(new LinearInterpolator());
                ResizeAnimation ra = new ResizeAnimation(TextFieldPrimitive.this, rlp.width, rlp.height,
                        UtilitiesClass.iPhoneXToAndroid(width, scaleHorizontally),
                        UtilitiesClass.iPhoneYToAndroid(height, scaleVertically), rlp.leftMargin, rlp.topMargin,
                        UtilitiesClass.iPhoneXToAndroid(x, scaleHorizontally, scaleHorizontallyAlignment),
                        UtilitiesClass.iPhoneYToAndroid(y, scaleVertically, scaleVerticallyAlignment));
                anims.addAnimation(ra);
                if (oldalpha != alpha) {
                    anims.addAnimation(new AlphaAnimation(oldalpha, alpha));
                }
                anims.setDuration(duration);
                startAnimation(anims);
            }

            // hidden fields take no input; "td" disables the field
            if (alpha == 0f) {
                setVisibility(View.GONE);
                setEnabled(false);
            } else {
                setVisibility(View.VISIBLE);
                setEnabled(GenericViewController.getVarValueString(element, element, "td", "no").equals("no"));
            }

            // Redraws so that onDraw sizes the fill and border rect to the new measured size.
            invalidate();
        }});
    }

    public void replaceImage()
    {
        // bc colours the fill, and also the border paint when the border is off. Its default,
        // "transparent", makes onDraw skip the fill.
        String bc = GenericViewController.getVarValueString(element, element, "bc", "transparent");

        if (border) {
            paintCorner.setStrokeWidth(borders);
            paintCorner.setColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(element, element, "borderc", "000000")));
        }
        else
            paintCorner.setColor(UtilitiesClass.getColorFromString(bc));
        paintBackground.setColor(UtilitiesClass.getColorFromString(bc));
        if (element.get("np") != null) {
            // np is all sides, vertical::horizontal, or top::right::bottom::left
            String[] np = GenericViewController.getString(element, "np").split("::", -1);
            // split with limit -1 keeps trailing empty parts in the count, and every part must be
            // an integer. For example, "4::8" gives 4 at top and bottom and 8 at left and right;
            // "1::2::3::4" gives top 1, right 2, bottom 3, left 4. Three parts leave all four
            // paddings as they were.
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
            // Without "np", each side has its own key, defaulting to 0.
            leftPadding = GenericViewController.getVarValueInteger(element, element, "lnp", 0);
            rightPadding = GenericViewController.getVarValueInteger(element, element, "rnp", 0);
            topPadding = GenericViewController.getVarValueInteger(element, element, "tnp", 0);
            bottomPadding = GenericViewController.getVarValueInteger(element, element, "bnp", 0);
        }
        setPadding(GenericViewController.getIntegerRatio(leftPadding), GenericViewController.getIntegerRatio(topPadding),
         GenericViewController.getIntegerRatio(rightPadding), GenericViewController.getIntegerRatio(bottomPadding));

        // res="yes" empties the stored value before it is read below, so the field then shows "dv"
        // or nothing.
        if (GenericViewController.getVarValueString(element, element, "res","no").equals("yes")) {
            UtilitiesClass.putDataToGID(gid, gkey, "");
        }

        HashMap<String, Object> formData = UtilitiesClass.dataForForm(gid);

        // the default value applies while the store has none for this key
        if ((formData.get(gkey) == null || GenericViewController.getString(formData,gkey).length() == 0) && element.get("dv") != null) {
            // With nothing stored (or an empty string) and a dv of "N/A", the field shows N/A and
            // the watcher then stores it; a stored "abc" wins over dv.
            setText(GenericViewController.getString(element, "dv"));
        } else {
            // A missing value becomes empty text; this setText also fires the watcher, which
            // writes back the same value.
            setText(formData.get(gkey) != null ? GenericViewController.getString(formData,gkey) : "");
        }

        // The hint is the localized "n", coloured by "plhc" (default ffcccc).
        setHint(GenericViewController.getVarValueLocalizedString(element,element,"n",""));
        setHintTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(element, element, "plhc", "ffcccc")));
        setSingleLine(true);
        // Pixel size from getFontSize with "ns", default 15.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,UtilitiesClass.getFontSize(wvc,GenericViewController.getVarValueInteger(element,element,"ns",15)));
        setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(element, element, "nc", "000000")));
        // The horizontal alignment from "na" (default "l") is combined with vertical centring.
        setGravity(UtilitiesClass.getTextAlignment(GenericViewController.getVarValueString(element, element,"na","l")) | Gravity.CENTER_VERTICAL);

        // "alph" (the default) and "nap" give plain text, "ea" an email address, "u" a URI and
        // "decp" a decimal number; every other value falls through to whole numbers.
        String kt = GenericViewController.getVarValueString(element, element, "kt","alph");
        if (kt.equals("alph") || kt.equals("nap")) {
            setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (kt.equals("ea")) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (kt.equals("u")) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        } else if (kt.equals("decp")) {
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        if (GenericViewController.getVarValueString(element, element, "sec","no").equals("yes")) {
            setTransformationMethod(new PasswordTransformationMethod());
        }

        // "sel" focuses the field and opens the keyboard after 500 ms
        if (GenericViewController.getVarValueString(element, element, "sel","no").equals("yes")) {
            // new Handler() binds to the calling thread's looper, so this branch needs a thread
            // that has one, such as the UI thread. The wvc check skips the focus and keyboard for
            // a field destroyed during the 500 ms wait.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (wvc == null)
                        return;
                    requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) wvc.parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(TextFieldPrimitive.this, InputMethodManager.SHOW_IMPLICIT);
                }
            },500);
        }

        // The image key is read with the Landscape variant, so a rotation can select a different
        // URL on the rerun.
        String selectedImage = GenericViewController.getVarValueStringLandscape(element, element, "i",null);
        if (selectedImage != null) {
            // the tag keeps the URL of the background image, so it is not loaded twice
            if (getTag() == null || !((String)getTag()).equals(selectedImage))
            {
                ImageManager.ImageRequest imgreq= new ImageManager.ImageRequest();
                imgreq.aviOfView = wvc.avi;
                // A frame with a zero side sends no size, and the request keeps its defaults.
                if (width != 0 && height != 0) {
                    imgreq.width = UtilitiesClass.iPhoneXToAndroid(width, scaleHorizontally);
                    imgreq.height = UtilitiesClass.iPhoneYToAndroid(height, scaleVertically);
                }
                imgreq.url = selectedImage;
                imgreq.imageView = new RoundedImageView(wvc.parentActivity);
                imgreq.labelPrimitive = true;
                // Unlike the slider's request, this one carries the corner radius "cr".
                imgreq.radius = GenericViewController.getVarValueInteger(element, element,"cr",0);
                // Caps are used only when both "ilc" and "itc" are non-zero; otherwise the content
                // mode "icm", default "stf", applies.
                if (GenericViewController.getVarValueInteger(element, element, "ilc", 0) != 0 && GenericViewController.getVarValueInteger(element, element, "itc", 0) != 0){
                    imgreq.leftCap = GenericViewController.getVarValueInteger(element, element, "ilc",0);
                    imgreq.topCap= GenericViewController.getVarValueInteger(element, element, "itc",0);
                } else {
                    imgreq.contentMode = GenericViewController.getVarValueString(element, element, "icm","stf");
                }
                imgreq.imageReceivedInterface = new ImageReceivedInterface() {
                    @Override
                    public void result(ImageManager.ImageRequest imgreq, Bitmap loadedImage, final Bitmap overlayBitmap) {
                        // The loaded bitmap becomes the field's background; overlayBitmap is not
                        // used.
                        setBackgroundDrawable(new BitmapDrawable(getResources(),loadedImage));
                    }
                };

                wvc.imgsToLoad.put(imgreq.imageView, imgreq);
                ImageManager.getInstance().getImage(imgreq);
                // Set when the request is sent, so a second call for the same URL before loading
                // ends starts no new load.
                setTag(selectedImage);
            }
        } else {
            // Without an image, only the old background and tag are dropped; the colour then comes
            // from onDraw's fill.
            recycleImages();
        }

        // Enabled only while visible and while "td" is "no", its default.
        setEnabled(alpha != 0f && GenericViewController.getVarValueString(element, element, "td", "no").equals("no"));

        // Schedules a redraw so onDraw uses the new paints; unlike invalidate, postInvalidate can
        // be called off the UI thread.
        postInvalidate();
    }

    /**
     * Detaches the drawable's callback before removing it, and clears the tag so the next image
     * URL is always loaded.
     */
    public void recycleImages() {
        if (getBackground() != null) {
            getBackground().setCallback(null);
            setBackgroundDrawable(null);
        }
        setTag(null);
    }

    public void onDestroy() {
        // With wvc cleared, the editor action and the delayed focus task skip their work after
        // destruction.
        recycleImages();
        wvc = null;
    }
}
