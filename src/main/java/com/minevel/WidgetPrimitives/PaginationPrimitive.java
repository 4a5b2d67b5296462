/*
 * Shows a page indicator (a PageControl) inside a RelativeLayout whose background, border, rounded
 * corners and optional background image come from the element map. The constructor reads the
 * element's avi, parent and page-image keys, builds the indicator and registers two local
 * broadcast receivers. initialize must then run once to style the layout and add the indicator,
 * and onDestroy unregisters the receivers. The receivers forward page counts and the current page
 * to the indicator only when a broadcast's avi or navz extra equals this view's parent.
 * relayoutView moves, resizes and fades the view toward the public x, y, width, height and alpha
 * fields.
 */
package com.minevel.WidgetPrimitives;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.GenericViews.WidgetViewController;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.PageControl;
import com.minevel.Views.ResizeAnimation;
import com.makeramen.RoundedImageView;

import java.util.HashMap;

public class PaginationPrimitive extends RelativeLayout{
      /**
       * Position and size in the element's coordinate space; every use passes them through
       * UtilitiesClass conversion with the scale flags below before they reach layout params.
       */
      public int x;
    public int y;
    public int width;
    public int height;
    /**
     * relayoutView fades from oldalpha to alpha and only touches opacity when the two differ.
     */
    public float alpha = 1f;
    public float oldalpha = 1f;
    private boolean border;
    /**
     * Stroke width; stays 0 unless border is "yes", so the image margins in initialize collapse to
     * zero without a border.
     */
    private int borders = 0;
    private HashMap<String, Object> element;
    public static final String PRIMITIVE_TYPE = "pagination";
    public String avi;
    private PageControl holder;
    private WidgetViewController wvc;
    
    public boolean scaleVertically = true;
    public boolean scaleHorizontally = true;
    public String scaleHorizontallyAlignment = "c";
    public String scaleVerticallyAlignment = "c";
/**
 * Id matched against the avi and navz extras of incoming broadcasts; a broadcast lacking both
 * extras gives null for each and never matches.
 */
private String parent;
    private BroadcastReceiver pagesCounted = new BroadcastReceiver() {

		
		@Override
		public void onReceive(Context context, Intent intent) {
			String avi = intent.getStringExtra("avi");
			String navz = intent.getStringExtra("navz");
			// A missing extra adds 0 pages.
			int pages = intent.getIntExtra("pages", 0);
			if (PaginationPrimitive.this.parent.equals(avi) || PaginationPrimitive.this.parent.equals(navz)){
				//found it 
			    holder.addPages(pages);
			}
			
		}
	};
	
