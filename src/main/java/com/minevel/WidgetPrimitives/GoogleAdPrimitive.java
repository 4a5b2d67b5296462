/*
 * Shows one banner ad inside a RelativeLayout that the widget controller places and fades like its
 * other primitives. The caller sets the public frame fields first and then calls
 * initialize(false), which builds the AdView and requests an ad. Later calls to relayoutView move,
 * resize and fade the container on the UI thread. The ad stays centred in the container at the
 * size it was built with.
 */
package com.minevel.WidgetPrimitives;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.GenericViews.WidgetViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.ResizeAnimation;

import java.util.HashMap;

/**
 * A banner ad in the element's frame: the unit id is the element's "adk", else the app's, and
 * the ad size is the frame's size. Coordinates are in the layout's source units.
 */
public class GoogleAdPrimitive extends RelativeLayout {
    /**
     * Frame in source units. relayoutView converts these to pixels and margins on each call, but
     * replaceImage passes width and height to AdSize unconverted.
     */
    public int x;
    public int y;
    public int height;
    public int width;

    /**
     * The fade runs from oldalpha to alpha, and no alpha animation runs when the two are equal;
     * neither value is changed in this class.
     */
    public float alpha = 1;
    public float oldalpha = 1;

    public boolean scaleVertically  = true;
    public boolean scaleHorizontally = true;
    public String scaleHorizontallyAlignment = "c";
    public String scaleVerticallyAlignment = "c";

    private HashMap<String, Object> element;
    public String avi;
    private WidgetViewController wvc;
    private AdView adView = null;

    public GoogleAdPrimitive(HashMap<String, Object> element, WidgetViewController wvc) {
        super(wvc.parentActivity);
        this.element = element;
        this.avi = GenericViewController.getVarValueString(element, element, "avi", "");
        this.wvc = wvc;
    }

    /**
     * Reads "gkey" straight from the map, so it returns null when the key is absent.
     */
    public String getGkey()
    {
        return (String)element.get("gkey");
    }

    /**
     * The ad is built only on the first setup; with inited true the current view is kept.
     */
    public void initialize(boolean inited)
    {
        if (!inited)
            replaceImage();
    }

    // The ad is built and requested once
    public void replaceImage()
    {
        if (adView != null)
            return;
        // width and height must be set before this runs. A frame of 300 by 50 asks for a 300 by 50
        // ad, whatever size relayoutView later gives the container.
        adView = new AdView(wvc.parentActivity);
        adView.setAdSize(new AdSize(width, height));
        adView.setAdUnitId(GenericViewController.getVarValueString(element, element, "adk", GlobalSettings.adk));
        // Wrap-content with CENTER_IN_PARENT keeps the ad centred when the container is larger
        // than it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(adView, params);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void relayoutView(final int duration)
    {
        wvc.parentActivity.runOnUiThread(new Runnable() { @Override public void run() {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)getLayoutParams();
            // With duration 0, the converted frame is written at once and the alpha is applied by
            // a zero-length animation; fillAfter, set from API 18, keeps that alpha after the
            // animation ends.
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
                // Otherwise a ResizeAnimation runs from the current params to the converted frame,
                // together with any fade, over duration milliseconds.
                AnimationSet anims = new AnimationSet(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) anims.setFillAfter(true);
                anims.setInterpolator(new LinearInterpolator());
                anims.addAnimation(new ResizeAnimation(GoogleAdPrimitive.this, rlp.width, rlp.height,
                        UtilitiesClass.iPhoneXToAndroid(width, scaleHorizontally),
                        UtilitiesClass.iPhoneYToAndroid(height, scaleVertically), rlp.leftMargin, rlp.topMargin,
                        UtilitiesClass.iPhoneXToAndroid(x, scaleHorizontally, scaleHorizontallyAlignment),
                        UtilitiesClass.iPhoneYToAndroid(y, scaleVertically, scaleVerticallyAlignment)));
                if (oldalpha != alpha) {
                    anims.addAnimation(new AlphaAnimation(oldalpha, alpha));
                }
                anims.setDuration(duration);
                startAnimation(anims);
            }
            // Visibility follows the target alpha as soon as the animation starts, so a fade to 0
            // is GONE from its first frame.
            setVisibility(alpha == 0f ? View.GONE : View.VISIBLE);
        }});
    }
}
