/*
 * Renders a configurable label widget from a configuration map. The widget is a rounded image view
 * that can show a background fill, a border and an image, with text drawn on top, either line by
 * line with an ellipsis or laid out as HTML, which can be converted from Markdown. The constructor
 * reads position, drag and broadcast settings and registers local broadcast receivers. initialize
 * then reads appearance flags, installs click, drag or swipe listeners and, unless told not to,
 * calls replaceImage, which reloads colors, text, padding and image from the map. onDraw draws the
 * text; when the label must grow to fit its text, it writes the new size back into the map,
 * notifies the controller and relayouts instead of drawing. Navigation and media player broadcasts
 * and a one-second timer rewrite the "n" text and call replaceImage again, and onDestroy
 * unregisters the receivers and stops the timer.
 */
package com.minevel.WidgetPrimitives;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.GenericViews.WidgetViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.OnSwipeTouchListener;
import com.minevel.Views.ResizeAnimation;
import com.minevel.ViewsCustomFont.TextViewCustomFont;
import com.minevel.media.APSMediaPlayer;
import com.commonsware.cwac.anddown.AndDown;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * The image, border width, border color and corner rounding come from RoundedImageView; the
 * background fill and the text are painted by hand in onDraw around super.onDraw.
 */
public class LabelPrimitive extends RoundedImageView {
	public static final String PRIMITIVE_TYPE = "label";
	/**
	 * Flips on every click through toggleBackground, and initialize also sets it when the item is
	 * found in the stored favorites. While it is true, "aa", "an", "abc" and "ai" are used in
	 * place of "a", "n", "bc" and "i" wherever they exist.
	 */
	private boolean backgroundToggled = false;
	/**
	 * When "ah" or "aw" is "yes", onDraw resizes the label's height or width to fit the text. ah
	 * wins when both are set.
	 */
	private boolean ah = false;
	private boolean aw = false;
	private boolean border = false;
	/**
	 * Stays 0 unless border is on, so relayoutView adds nothing to the frame of a borderless
	 * label.
	 */
	private int borders = 0;
	/**
	 * Orientation at the last image load; relayoutView compares it with the global value and
	 * reloads the image when they differ.
	 */
	private boolean currentOrientationIsLandscape;
	private String na;
	/**
	 * Count of extra lines found when "fnl" is "yes"; any value above zero forces line-by-line
	 * drawing of plain text.
	 */
	private int forceNewLines;
	private String va;
	/**
	 * Read by every method and written back with size, position and text changes, so whoever
	 * shares this map sees the label's current state.
	 */
	public HashMap<String, Object> element;
	public String avi;
	private WidgetViewController wvc;
	/**
	 * Not added to any parent in this class. It is measured and laid out by hand in onDraw to get
	 * its line breaks, and its paint does the actual drawing on this view's canvas.
	 */
	private TextViewCustomFont textView;
	/**
	 * Corner value from "cr", used as both radii of the background round rect.
	 */
	private int cr = 0;
	/**
	 * Position and size in configuration units; relayoutView converts them through UtilitiesClass
	 * into layout params. angle is the rotation in degrees applied to the canvas in onDraw.
	 */
	public int x,y,width,height,angle;
	/**
	 * Created on the first draw and only resized afterwards.
	 */
	private RectF rectCorner = null;
	/**
	 * Raw screen coordinates of the previous touch event; each move event is measured from them.
	 */
	private float mLastTouchX,mLastTouchY;
	/**
	 * dragx and dragy default to true, so a draggable label moves on both axes unless one is
	 * turned off.
	 */
	public boolean drag,dragx,dragy;
	/**
	 * Snap animation length in milliseconds, read as seconds; for example 0.25 becomes 250.
	 */
	public int snapd;
	/**
	 * Drag bounds in configuration units; a max of -1 means the screen width or height from
	 * UtilitiesClass.
	 */
	public int minx,miny,maxx,maxy;
	/**
	 * zn is matched against navigation broadcasts to take over a title. mp selects a media player
	 * readout: "pd", "td" or "rd".
	 */
	public String zn,mp;
	/**
	 * Matched against navigation broadcasts to fade the label in or out.
	 */
	public String bz;
	/**
	 * Text after localization, binding, Markdown conversion and the round trip through textView;
	 * onDraw draws no text when it is null or empty.
	 */
	private String textLabel = null;
	/**
	 * Only set during replaceImage and cleared once the image request is queued.
	 */
	private String selectedImage = null;
	private int fontSize;
	private Paint paintBackground;
	/**
	 * Start of the running timer; mHandler posts onto the looper of the thread that built this
	 * view.
	 */
	private long mStartTime = 0;
	private Handler mHandler = new Handler();
	/**
	 * Raw configuration values. They pass through getIntegerRatio wherever they are compared with
	 * pixel sizes, but are added unconverted to the sizes computed in onDraw.
	 */
	private int topPadding,bottomPadding,leftPadding,rightPadding;
	/**
	 * relayoutView animates from oldalpha to alpha when the two differ; an alpha of 0 also hides
	 * the view and makes it unclickable.
	 */
	public float alpha = 1;
	public float oldalpha = 1;
	/**
	 * Scratch results of onDraw: the x where a line starts and the baseline y of the first line.
	 */
	private float naValue;
	private float vaValue;
	public float bzad = 0.5f;
	/**
	 * Passed into the UtilitiesClass coordinate conversions; the alignments default to "c".
	 */
	public boolean scaleVertically = true;
	public boolean scaleHorizontally = true;
	public String scaleHorizontallyAlignment = "c";
	public String scaleVerticallyAlignment = "c";
	/**
	 * Makes the first fit pass in onDraw push its size even when it equals the stored one.
	 */
	boolean firstRun = true;
	/**
	 * Set when "nmd" is not "no"; such text always takes the HTML layout path in onDraw.
	 */
	private boolean isMarkdownOrHtmlLabel = false;
	
	/**
	 * Leaves element, wvc and the background paint unset; only the map-based constructor prepares
	 * an instance for initialize and drawing.
	 */
	public LabelPrimitive(Context context) {
		super(context);
	}

