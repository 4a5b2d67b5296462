/*
 * Shows configuration-driven data as a scrolling list with optional pull-to-refresh, section title
 * rows, a side index of section labels and a header view. initializeChild builds the list and must
 * run before configureChild, which reads listView and refreshableListView. configureChild flattens
 * sections and their elements into elementsSections, records where section rows sit in
 * sectionPositions, and gives both to a ListViewCustomAdapter that it creates once and updates on
 * later runs. Command methods switch a selection mode and run actions on selected or all rows.
 * filter_ gives the adapter a single-section search result, or the full data again when the search
 * text is empty.
 */
package com.minevel.GenericViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.minevel.CoreServices.DebugClass;
import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageManager.ImageRequest;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.PullToRefreshListView;
import com.minevel.ViewsCustomFont.TextViewCustomFont;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.AnimationStyle;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.makeramen.RoundedImageView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ListViewController extends GenericViewController {

	/**
	 * Outer pull-to-refresh wrapper. It is created in initializeChild, and configureChild uses it
	 * without a null check.
	 */
	PullToRefreshListView listView      = null;
	/**
	 * Inner ListView taken from listView. Dividers, header views, selection and scroll settings
	 * are applied to this view, not to the wrapper.
	 */
	private ListView refreshableListView = null;
	/**
	 * Indexes into elementsSections in selectable mode; with ks, the selected element's listPosition.
	 */
	ArrayList<Integer> selectedCells = null;
	
	/**
	 * Created on the first configureChild call. Later calls only update it, and the selection and
	 * filter commands assume it already exists.
	 */
	private ListViewCustomAdapter     listViewCustomAdapter = null;
	/**
	 * Reset to null right after each header is added, so it only ever refers to the header that is
	 * being built.
	 */
	private RelativeLayout headerContainer  = null;
	/**
	 * Column of index labels, rebuilt on each configureChild call when "sid" is "yes". filter_
	 * hides it and shows it again.
	 */
	private LinearLayout sectionindex       = null;
	
	private ArrayList<HashMap<String,Object>> elementsSections = null; //section rows followed by their elements, in list order
	private SparseIntArray sectionPositions       = null;     //list positions of the section rows

	/**
	 * Maps each label text ("ssc") to its position in sections. A duplicate label overwrites the
	 * earlier entry, although both label views are still shown.
	 */
	private HashMap<String,Integer> indexSections = null; 
	
	/**
	 * Snapshot of the unfiltered lists, taken on the first filter_ call and used to restore the
	 * data when the search text is empty.
	 */
	private ArrayList<HashMap<String, Object>> oldElements = null;
	private ArrayList<HashMap<String, Object>> oldSections = null;
	
	/**
	 * Selection mode flags. selectable is flipped by tsel and set by tsel_, ks fills keepSelected,
	 * and "ls" equal to "g" sets listGrouped.
	 */
	boolean selectable = false;
	boolean uniquelySelectable = false;
	boolean keepSelected = false;
	boolean listGrouped = false;
	
	public ListViewController(Context context){
		super(context);
	}
	public ListViewController(MainActivity activity,Intent newIntent) {
		super(activity,newIntent);
	}

	public View initializeChild(){
		
		selectedCells = new ArrayList<Integer>();
		
		//configs
		keepSelected = getVarValueString(configs,configs,"ks","no").equals("yes");
		listGrouped  = getVarValueString(configs,configs,"ls","p").equals("g");

		if (getVarValueString(configs,configs,"dr","no").equals("yes")){
			// "dr" equal to "yes" enables pulling from the top. A pull then calls qrefresh(null),
			// which is expected to end in configureChild and onRefreshComplete.
			listView       = new PullToRefreshListView(parentActivity,Mode.PULL_FROM_START, AnimationStyle.FLIP, widgetParent);

			listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					qrefresh(null);
				}
			});
		}else{
			listView       = new PullToRefreshListView(parentActivity,Mode.DISABLED, widgetParent);
		}

		refreshableListView = listView.getRefreshableView();
		
		//configs
		if (getVarValueString(configs,configs,"hvs","no").equals("yes")){
			refreshableListView.setVerticalScrollBarEnabled(false);
		}			
		// "lsd" falls back to the value of "dvs" when it is absent, so either key set to "yes"
		// disables the list.
		if (getVarValueString(configs,configs,"lsd",getVarValueString(configs,configs,"dvs","no")).equals("yes")){
			refreshableListView.setEnabled(false);
		}			
		refreshableListView.setFocusable(true); 
		refreshableListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		refreshableListView.setSmoothScrollbarEnabled(true); //smooth is better :)
		
		// set cache mode
		refreshableListView.setScrollingCacheEnabled(false); //avoid using the alpha of the view generating an expensive buffer for no reason
		
		listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	// The image queue for avi is paused during a fling and resumed in any other scroll
            	// state. This keeps image loading from competing with fast scrolling.
            	if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            		ImageManager.getInstance().stopProcessingQueue(avi);
            	} else {
            		ImageManager.getInstance().startProcessingQueue(avi);
            	}
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
            }
        });

		return listView; 
	}

	public void configureChild (){
		if (elements == null)
			elements = new ArrayList<HashMap<String,Object>>();
		if (sections == null)
			sections = new ArrayList<HashMap<String,Object>>();

		//fer count per cada seccio del nombre de elements
		for (int i=0;i<elements.size();i++){
			HashMap<String,Object> element = elements.get(i);
			if (element.get("sid")!=null && sections.size()>0){
				HashMap<String, Object> section = sections.get(getInteger(element, "sid"));
				section.put("elementsCount", getVarValueInteger(section,section, "elementsCount",0)+1);
			}
		}
		// A single section with no elements still needs an explicit count of 0.
		if (elements.size() == 0 && sections.size() == 1){
			HashMap<String, Object> sectiontemp = sections.get(0);
			sectiontemp.put("elementsCount",0);
		}
		// Elements must be ordered by section, because each section takes the next elementsCount
		// entries from a running offset rather than matching on "sid". Example: counts 1 and 2
		// give rows [section0, e0, section1, e1, e2] and sectionPositions {0:0, 2:2}.
		if (elements.size() > 0 && sections.size() > 0){
			
			elementsSections = new ArrayList<HashMap<String, Object>>();
			sectionPositions = new SparseIntArray();
			
			//recorrer seccions afegint per cada una la fila de titol i les seves cel-les
			int currentPositionInElements = 0;
			for (int i=0;i<sections.size();i++){
				HashMap<String, Object> temp = sections.get(i);
				int elementsCount = getVarValueInteger(temp,temp, "elementsCount",0);

				// The key and the value are both the section row's position in elementsSections.
				sectionPositions.put(elementsSections.size(), elementsSections.size()); //equal position in list
				elementsSections.add(temp);
				// When grouped, a lone element is marked "single". With a count of 3, the marks
				// are first, middle and last; with 2, first and last. A count of 0 adds no rows.
				if (elementsCount == 1){
					HashMap<String, Object> temp1 = elements.get(currentPositionInElements);
					if (listGrouped){
						temp1.put("groupedType","single");
					}
					elementsSections.add(temp1);
				}else{
					for (int j=currentPositionInElements;j<currentPositionInElements+elementsCount;j++){
						HashMap<String, Object> temp1 = elements.get(j);
						if (listGrouped){
							if (j==currentPositionInElements)
								temp1.put("groupedType","first");
							else if (j==currentPositionInElements+elementsCount-1)
								temp1.put("groupedType","last");
							else
								temp1.put("groupedType","middle");
						}
						elementsSections.add(temp1);
					}
				}
				currentPositionInElements+=elementsCount;
			}
		}else{
			// With no elements or no sections there are no section rows. The adapter gets elements
			// directly, and no section positions.
			elementsSections = elements;
			sectionPositions = null;
		}

		// Before a new index is built, any index already attached to the list's parent is removed.
		// Without this, repeated configure calls would stack index columns.
		if (getVarValueString(configs,configs,"sid","no").equals("yes")){
			if (listView.getSectionIndex() != null) {
				((LinearLayout) ((RelativeLayout) listView.getParent()).findViewById(R.id.sectionIndex)).removeAllViews();
				((RelativeLayout) listView.getParent()).removeView(((RelativeLayout) listView.getParent()).findViewById(R.id.sectionIndex));
				listView.setSectionIndex(null);
			}

			LayoutInflater inflater = (LayoutInflater) this.parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			sectionindex = (LinearLayout) inflater.inflate(R.layout.sectionindex,null);
			RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			par.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			par.addRule(RelativeLayout.BELOW, R.id.myTitleBarLayout);
			
			sectionindex.setLayoutParams(par);
			sectionindex.setBackgroundColor(0x00FFFFFF);
			sectionindex.setPadding(10, 0,10,0);

			indexSections = new HashMap<String, Integer>();
			Rect bounds = new Rect();
			int indexSectionsWidth = 0;
			// Only sections that have an "ssc" label get an entry in the index. The widest label's
			// measured pixel width is kept for the padding step below.
			for (int i=0;i<sections.size();i++){
				HashMap<String, Object> temp = sections.get(i);
				if (temp.get("ssc")!=null){
					TextViewCustomFont index = new TextViewCustomFont(parentActivity);
					indexSections.put(temp.get("ssc").toString(),i);
					index.setCustomText(temp.get("ssc").toString());
					index.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					index.setTextSize(TypedValue.COMPLEX_UNIT_PX, UtilitiesClass.getFontSize(this,10));
					index.setTextColor(Color.GRAY);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
					index.setLayoutParams(params);
					index.getPaint().getTextBounds(index.getText().toString(), 0, index.getText().length(), bounds);
					if (indexSectionsWidth < bounds.width()){
						indexSectionsWidth = bounds.width();
					}
					sectionindex.addView(index);
				}
			}
			//afegir padding adicional al marge dret per a deixar lloc a l'index de seccions
			for (int i=0; i<elementsSections.size();i++){
				HashMap<String,Object> element = elementsSections.get(i);
				element.put("sectionIndexPadding", indexSectionsWidth+40);
			}
		}


		// The divider and header settings below run only when firstRun is set. Later refreshes
		// keep what the first run built.
		if (firstRun){
			//border, separator color in the list
			if (!listGrouped){
				ShapeDrawable sd = new ShapeDrawable(new RectShape());
				if (configs.get("csc")!=null)
					sd.getPaint().setColor(UtilitiesClass.getColorFromString(configs.get("csc").toString()));
				else
					sd.getPaint().setColor(UtilitiesClass.ContrastColor(UtilitiesClass.getColorFromString(getVarValueString(configs,configs,"bc","ffffff"))));
							
				if (configs.get("csc")!=null){
					String separatorColor = configs.get("csc").toString();

					// When the "csc" value is eight characters long and its last two are "00" (for
					// example "ffffff00"), the divider is removed. Any other value gives a 1 px
					// divider in that color. Grouped lists never have a divider.
					if (separatorColor.length() == 8 && separatorColor.substring(6,8).equalsIgnoreCase("00")){
						refreshableListView.setDivider(null);
						refreshableListView.setDividerHeight(0);
					}else{
						refreshableListView.setDivider(sd);
						refreshableListView.setDividerHeight( 1 );
					}
				}else{
					refreshableListView.setDivider(sd);
					refreshableListView.setDividerHeight( 1 );
				}
			}else{
				refreshableListView.setDivider(null);
				refreshableListView.setDividerHeight(0);
			}

			
			// This check is "not no", while initializeChild tests for "yes". So any other "dr"
			// value styles the refresh indicator even though pulling is disabled.
			if (!getVarValueString(configs,configs,"dr","no").equals("no")){
				if (configs.get("dri")!=null)
					listView.setLoadingImage(ImageUtilities.getBitmap(new ImageRequest(configs.get("dri").toString())));
				// "dric" applies only when no "dri" image is given. Otherwise, and also when
				// "dric" is absent, the color is ContrastColor of the "bc" background, which
				// defaults to "ffffff".
				if (configs.get("dric")!=null && configs.get("dri")==null)
					listView.setColor("image",UtilitiesClass.getColorFromString(configs.get("dric").toString()));
				else
					listView.setColor("image",UtilitiesClass.ContrastColor(UtilitiesClass.getColorFromString(getVarValueString(configs,configs,"bc","ffffff"))));
				if (configs.get("drnc")!=null)
					listView.setColor("name",UtilitiesClass.getColorFromString(configs.get("drnc").toString()));
				else
					listView.setColor("name",UtilitiesClass.ContrastColor(UtilitiesClass.getColorFromString(getVarValueString(configs,configs,"bc","ffffff"))));
				if (configs.get("drdc")!=null)
					listView.setColor("description",UtilitiesClass.getColorFromString(configs.get("drdc").toString()));
				else
					listView.setColor("description",UtilitiesClass.ContrastColor(UtilitiesClass.getColorFromString(getVarValueString(configs,configs,"bc","ffffff"))));
			}
			
			//HEADER theader
			if (configs.get("thi")!=null){
				if (headerContainer!=null){
					refreshableListView.removeHeaderView(headerContainer);
				}
				headerContainer = new RelativeLayout(parentActivity);
				headerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
				
				if (configs.get("thh")!=null){
					headerContainer.getLayoutParams().height = getVarValueIntegerRatio(configs,configs,"thh",0);
				}

				if (configs.get("thbc")!=null)
					headerContainer.setBackgroundColor(UtilitiesClass.getColorFromString(getVarValueString(configs,configs,"thbc","000000")));

				RoundedImageView headImage = new RoundedImageView(parentActivity);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
				
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				headImage.setLayoutParams(lp);
				// The header image is loaded through ImageManager with avi and content mode
				// "thicm" (default "aft"). The container is passed as its background layout.
				ImageRequest imgreq = new ImageRequest();
				imgreq.aviOfView = avi;
				imgreq.url = configs.get("thi").toString();
				imgreq.contentMode = getVarValueString(configs,configs, "thicm","aft");
				imgreq.backgroundLayout = headerContainer;
				imgreq.imageView = headImage;
				ImageManager.getInstance().getImage(imgreq);
				headerContainer.addView(headImage);
				// This is the only header added with the one-argument form, so unlike the other
				// headers it stays selectable.
				refreshableListView.addHeaderView(headerContainer);
				headerContainer = null;
			}else if (configs.get("tht")!=null){
				if (headerContainer!=null){
					refreshableListView.removeHeaderView(headerContainer);
				}
				headerContainer = new RelativeLayout(parentActivity);
				headerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));

				if (configs.get("thh")!=null){
					// On phones, the "thh" height is scaled by getIntegerRatio, while on tablets
					// it is used unscaled.
					if (!GlobalSettings.deviceIsTablet)
						headerContainer.getLayoutParams().height = getIntegerRatio(getInteger(configs,"thh"));
					else
						headerContainer.getLayoutParams().height = getInteger(configs,"thh");
				}
				headerContainer.setBackgroundColor(UtilitiesClass.getColorFromString(getVarValueString(configs,configs,"thbc","transparent")));

				TextViewCustomFont header = new TextViewCustomFont(parentActivity);
				
				header.setMaxLines(getVarValueInteger(configs,configs,"thnl",1));
				header.setCustomText(configs.get("tht").toString());
				header.setTypeface(getVarValueString(configs,configs,"thf","default"));
				header.setTextSize(TypedValue.COMPLEX_UNIT_PX, UtilitiesClass.getFontSize(this,getVarValueInteger(configs,configs,"ths",12)));
				header.setTextColor(UtilitiesClass.getColorFromString(getVarValueString(configs,configs,"thc","999999")));

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

				header.setGravity(UtilitiesClass.getTextAlignment(getVarValueString(configs,configs,"tha","c")));
				String vAlignment = getVarValueString(configs,configs,"thva","t");
				// "thva" set to "t" places the text at the top and "b" at the bottom; any other
				// value centers it vertically.
				headerContainer.setGravity(vAlignment.equals("t") ? Gravity.TOP : vAlignment.equals("b") ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL);
				header.setLayoutParams(lp);
				headerContainer.addView(header);
				refreshableListView.addHeaderView(headerContainer, null, false);
				headerContainer = null;
			}else if (configs.get("thh")!=null){
				if (headerContainer!=null){
					refreshableListView.removeHeaderView(headerContainer);
				}
				headerContainer = new RelativeLayout(parentActivity);
				headerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));

				if (configs.get("thh")!=null){
					// On phones this spacer's height is "thh" times ratioForImages, truncated to
					// an int. For example, 40 times 1.5 gives 60.
					if (!GlobalSettings.deviceIsTablet)
					headerContainer.getLayoutParams().height = (int) ((getInteger(configs,"thh"))*GlobalSettings.ratioForImages);
					else
						headerContainer.getLayoutParams().height = getInteger(configs,"thh");
				}
				refreshableListView.addHeaderView(headerContainer, null, false);
				headerContainer = null;
			}else if (listGrouped){
				if (headerContainer!=null){
					refreshableListView.removeHeaderView(headerContainer);
				}
				headerContainer = new RelativeLayout(parentActivity);
				headerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
				headerContainer.getLayoutParams().height = 10;
				refreshableListView.addHeaderView(headerContainer, null, false);
				headerContainer = null;
			}
		}
		
		// The first call creates the adapter. Later calls pass the rebuilt rows to updateAdapter,
		// redraw, and end the pull-to-refresh with a label such as "Last updated: 05-03-2020
		// 14:07:09", formatted with the US locale.
		if (listViewCustomAdapter == null){
			listViewCustomAdapter = new ListViewCustomAdapter(this,elementsSections,sectionPositions,configs);

			refreshableListView.setCacheColorHint(UtilitiesClass.getColorFromString(getVarValueString(configs,configs,"bc","ffffff")));
			listView.setAdapter(listViewCustomAdapter);
		}else{
			listViewCustomAdapter.updateAdapter(elementsSections,sectionPositions,configs);
			listViewCustomAdapter.notifyDataSetChanged();
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.US);
			Date now_date = new Date();
			String refresh  = "Last updated: "+dateFormat.format(now_date);
			listView.onRefreshComplete(refresh);
			
		}

		if (getVarValueString(configs,configs, "sid","no").equals("yes")){
			// Posting delays attaching the index and its touch handling until the list's queued UI
			// work has run.
			listView.post(new Runnable() {
				public void run() {
					((RelativeLayout)listView.getParent()).addView(sectionindex);
            		sectionindex.setOnTouchListener(new OnTouchListener() {

            		    @Override
            		    public boolean onTouch(View v, MotionEvent event) {
            		        // Each label gets an equal slice of the index height, computed with
            		        // integer division. For example, 520 px and 26 labels give 20 px
            		        // slices, so y = 95 gives 4.75, which is rounded down to label 4. A
            		        // touch outside the labels gives a null child and nothing scrolls.
            		        BigDecimal bd = new BigDecimal(event.getY() / (sectionindex.getHeight() / sectionindex.getChildCount()));
                        	View temp = sectionindex.getChildAt(bd.setScale(0,BigDecimal.ROUND_DOWN).intValue());
                        	
                        	
                        	if (temp != null) {
                        		String selectedIndex = ((TextViewCustomFont)temp).getText().toString();
                        		// The label text leads back to its section map, and the matching
                        		// row is found by object identity. The header count is added
                        		// because ListView positions include header views.
                        		HashMap<String,Object> sectionWanted = sections.get(indexSections.get(selectedIndex));
            
                        		for (int i=0;i<elementsSections.size();i++){
                                    if (elementsSections.get(i) == sectionWanted){
                                    	i = i+ refreshableListView.getHeaderViewsCount();
                                    	refreshableListView.setSelection(i);
                                    	break;
                                    }
                                }
                            }
                        	
                        	// Pressing the index turns every label white, and lifting turns them
                        	// gray again. Other actions leave the colors as they are.
                        	if (event.getAction() == MotionEvent.ACTION_DOWN){
                        		for (int i=0;i<sectionindex.getChildCount();i++){
                        			((TextViewCustomFont)sectionindex.getChildAt(i)).setTextColor(Color.WHITE);
                        		}
                        	}else if (event.getAction() == MotionEvent.ACTION_UP){
                        		for (int i=0;i<sectionindex.getChildCount();i++){
                        			((TextViewCustomFont)sectionindex.getChildAt(i)).setTextColor(Color.GRAY);
                        		}
                        	}
            		        return true;
            		    }
            		});
					
					listView.setSectionIndex(sectionindex);
				}
			});

		}
		
		// With "ah", the list is measured at the exact screen width and at most the screen height.
		// The result is converted through androidYToiPhone and stored in height, and widgetParent
		// is told that the size changed.
		if (widgetParent != null && ah){
			listView.post(new Runnable() {
				public void run() {
					if (widgetParent!=null){
						DisplayMetrics displayMetrics = new DisplayMetrics();
						parentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
						int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels,View.MeasureSpec.EXACTLY);
						int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels,View.MeasureSpec.AT_MOST);
						refreshableListView.measure(widthMeasureSpec, heightMeasureSpec);
						
						height = UtilitiesClass.androidYToiPhone(refreshableListView.getMeasuredHeight(),scaleVertically);
						if (widgetParent!=null)
							widgetParent.widgetSizeChanged(ListViewController.this);
					}
				}
			});
		 }
	}

	/**
	 * Returns the height stored by the measurement in configureChild, or the inherited value if
	 * that has not run yet.
	 */
	public int contentHeight(){
		return height;
	}
	
	public void reloadData(){
		if (listViewCustomAdapter!=null){
			listViewCustomAdapter.notifyDataSetChanged();
		}
	}
		
	/**
	 * Each selection mode change clears the selection and redraws the rows. The argument is
	 * ignored.
	 */
	public void tsel(ArrayList<String> args){//toggles selectable
		selectable = !selectable;
		selectedCells.clear();
		listViewCustomAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Needs at least one argument. "1" enables selection, and any other value disables it.
	 */
	public void tsel_(ArrayList<String> args){//sets exact selectable parameter, "1" enables it
		if (args.get(0).equals("1"))
			selectable = true;
		else
			selectable = false;
		
		selectedCells.clear();
		listViewCustomAdapter.notifyDataSetChanged();
	}

	/**
	 * uniquelySelectable stays true after this call. Only selectable flips, so a second call turns
	 * selection off.
	 */
	public void tselu(ArrayList<String> args){//toggles selectable uniquely
		uniquelySelectable = true;
		tsel(null);
	}

	public void execsel(ArrayList<String> args){//executes action onto the selected cells
		for (int i = 0;i<selectedCells.size();i++){
			// selectedCells holds indexes into elementsSections. For each one, an action is built
			// from that row's keys using the "s" prefix and run against this controller.
			ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(elementsSections.get(selectedCells.get(i).intValue()), "s"), this);
		}
	}
	
	public void execasel(ArrayList<String> args){//executes action onto all list cells
		// Iterates over elements rather than elementsSections, so section rows are skipped. It
		// then flips selectable and clears the selection.
		for (int i = 0;i<elements.size();i++){
			ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(elements.get(i), "s"), this);
		}
		tsel(null);
	}
	
	public void networkUnavailable(){
		super.networkUnavailable();
		if (listView != null ){
			// Ends any running pull-to-refresh so the spinner does not stay on screen without
			// data.
			listView.onRefreshComplete();
		}
	}

	@Override
	public void select_(ArrayList<String> args) {
		// A non-numeric argument makes parseInt throw. Example: with 3 elements, index 2 selects
		// and index 3 does nothing.
		int index = Integer.parseInt(args.get(0));
		// The parent select and the kept selection run only for an index inside elements.
		if (elements != null && index>=0 && index<elements.size()){
			super.select_(args);
		}
		if (keepSelected && elements != null && index>=0 && index<elements.size()){
			selectedCells.clear();
			// Stores the element's "listPosition", not the raw index, and redraws so the kept row
			// is shown as selected.
			selectedCells.add(getInteger(elements.get(index),"listPosition"));
			listViewCustomAdapter.notifyDataSetChanged();
		}
	}
	
	@SuppressLint("DefaultLocale")
	public void filter_(ArrayList<String> args) {
		String textToSearch = null;
		// A null argument leaves textToSearch null, and it then restores the data the same way an
		// empty string does.
		if (args.get(0)!=null){
			textToSearch  = args.get(0).toLowerCase();
		}
		
		ArrayList<HashMap<String,Object>> newElements = new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String, Object>> newElementsSections = new  ArrayList<HashMap<String, Object>>();

		//keep a copy of the original elements and sections
		if (oldElements==null){
			// The copies hold the same element maps, so the listPosition and "sid" changes below
			// are made to the original maps.
			oldElements = new ArrayList<HashMap<String,Object>>(elements);
		}
		if (oldSections==null){
			oldSections = new ArrayList<HashMap<String, Object>>(sections);
		}
		
		SparseIntArray newSectionPositions = new SparseIntArray();
		
		if (textToSearch != null && !textToSearch.equals("")){
			int currentListPosition = 0;
			elements = new ArrayList<HashMap<String,Object>>();
			sections = new ArrayList<HashMap<String, Object>>();

			for (int i=0;i<oldElements.size();i++){
				HashMap<String,Object> element = oldElements.get(i);
				// Each element needs a non-null "n". For example, with names Apple, Banana and
				// Grape and text "ap", Apple gets position 0 and Grape position 1. Both get "sid"
				// "0".
				if (element.get("n").toString().toLowerCase().contains(textToSearch)){
					element.put("listPosition",currentListPosition);
					element.put("sid","0");
					currentListPosition++;
					newElements.add(element);
					elements.add(element);
				}
			}
			
			//all matches go into a single section
			HashMap<String,Object> filteredSection = new HashMap<String,Object>();
			filteredSection.put("ssc","A");
			filteredSection.put("elementsCount",newElements.size());
			
			newElementsSections.add(filteredSection);
			newElementsSections.addAll(newElements);
			
			newSectionPositions.append(0, 0);
			
			if (sectionindex != null){
				sectionindex.setVisibility(View.GONE);
			}
			DebugClass.Log("filtering list, found " + newElements.size()+" elements");
		}else{
			//restore, with each element's listPosition its index in the full data again
			elements = oldElements;
			sections = oldSections;
			for (int i=0;i<elements.size();i++){
				elements.get(i).put("listPosition",i);
			}
			newElementsSections = elementsSections;
			newSectionPositions  = sectionPositions;
			if (sectionindex != null){
				sectionindex.setVisibility(View.VISIBLE);
			}
		}
	
		// updateAdapter alone does not redraw; reloadData notifies the adapter of the change.
		listViewCustomAdapter.updateAdapter(newElementsSections, newSectionPositions, configs);
		reloadData();
	}
}
