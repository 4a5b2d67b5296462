/*
 * Binds a SeekBar to the shared APSMediaPlayer in both directions. A local broadcast receiver,
 * registered in the constructor, copies the player's duration and position into the bar on every
 * update notification, except while the user is dragging. Releasing the thumb seeks the player to
 * the bar's position. relayoutView places and fades the bar, replaceImage sets its background, and
 * onDestroy must be called to unregister the receiver.
 */
package com.minevel.WidgetPrimitives;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.GenericViews.WidgetViewController;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageReceivedInterface;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.ResizeAnimation;
import com.minevel.media.APSMediaPlayer;
import com.makeramen.RoundedImageView;

import java.util.HashMap;

/**
 * A slider that follows the position of the media player on each player update and seeks the
 * player where the user lets it go. Background colour "bc" or image "i" as the other primitives;
 * coordinates are in the layout's source units.
 */
public class MediaSliderPrimitive extends SeekBar {
    public int x;
    public int y;
    public int height;
    public int width;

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
     * True from the start to the end of a touch drag; the receiver reads it so that player updates
     * do not move the thumb under the finger.
     */
    private boolean tracking = false;

    private BroadcastReceiver mediaPlayerUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // the user's finger wins over the player while it drags
            if (!tracking) {
                // Max is set before progress because a SeekBar clamps progress to its max. With a
                // duration of 200 and a position of 50, the thumb sits a quarter of the way along.
                // Both values use the player's own unit, and seekTo receives that same unit back.
                setMax(APSMediaPlayer.getInstance().duration());
                setProgress(APSMediaPlayer.getInstance().currentPlaybackTime());
            }
        }
    };

    public MediaSliderPrimitive(HashMap<String, Object> element, WidgetViewController wvc) {
        super(wvc.parentActivity);

        this.element = element;
        this.avi = GenericViewController.getVarValueString(element, element, "avi", "");
        this.wvc = wvc;

        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // tracking is cleared first so the next player update can move the thumb again;
                // then the player jumps to where the thumb was let go.
                tracking = false;
                APSMediaPlayer.getInstance().seekTo(seekBar.getProgress());
            }
        });

        // Registered with the activity's LocalBroadcastManager. It stays registered, and keeps a
        // reference to this view, until onDestroy.
        LocalBroadcastManager.getInstance(wvc.parentActivity).registerReceiver(mediaPlayerUpdated, new IntentFilter(APSMediaPlayer.APSMoviePlayerUpdateNotification));
    }

    /**
     * Only the first setup sets the background and the enabled state.
     */
    public void initialize(boolean inited)
    {
        if (!inited)
            replaceImage();
    }

    public void relayoutView(final int duration)
    {
        wvc.parentActivity.runOnUiThread(new Runnable() { @Override public void run() {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)getLayoutParams();
            // Duration 0 writes the converted frame into the layout params at once and applies
            // alpha with a zero-length animation, which fillAfter keeps on API 18 and later. A
            // non-zero duration animates size, margins and alpha together, starting from the
            // current params.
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
                anims.addAnimation(new ResizeAnimation(MediaSliderPrimitive.this, rlp.width, rlp.height,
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

            // hidden sliders take no touches; "td" disables the slider
            if (alpha == 0f) {
                setVisibility(View.GONE);
                setEnabled(false);
            } else {
                setVisibility(View.VISIBLE);
                setEnabled(GenericViewController.getVarValueString(element, element, "td", "no").equals("no"));
            }
        }});
    }

    public void replaceImage()
    {
        // The image key is read with the Landscape variant, so relayoutView does not reread it;
        // only replaceImage does.
        String selectedImage = GenericViewController.getVarValueStringLandscape(element, element, "i", null);
        if (selectedImage != null) {
            // the tag keeps the URL of the background image, so it is not loaded twice
            if (getTag() == null || !((String)getTag()).equals(selectedImage)) {
                ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
                imgreq.aviOfView = wvc.avi;
                // A frame with a zero side sends no size and leaves the request's defaults in
                // place.
                if (width != 0 && height != 0) {
                    imgreq.width = UtilitiesClass.iPhoneXToAndroid(width, scaleHorizontally);
                    imgreq.height = UtilitiesClass.iPhoneYToAndroid(height, scaleVertically);
                }
                imgreq.url = selectedImage;
                // This RoundedImageView is never shown. It serves as the key in wvc.imgsToLoad,
                // and the loaded bitmap becomes the bar's own background.
                imgreq.imageView = new RoundedImageView(wvc.parentActivity);
                imgreq.labelPrimitive = true;
                imgreq.contentMode = GenericViewController.getVarValueString(element, element, "icm", "stf");
                imgreq.imageReceivedInterface = new ImageReceivedInterface() {
                    @Override
                    public void result(ImageManager.ImageRequest imgreq, Bitmap loadedImage, final Bitmap overlayBitmap) {
                        // overlayBitmap is not used.
                        setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
                    }
                };
                wvc.imgsToLoad.put(imgreq.imageView, imgreq);
                ImageManager.getInstance().getImage(imgreq);
                // The tag is set when the request is sent, not when the image arrives, so a second
                // call for the same URL before loading ends starts no new load.
                setTag(selectedImage);
            }
        } else {
            // Without an image, the old background and tag are dropped before the "bc" colour is
            // applied, so a later image URL loads afresh.
            recycleImages();
            setBackgroundColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(element, element, "bc", "transparent")));
        }

        // Enabled only while visible and while "td" is "no", its default; any other value disables
        // the bar.
        setEnabled(alpha != 0f && GenericViewController.getVarValueString(element, element, "td", "no").equals("no"));
    }

    /**
     * Detaches the drawable's callback before removing it, and clears the tag so the URL check in
     * replaceImage no longer matches.
     */
    public void recycleImages() {
        if (getBackground() != null) {
            getBackground().setCallback(null);
            setBackgroundDrawable(null);
        }
        setTag(null);
    }

    public void onDestroy() {
        // The receiver is unregistered first because that step needs wvc.parentActivity, which the
        // last line clears.
        LocalBroadcastManager.getInstance(wvc.parentActivity).unregisterReceiver(mediaPlayerUpdated);
        recycleImages();
        wvc = null;
    }
}