	/**
	 * Reads only the settings that stay fixed; appearance is read later by initialize and
	 * replaceImage.
	 */
	public LabelPrimitive(HashMap<String, Object> element,WidgetViewController wvc) {	
		super(wvc.parentActivity);
		this.element = element;
		this.avi = GenericViewController.getVarValueString(element, element, "avi", "");
		this.wvc = wvc;
		
		currentOrientationIsLandscape = GlobalSettings.currentOrientationIsLandscape;
					
    	this.zn = GenericViewController.getVarValueString(element, element, "zn", null);
    	this.bz = GenericViewController.getVarValueString(element, element, "bz", null);
    	this.bzad = GenericViewController.getVarValueFloat(element, element, "bzad", 0.5f);
    	
    	// One receiver serves both bz and zn, so it is registered when either is given;
    	// registration errors are ignored.
    	if ( this.bz != null || this.zn != null ) {
    		try{LocalBroadcastManager.getInstance(wvc.parentActivity).registerReceiver(navControllerNavigated, new IntentFilter("navControllerNavigated"));}
    		catch(Exception e){}
    		
    		// When the view named by zn is already active, its title is broadcast at once, taken
    		// from its "title" config with "znd" as the fallback. The receiver is registered
    		// first, so this label also receives it.
    		GenericViewController view = GlobalSettings.activeViews.get(this.zn);
        	if ( view != null ) {// if the view is active
        		LocalBroadcastManager.getInstance(wvc.parentActivity).sendBroadcast(new Intent("navControllerNavigated").putExtra("navz", this.zn).putExtra("title", GenericViewController.getVarValueLocalizedString(view.configs, view.configs, "title", GenericViewController.getVarValueString(element, element, "znd", ""))));
        	}
    	}
        
        this.mp = GenericViewController.getVarValueString(element, element, "mp", null);
        // Receives player updates only when an mp readout is configured.
        if ( this.mp != null ) {
    		try{LocalBroadcastManager.getInstance(wvc.parentActivity).registerReceiver(mediaPlayerUpdated, new IntentFilter("com.minevel.mp.notifications.update"));}
    		catch(Exception e){}
        }
		
        this.drag = GenericViewController.getVarValueString(element, element, "drag", "no").equals("yes");
        this.dragx = GenericViewController.getVarValueString(element, element, "dragx", "yes").equals("yes");
        this.dragy = GenericViewController.getVarValueString(element, element, "dragy", "yes").equals("yes");
        this.snapd = (int)(GenericViewController.getVarValueFloat(element, element, "snapd", 0) * 1000);
        
        this.minx = GenericViewController.getVarValueInteger(element, element, "minx", 0);
        this.miny = GenericViewController.getVarValueInteger(element, element, "miny", 0);
        this.maxx = GenericViewController.getVarValueInteger(element, element, "maxx", -1);
        this.maxy = GenericViewController.getVarValueInteger(element, element, "maxy", -1);
		
		this.angle = GenericViewController.getVarValueInteger(element, element, "angle", 0);
		
        // Its color is set in replaceImage; a transparent color skips the fill in onDraw.
        paintBackground = new Paint();
        paintBackground.setStyle(Paint.Style.FILL);
        paintBackground.setAntiAlias(true);
        paintBackground.setDither(true);
        paintBackground.setFilterBitmap(true);
       
        // Wrap-content params only; onDraw measures it with explicit specs anyway.
        textView = new TextViewCustomFont(wvc.parentActivity);
    	textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Kept equal to the measured size on every draw so the fill covers the whole view.
		if ( this.rectCorner == null ) {
			this.rectCorner = new RectF(0,0, getMeasuredWidth(), getMeasuredHeight());
		}
		else {
			this.rectCorner.right = getMeasuredWidth();
			this.rectCorner.bottom = getMeasuredHeight();
		}
		
		// Rotates about the top-left corner. Every return below restores the canvas first, so save
		// and restore stay paired.
		canvas.save();
		canvas.rotate(this.angle);
		
		if ( paintBackground.getColor() != Color.TRANSPARENT ) {
			canvas.drawRoundRect(this.rectCorner,this.cr,this.cr,paintBackground);
		}
		
		// Draws the image and border above the background fill and below the text.
		super.onDraw(canvas);
		
        if ( this.textLabel != null && !this.textLabel.equals("") ) {		
        	// With a fixed size, textView is measured exactly to this view, so its line breaks
        	// match the drawing width.
        	if(!aw && !ah)
			{
				textView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
				textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight()); 						
			}
			else
			{
				if(ah)
				{	
					// A height spec of 0 is UNSPECIFIED, so textView may grow tall enough to
					// report its full line count.
					textView.setSingleLine(false);
					textView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, 0));						
					textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());					
					
					Paint.FontMetrics fontMetrics = textView.getPaint().getFontMetrics();
					// Unlike the drawing pass below, this line height includes leading.
					int textHeight = Math.round(Math.abs(fontMetrics.ascent)+Math.abs(fontMetrics.descent)+Math.abs(fontMetrics.leading));
					// "nl" caps the rows; a missing or non-positive value leaves all lines. For
					// example, with 5 lines, nl 3 and a line height of 20, rows is 3 and the
					// converted height is 20*3+20 = 80 plus the paddings.
					int rows = GenericViewController.getVarValueInteger(element, element, "nl", Integer.MAX_VALUE);
					if ( rows <= 0 )
						rows = Integer.MAX_VALUE;
					else
						rows = Math.min(rows,textView.getLineCount());	
					
