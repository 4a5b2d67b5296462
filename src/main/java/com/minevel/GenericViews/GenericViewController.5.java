package com.minevel.GenericViews;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.minevel.DataManagement.DataSourceDelegate;
import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageReceivedInterface;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.MusicService;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.CustomMenu;
import com.minevel.ViewsCustomFont.TextViewCustomFont;
import com.makeramen.RoundedImageView;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Abstract base for screens built as a RelativeLayout. Subclasses supply configs and navBarButtons
 * before the nav bar is built.
 */
public abstract class GenericViewController extends RelativeLayout implements DataSourceDelegate,CustomMenu.OnMenuItemSelectedListener
{
	
	public int width;
	public int height;

	/**
	 * Screen-level settings. "nbt" supplies the default button color.
	 */
	public HashMap<String,Object> configs = null;
	
	public MainActivity parentActivity;
	
	RelativeLayout navigationBarLayout;
	
	LinearLayout leftNavigation;
	LinearLayout rightNavigation;
	LinearLayout centerInCenterNavigation;

	/**
	 * Button description maps. Keys read here include "p", "i", "t", "tc", "groupedType", "mom",
	 * "sel", "br", "enabled", "a", "aa", "ai", "at", "pd", "w" and "h".
	 */
	ArrayList<HashMap<String , Object>> navBarButtons = null;
	
