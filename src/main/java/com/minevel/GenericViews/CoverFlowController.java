package com.minevel.GenericViews;

import android.content.Intent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.makeramen.RoundedImageView;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A row of the elements' images ("i") that follows a widget's horizontal scrolling: the widget
 * names it in "syncx" and sends it scrollx:y: with its x. A tap selects the element.
 */
public class CoverFlowController extends GenericViewController {

	private HorizontalScrollView scroller = null;
	private LinearLayout row = null;

	public CoverFlowController(MainActivity parent, Intent dataIntent) {
		super(parent, dataIntent);
	}

	@Override
	public View initializeChild() {
		scroller = new HorizontalScrollView(parentActivity);
		scroller.setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(parentActivity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		scroller.addView(row);
		return scroller;
	}

	@Override
	public void configureChild() {
		row.removeAllViews();
		if (elements == null)
			return;
		for (int i = 0; i < elements.size(); i++) {
			HashMap<String, Object> element = elements.get(i);
			RoundedImageView cover = new RoundedImageView(parentActivity);
			// cover width "cw", the full height of the view
			cover.setLayoutParams(new LinearLayout.LayoutParams(getVarValueIntegerRatio(element, configs, "cw", 100), LinearLayout.LayoutParams.MATCH_PARENT));
			final int index = i;
			cover.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					select_(new ArrayList<String>(Arrays.asList(String.valueOf(index))));
				}
			});
			row.addView(cover);

			String image = getVarValueString(element, element, "i", null);
			if (image != null) {
				ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest(image);
				imgreq.imageView = cover;
				imgreq.aviOfView = avi;
				imgreq.contentMode = getVarValueString(element, configs, "icm", "afl");
				ImageManager.getInstance().getImage(imgreq);
			}
		}
	}

	// scrollx:y: x in config units; the y is not used
	public void scrollx_y_(ArrayList<String> args) {
		if (scroller != null)
			scroller.smoothScrollTo(UtilitiesClass.iPhoneXToAndroid(Integer.parseInt(args.get(0)), scaleHorizontally), 0);
	}
}
