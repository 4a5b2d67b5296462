/*
 * Shows a list of element maps either as a multi-column staggered grid (when "r" is 0) or as a
 * ViewPager with one element per page (when "r" and "c" are both 1), chosen in initializeChild
 * from the config map. configureChild then links the grid to a synced grid or an external widget,
 * picks the lazy-loading URL, jumps to the first page and starts the slideshow timer. Every page
 * change goes through postPageChange, which wraps infinite grids, broadcasts "pageChanged",
 * rebinds the external widget and runs the "pg" action. Scrolling to the end of the staggered grid
 * calls onLoadMoreItems, which fetches more elements and reloads. The timer stops on drag, fling
 * or pause and restarts on idle or resume.
 */
package com.minevel.GenericViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.minevel.DataManagement.DataRequest;
import com.minevel.DataManagement.DataSource;
import com.minevel.DataManagement.DataSourceDelegate;
import com.minevel.DataManagement.RequestResponse;
import com.minevel.DataManagement.XMLGetter;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.Action;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.Collection;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class GridViewController extends GenericViewController  implements AbsListView.OnScrollListener
{
    /**
     * initializeChild creates at most one of staggeredGrid and viewPager, and most methods branch
     * on which one is non-null.
     */
    private MinevelStaggeredGrid staggeredGrid;
    private StaggeredGridAdapter staggeredGridAdapter;
    private ViewPager viewPager;
    
    /**
     * Read from the config keys "c", "r" and "ch" in initializeChild; cellHeight is parsed as a
     * float and truncated, with a default of 30.
     */
    protected int columns;
    protected int rows;
    protected int cellHeight;
    
    /**
     * Selects "lpx" rather than "cpx" as the template key in setViewTypes; it is set from "ldt"
     * equal to "yes", or forced on when the parent is a grid.
     */
    protected boolean useLargeTemplate;
    protected String viewTypeTagName;
    protected String lazyLoadingURL;
    /**
     * From "lll", default 10: a lazy load starts only when fewer than this many adapter items lie
     * past the last visible position.
     */
    protected int lazyLoadLimit;
    
    /**
     * Set before a lazy-load request is sent and cleared when it fails or returns a non-empty
     * result, so only one load runs at a time.
     */
    private boolean isLazyLoading;
    public GridViewController syncedGrid;
    public WidgetViewController externalBoundWidget;
    
    private static String TAG = "StaggeredGridView";
    
    protected Timer timer;
    protected FlipSide flipSide;
    
    /**
     * Movement summed since ACTION_DOWN in each axis, plus the last raw position, used to tell a
     * vertical gesture from a horizontal one.
     */
    private float xDistance, yDistance, lastX, lastY;
    
    /**
     * Slideshow step run on the Timer thread; it moves to the UI thread and advances one page,
     * wrapping to 0 after the last one (with 5 elements, page 4 plus 1 equals 5, so it goes to 0).
     */
    class FlipSide extends TimerTask
    {
		@Override
		public void run() 
		{
			parentActivity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					int currentPage = currentPage() + 1;
					if (currentPage == elements.size())
						currentPage = 0;
					
					scrolltoanimated(currentPage, true);
				}
			});
		}
    }
    
	public GridViewController(MainActivity parentActivity, Intent intent) 
	{
		super(parentActivity, intent);
	}
	
	public GridViewController(MainActivity parentActivity) 
	{
		super(parentActivity);
	}

	public GridViewController(Context c) 
	{
		super(c);
	}

	@Override
	public void onStop() 
	{
		// Detaches the adapter from whichever view initializeChild created.
		if (viewPager != null)
			viewPager.setAdapter(null);
		else if (staggeredGrid != null)
			staggeredGrid.setAdapter(null);
		
		super.onStop();
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
        // Gestures are tracked only when the grid sits inside a widget parent; otherwise the
        // default interception applies.
        if (widgetParent != null)
        	switch(ev.getAction()) 
        	{
                case MotionEvent.ACTION_DOWN:
                    xDistance = yDistance = 0f;
                    lastX = ev.getRawX();
                    lastY = ev.getRawY();
                    // Returning false lets the children receive the gesture while the distance
                    // counters start from zero.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    final float curX = ev.getRawX();
                    final float curY = ev.getRawY();
                    xDistance += Math.abs(curX - lastX);
                    yDistance += Math.abs(curY - lastY);
                    lastX = curX;
                    lastY = curY;           
                    // Distances build up over the whole gesture: moves of (3,10) and then (4,2)
                    // give x 7 and y 12, so the gesture counts as vertical. The parent is then
                    // told not to intercept and touchState true is broadcast. A horizontal gesture
                    // broadcasts false instead and defers to the default handling. Failed
                    // broadcasts are ignored.
                    if (yDistance > xDistance)
                    {	
                    	requestDisallowInterceptTouchEvent(true);    
                		try
                		{
                			LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("touchEnablerWidget").putExtra("touchState", true).putExtra("avi", avi));
                		}
                		catch (Exception e)
                		{
                		}
                    	return false;                
                    }
                    else
                    {
                		try
                		{
                			LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("touchEnablerWidget").putExtra("touchState", false).putExtra("avi", avi));
                		}
                		catch (Exception e)
                		{
                		}
                    	return super.onInterceptTouchEvent(ev);
                    }
            	case MotionEvent.ACTION_CANCEL:
                // When the gesture ends, touchState false is broadcast and control falls through
                // to the default handling.
                case MotionEvent.ACTION_UP:
                	try
                	{
                		LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("touchEnablerWidget").putExtra("touchState", false).putExtra("avi", avi));
                	}
            		catch (Exception e)
            		{
            		}
                	break;
        	}

        // Handle all other scenarios
		return super.onInterceptTouchEvent(ev);
    }
	
	/**
	 * Creates the grid's child view
	 * 
	 * @return The created View
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	public View initializeChild()
	{
		View childView;

		// Integer.parseInt throws NumberFormatException if "c" or "r" is not an integer.
		columns    = Integer.parseInt(getVarValueString(configs, configs, "c", "0"));
		rows       = Integer.parseInt(getVarValueString(configs, configs, "r", "0"));
		cellHeight = (int)Float.parseFloat(getVarValueString(configs, configs, "ch", "30"));
		useLargeTemplate = getVarValueString(configs, configs, "ldt", "no").equals("yes");
		
		// Must run before the adapters are built, because both of them receive viewTypes.
		setViewTypes();
		
        // If we're dealing with an infinite grid, add the last element as first, and the first element as last
        if (getVarValueString(configs, configs, "inf", null) != null)
        {
        	// Wraps an infinite grid so that A,B,C becomes C,A,B,C,A; an empty list throws
        	// IndexOutOfBoundsException here.
        	HashMap<String, Object> firstElement = elements.get(0);
        	HashMap<String, Object> lastElement = elements.get(elements.size() - 1);

        	elements.add(0, lastElement);
        	elements.add(firstElement);
        }		

        // "r" 0 gives the staggered grid, "r" 1 with "c" 1 gives the pager, and any other pair
        // shows a toast and returns an empty View.
        if (rows == 0)
        {
			staggeredGrid = new MinevelStaggeredGrid(parentActivity);

			staggeredGridAdapter = new StaggeredGridAdapter(parentActivity); 
			staggeredGridAdapter.setGridView(this);
			staggeredGridAdapter.addAll(elements);
			
			// The column count is set in a Runnable posted to the grid's message queue, so it runs
			// later rather than during this call.
			staggeredGrid.post(new Runnable()
			{
				@Override
				public void run() 
				{
					staggeredGrid.setColumnCount(columns);
				}
			});
			staggeredGrid.setOnScrollListener(this);
			staggeredGridAdapter.setViewTypes(viewTypes);
			staggeredGrid.setAdapter(staggeredGridAdapter);
			
			childView = staggeredGrid;
        }
        else
        	if (columns == 1 && rows == 1)
        	{
        		viewPager = new ViewPager(parentActivity);

        		viewPagerAdapter = new GridViewPagerAdapter(viewTypes);
        		viewPagerAdapter.setLinkedView(this);
        		viewPagerAdapter.setData(elements);
        		viewPager.setAdapter(viewPagerAdapter);
        		viewPager.setOnPageChangeListener(pageChangeListener);
        		
        		childView = viewPager;
        	}
        	else
        	{
        		Toast.makeText(parentActivity, "This combination of <r> and <c> is not (yet) supported", Toast.LENGTH_LONG).show();
        		
        		childView = new View(parentActivity);
        	}

		return(childView);
	}

	@Override
	public void configureChild()
	{		
		// When the list is empty and "epx" is set, elements are fetched from that URL through r_,
		// and everything else in this method is skipped.
		if (this.elements != null && this.elements.size() == 0 && getVarValueString(configs, configs, "epx", null) != null)
			r_(new ArrayList<String>( Arrays.asList( new String[] { getVarValueString(configs, configs, "epx", null) } ))); // Get elements from URL
		else
		{
			// If this grid is synced with another view, sync with it immediately
	    	if (getVarValueString(configs, configs, "sync", null) != null)
	    	{
	    		// Looks the view up by id in GlobalSettings.activeViews; syncWith ignores views
	    		// that are not grids.
	    		GenericViewController view =  GlobalSettings.activeViews.get(getString(configs, "sync"));
	    		
	    		if (view != null)
	    			syncWith(view);
	    	}
			
	    	// If we need to bind information with an external widget
	    	if (getVarValueString(configs, configs, "ebind", null) != null)
	    	{
	    		GenericViewController view =  GlobalSettings.activeViews.get(getString(configs, "ebind"));
	    		
	    		if (view != null)
	    			externallyBindWith(view);
	    	}	
			
	        lazyLoadLimit = getVarValueInteger(configs, configs, "lll", 10);
	        
	        // The grid's own "llpx" takes precedence; otherwise the synced grid's URL is used.
	        if (configs.get("llpx") != null)
	        	lazyLoadingURL = getString(configs, "llpx");
	        else
	        	if (syncedGrid != null && syncedGrid.configs.get("llpx") != null)
	        		lazyLoadingURL = getString(syncedGrid.configs, "llpx");
	       	
			// If we are asked to show elements from the parent
	        if (parent != null && (elements == null || elements.size() == 0))
	        {
	        	// A grid with no elements of its own shows its parent's list, syncs with a parent
	        	// grid and switches to the large template.
	        	if (parent instanceof GridViewController)
	        	{
	        		this.syncedGrid = (GridViewController)parent;
	        		useLargeTemplate = true;
	        	}
	        	
	        	elements = parent.elements;
	        }
			
			// If we have a parent, communicate the number of pages to it
			if (widgetParent != null)
	            LocalBroadcastManager.getInstance(widgetParent.parentActivity).sendBroadcast(new Intent("pagesCounted").putExtra("avi", avi).putExtra("navz", navz).putExtra("pages", elements.size()));
			
			// Set to -1 so the first postPageChange(0) sees a change and fires its broadcast and
			// actions.
			page = -1;
			// For an infinite grid, skip past the leading duplicate element
	        if (configs.get("inf") != null)
	        	this.post(new Runnable()
	        	{
	        		@Override
	        		public void run()
	        		{
	        			// Skips the leading duplicate added in initializeChild, so the real first
	        			// element is shown.
	        			scrolltoanimated(1, false);
	        		}
	        	});

			// If we have to skip to a certain page at load time, skip to that page directly
	        if (configs.get("p") != null)
	        	this.post(new Runnable()
	        	{
	        		@Override
	        		public void run()
	        		{
	        			// An explicit "p" page takes precedence over the parent element's "itm".
	        			scrolltoanimated(getInteger(configs, "p"), false);
	        		}
	        	});
	        else // Otherwise, if we're embedded in a table view, show item set by its parent
	        	if (parentElement != null && parentElement.containsKey("itm"))
	        	{
		        	this.post(new Runnable()
		        	{
		        		@Override
		        		public void run()
		        		{
        					scrolltoitmanimated(getString(parentElement, "itm"), false);
        							        				
        					// Selecting the item the pager already shows fires no selection, so
        					// page 0 is selected by hand when the first element matches or is the
        					// only one.
        					if ((elements.size() >= 1 && getVarValueString(elements.get(0), elements.get(0), "itm", "").equals(getString(parentElement, "itm"))) || elements.size() == 1)
        						pageChangeListener.onPageSelected(0);
		        		}
		        	});		        		
	        	}
	        	else
	        		postPageChange(0);
        
			addTimer();
		}
	}

	public void addTimer()
	{
		// Any previous timer is removed first, so at most one slideshow timer runs.
		removeTimer();
		
    	if (configs != null && configs.get("ss") != null)
        {
	   		timer = new Timer();
	   		
	    	flipSide = new FlipSide();
	        // The "ss" interval in seconds (default 5) is truncated to an int before multiplying,
	        // so 2.5 becomes 2000 ms.
	        timer.scheduleAtFixedRate(flipSide, (int)getVarValueFloat(configs, configs, "ss", 5.0f) * 1000, (int)getVarValueFloat(configs, configs, "ss", 5.0f) * 1000);
        }
	}
	
	public void removeTimer()
	{
		if (timer != null)
		{
			// The task and the timer are both cancelled and cleared; addTimer builds new ones
			// because a cancelled Timer cannot be scheduled again.
			flipSide.cancel();
			flipSide = null;
			
			timer.cancel();
	 		timer = null;
		}		
	}
	
	public void scrolltoanimated(int page, boolean animated)
	{
		// The grid scrolls smoothly whatever "animated" says and posts the page change itself. The
		// pager reports the change through pageChangeListener.
		if (staggeredGrid != null)
		{
			staggeredGrid.smoothScrollToPosition(page);
			postPageChange(page);
		}
		else
			if (viewPager != null)
				viewPager.setCurrentItem(page, animated);
	}
	
	public void scrolltoitmanimated(String itm, boolean animated)
	{
		// Both the loop and indexOf pick the first element whose "itm" matches; in an infinite
		// grid this can be the wrapped copy at index 0.
		for (HashMap<String, Object> element : elements)
			if (getVarValueString(element, element, "itm", "").equals(itm))
			{
				scrolltoanimated(elements.indexOf(element), animated);
				break;
			}
	}
	
	public int currentPage()
	{
		if (staggeredGrid != null)
			return(staggeredGrid.getFirstVisiblePosition());
		else
			if (viewPager != null)
				return(viewPager.getCurrentItem());
			else
				return(page);
	}
	
	public void postPageChange(int page)
	{
		int currentPage = page;
		
		// A page of -1 means the current position is read from the view.
		if (page == -1)
			currentPage = currentPage();
		
		if (this.page != currentPage)
		{
			this.page = currentPage;
			
			// In an infinite list of 5 (C,A,B,C,A), landing on 0 jumps to 3 (the real C), and
			// landing on 4 jumps to 1. For the grid, this jump calls postPageChange again.
			if (configs.get("inf") != null)
			{
				if (this.page == 0)
					scrolltoanimated(elements.size() - 2, false);
				else
					if (this.page == elements.size() - 1)
						scrolltoanimated(1, false);
			}
			
			if (widgetParent != null)
	            LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("pageChanged").putExtra("avi", avi).putExtra("navz", navz).putExtra("page", page));
			
			// The size check skips binding when the page lies past the list.
			if (externalBoundWidget != null && elements.size() > currentPage)
			{
				HashMap<String, Object> element = elements.get(currentPage);
				externalBoundWidget.boundValues = element;
				externalBoundWidget.rebind();
			}
			
			Action action = ActionManager.alternativeActionFromDictionaryWithPrefix(configs, "pg");
			
			if (action != null)
			{
				// The "[page]" placeholder in the "pg" action's params is replaced with the page
				// index before the action runs.
				action.params = action.params.replace("[page]", String.valueOf(currentPage));
				ActionManager.getInstance().performAction(action, this);
			}
		}
	}
	
	/**
	 * Distinct template names passed to the adapters, so views can be reused by type.
	 */
	private HashSet<String> viewTypes = new HashSet<String>();
	private GridViewPagerAdapter viewPagerAdapter;

	// get all view types for list so we can use adapter using same views instead of using inflater

	private void setViewTypes()
	{
		String viewType;
		
		if (useLargeTemplate)
			viewTypeTagName = "lpx";
		else
			viewTypeTagName = "cpx";
		
		// The grid-wide template comes first; each element then adds its own template, or, when it
		// has none, its "i", "image" or "img" value, tried in that order.
		viewType = getVarValueString(configs, configs, viewTypeTagName, null);
		
		if (viewType != null)
			viewTypes.add(viewType);
		
		if (elements != null)
			for (HashMap<String, Object> element : elements)
			{
				viewType = getVarValueString(element, element, viewTypeTagName, null);
				
				if (viewType == null)
	    			viewType = getVarValueString(element, element, "i", getVarValueString(element, element, "image", getVarValueString(element, element, "img", null)));
				
				if (viewType != null)
					viewTypes.add(viewType);
			}
	}
	
	public class GridPagerChangeListener implements ViewPager.OnPageChangeListener 
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
    	{
    	}
	
    	@Override
    	public void onPageSelected(final int position) 
    	{
    		if (viewPager != null)
    		{
	    		// Pages are looked up by a view tag equal to their position.
	    		View view = viewPager.findViewWithTag(position);
	    		
	    		if (view != null && view instanceof WidgetViewController)
		    	{
	    			((WidgetViewController)view).performLaunchActions();
		    		
	    			Handler handler = new Handler();
	    			// Page-selected actions run 200 ms after the launch actions; the view is
	    			// looked up again because it may have changed in the meantime.
	    			handler.postDelayed(new Runnable()
	    			{
	    				@Override
	    				public void run()
	    				{
	    					WidgetViewController view = (WidgetViewController)viewPager.findViewWithTag(position);
	    					
	    					if (view != null)
	    						view.performPageSelectedActions();		    					
	    				}
	    			}, 200);
		    	}

	    		postPageChange(position);
	    		
	    		// If the selected element has an "itm", the synced grid scrolls to the element
	    		// with the same "itm".
	    		HashMap<String, Object> params = elements.get(position);
	    		
	    		// If this element is synced as well, then scroll to item too
	    		if (syncedGrid != null && getVarValueString(params, params, "itm", null) != null)
	    			syncedGrid.scrolltoitmanimated(getString(params, "itm"), true);
    		}
    	}
	
		@Override
		public void onPageScrollStateChanged(int state)
		{
			// Dragging stops the slideshow. Idle restarts it and broadcasts touchState true.
			if (state == ViewPager.SCROLL_STATE_DRAGGING)
				removeTimer();
			else
				if (state == ViewPager.SCROLL_STATE_IDLE) 
				{
					addTimer();
					
		    		try
		    		{
		    			LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("touchEnablerWidget").putExtra("touchState", true).putExtra("avi", avi));
		    		}
		    		catch (Exception e)
		    		{
		    		}
				}
		}
	}
	
	private GridPagerChangeListener pageChangeListener = new GridPagerChangeListener();

    @Override
    public void dataLoaded(String content)
    {    	
    	super.dataLoaded(content);
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		switch (scrollState) 
        {
            // Mirrors the pager rule: the timer restarts when the grid is idle and stops during
            // touch scrolling or flinging.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            	addTimer();
            	break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            	removeTimer();
            	break;
        }
	    Log.d(TAG, "onScrollStateChanged:" + scrollState);
	}

    @Override
    public void onScroll(AbsListView view,
            int firstVisibleItem, int visibleItemCount, int totalItemCount) 
    {
        Log.d(TAG, "onScroll firstVisibleItem:" + firstVisibleItem +
                " visibleItemCount:" + visibleItemCount +
                " totalItemCount:" + totalItemCount);

        if (!isLazyLoading) 
        {
            // I load the next page of items if I reach the end of the list before the last update.
            int lastInScreen = firstVisibleItem + visibleItemCount;
            if (lastInScreen >= totalItemCount) 
            {
                Log.d(TAG, "onScroll lastInScreen - so load more");
                onLoadMoreItems(lastInScreen);
            }
        }
    }
	
    /**
     * I load more items from my data source, and append them to the adapter.
     */
    private void onLoadMoreItems(int lastInScreen) 
    {
    	// With 12 adapter items and lastInScreen 12, 12 − 12 = 0 < 10, so a load starts when a URL
    	// is set and no load is running.
    	if (lazyLoadingURL != null && !isLazyLoading && staggeredGridAdapter.getCount() - lastInScreen < lazyLoadLimit)
    	{
	        isLazyLoading = true; // Prevent another lazy load from starting while this one is running
	        
	        int elementCount = 0;
	        
	        // The "[count]" placeholder receives the size of the whole store for a store-backed
	        // grid, or the adapter's item count otherwise.
	        if (storeName != null && GlobalSettings.collections.get(storeName) != null)
	        {
	        	// For stores, always use the amount of elements of the entire list to fetch
				Collection collection = GlobalSettings.collections.get(storeName);
				elementCount = collection.elements.size();
			}
	        else
	        	// For any other type of query we use the amount of elements in the adapter
	        	elementCount = staggeredGridAdapter.getCount();
	        
	        DataRequest dataRequest = new DataRequest
	        		(
	    				lazyLoadingURL.replace("[count]", String.valueOf(elementCount)),
	    				new DataSourceDelegate()
	    				{
	    					// If the data load resulted in an error
	    					@Override
	    					public void failed(RequestResponse status)
	    					{
	    						isLazyLoading = false;
	    					}

	    					// If data was loaded, convert result into elements and add them to the collection and refresh
	    					@Override
	    					public void dataLoaded(String result)
	    					{
	    						if (result != null && result.length() != 0)
	    						{
	    					 		// The response is parsed as XML, and its "e" entries are
	    					 		// collected as the new elements.
	    					 		HashMap<String, Object> resultDictionary = new XMLGetter().XMLParser("llpx", result, new ArrayList<String>( Arrays.asList( new String[] { "e" } ))).responseHashMap;
	    					 		
	    					 		ArrayList<HashMap<String, Object>> newElements = UtilitiesClass.getWrapper( resultDictionary, "e");
	    					        
	    					 		if (newElements.size() > 0)
	    					 		{
	    					 			// Store-backed grids add the new elements to the store.
	    					 			// Other grids append them to their own list and reload,
	    					 			// along with any synced grid.
	    					 			if (storeName != null)
	    					 			{
	    					 				// If this grid is bound to a store, we add the elements to the store
	    					 				GlobalSettings.addElementsToStore(newElements, storeName);
	    					 			}
	    					 			else
	    					 			{
	    					 				// If we're not dealing with a store, then add elements and reload data manually
	    					 				elements.addAll(newElements);
	    					 				reloadData();
	    					 				
	    					 				// If this grid is synced, synchronize !
	    					 				if (syncedGrid != null)
	    					 					syncedGrid.reloadData();
	    					 			}
	    					 		}
	    					 		else
	    					 			lazyLoadingURL = null; // If no more items are returned, set lazy loading URL to null to prevent further lazy loads from happening
	    					 		
	    							isLazyLoading = false;
	    						}
	    					}
	    				}, null
	        		);
			
			// Skips the cache so each page is fetched fresh, and shows a spinner while the request
			// runs.
			dataRequest.cache = DataRequest.APSCachePolicy.kAPSCachePolicySkip;
			dataRequest.hud = DataRequest.APSHudType.kAPSHudTypeSpinner;
			DataSource.getInstance().GetData(dataRequest);
    	}
    }
    
    // Reloads data, depending on what type of view is being used, grid or viewpager
    
	@Override
	public void reloadData()
	{
		if (viewPagerAdapter != null)
		{
			// The pager's position is saved before notifyDataSetChanged and restored afterwards.
			int page = viewPager.getCurrentItem();
			
			viewPagerAdapter.notifyDataSetChanged();
			
			viewPager.setCurrentItem(page);
		}
		else
			if (staggeredGridAdapter != null)
			{
	    		// The grid is refilled from elements, and its first visible position is restored
	    		// in a posted Runnable, after the new data is applied.
	    		final int currentPage = staggeredGrid.getFirstVisiblePosition();
	    		
				staggeredGridAdapter.clear();
				staggeredGridAdapter.addAll(elements);
				staggeredGrid.post(new Runnable()
				{
					@Override
					public void run()
					{
			    		staggeredGrid.setSelection(currentPage);
					}
		        });
			}
	}
	
	@Override
	public void loadStore()
	{
		super.loadStore();
		
		// Refreshes whichever view is showing after the base class loads the store.
		reloadData();
	}
	
	public void syncWith(GenericViewController view)
	{
		// Only a GridViewController can become the synced grid; any other view is ignored.
		if (view instanceof GridViewController)
			syncedGrid = (GridViewController)view;
	}
	
	public void externallyBindWith(GenericViewController view)
	{
		// Only a WidgetViewController can be bound; postPageChange then gives it each page's
		// element.
		if (view instanceof WidgetViewController)
			externalBoundWidget = (WidgetViewController)view;
	}
	
	@Override
	public void onPause(boolean modal)
	{
		super.onPause(modal);
		
		// The slideshow stops while the grid is paused, and onResume starts it again.
		removeTimer();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		addTimer();
	}
}