	/**
	 * Builds one view per navBarButtons entry and attaches it to the left, center or right
	 * container. navBarButtons, navigationBarLayout and its layout params, and all three
	 * containers must be set first. Entries gain "buttonID" and may gain "toggled".
	 */
	@SuppressLint("NewApi") public void addNavigationbarButtons()
	{
		for(int i=0;i<navBarButtons.size();i++)
		{
			final HashMap<String , Object> tempButton = navBarButtons.get(i);
			
			if(tempButton.get("p")!=null)
			{
					RelativeLayout buttonLayout = null;
					
					// Entries placed "t" produce no view here, and entries without "p" are skipped
					// above.
					if(!tempButton.get("p").toString().equals("t"))
					{
						//BUTTON
						if(tempButton.get("i")!=null)
						{
							buttonLayout = new RelativeLayout(parentActivity);
							
							final RoundedImageView button = new RoundedImageView(parentActivity);
							// Looked up later by android.R.id.icon when a toggle swaps the image.
							button.setId(android.R.id.icon);
							
							RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
							button.setLayoutParams(param2);
							
							// Minimum size defaults to 0 when "w" or "h" is absent, while the
							// image request below uses -1 as its default.
							button.setMinimumHeight(GenericViewController.getVarValueIntegerRatio(tempButton, tempButton, "h", 0));
							button.setMinimumWidth(GenericViewController.getVarValueIntegerRatio(tempButton, tempButton, "w", 0));
							
							final ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
							imgreq.url = tempButton.get("i").toString(); 
							imgreq.imageView = button;
							imgreq.screenRatio = true;
							imgreq.width = GenericViewController.getVarValueIntegerRatio(tempButton, tempButton, "w",-1);
							imgreq.height = GenericViewController.getVarValueIntegerRatio(tempButton, tempButton, "h",-1);
							imgreq.contentMode = GenericViewController.getVarValueString(tempButton, tempButton, "icm", "c");

							imgreq.imageReceivedInterface = new ImageReceivedInterface() {
							
								// The callback widens the wrapping layout to fit the image's
								// aspect ratio at 80% of the nav bar height, plus 10px. For
								// example, a 100px bar and a 200x100 image give
								// (int)(80.0)*200/100+10 = 170. The int cast happens before the
								// multiply, and the division is integer division. The image's
								// parent must be a RelativeLayout, which buttonLayout is.
								@Override
								public void result(ImageManager.ImageRequest imgreq, Bitmap image, Bitmap rawImage) {
									
									((RelativeLayout)imgreq.imageView.getParent()).getLayoutParams().width = (int) (GenericViewController.this.navigationBarLayout.getLayoutParams().height*0.8)*image.getWidth()/image.getHeight()+10;
									
									imgreq.imageView.setImageBitmap(image);
									ImageUtilities.setContentMode(imgreq.contentMode, imgreq.imageView, image.getWidth(), image.getHeight());
								}
							};
							
							ImageManager.getInstance().getImage(imgreq);
							
							buttonLayout.addView(button);				
							
							// A grouped button draws as one segment of a row. groupedType selects
							// which corners are rounded.
							if(tempButton.get("groupedType")!=null)
							{
								final String groupedType = GenericViewController.getString(tempButton, "groupedType");
								final String mom = (String) tempButton.get("mom");
								//color
								int tempButtonColor;
								if(tempButton.get("tc")!=null)
								{
									tempButtonColor = UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
								}
								else
								{
									// With no "tc", the base color falls back to the "nbt" entry
									// in configs, then to the literal.
									tempButtonColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(this.configs, this.configs, "nbt", "6e85a2" ));
								}
								
								// The pair is ordered by CompareBrightnessColor, so the same base
								// color always yields the same roles for buttonColor and
								// alternateButtonColor.
								int tempAlternateButtonColor = UtilitiesClass.ContrastBrightnessColor(tempButtonColor);
								
								final int buttonColor;
								final int alternateButtonColor;
								
								if(UtilitiesClass.CompareBrightnessColor(tempButtonColor,tempAlternateButtonColor))
								{
									buttonColor = tempButtonColor;
									alternateButtonColor = tempAlternateButtonColor;
								}
								else
								{
									buttonColor = tempAlternateButtonColor;
									alternateButtonColor = tempButtonColor;
								}
								
								GradientDrawable background;
								// A selected segment ("sel" is "yes") starts with the reversed
								// gradient, the same look as a press.
								if(GenericViewController.getVarValueString(tempButton, tempButton, "sel", "no" ).equals("yes"))
								{
									background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { alternateButtonColor, buttonColor});
								}
								else
								{
									background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {  buttonColor, alternateButtonColor});
								}
								
								if(groupedType.equals("single"))
								{
									// Radii come in x/y pairs for top-left, top-right,
									// bottom-right and bottom-left. "first" rounds the left side
									// and "last" the right side. Any other groupedType value keeps
									// square corners.
									background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
								}
								else if(groupedType.equals("first"))
								{
									background.setCornerRadii(new float[] {5,5,0,0,0,0,5,5});
								}
								else if(groupedType.equals("last"))
								{
									background.setCornerRadii(new float[] {0,0,5,5,5,5,0,0});
								}
								
								background.setStroke(2, Color.BLACK);
								
								buttonLayout.setPadding(10,0,10,0);
								
								// setBackground exists only from API 16, so older devices take
								// setBackgroundDrawable.
								if(android.os.Build.VERSION.SDK_INT<16)
								{
									buttonLayout.setBackgroundDrawable(background);
								}
								else
								{
									buttonLayout.setBackground(background);
								}
								
								// A final copy so the anonymous listener can capture the layout.
								final RelativeLayout butLayTemp = buttonLayout;
								
								buttonLayout.setOnTouchListener(new OnTouchListener() {
									
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										
										// performClick runs for every touch event, not only on
										// release, so any click listener on this view fires on
										// down as well as up.
										v.performClick();
										
										switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:
											
											// Every button map must carry "enabled" as a String.
											// The cast and equals run on each touch, and a missing
											// key throws.
											if(((String)tempButton.get("enabled")).equals("true"))
											{
												GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { alternateButtonColor, buttonColor});
												
												if(groupedType.equals("single"))
												{
													background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
												}
												else if(groupedType.equals("first"))
												{
													background.setCornerRadii(new float[] {5,5,0,0,0,0,5,5});
												}
												else if(groupedType.equals("last"))
												{
													background.setCornerRadii(new float[] {0,0,5,5,5,5,0,0});
												}
												
												background.setStroke(2, Color.BLACK);
												
												if(android.os.Build.VERSION.SDK_INT<16)
												{
													butLayTemp.setBackgroundDrawable(background);
												}
												else
												{
													butLayTemp.setBackground(background);
												}
											}
											break;
				
				
										// When "mom" is absent or "yes", release restores the
										// unpressed gradient. Any other value leaves the pressed
										// look in place.
										case MotionEvent.ACTION_UP:
											
											if(((String)tempButton.get("enabled")).equals("true"))
											{
												if(mom==null || mom.equals("yes"))
												{
													GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { buttonColor, alternateButtonColor});
													
													if(groupedType.equals("single"))
													{
														background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
													}
													else if(groupedType.equals("first"))
													{
														background.setCornerRadii(new float[] {5,5,0,0,0,0,5,5});
													}
													else if(groupedType.equals("last"))
													{
														background.setCornerRadii(new float[] {0,0,5,5,5,5,0,0});
													}
													
													background.setStroke(2, Color.BLACK);
													
													if( android.os.Build.VERSION.SDK_INT<16)
													{
														butLayTemp.setBackgroundDrawable(background);
													}
													else
													{
														butLayTemp.setBackground(background);
													}
												}
												
												// The action fires when "mom" is absent or "sel" is
												// "no". A segment with "mom" set and "sel" other
												// than "no" does not fire again.
												if(mom==null || GenericViewController.getVarValueString(tempButton, tempButton, "sel", "no" ).equals("no") )
												{
													// The action map is read from the R.id.listItem tag,
													// which is set when the button is placed below.
													ActionManager.getInstance().performAction(ActionManager.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);
												}	
											}
											break;
										}
										return true;
									}
								});
							}
							else
							{
								//Regular
								if(GenericViewController.getVarValueString(tempButton, tempButton, "br", "no" ).equals("yes"))
								{
									//color
									int tempButtonColor;
									if(tempButton.get("tc")!=null)
									{
										tempButtonColor = UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
									}
									else
									{
										tempButtonColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(this.configs, this.configs, "nbt", "6e85a2"));
									}
									
									int tempAlternateButtonColor = UtilitiesClass.ContrastBrightnessColor(tempButtonColor);
									
									final int buttonColor;
									final int alternateButtonColor;
									
									if(UtilitiesClass.CompareBrightnessColor(tempButtonColor,tempAlternateButtonColor))
									{
										buttonColor = tempButtonColor;
										alternateButtonColor = tempAlternateButtonColor;
									}
									else
									{
										buttonColor = tempAlternateButtonColor;
										alternateButtonColor = tempButtonColor;
									}
									
									GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { buttonColor, alternateButtonColor});
									background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
									
									background.setStroke(2, Color.BLACK);
									
									buttonLayout.setPadding(10,5,10,5);
									
									if(android.os.Build.VERSION.SDK_INT<16)
									{
										buttonLayout.setBackgroundDrawable(background);
									}
									else
									{
										buttonLayout.setBackground(background);
									}
									
									final RelativeLayout butLayTemp = buttonLayout;
									
									buttonLayout.setOnTouchListener(new OnTouchListener() {
										
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											
											v.performClick();
											
											switch (event.getAction()) {
											case MotionEvent.ACTION_DOWN:
												
												if(((String)tempButton.get("enabled")).equals("true"))
												{
													GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { alternateButtonColor, buttonColor});
													background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
													
													background.setStroke(2, Color.BLACK);
													
													if( android.os.Build.VERSION.SDK_INT<16)
													{
														butLayTemp.setBackgroundDrawable(background);
													}
													else
													{
														butLayTemp.setBackground(background);
													}
												}
												break;
					
					
											case MotionEvent.ACTION_UP:
												
												if(((String)tempButton.get("enabled")).equals("true"))
												{
													// Toggle cycle. While "toggled" is "false" (absent
													// counts as "false"), a tap with "a" present shows
													// the "ai" image and "t" title and sets "toggled" to
													// "true". Without "a", "toggled" stays "false".
													// While "toggled" is "true", "aa" restores the "i"
													// image and the "at" title and sets it back to
													// "false". Without "aa", it stays "true".
													if(GenericViewController.getVarValueString(tempButton, tempButton, "toggled", "false" ).equals("false"))
													{
														if(tempButton.get("a")!=null)
														{
															//Change the Title and the Image of the button
															
															if(butLayTemp.findViewById(android.R.id.icon)!=null && tempButton.get("ai")!=null)
															{
																//we got the imageView - now we change the image
																ImageManager.getInstance().getImage(new ImageManager.ImageRequest(tempButton.get("ai").toString() , ((RoundedImageView)butLayTemp.findViewById(android.R.id.icon)),true));
															}
														
															if(butLayTemp.findViewById(android.R.id.text1)!=null && tempButton.get("t")!=null)
															{
																//we got the textLabel - now we change the title
															   ((TextViewCustomFont)butLayTemp.findViewById(android.R.id.text1)).setCustomText(GenericViewController.localizedString(tempButton.get("t").toString()));
															}
															
															//now change the data in the memory
															tempButton.put("toggled", "true");
														}
														else
														{
															tempButton.put("toggled", "false");
														}
													}
													else
													{
														//if an alternative action exists, change the button back, otherwise just keep the toggled flag set
														if(tempButton.get("aa")!=null)
														{
															//Changed back the Image and the text
															if(butLayTemp.findViewById(android.R.id.icon)!=null && tempButton.get("i")!=null)
															{
																//we got the imageView - now we change the image
																ImageManager.getInstance().getImage(new ImageManager.ImageRequest(tempButton.get("i").toString() , ((RoundedImageView)butLayTemp.findViewById(android.R.id.icon)),true));
															}
															
															if(butLayTemp.findViewById(android.R.id.text1)!=null && tempButton.get("at")!=null)
															{
																//we got the textLabel - now we change the title
																((TextViewCustomFont)butLayTemp.findViewById(android.R.id.text1)).setCustomText(GenericViewController.localizedString(tempButton.get("at").toString()));
															}
															
															tempButton.put("toggled", "false");
														}
														else
														{
															tempButton.put("toggled", "true");
														}
													}
													
													// The unpressed gradient is restored after the state
													// change, whichever way the toggle went.
													GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { buttonColor, alternateButtonColor});
													background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
													
													background.setStroke(2, Color.BLACK);
													
													if( android.os.Build.VERSION.SDK_INT<16)
													{
														butLayTemp.setBackgroundDrawable(background);
													}
													else
													{
														butLayTemp.setBackground(background);
													}
													
													// The new toggle state picks the action. "true" runs
													// the primary action and "false" runs the
													// alternative action built with prefix "a". A button
													// with neither "a" nor "aa" therefore runs the
													// alternative action on every tap. With both, taps
													// alternate: primary, alternative, primary.
													if(GenericViewController.getString(tempButton, "toggled").equals("true"))
													{
														ActionManager.getInstance().performAction(ActionManager.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);
													}
													else
													{
														ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix((HashMap<String, Object>) v.getTag(R.id.listItem),"a"),GenericViewController.this);
													}	
												}
												break;
											}
											return true;
										}
									});
								}
								else
								{
									final RelativeLayout butLayTemp = buttonLayout;
									
									buttonLayout.setOnTouchListener(new OnTouchListener() {
										
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											
											v.performClick();
											
											switch (event.getAction()) {
											// Plain buttons draw no pressed state on down.
											case MotionEvent.ACTION_DOWN:
												break;
					
					
											case MotionEvent.ACTION_UP:
												
												if(((String)tempButton.get("enabled")).equals("true"))
												{
													if(GenericViewController.getVarValueString(tempButton, tempButton, "toggled", "false" ).equals("false"))
													{
														if(tempButton.get("a")!=null)
														{
															//Change the Title and the Image of the button
															
															if(butLayTemp.findViewById(android.R.id.icon)!=null && tempButton.get("ai")!=null)
															{
																//we got the imageView - now we change the image
																ImageManager.getInstance().getImage(new ImageManager.ImageRequest(tempButton.get("ai").toString() , ((RoundedImageView)butLayTemp.findViewById(android.R.id.icon)),true));
															}
														
															if(butLayTemp.findViewById(android.R.id.text1)!=null && tempButton.get("t")!=null)
															{
																//we got the textLabel - now we change the title
															   ((TextViewCustomFont)butLayTemp.findViewById(android.R.id.text1)).setCustomText(GenericViewController.localizedString(tempButton.get("t").toString()));
															}
															
															//now change the data in the memory
															tempButton.put("toggled", "true");
														}
														else
														{
															tempButton.put("toggled", "false");
														}
													}
													else
													{
														//if an alternative action exists, change the button back, otherwise just keep the toggled flag set
														if(tempButton.get("aa")!=null)
														{
															//Changed back the Image and the text
															if(butLayTemp.findViewById(android.R.id.icon)!=null && tempButton.get("i")!=null)
															{
																//we got the imageView - now we change the image
																ImageManager.getInstance().getImage(new ImageManager.ImageRequest(tempButton.get("i").toString() , ((RoundedImageView)butLayTemp.findViewById(android.R.id.icon)),true));
															}
															
															if(butLayTemp.findViewById(android.R.id.text1)!=null && tempButton.get("at")!=null)
															{
																//we got the textLabel - now we change the title
																((TextViewCustomFont)butLayTemp.findViewById(android.R.id.text1)).setCustomText(GenericViewController.localizedString(tempButton.get("at").toString()));
															}
															
															tempButton.put("toggled", "false");
														}
														else
														{
															tempButton.put("toggled", "true");
														}
													}
													
													if(GenericViewController.getString(tempButton, "toggled").equals("true"))
													{
														ActionManager.getInstance().performAction(ActionManager.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);
													}
													else
													{
														ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix((HashMap<String, Object>) v.getTag(R.id.listItem),"a"),GenericViewController.this);
													}	
												}
												break;
											}
											return true;
										}
									});
								}
							}
						}
						else if(tempButton.get("t")!=null)
						{
							//TEXT BUTTON
							buttonLayout = new RelativeLayout(parentActivity);
							
							// Text buttons wrap their content and are centered in their slot.
							LayoutParams param2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
							param2.addRule(RelativeLayout.CENTER_IN_PARENT);
							buttonLayout.setLayoutParams(param2);
							
							TextViewCustomFont button = new TextViewCustomFont(parentActivity);
							// Looked up later by android.R.id.text1 when a toggle swaps the title.
							button.setId(android.R.id.text1);
							
							RelativeLayout.LayoutParams param21 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
							param21.addRule(RelativeLayout.CENTER_IN_PARENT);
							button.setLayoutParams(param21);
							button.setPadding(5, 5, 5, 5);
							
							button.setCustomText(GenericViewController.getVarValueLocalizedString(tempButton, tempButton, "t", ""));
							
							// COMPLEX_UNIT_PX uses the getFontSize result as given, with no
							// further density scaling.
							button.setTextSize(TypedValue.COMPLEX_UNIT_PX, UtilitiesClass.getFontSize(GenericViewController.this,14));
							
							button.setTextColor(UtilitiesClass.getColorFromString("ffffff"));
							
							button.setGravity(Gravity.CENTER);
							
							buttonLayout.addView(button);
							
							if(tempButton.get("groupedType")!=null)
							{
								final String groupedType = GenericViewController.getString(tempButton, "groupedType");
								final String mom = (String) tempButton.get("mom");
								//color
								int tempButtonColor;
								if(tempButton.get("tc")!=null)
								{
									tempButtonColor = UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
								}
								else
								{
									tempButtonColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(this.configs, this.configs, "nbt", "6e85a2"));
								}
								
								int tempAlternateButtonColor = UtilitiesClass.ContrastBrightnessColor(tempButtonColor);
								
								final int buttonColor;
								final int alternateButtonColor;
								
								if(UtilitiesClass.CompareBrightnessColor(tempButtonColor,tempAlternateButtonColor))
								{
									buttonColor = tempButtonColor;
									alternateButtonColor = tempAlternateButtonColor;
								}
								else
								{
									buttonColor = tempAlternateButtonColor;
									alternateButtonColor = tempButtonColor;
								}
								
								GradientDrawable background;
								if(GenericViewController.getVarValueString(tempButton, tempButton, "sel", "no" ).equals("yes"))
								{
									background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { alternateButtonColor, buttonColor});
								}
								else
								{
									background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {  buttonColor, alternateButtonColor});
								}
								
								if(groupedType.equals("single"))
								{
									background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
								}
								else if(groupedType.equals("first"))
								{
									background.setCornerRadii(new float[] {5,5,0,0,0,0,5,5});
								}
								else if(groupedType.equals("last"))
								{
									background.setCornerRadii(new float[] {0,0,5,5,5,5,0,0});
								}
								
								background.setStroke(2, Color.BLACK);
								
								buttonLayout.setPadding(10,0,10,0);
								
								if( android.os.Build.VERSION.SDK_INT<16)
								{
									buttonLayout.setBackgroundDrawable(background);
								}
								else
								{
									buttonLayout.setBackground(background);
								}
								
								final RelativeLayout butLayTemp = buttonLayout;
								
								buttonLayout.setOnTouchListener(new OnTouchListener() {
									
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										
										v.performClick();
										
										switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:
											
											if(((String)tempButton.get("enabled")).equals("true"))
											{
												GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { alternateButtonColor, buttonColor});
												
												if(groupedType.equals("single"))
												{
													background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
												}
												else if(groupedType.equals("first"))
												{
													background.setCornerRadii(new float[] {5,5,0,0,0,0,5,5});
												}
												else if(groupedType.equals("last"))
												{
													background.setCornerRadii(new float[] {0,0,5,5,5,5,0,0});
												}
												
												background.setStroke(2, Color.BLACK);
												
												if( android.os.Build.VERSION.SDK_INT<16)
												{
													butLayTemp.setBackgroundDrawable(background);
												}
												else
												{
													butLayTemp.setBackground(background);
												}
											}
											break;
				
				
										case MotionEvent.ACTION_UP:
											
											if(((String)tempButton.get("enabled")).equals("true"))
											{
												if(mom==null || mom.equals("yes"))
												{
													GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { buttonColor, alternateButtonColor});
													
													if(groupedType.equals("single"))
													{
														background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
													}
													else if(groupedType.equals("first"))
													{
														background.setCornerRadii(new float[] {5,5,0,0,0,0,5,5});
													}
													else if(groupedType.equals("last"))
													{
														background.setCornerRadii(new float[] {0,0,5,5,5,5,0,0});
													}
													
													background.setStroke(2, Color.BLACK);
													
													if( android.os.Build.VERSION.SDK_INT<16)
													{
														butLayTemp.setBackgroundDrawable(background);
													}
													else
													{
														butLayTemp.setBackground(background);
													}
												}
												
												if(mom==null || GenericViewController.getVarValueString(tempButton, tempButton, "sel", "no" ).equals("no") )
												{
													ActionManager.getInstance().performAction(ActionManager.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);
												}
											}
											break;
										}
										return true;
									}
								});
							}
							else
							{
								//Regular
								if(GenericViewController.getVarValueString(tempButton, tempButton, "br", "no" ).equals("yes"))
								{
									//color
									int tempButtonColor;
									if(tempButton.get("tc")!=null)
									{
										tempButtonColor = UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
									}
									else
									{
										tempButtonColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(this.configs, this.configs, "nbt", "6e85a2"));
									}
									
									int tempAlternateButtonColor = UtilitiesClass.ContrastBrightnessColor(tempButtonColor);
									
									final int buttonColor;
									final int alternateButtonColor;
									
									if(UtilitiesClass.CompareBrightnessColor(tempButtonColor,tempAlternateButtonColor))
									{
										buttonColor = tempButtonColor;
										alternateButtonColor = tempAlternateButtonColor;
									}
									else
									{
										buttonColor = tempAlternateButtonColor;
										alternateButtonColor = tempButtonColor;
									}
									
									GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { buttonColor, alternateButtonColor});
									background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
									
									background.setStroke(2, Color.BLACK);
									
									buttonLayout.setPadding(10,5,10,5);
									
									if( android.os.Build.VERSION.SDK_INT<16)
									{
										buttonLayout.setBackgroundDrawable(background);
									}
									else
									{
										buttonLayout.setBackground(background);
									}
									
									final RelativeLayout butLayTemp = buttonLayout;
									
									buttonLayout.setOnTouchListener(new OnTouchListener() {
										
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											
											v.performClick();
											
											switch (event.getAction()) {
											case MotionEvent.ACTION_DOWN:
												
												if(((String)tempButton.get("enabled")).equals("true"))
												{
													GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { alternateButtonColor, buttonColor});
													background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
													
													background.setStroke(2, Color.BLACK);
													
													if( android.os.Build.VERSION.SDK_INT<16)
													{
														butLayTemp.setBackgroundDrawable(background);
													}
													else
													{
														butLayTemp.setBackground(background);
													}
												}
												break;
					
					
											case MotionEvent.ACTION_UP:
												
												if(((String)tempButton.get("enabled")).equals("true"))
												{
													if(GenericViewController.getVarValueString(tempButton, tempButton, "toggled", "false" ).equals("false"))
													{
														// The text-only variant swaps only the title, never
														// an image.
														if(tempButton.get("a")!=null)
														{
															//Change the Title of the button
															
															if(butLayTemp.findViewById(android.R.id.text1)!=null && tempButton.get("t")!=null)
															{
																//we got the textLabel - now we change the title
															   ((TextViewCustomFont)butLayTemp.findViewById(android.R.id.text1)).setCustomText(GenericViewController.localizedString(tempButton.get("t").toString()));
															}
															
															//now change the data in the memory
															tempButton.put("toggled", "true");
														}
														else
														{
															tempButton.put("toggled", "false");
														}
													}
													else
													{
														//if an alternative action exists, change the button back, otherwise just keep the toggled flag set
														if(tempButton.get("aa")!=null)
														{
															//Changed back the text
															
															if(butLayTemp.findViewById(android.R.id.text1)!=null && tempButton.get("at")!=null)
															{
																//we got the textLabel - now we change the title
																((TextViewCustomFont)butLayTemp.findViewById(android.R.id.text1)).setCustomText(GenericViewController.localizedString(tempButton.get("at").toString()));
															}
															
															tempButton.put("toggled", "false");
														}
														else
														{
															tempButton.put("toggled", "true");
														}
													}
													
													GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { buttonColor, alternateButtonColor});
													background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
													
													background.setStroke(2, Color.BLACK);
													
													if( android.os.Build.VERSION.SDK_INT<16)
													{
														butLayTemp.setBackgroundDrawable(background);
													}
													else
													{
														butLayTemp.setBackground(background);
													}
													
													if(GenericViewController.getString(tempButton, "toggled").equals("true"))
													{
														ActionManager.getInstance().performAction(ActionManager.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);
													}
													else
													{
														ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix((HashMap<String, Object>) v.getTag(R.id.listItem),"a"),GenericViewController.this);
													}	
												}
												break;
											}
											return true;
										}
									});
								}
								else
								{
									final RelativeLayout butLayTemp = buttonLayout;
									
									buttonLayout.setOnTouchListener(new OnTouchListener() {
										
										@Override
										public boolean onTouch(View v, MotionEvent event) {

											v.performClick();
											
											switch (event.getAction()) {
											case MotionEvent.ACTION_DOWN:
												break;
					
					
											case MotionEvent.ACTION_UP:
												
												if(((String)tempButton.get("enabled")).equals("true"))
												{
													if(GenericViewController.getVarValueString(tempButton, tempButton, "toggled", "false" ).equals("false"))
													{
														if(tempButton.get("a")!=null)
														{
															//Change the Title of the button
															
															if(butLayTemp.findViewById(android.R.id.text1)!=null && tempButton.get("t")!=null)
															{
																//we got the textLabel - now we change the title
															   ((TextViewCustomFont)butLayTemp.findViewById(android.R.id.text1)).setCustomText(GenericViewController.localizedString(tempButton.get("t").toString()));
															}
															
															//now change the data in the memory
															tempButton.put("toggled", "true");
														}
														else
														{
															tempButton.put("toggled", "false");
														}
													}
													else
													{
														//if an alternative action exists, change the button back, otherwise just keep the toggled flag set
														if(tempButton.get("aa")!=null)
														{
															//Changed back the text
															if(butLayTemp.findViewById(android.R.id.text1)!=null && tempButton.get("at")!=null)
															{
																//we got the textLabel - now we change the title
																((TextViewCustomFont)butLayTemp.findViewById(android.R.id.text1)).setCustomText(GenericViewController.localizedString(tempButton.get("at").toString()));
															}
															
															tempButton.put("toggled", "false");
														}
														else
														{
															tempButton.put("toggled", "true");
														}
													}
													
													if(GenericViewController.getString(tempButton, "toggled").equals("true"))
													{
														ActionManager.getInstance().performAction(ActionManager.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);
													}
													else
													{
														ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix((HashMap<String, Object>) v.getTag(R.id.listItem),"a"),GenericViewController.this);
													}	
												}
												break;
											}
											return true;
										}
									});
								}
							}
						}
					
						// buttonLayout stays null when the entry has neither "i" nor "t", and
						// nothing is added.
						if(buttonLayout!=null)
						{
							//set auxiliary variables
							if(tempButton.get("p").toString().equals("ln"))
							{
								// Button height is 80% of the nav bar height, so a 100px bar gives
								// 80px. The nav bar layout params must already be set.
								LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (this.navigationBarLayout.getLayoutParams().height*0.8));
								
								// A fresh ID is generated on every call and written into the map,
								// so after a rebuild "buttonID" refers only to the newest view.
								tempButton.put("buttonID", UtilitiesClass.generateResourceID());

								// The tag is the same map object held in navBarButtons. The touch
								// listeners read it at touch time, so "toggled" writes persist in
								// the list entry, and this tag must be set before any touch
								// arrives.
								buttonLayout.setTag(R.id.listItem,tempButton);
								
								buttonLayout.setTag(Integer.valueOf(GenericViewController.getInteger(tempButton, "buttonID")));

								// This replaces the padding set in the grouped or bordered
								// branches above, so horizontal padding always ends up 5px here.
								// The same holds for the "tn" and "rn" branches.
								buttonLayout.setPadding(5,0,5,0);
								
								buttonLayout.setId(GenericViewController.getInteger(tempButton, "buttonID"));
								
								if(tempButton.get("i")!=null)
								{
									// Side margins from "pd" apply only to image buttons. They use
									// getVarValueInteger, not the Ratio variant used for "w" and
									// "h".
									params.setMargins(GenericViewController.getVarValueInteger(tempButton, tempButton, "pd", 0),0,GenericViewController.getVarValueInteger(tempButton, tempButton, "pd", 0),0);
								}
								
								params.addRule(CENTER_VERTICAL);
								
								buttonLayout.setLayoutParams(params);
								
								leftNavigation.addView(buttonLayout);
							}
							else if(tempButton.get("p").toString().equals("tn"))
							{
								LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (this.navigationBarLayout.getLayoutParams().height*0.8));
								
								tempButton.put("buttonID", UtilitiesClass.generateResourceID());

								buttonLayout.setTag(R.id.listItem,tempButton);
								
								buttonLayout.setTag(Integer.valueOf(GenericViewController.getInteger(tempButton, "buttonID")));

								buttonLayout.setPadding(5,0,5,0);
								
								buttonLayout.setId(GenericViewController.getInteger(tempButton, "buttonID"));
								
								
								if(tempButton.get("i")!=null)
								{
									params.setMargins(GenericViewController.getVarValueInteger(tempButton, tempButton, "pd", 0),0,GenericViewController.getVarValueInteger(tempButton, tempButton, "pd", 0),0);
								}
								
								params.addRule(CENTER_VERTICAL);
								
								buttonLayout.setLayoutParams(params);
								
								centerInCenterNavigation.addView(buttonLayout);
							}
							else if(tempButton.get("p").toString().equals("rn"))
							{
								LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (this.navigationBarLayout.getLayoutParams().height*0.8));
								
								tempButton.put("buttonID", UtilitiesClass.generateResourceID());

								buttonLayout.setTag(R.id.listItem,tempButton);
								
								buttonLayout.setTag(Integer.valueOf(GenericViewController.getInteger(tempButton, "buttonID")));

								buttonLayout.setPadding(5,0,5,0);
								
								buttonLayout.setId(GenericViewController.getInteger(tempButton, "buttonID"));
								
								if(tempButton.get("i")!=null)
								{
									params.setMargins(GenericViewController.getVarValueInteger(tempButton, tempButton, "pd", 0),0,GenericViewController.getVarValueInteger(tempButton, tempButton, "pd", 0),0);
								}
								
								params.addRule(CENTER_VERTICAL);
								
								buttonLayout.setLayoutParams(params);
								
								rightNavigation.addView(buttonLayout);
							}
						}
					}
			}
		}
	
		
		//add the eqw button to the actionbar if music is loading or playing
		if(GlobalSettings.mediaController!=null && (GlobalSettings.mediaController.mState==MusicService.State.Loading || GlobalSettings.mediaController.mState==MusicService.State.Playing) && this.navigationBarLayout!=null)
		{
			// This is a synthetic button map. "p" is fixed to "rn", and "enabled", "i" and "t" are
			// not set.
			final HashMap<String , Object> tempButton = new HashMap<String, Object>();
			tempButton.put("a","tmp");
			tempButton.put("p","rn");
			
			RelativeLayout buttonLayout = new RelativeLayout(parentActivity);
			
			LayoutParams param2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			param2.addRule(RelativeLayout.CENTER_VERTICAL);
			
			param2.setMargins(10, 0, 10, 0);
			
			buttonLayout.setLayoutParams(param2);
			
			RoundedImageView eqw = new RoundedImageView(parentActivity);
			eqw.setBackgroundResource(R.drawable.eqw);
			final AnimationDrawable anim = (AnimationDrawable) eqw.getBackground();
			
			// start() is posted to the view's queue so it runs after the current layout pass
			// rather than immediately.
			eqw.post(new Runnable() {
				
				@Override
				public void run() {
					anim.start();
				}
			});
			
			eqw.setId(android.R.id.icon);
			
			// The icon is a square at 60% of the nav bar height, so a 100px bar gives 60x60.
			RelativeLayout.LayoutParams param21 = new RelativeLayout.LayoutParams((int)(this.navigationBarLayout.getLayoutParams().height*0.6),(int)(this.navigationBarLayout.getLayoutParams().height*0.6));
			param21.addRule(RelativeLayout.CENTER_IN_PARENT);
			eqw.setLayoutParams(param21);
			
			eqw.setPadding(5, 5, 5, 5);
			
			buttonLayout.addView(eqw);

			buttonLayout.setTag(R.id.listItem,tempButton);
			
			// Unlike configured buttons, whose plain tag is their Integer ID, this button's plain
			// tag is the map itself. Code reading getTag() must handle both types.
			buttonLayout.setTag(tempButton);
			
			// This button uses a click listener rather than a touch listener, so there is no
			// "enabled" check and no pressed-state redraw.
			buttonLayout.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					ActionManager.getInstance().performAction(ActionManager.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);
				}
			});

			// Added after all configured "rn" buttons, so it always sits last in rightNavigation,
			// followed by the spacer.
			this.rightNavigation.addView(buttonLayout);
			
			View separator = new View(parentActivity);
			// The spacer width comes from getIntegerRatio(5) and spans the container's height.
			separator.setLayoutParams(new RelativeLayout.LayoutParams(getIntegerRatio(5), RelativeLayout.LayoutParams.MATCH_PARENT));
			
			this.rightNavigation.addView(separator);
		}
		
		
	}
}