	   private BroadcastReceiver pageChanged = new BroadcastReceiver() {

			
			@Override
			public void onReceive(Context context, Intent intent) {
				String avi = intent.getStringExtra("avi");
				String navz = intent.getStringExtra("navz");
				// A missing extra passes -1 to changePage.
				int page = intent.getIntExtra("page", -1);
				if (PaginationPrimitive.this.parent.equals(avi) || PaginationPrimitive.this.parent.equals(navz)){
					//found it 
				   holder.changePage(page);
				}
				
			}
		};

public void initialize(){
    	// Only the exact string "yes" enables the border; any other value or a missing key keeps
    	// it off.
    	border = GenericViewController.getVarValueString(element, element, "border", "no").equals("yes");
    	if(border)borders = GenericViewController.getVarValueInteger(element, element, "borders", 1);
    	this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	String bc = GenericViewController.getVarValueString(element, element, "bc", "transparent");
    	// Any positive cr switches on rounding, but the radii below are a fixed 10 for every
    	// corner; cr itself only reaches the image request as its radius.
    	if(GenericViewController.getVarValueInteger(element, element, "cr", 0) > 0){
    		GradientDrawable shape =  new GradientDrawable();
	        shape.setColor(UtilitiesClass.getColorFromString(bc));
	        // Eight values give the x and y radii for the four corners: top-left, top-right,
	        // bottom-right, bottom-left.
	        shape.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10,10 });
	        if(border)shape.setStroke(GenericViewController.getVarValueInteger(element, element, "borders", 1), UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(element, element, "borderc", "ffffff")));
	        setBackgroundDrawable(shape);
    	}else{
    	if(border){
    		GradientDrawable shape =  new GradientDrawable();
    	    shape.setColor(UtilitiesClass.getColorFromString(bc));
    	    shape.setStroke(borders, UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(element, element, "borderc", "ffffff")));
    	    setBackgroundDrawable(shape);
    	}else{
    		// Without rounding or border a flat color is enough, with "transparent" as the
    		// default.
    		setBackgroundColor(UtilitiesClass.getColorFromString(bc));	
    	}
    	}
    	
    	
    	//now we set up the background image if one exists	
    	String bi = GenericViewController.getVarValueString(element, element, "bi", null);  
    	if(bi != null){
	    	RoundedImageView ri = new RoundedImageView(wvc.parentActivity);
	    	
	    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    	// Insets the image by the stroke width so the border drawn by the background shape
	    	// stays visible around it.
	    	params.setMargins(borders, borders, borders, borders);
	    	ri.setLayoutParams(params);
	    	this.addView(ri);
	    	if(!bc.equals("transparent"))ri.setBackgroundColor(UtilitiesClass.getColorFromString(bc));
	    	ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
	    	imgreq.aviOfView = avi;
	    	// Target size is sent only when both dimensions are nonzero; with width 0 the request
	    	// carries no size.
	    	if(width != 0 && height != 0){
	    		imgreq.width = UtilitiesClass.iPhoneXToAndroid(width,scaleHorizontally);
	    		imgreq.height = UtilitiesClass.iPhoneYToAndroid(height,scaleVertically);
	    	}
	    	imgreq.url = bi;
	    	imgreq.radius = GenericViewController.getVarValueInteger(element, element, "cr", 0);	    	
            imgreq.backgroundLayout = this;
            imgreq.imageView = ri;
            // Both caps must be nonzero to be used; if either is 0 the image falls back to the icm
            // content mode, default "stf".
            if(GenericViewController.getVarValueInteger(element, element, "ilc", 0) != 0 && GenericViewController.getVarValueInteger(element, element, "itc", 0) != 0){
            	imgreq.leftCap = GenericViewController.getVarValueInteger(element, element, "ilc", 0);
            	imgreq.topCap = GenericViewController.getVarValueInteger(element, element, "itc", 0);
            }else{
            	imgreq.contentMode = GenericViewController.getVarValueString(element, element, "icm", "stf");
            }
	    	ImageManager.getInstance().getImage(imgreq);	
    	}
    	// Added after the background image so the indicator draws on top of it.
    	this.addView(holder);
    	

    }