					rows = Math.min(rows, textView.getLineCount());
					int tempHeight = UtilitiesClass.androidYToiPhone(textHeight*rows+textHeight,this.scaleVertically) + this.topPadding + this.bottomPadding;
					// A new size is written to the height keys for the device type, reported to
					// the controller and relaid out. Text drawing is skipped for this frame;
					// relayoutView invalidates, and the next pass finds the sizes equal and draws.
					if ( this.height != tempHeight || firstRun ) {
						firstRun=false;
						this.height = tempHeight;
						this.element.put( GlobalSettings.deviceIsTablet?"padh":"h", this.height );
						this.element.put( GlobalSettings.deviceIsTablet?"padlh":"lh", this.height );
						wvc.widgetSizeChanged(this);
						relayoutView(0);
						canvas.restore();
						return;
					}
				}
				else
				{
					if(aw)
					{
						// Single line with an unspecified width, so the fitted width is the full
						// measured text plus the left and right paddings.
						textView.setSingleLine(true);
						textView.measure(MeasureSpec.makeMeasureSpec(0, 0), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
						textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());										

						int tempWidth = UtilitiesClass.androidXToiPhone((int)textView.getPaint().measureText(this.textLabel), this.scaleHorizontally) + this.leftPadding + this.rightPadding;						
						// Same write-back, relayout and early return as the height case, using the
						// width keys.
						if ( this.width != tempWidth || firstRun ) {
							firstRun=false;
							this.width = tempWidth;
							this.element.put( GlobalSettings.deviceIsTablet?"padw":"w", this.width );
							this.element.put( GlobalSettings.deviceIsTablet?"padlw":"lw", this.width );
							wvc.widgetSizeChanged(this);
							relayoutView(0);
							canvas.restore();
							return;
						}
					}
				}
			}  
	    			
			Paint.FontMetrics fontMetrics = textView.getPaint().getFontMetrics();
			// Line height without leading, capped below the view height so at least one row can
			// fit.
			int textHeight = Math.round(Math.abs(fontMetrics.ascent)+Math.abs(fontMetrics.descent));
			if ( textHeight > this.getMeasuredHeight() )
				textHeight = this.getMeasuredHeight()-1;
			// As above, a missing or non-positive "nl" means every line, otherwise at most nl
			// lines.
			int rows = GenericViewController.getVarValueInteger(element, element, "nl", Integer.MAX_VALUE);
			if ( rows <= 0 )
				rows = textView.getLineCount();
			else
				rows = Math.min(rows,textView.getLineCount());				
			// vaValue first holds the height inside the paddings, which limits the rows unless ah
			// is on. For example, height 100, paddings of 10 and 10 and a line height of 20 allow
			// floor(80/20) = 4 rows.
			this.vaValue = this.getMeasuredHeight() - GenericViewController.getIntegerRatio(this.topPadding) - GenericViewController.getIntegerRatio(this.bottomPadding);
			rows = Math.min(rows, this.ah ? textView.getLineCount():(int)Math.floor((float)(this.vaValue/(float)textHeight)));
			// vaValue is then reused as the first baseline. "t" puts it one line height below the
			// top padding, "b" ends the row block at the bottom padding, and any other value
			// centers the block. For example, height 100, no padding, 2 rows of 20 give
			// (100-40)/2+20 = 50.
			if(this.va.equals("t"))
	    		this.vaValue = GenericViewController.getIntegerRatio(this.topPadding) + textHeight;
			else {
				if(this.va.equals("b"))
					this.vaValue = (this.getMeasuredHeight() + textHeight - GenericViewController.getIntegerRatio(this.bottomPadding) - (float)rows*(float)textHeight-Math.abs(fontMetrics.descent));
				else
					this.vaValue = (this.getMeasuredHeight() - GenericViewController.getIntegerRatio(this.topPadding)  - GenericViewController.getIntegerRatio(this.bottomPadding) - rows*textHeight)/2 + textHeight + GenericViewController.getIntegerRatio(this.topPadding);
			}
			
			// Width of the whole label on one line, used both for the wrap test and for placing
			// single-block text.
			final float textWidth = textView.getPaint().measureText(this.textLabel);
			
			// plain text that is too wide or has forced new lines is drawn line by line, otherwise it is laid out as HTML
			if ( (textWidth > this.getMeasuredWidth() - GenericViewController.getIntegerRatio(this.leftPadding) - GenericViewController.getIntegerRatio(this.rightPadding) || this.forceNewLines > 0) && !this.isMarkdownOrHtmlLabel ) {
				// if the text doesn't fit in the width of the element, line break it...
				int currentPosition = (int) vaValue;
				// Line text is cut from textLabel using textView's layout offsets, which is why
				// textLabel is always read back from textView after setCustomText.
				for( int i=0; i<rows; i++ )
				{
					String textString =textLabel.substring(textView.getLayout().getLineStart(i), textView.getLayout().getLineEnd(i));
					
					float lineWidth = textView.getPaint().measureText(textString);
	    			
	    			if( i == rows-1 )	// the last line
	        		{
	    				// if we're on the last line..
	    				if ( i != textView.getLineCount()-1 // if it isn't the last line of the text.. or 
	    					 || ( 
	    						  ( rows == textView.getLineCount() && lineWidth > this.getMeasuredWidth() ) // if the text fits the available area but will be cutted off anyway due to insufficient space in between X and width.. 
	    						  && this.getMeasuredWidth() > 0 // for some reason if the width is not known at this point, ignore this rule
	    						) 
	    				  )
	    				{
	        				if ( textString.length() > 4 ) // if the string is sufficiently long 
	        				{
	        					try{
	        						// breakText counts the characters that fit inside the
	        						// paddings, and four are dropped to make room for the
	        						// ellipsis; for example, 30 fitting characters keep 26 plus
	        						// "...". When fewer than four fit, substring throws and the
	        						// line is drawn unchanged.
	        						textString = textString.substring(0, textView.getPaint().breakText(textString, true, this.getMeasuredWidth()-GenericViewController.getIntegerRatio(this.leftPadding)-GenericViewController.getIntegerRatio(this.rightPadding), null)-4)+"...";		// chop off the end and append ellipsis
	        					}catch(Exception e){}
	        				}
	        				else 	// if the string is smaller than the ellipsis itself.. just replace it with ellipsis
	        				{
	        					textString = "...";
	        				}
	    				}
	        		}	
	    			// "l" starts at the left padding, "r" ends the line at the right padding, and
	    			// anything else centers it between the paddings. For example, width 200, no
	    			// padding and a 100-wide line start at 50.
	    			if(na.equals("l"))
					{	
						naValue = GenericViewController.getIntegerRatio(this.leftPadding);
					}
					else
					{
						if(na.equals("r"))
						{	
							naValue = this.getMeasuredWidth() - lineWidth - GenericViewController.getIntegerRatio(this.rightPadding);
						}
						else
							naValue = (this.getMeasuredWidth() - GenericViewController.getIntegerRatio(this.leftPadding) - GenericViewController.getIntegerRatio(this.rightPadding) - lineWidth)/2 + GenericViewController.getIntegerRatio(this.leftPadding);
					}
	    			
	    			// finally draw the string on the canvas
	    			canvas.drawText(textString.replace("\r\n","").replace("\n",""), naValue, currentPosition, textView.getPaint());
	    			// Each next baseline is one line height plus the font leading lower, truncated
	    			// to whole pixels.
	    			currentPosition = (int) (currentPosition + (textHeight + Math.abs(fontMetrics.leading)));
	        	}
			} else {
				// Same horizontal rule, applied once to the width of the whole text.
				if(na.equals("l"))
					this.naValue = GenericViewController.getIntegerRatio(this.leftPadding);
				else if(na.equals("r"))
					this.naValue = this.getMeasuredWidth() - textWidth  - GenericViewController.getIntegerRatio(this.rightPadding);
				else
					this.naValue = (this.getMeasuredWidth()  - GenericViewController.getIntegerRatio(this.leftPadding) - GenericViewController.getIntegerRatio(this.rightPadding) - textWidth)/2 + GenericViewController.getIntegerRatio(this.leftPadding);
				
				textView.setPaintFlags(textView.getPaintFlags() | Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG);
				// The layout may use the width left after the start offset, with normal line
				// spacing and no extra space.
				StaticLayout layout = new StaticLayout((Html.fromHtml(this.textLabel)), textView.getPaint(), this.getMeasuredWidth()-(int)this.naValue, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
				// StaticLayout draws from its own top-left, so the origin moves down by a third of
				// the baseline value; for example, a vaValue of 60 moves it 20 down.
				canvas.translate(this.naValue, ((float)((float)this.vaValue / (float)3)));
				layout.draw(canvas);
			}
        }
		canvas.restore();
	}

	/**
	 * Must run after the map constructor. Passing true for doNotInitialize skips replaceImage,
	 * leaving the text and image load to a later call.
	 */
	public void initialize(boolean doNotInitialize)
	{
		// A bordered label defaults to a border of 1 when "borders" is not given.
		this.border = GenericViewController.getVarValueString(element, element, "border", "no").equals("yes");
		if(this.border)
			this.borders = GenericViewController.getVarValueInteger(element, element, "borders", 1);
		
		this.cr = GenericViewController.getVarValueInteger(element, element, "cr", 0);
		
		this.aw = GenericViewController.getVarValueString(element, element, "aw", "no").equals("yes");
		this.ah = GenericViewController.getVarValueString(element, element, "ah", "no").equals("yes");
	    
	    // if there's an action, add onClickListener
	    if ( GenericViewController.getVarValueString(element,element,"a",null) != null )
	    {
	    	// Installed only when an "a" action exists, so a label with only an "aa" action gets
	    	// no click handling.
	    	this.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// depending on background toggled, or not, we should handle the click...
					if ( backgroundToggled && element.get("aa") != null ) {
						ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(element, "a"),wvc);
					}
					else 
					{
						if ( element.get("a") != null )
						{
							String oldPr = null;
							if ( element.get("pr") != null )
							{
								String pr = (String)element.get("pr");
								// A "[bind:key]" value is swapped for the controller's bound value
								// just for this action, and the template is put back afterwards so
								// the next click resolves it again.
								if ( pr.contains("[bind:") && wvc.boundValues != null) {
									oldPr = pr;
									pr = (String) wvc.boundValues.get(pr.replace("[bind:","").replace("]",""));
								} 
								element.put("pr", pr);
							}
							
							ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(element),wvc);
							
							if ( oldPr != null )
								element.put("pr", oldPr);
						}
					}
					// Runs after the action, so the alternate state applies from the next click
					// on.
					toggleBackground();
				}
			});
	    }
	    
	    // A view holds one touch listener, so dragging takes priority and swipe gestures are only
	    // set up for labels that are not draggable.
	    if ( this.drag ) {
	    	this.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: 
			    		// Other components learn through touchEnablerWidget when a drag starts
			    		// (false) and when it ends (true).
			    		LocalBroadcastManager.getInstance(wvc.parentActivity).sendBroadcast(new Intent("touchEnablerWidget").putExtra("touchState",false));
			    		
			    		mLastTouchX = event.getRawX();
			            mLastTouchY = event.getRawY();
			    		break;
					case MotionEvent.ACTION_UP: 
			    		LocalBroadcastManager.getInstance(wvc.parentActivity).sendBroadcast(new Intent("touchEnablerWidget").putExtra("touchState",true));
			    		
						// Snap points are chosen by orientation and sorted before use.
						ArrayList<Integer> snapx = GenericViewController.getVarArrayInteger(element, element, GlobalSettings.currentOrientationIsLandscape?"snaplx":"snapx", null);
						if ( snapx != null)
							Collections.sort(snapx);
						
						ArrayList<Integer> snapy = GenericViewController.getVarArrayInteger(element, element, GlobalSettings.currentOrientationIsLandscape?"snaply":"snapy", null);
						if ( snapy != null)
							Collections.sort(snapy);
						
		    			if ( snapx != null ) {
		    				// A single snap point is always jumped to; with several, the nearest
		    				// one wins.
		    				if ( snapx.size() == 1 ) {
		    					x = snapx.get(0);
		    					element.put( GlobalSettings.deviceIsTablet?"padx":"x", x );
		    					element.put( GlobalSettings.deviceIsTablet?"padlx":"lx", x );
		    				} else {
		        				int closest = snapx.get(0);
	
		        				x = UtilitiesClass.androidXToiPhone(params.leftMargin,scaleHorizontally);
		        				
		        				// Keeps the nearest value, and on a tie the earlier one. For
		        				// example, with [0,100,200] and x at 130, the scan picks 100 (30
		        				// away), and 200 (70 away) does not replace it.
		        				for (int value : snapx) {
		        					if ( (Math.abs( x - closest ) > Math.abs( value - x )) )
		        						closest = value;
		        				}
		        				
		        				x = closest;
		        				element.put( GlobalSettings.deviceIsTablet?"padx":"x", x );
		        				element.put( GlobalSettings.deviceIsTablet?"padlx":"lx", x );
		    				}
		    			}
		    			
		    			if ( snapy != null ) {
		    				if ( snapy.size() == 1 ) {
		    					y = snapy.get(0);
		    					element.put( GlobalSettings.deviceIsTablet?"pady":"y", y );
		    					element.put( GlobalSettings.deviceIsTablet?"padly":"ly", y );
		    				} else {
		        				int closest = snapy.get(0);
	
		        				y = UtilitiesClass.androidYToiPhone(params.topMargin,scaleVertically);
		        				for (int value : snapy) {
		        					if ( (Math.abs( y - closest ) > Math.abs( value - y )) )
		        						closest = value;
		        				}
		        				
		        				y = closest;
		        				element.put( GlobalSettings.deviceIsTablet?"pady":"y", y );
		        				element.put( GlobalSettings.deviceIsTablet?"padly":"ly", y );
		    				}
		    			}
		    			
		    			// Animates from the current margins to the snapped point over snapd
		    			// milliseconds; an axis with no snap list uses the current x or y field.
		    			if ( snapx != null || snapy != null ) {
		    	    		ResizeAnimation ra = new ResizeAnimation(LabelPrimitive.this, params.leftMargin, params.topMargin, UtilitiesClass.iPhoneXToAndroid(x,scaleHorizontally,scaleHorizontallyAlignment), UtilitiesClass.iPhoneYToAndroid(y,scaleVertically,scaleVerticallyAlignment));
		    	    		ra.setDuration(snapd);
		    	    		LabelPrimitive.this.startAnimation(ra);
		    			}
			            
			    		mLastTouchX = event.getRawX();
			            mLastTouchY = event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
				        // These locals shadow the x and y fields inside this case only.
				        final float x = event.getRawX();
				        final float y = event.getRawY();
				        
				        // Calculate the distance moved
				        final int dx = (int) (x - mLastTouchX);
				        final int dy = (int) (y - mLastTouchY);
	
				        if ( dragx ) {
					        // A move that would leave the bounds is undone for that axis alone,
					        // keeping the previous margin.
					        params.leftMargin += dx; 
					        if ( params.leftMargin < UtilitiesClass.iPhoneXToAndroid(minx,scaleHorizontally,scaleHorizontallyAlignment) || params.leftMargin > UtilitiesClass.iPhoneXToAndroid(maxx != -1 ? maxx : UtilitiesClass.getWidth(),scaleHorizontally,scaleHorizontallyAlignment) ) // its outside boundaries...
					        	params.leftMargin = params.leftMargin - dx;
					        	
	    					// The dragged position is written back in configuration units under
	    					// both orientation keys, or their tablet forms.
	    					element.put( GlobalSettings.deviceIsTablet?"padx":"x", UtilitiesClass.androidXToiPhone(params.leftMargin,scaleHorizontally) );
	    					element.put( GlobalSettings.deviceIsTablet?"padlx":"lx", UtilitiesClass.androidXToiPhone(params.leftMargin,scaleHorizontally) );
				        }
				        
				        if ( dragy ) {
					        params.topMargin += dy;
					        if ( params.topMargin < UtilitiesClass.iPhoneYToAndroid(miny,scaleVertically,scaleVerticallyAlignment) || params.topMargin > UtilitiesClass.iPhoneYToAndroid(maxy != -1 ? maxy : UtilitiesClass.getHeight(),scaleVertically,scaleVerticallyAlignment) ) // its outside boundaries...
					        	params.topMargin = params.topMargin - dy;
					        
	    					element.put( GlobalSettings.deviceIsTablet?"pady":"y", UtilitiesClass.androidYToiPhone(params.topMargin,scaleVertically) );
	    					element.put( GlobalSettings.deviceIsTablet?"padly":"ly", UtilitiesClass.androidYToiPhone(params.topMargin,scaleVertically) );
				        }       
				        
	    				setLayoutParams(params);
				        
				        // Remember this touch position for the next move event
				        mLastTouchX = x;
				        mLastTouchY = y;
						break;
					default: break;
					}
					
					// Consuming every event means View's own touch handling never runs, so a
					// draggable label does not fire its click listener.
					return true;
				}				
			});
	    } else {
	    	// Each swipe direction runs the alternative action under its own prefix.
	    	if ( GenericViewController.getVarValueString(element,element,"swipe","no").equals("yes") ) {
			    this.setOnTouchListener(new OnSwipeTouchListener(wvc.parentActivity) {
			        @Override
					public boolean onSwipeRight() {
						ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(element, "swr"),wvc);
			            return true;
			        }

			        @Override
					public boolean onSwipeLeft() {
						ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(element, "swl"),wvc);
			            return true;
			        }

			        @Override
					public boolean onSwipeTop() {
						ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(element, "swt"),wvc);
			            return true;
			        }

			        @Override
					public boolean onSwipeBottom() {
						ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(element, "swb"),wvc);
			            return true;
			        }
			    });
	    	}
	    }
	    
	    if ( element.get("afavcat") != null ) {
	    	// Favorites are stored in shared preferences under "appc_favs" plus the category. An
	    	// entry matches when its "itm" equals "afavitm" and its key either is absent or equals
	    	// "afavkey". Any match turns the toggled state on, and no match leaves it unchanged.
	    	String categoryName = "appc_favs"+GenericViewController.getString(element, "afavcat");
	    	ArrayList<HashMap<String,Object>> favs = (ArrayList)ACoreServices.getFromSharedPreferences(categoryName, new ArrayList<HashMap<String,Object>>());
	    	
	    	// check if item is in favorites using the key...
	    	for( int i=0; i<favs.size(); i++ )
	    	{
	    		HashMap<String,Object> fv = favs.get(i);
	    		
	    		if ( fv.get("itm") != null && element.get("afavitm") != null	// only if the item has this field defined
	    			 &&
	    			 GenericViewController.getString(fv, "itm").equals(GenericViewController.getString(element, "afavitm")) // and it equals favorites item 
	    			 && 
	    			 (
		    			 (fv.get("appc_favs_key") != null && element.get("afavkey") != null // favorites field is present and favitm key is present as well
		    			  && ( GenericViewController.getString(fv, "appc_favs_key").equals(GenericViewController.getString(element, "afavkey")) )  // and it equals favorites key
	    			 	  )
	    			  ||
	    			  fv.get("appc_favs_key") == null	// or favorites field is not present at all
	    			 )
	    		)
	    		{
	    			// toggle background
	    			backgroundToggled = true; 
	    		}
	    	}
	    }
	    
	    if ( !doNotInitialize )
	    	replaceImage();
	}
	
	/**
	 * Posts the work to the UI thread. A duration of 0 sets the layout params and alpha at once;
	 * otherwise size, position and alpha are animated together over that many milliseconds.
	 * Visibility and clickability follow alpha, and the view is invalidated at the end.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void relayoutView(final int duration) {
		wvc.parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
				
				// The frame is the size grown by the border on both sides, e.g. borders 2 adds 4;
				// width and height keep the size itself.
				final int width = LabelPrimitive.this.width+(borders*2);
				final int height = LabelPrimitive.this.height+(borders*2);
				
				// A change in orientation reloads the image, since image keys are read per
				// orientation.
				if( currentOrientationIsLandscape != GlobalSettings.currentOrientationIsLandscape ) {
					currentOrientationIsLandscape = GlobalSettings.currentOrientationIsLandscape;
					replaceImage();
				}
				
				if ( duration == 0 ) {
	        		params.width = UtilitiesClass.iPhoneXToAndroid(width,scaleHorizontally);
	        		params.height = UtilitiesClass.iPhoneYToAndroid(height,scaleVertically);
	        		params.leftMargin = UtilitiesClass.iPhoneXToAndroid(x,scaleHorizontally,scaleHorizontallyAlignment);
	        		params.topMargin = UtilitiesClass.iPhoneYToAndroid(y,scaleVertically,scaleVerticallyAlignment);
	        		setLayoutParams(params);
	        		
	        		// A zero-length alpha animation holds the new alpha because fill-after keeps
	        		// its end state; fill-after is only set on API 18 and up.
	        		if ( oldalpha != alpha )
	        		{
	        			AlphaAnimation aa = new AlphaAnimation(oldalpha,alpha);
	        		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
	        		    	aa.setFillAfter(true);
	        			aa.setDuration(0);
	        			LabelPrimitive.this.startAnimation(aa);
	        		}
	        	} 
	        	else {
	        		// The set shares one linear interpolator and one duration across its
	        		// animations.
	        		AnimationSet anims = new AnimationSet(true);
	        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
    		    	 anims.setFillAfter(true);
	        		anims.setInterpolator(new LinearInterpolator());
	        		
	        		// The layout params are not assigned here; the target size and margins go only
	        		// to ResizeAnimation.
	        		ResizeAnimation ra = new ResizeAnimation(LabelPrimitive.this, params.width,params.height, UtilitiesClass.iPhoneXToAndroid(width,scaleHorizontally),UtilitiesClass.iPhoneYToAndroid(height,scaleVertically), params.leftMargin,params.topMargin, UtilitiesClass.iPhoneXToAndroid(x,scaleHorizontally,scaleHorizontallyAlignment),UtilitiesClass.iPhoneYToAndroid(y,scaleVertically,scaleVerticallyAlignment));
	        		anims.addAnimation(ra);
	        		
	        		if ( oldalpha != alpha ) {
	        			AlphaAnimation aa = new AlphaAnimation(oldalpha,alpha);
	        			anims.addAnimation(aa);
	        		}
	        			
	        		anims.setDuration(duration);
	        		LabelPrimitive.this.startAnimation(anims);
	        	}	
	        	
	        	// Zero alpha removes the view from layout and from clicks; any other alpha shows
	        	// it again.
	        	if ( alpha == 0 ) {
	        		setVisibility(View.GONE);
	        		setClickable(false);
	        	}
	        	else {
	        		setVisibility(View.VISIBLE);
	        		// A "td" value other than "no" keeps the label unclickable even when visible.
	        		if ( GenericViewController.getVarValueString(element,element,"td","no").equals("no") )
	        			setClickable(true);
	        		else
	        			setClickable(false);
	        	}
	        	        	
				invalidate();
			}
		});
	}

	/**
	 * Names "n", the key whose text fastUpdate refreshes.
	 */
	public String fastUpdateKey() {
		return "n";
	}
	
	/**
	 * With "nva" set to something other than the default "c", only the text is refreshed;
	 * otherwise the full replaceImage runs.
	 */
	public void fastUpdate() {
		if (!GenericViewController.getVarValueString(this.element, this.element, "nva", "c").equals("c")) {
			this.textLabel = GenericViewController.localizedString( backgroundToggled && element.get("an") != null ? GenericViewController.getString(element, "an") : GenericViewController.getVarValueString(element, element, "n", null));
			if (this.textView != null && this.textLabel != null)
			{
				if ( this.textLabel.contains("[bind:") && wvc.boundValues != null )
					this.textLabel = (String) wvc.boundValues.get( this.textLabel.replace("[bind:","").replace("]","") );
				
				this.textView.setCustomText(this.textLabel);
				
				// Read back so the string matches textView's content, whose layout offsets onDraw
				// uses to cut lines.
				this.textLabel = this.textView.getText().toString();
				
				postInvalidate();
			}
		} else
			replaceImage();
	}
	
	/**
	 * Uses the border and toggled state set by initialize. Alignment, font, color and padding are
	 * only read when there is text.
	 */
	public void replaceImage()
	{
		String bc = null;
		if ( backgroundToggled && element.get("abc") != null)
			bc = GenericViewController.getString(element, "abc");
		else
			bc = GenericViewController.getVarValueString(element, element, "bc", "transparent" );
		
		if ( border ) { // if the border feature is used..
			setBorderWidth(borders);
			setBorderColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(element, element, "borderc", "000000")));
		}
		
		// set the background color (transparent, unless different specified...)
		paintBackground.setColor(UtilitiesClass.getColorFromString(bc));
		
		// "an" replaces "n" only while toggled and when it is present; either one is localized
		// before use.
		this.textLabel = GenericViewController.localizedString( backgroundToggled && element.get("an") != null ? GenericViewController.getString(element, "an") : GenericViewController.getVarValueString(element, element, "n", null) );
		if (this.textView != null && this.textLabel != null)
		{
			// The whole value is treated as one binding key once its "[bind:" and "]" markers are
			// stripped.
			if ( this.textLabel.contains("[bind:") && wvc.boundValues != null )
				this.textLabel = (String) wvc.boundValues.get( this.textLabel.replace("[bind:","").replace("]","") );
			
			// Converted to HTML, which onDraw then renders through StaticLayout rather than line
			// by line.
			if ( !GenericViewController.getVarValueString(element, element, "nmd","no").equals("no") ) {
				this.isMarkdownOrHtmlLabel = true;
				AndDown mdParser = new AndDown();
				this.textLabel = mdParser.markdownToHtml(this.textLabel);
			}
			
			this.textView.setCustomText(this.textLabel);
			
			this.textLabel = this.textView.getText().toString();

			this.na = GenericViewController.getVarValueString(element, element, "na", "l");
			this.va = GenericViewController.getVarValueString(element, element, "nva", "c"); 

			// A positive "nl" also caps textView's own line count, which drives the row counts in
			// onDraw.
			if ( GenericViewController.getVarValueInteger(element, element, "nl", 0) > 0 )
				this.textView.setMaxLines( GenericViewController.getInteger(element, "nl") );
			
			this.textView.setTypeface(GenericViewController.getVarValueString(element, element, "nf", "default"));
	    	
	    	this.fontSize = GenericViewController.getVarValueInteger(element,element,"ns",13);
	    	if ( this.width != 0 ) {
	    		// Font size is scaled by the ratio of converted width to configured width in
	    		// integer arithmetic. For example, ns 13 and width 100 converting to 150 pixels
	    		// give 13*150/100 = 19. The step is skipped when width is 0 to avoid dividing by
	    		// zero.
	    		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fontSize * UtilitiesClass.iPhoneXToAndroid(width,scaleHorizontally)/width);
	    	}
		    	
			this.textView.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(element, element, "nc", "000000")));
			
			// keep the paint used for manual drawing in the text color
			this.textView.getPaint().setColor(this.textView.getTextColors().getDefaultColor());			
			
			if ( this.element.get("np") != null) {
				// "::" separates the values. One value sets all sides, two set vertical then
				// horizontal, and four set top, right, bottom, left. Other counts leave the
				// paddings as they were, and a part that is not an integer throws
				// NumberFormatException out of this method.
				String[] np = GenericViewController.getString(this.element, "np").split("::",-1);
				if ( np.length == 1 ) {
					this.topPadding = Integer.parseInt(np[0]);
					this.bottomPadding = this.topPadding;
					this.leftPadding = this.topPadding;
					this.rightPadding = this.topPadding;
				} else 
					if ( np.length == 2 ) {
						this.topPadding = Integer.parseInt(np[0]);
						this.bottomPadding = this.topPadding;
						this.leftPadding = Integer.parseInt(np[1]);
						this.rightPadding = this.leftPadding;
					} else 
						if ( np.length == 4 ) {
							this.topPadding = Integer.parseInt(np[0]);
							this.bottomPadding = Integer.parseInt(np[2]);
							this.leftPadding = Integer.parseInt(np[3]);
							this.rightPadding = Integer.parseInt(np[1]);
						}
			}
			else {
				// Without "np", each side has its own key, defaulting to 0.
				this.leftPadding = GenericViewController.getVarValueInteger(element, element, "lnp", 0);
				this.rightPadding = GenericViewController.getVarValueInteger(element, element, "rnp", 0);
				this.topPadding = GenericViewController.getVarValueInteger(element, element, "tnp", 0);
				this.bottomPadding = GenericViewController.getVarValueInteger(element, element, "bnp", 0);
			}
			
			this.textView.setPadding(GenericViewController.getIntegerRatio(this.leftPadding), GenericViewController.getIntegerRatio(this.topPadding), GenericViewController.getIntegerRatio(this.rightPadding), GenericViewController.getIntegerRatio(this.bottomPadding));
		}

		// if there's an active image, let's add that one too..
    	this.selectedImage = backgroundToggled ? GenericViewController.getVarValueStringLandscape(element, element, "ai", GenericViewController.getVarValueStringLandscape(element, element, "i", null)) : GenericViewController.getVarValueStringLandscape(element, element, "i", null ); 
		if ( this.selectedImage != null ) {
			// The R.id.text tag holds the last requested URL, so asking again for the same URL
			// does nothing.
			if ( getTag(R.id.text) == null || (getTag(R.id.text) != null && !(((String)getTag(R.id.text))).equals(selectedImage)) )
	    	{
		  		final ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
		  		imgreq.aviOfView = wvc.avi;
				// The target size is only sent when both dimensions are known.
				if (width != 0 && height != 0) {
					imgreq.width = UtilitiesClass.iPhoneXToAndroid(width, scaleHorizontally);
					imgreq.height = UtilitiesClass.iPhoneYToAndroid(height, scaleVertically);
				}
		  		imgreq.url = this.selectedImage;
		  		imgreq.labelPrimitive = true;
		  		imgreq.radius = GenericViewController.getVarValueInteger(this.element,this.element,"cr",0);
		  		imgreq.imageView = this;
		  		
		  		// Cap insets are used only when both are nonzero; otherwise a content mode
		  		// applies, defaulting to "stf".
		  		if ( GenericViewController.getVarValueInteger(element, element, "ilc", 0) != 0 && GenericViewController.getVarValueInteger(element, element, "itc", 0) != 0 ) {
		  			imgreq.leftCap = GenericViewController.getVarValueInteger(element, element, "ilc", 0);
		  			imgreq.topCap = GenericViewController.getVarValueInteger(element, element, "itc", 0);
		  		}
		  		else {
		  			imgreq.contentMode = GenericViewController.getVarValueString(element, element, "icm", "stf");
		  		}

		  		// The request is registered in the controller's map under this view before
		  		// fetching. The tag is only set when it is queued, so a later call retries if wvc
		  		// or its map is missing.
		  		if ( wvc != null && imgreq != null && wvc.imgsToLoad != null ) { 
			  		wvc.imgsToLoad.put(imgreq.imageView, imgreq);
				
			  		ImageManager.getInstance().getImage(imgreq);
		  		
					setTag(R.id.text,selectedImage);
		  		}
		  		
		  		this.selectedImage = null;
	    	}
		}
		else {
			// With no image, the drawable, bitmap and tag are cleared, so the next image is loaded
			// even if it matches the old URL.
			if (getBackground() != null) {
            	getBackground().setCallback(null);
            	setBackgroundDrawable(null);
        	}
    		setImageBitmap(null);
    		setTag(R.id.text, null);
		}
		
		// Clickable only when visible and "td" is "no".
		if ( this.alpha != 0 && GenericViewController.getVarValueString(this.element,this.element,"td","no").equals("no") )
			setClickable(true);
		else
			setClickable(false);
		
		// determine number of newlines in text...
		this.forceNewLines = 0;
		// StringTokenizer treats each delimiter character on its own and merges runs of them. For
		// example, "a\nb\nc" gives 3 tokens and so 2 extra lines; only whether the count exceeds
		// zero matters in onDraw.
		if ( GenericViewController.getVarValueString(element, element, "fnl", "no").equals("yes") && (this.textLabel.contains("\r\n") || this.textLabel.contains("\n")) ) {
			if ( this.textLabel.contains("\r\n") )
				this.forceNewLines += (new StringTokenizer(this.textLabel, "\r\n").countTokens()-1);
			if ( this.textLabel.contains("\n") )
				this.forceNewLines += (new StringTokenizer(this.textLabel, "\n").countTokens()-1);
		}
			
		postInvalidate();
	}

	/**
	 * Height in configuration units, without the border that relayoutView adds.
	 */
	public int contentHeight() {
		return this.height;
	}
	
	/**
	 * The image reloads here only when both "i" and "ai" exist; alternate text or color waits for
	 * the next replaceImage call.
	 */
	public void toggleBackground() {
		backgroundToggled = !backgroundToggled;
		
		if ( element.get("i") != null && element.get("ai") != null )
			replaceImage();
    }
	
	/**
	 * Clearing the tag as well means the next replaceImage requests the image again even when the
	 * URL is unchanged.
	 */
	public void recycleImages() {
		if (getBackground() != null) {
        	getBackground().setCallback(null);
        	setBackgroundDrawable(null);
    	}
		setImageBitmap(null);
		setTag(R.id.text, null);
	}
	
    /**
     * Unregistering ignores errors for receivers that were never registered. wvc is cleared last,
     * so afterwards no method that uses the controller can run.
     */
    public void onDestroy() {
    	if (getBackground() != null) {
        	getBackground().setCallback(null);
        	setBackgroundDrawable(null);
    	}
    	setImageBitmap(null);
    	stopTimer();
    	try{LocalBroadcastManager.getInstance(wvc.parentActivity).unregisterReceiver(navControllerNavigated);}
		catch(Exception e){}
    	try{LocalBroadcastManager.getInstance(wvc.parentActivity).unregisterReceiver(mediaPlayerUpdated);}
		catch(Exception e){}
    	wvc = null;
    }
	    
    /**
     * A bz match fades the label in or out over bzad seconds, e.g. 0.5 gives 500 ms. A zn match
     * makes the title the label's text ("n") and applies it through replaceImage.
     */
    private BroadcastReceiver navControllerNavigated = new BroadcastReceiver() {
      	@Override
        public void onReceive(Context context, Intent intent) {
      		String navz = intent.getStringExtra("navz");
      		String title = intent.getStringExtra("title");
      		// "show" defaults to true; false fades out by moving the current alpha to oldalpha and
      		// targeting 0.
      		boolean show = intent.getBooleanExtra("show", true);
      		
      		if ( navz != null ) {
      			if ( bz != null && navz.equals(bz) ) {
      				if ( show ) {
      					// A fade-in always starts from fully transparent and ends at the alpha the
      					// controller gives for this element.
      					oldalpha=0;
      					alpha=wvc.getAlphaForElement(element); 
      				}
      				else {
      					oldalpha=alpha;
      					alpha = 0;
      				}

      				relayoutView((int)(bzad*1000));
      			}
      			
      			// The title is taken only when the broadcast carries one.
      			if ( zn != null && navz.equals(zn) && title != null ) {
      				element.put("n", title);
      				replaceImage();
      			}
      		}
        }
    };
    
    /**
     * Writes the readout to both "n" and "an" so the toggled state shows the same time. Any other
     * mp value still calls replaceImage without changing the text.
     */
    private BroadcastReceiver mediaPlayerUpdated = new BroadcastReceiver() {
      	@Override
        public void onReceive(Context context, Intent intent) {
      		if ( mp != null ) {
      			if ( mp.equals("pd") ) {
            		final String temp = stringFromTimeInterval(APSMediaPlayer.getInstance().currentPlaybackTime());
            		element.put("n", temp);
            		element.put("an", temp);
            	}
      			else
      				if ( mp.equals("td") ) {
                		final String temp = stringFromTimeInterval(APSMediaPlayer.getInstance().duration());
                		element.put("n", temp);
                		element.put("an", temp);
                	}
      				else
      					if ( mp.equals("rd") ) {
                    		final String temp = stringFromTimeInterval(APSMediaPlayer.getInstance().duration() - APSMediaPlayer.getInstance().currentPlaybackTime());
                    		element.put("n", temp);
                    		element.put("an", temp);
                    	}
            	
            	replaceImage();
      		}
        }
    };
    
    /**
     * Removing the pending task first keeps repeated calls from stacking ticks; the first tick
     * comes after 100 ms.
     */
    public void startTimer()
    {
        mStartTime = System.currentTimeMillis();
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }
    
    public void stopTimer()
    {
		// Only cancels pending ticks; the label keeps the last time it showed.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mStartTime = 0;
    }
    
    /**
     * Shows the elapsed milliseconds since startTimer, cast to int, and reposts itself one second
     * of uptime later, so it runs until stopTimer.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
    	@Override
		public void run() {
    		final long start = mStartTime;
    		final long millis = System.currentTimeMillis() - start;
    		final String labelText = stringFromTimeInterval((int) millis);
    		
    		element.put("n", labelText);
    		replaceImage();
    		
    		mHandler.postAtTime(this, SystemClock.uptimeMillis() + 1000);
    	}
    };
    
    /**
     * Takes milliseconds and truncates to whole seconds. Hours appear only when nonzero: 3725000
     * gives "01:02:05" and 65000 gives "01:05".
     */
    public String stringFromTimeInterval(int time) {
    	final int totalSeconds = time/1000;
    	final int seconds = totalSeconds % 60;
    	final int minutes = (totalSeconds / 60) % 60;
        final int hours = totalSeconds / 3600;

        if ( hours > 0 ) 
        	return String.format(Locale.US,"%02d:%02d:%02d", hours, minutes, seconds);
        else
        	return String.format(Locale.US,"%02d:%02d", minutes, seconds);
	}
}