public void relayoutView( final int duration){
	 // Posted to the view's message queue, so the params are read and changed on the UI thread
	 // after work already queued.
	 this.post(new Runnable() {
	        @Override
	        public void run(){
	            //move or resize view here
             
				LayoutParams params = (RelativeLayout.LayoutParams)PaginationPrimitive.this.getLayoutParams();
	
				// Skips all work when converted size, margins and alpha already match, so a call
				// with unchanged fields does nothing, not even a visibility update.
				if(params.width != UtilitiesClass.iPhoneXToAndroid(width,scaleHorizontally) || params.height != UtilitiesClass.iPhoneYToAndroid(height,scaleVertically) || params.topMargin != UtilitiesClass.iPhoneYToAndroid(y,scaleVertically,scaleVerticallyAlignment) || params.leftMargin != UtilitiesClass.iPhoneXToAndroid(x,scaleHorizontally,scaleHorizontallyAlignment) || oldalpha != alpha){
	                // Zero duration writes the params at once and applies alpha through an instant
	                // animation.
	                if(duration == 0){
	                	params.width =  UtilitiesClass.iPhoneXToAndroid(width,scaleHorizontally);
	 				    params.height = UtilitiesClass.iPhoneYToAndroid(height,scaleVertically);
	 				    params.leftMargin = UtilitiesClass.iPhoneXToAndroid(x,scaleHorizontally,scaleHorizontallyAlignment);
	 				    params.topMargin = UtilitiesClass.iPhoneYToAndroid(y,scaleVertically,scaleVerticallyAlignment);
	 					PaginationPrimitive.this.setLayoutParams(params);
	 					if(oldalpha != alpha){
		 			        AlphaAnimation aa = new AlphaAnimation(oldalpha,alpha);
		 					aa.setDuration(0);
		 					// Fill-after keeps the final alpha once the animation ends; it is set
		 					// only on API 18 and later.
		 					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)aa.setFillAfter(true);
		 					PaginationPrimitive.this.startAnimation(aa);
	 					}
	}else{
AnimationSet anims = new AnimationSet(true);
anims.setInterpolator(new LinearInterpolator());
if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)anims.setFillAfter(true);
// Animates from the current params width, height and margins to the converted targets, so the
// start point is wherever the last layout left the view.
ResizeAnimation ra = new ResizeAnimation(PaginationPrimitive.this,params.width,params.height, UtilitiesClass.iPhoneXToAndroid(width,scaleHorizontally), UtilitiesClass.iPhoneYToAndroid(height,scaleVertically), params.leftMargin, params.topMargin, UtilitiesClass.iPhoneXToAndroid(x,scaleHorizontally,scaleHorizontallyAlignment), UtilitiesClass.iPhoneYToAndroid(y,scaleVertically,scaleVerticallyAlignment));
anims.addAnimation(ra);
if(oldalpha != alpha){
    AlphaAnimation aa = new AlphaAnimation(oldalpha,alpha);
	anims.addAnimation(aa);
}
// The set's duration applies to each child animation, so size, position and fade finish together.
anims.setDuration(duration);
PaginationPrimitive.this.startAnimation(anims);
	}
				// Visibility follows the target alpha right away: alpha 0 hides the view with
				// GONE, freeing its space, and any other value shows it.
				if(alpha == 0)
				     setVisibility(View.GONE);
                else
                     setVisibility(View.VISIBLE);
				}
	        }
		});
}

	/**
	 * Returns height unconverted, in the element's coordinate space.
	 */
	public int contentHeight(){
		return height;
	}

    public void onDestroy(){
    	// The receivers are unregistered through wvc's activity before wvc is cleared, since
    	// clearing first would leave no context to reach the manager.
    	LocalBroadcastManager.getInstance(
    			this.wvc.parentActivity).unregisterReceiver(pagesCounted);
     	LocalBroadcastManager.getInstance(
    			this.wvc.parentActivity).unregisterReceiver(pageChanged);
    	wvc = null;
    }

	/**
	 * Leaves element, wvc and holder unset; only the map-based constructor prepares the view for
	 * initialize.
	 */
	public PaginationPrimitive(Context parentActivity) {
		super(parentActivity);
	}
	public PaginationPrimitive(HashMap<String, Object> element, WidgetViewController wvc) {
		super(wvc.parentActivity);
		this.element = element;
		 avi = GenericViewController.getVarValueString(element, element, "avi", "");
		 parent = GenericViewController.getVarValueString(element, element, "parent", "");
		this.wvc = wvc;
		// pi and spi are passed to the indicator unchanged, null when absent.
		holder = new PageControl(wvc.parentActivity,GenericViewController.getVarValueString(element, element, "pi", null),GenericViewController.getVarValueString(element, element, "spi", null));
		// Receivers stay registered until onDestroy, so each instance must be destroyed to stop
		// receiving page broadcasts.
		LocalBroadcastManager.getInstance(
				this.wvc.parentActivity).registerReceiver((pagesCounted),
						  new IntentFilter("pagesCounted"));
		LocalBroadcastManager.getInstance(
				this.wvc.parentActivity).registerReceiver((pageChanged),
						  new IntentFilter("pageChanged"));
		 
	}


}
