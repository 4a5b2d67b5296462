/*
 * Turns the list's row maps into views for a ListView, in two recycled kinds: section headers and
 * element cells. Positions that are keys of sectionPositions become gray, disabled header
 * TextViews; every other position becomes a horizontal cell with an optional image loaded through
 * ImageManager, a name and an optional description. The adapter shares selection state with its
 * ListViewController: it reads selectedCells, selectable and uniquelySelectable when drawing, and
 * on a tap it either edits selectedCells and redraws or calls the list's select_. updateAdapter
 * only swaps the references and does not call notifyDataSetChanged itself.
 */
package com.minevel.GenericViews;

import android.graphics.Color;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Rows of a ListViewController: section rows (the positions that are keys of sectionPositions,
 * titled "n" or their "ssc") and element rows (image "i", name "n", description "d"). A tap on an
 * element selects it, or in selectable mode toggles it in the list's selected cells.
 */
public class ListViewCustomAdapter extends BaseAdapter {

	/**
	 * The owning list, used for its parentActivity, avi, font sizes and selection state.
	 */
	private ListViewController list;
	private ArrayList<HashMap<String, Object>> rows;
	/**
	 * Only the keys are read, through indexOfKey; the values play no part here.
	 */
	private SparseIntArray sectionPositions;
	/**
	 * List-wide settings: "bc" sets the text colour through its contrast, and "icm" is the
	 * fallback image content mode.
	 */
	private HashMap<String, Object> configs;

	public ListViewCustomAdapter(ListViewController list, ArrayList<HashMap<String, Object>> rows, SparseIntArray sectionPositions, HashMap<String, Object> configs) {
		this.list = list;
		updateAdapter(rows, sectionPositions, configs);
	}

	public void updateAdapter(ArrayList<HashMap<String, Object>> rows, SparseIntArray sectionPositions, HashMap<String, Object> configs) {
		this.rows = rows;
		this.sectionPositions = sectionPositions;
		this.configs = configs;
	}

	/**
	 * A null map means the list has no section rows.
	 */
	private boolean isSection(int position) {
		return sectionPositions != null && sectionPositions.indexOfKey(position) >= 0;
	}

	public int getCount() {
		// Null rows count as an empty list, so the ListView asks for no views.
		return rows == null ? 0 : rows.size();
	}

	public Object getItem(int position) {
		return rows.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types make the ListView hand back only a convertView of the same kind, a
		// TextView for sections (type 1) and a LinearLayout for elements (type 0); this is what
		// keeps the cast in getView valid.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSection(position) ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Disabled section rows take no taps and are not highlighted.
		return !isSection(position);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> row = rows.get(position);
		int textColor = UtilitiesClass.ContrastColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "bc", "ffffff")));
		int padding = GenericViewController.getIntegerRatio(10);
		// The row's "sectionIndexPadding" widens only the right side; for example, if the scaled
		// padding is 10 and the row gives 20, the right padding is 30.
		int rightPadding = padding + GenericViewController.getVarValueInteger(row, row, "sectionIndexPadding", 0);

		if (isSection(position)) {
			TextView title = convertView instanceof TextView ? (TextView) convertView : new TextView(list.parentActivity);
			// The header shows the localized "n", or "ssc" when there is no name.
			title.setText(GenericViewController.getVarValueLocalizedString(row, row, "n", GenericViewController.getVarValueString(row, row, "ssc", "")));
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UtilitiesClass.getFontSize(list, 13));
			title.setTextColor(Color.WHITE);
			title.setBackgroundColor(Color.GRAY);
			title.setPadding(padding, padding / 2, rightPadding, padding / 2);
			return title;
		}

		// A recycled cell keeps the structure built below, image first and the text column second;
		// the getChildAt(0) and getChildAt(1) lookups rely on that order.
		LinearLayout cell = (LinearLayout) convertView;
		if (cell == null) {
			cell = new LinearLayout(list.parentActivity);
			cell.setGravity(Gravity.CENTER_VERTICAL);
			cell.addView(new RoundedImageView(list.parentActivity), new LinearLayout.LayoutParams(GenericViewController.getIntegerRatio(44), GenericViewController.getIntegerRatio(44)));
			LinearLayout texts = new LinearLayout(list.parentActivity);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(padding, 0, 0, 0);
			texts.addView(new TextView(list.parentActivity));
			texts.addView(new TextView(list.parentActivity));
			cell.addView(texts);
		}
		// grouped rows are inset from the sides
		int inset = row.get("groupedType") != null ? padding : 0;
		// Rows with a "groupedType" add one padding on both sides, so with padding 10 they get 20
		// on the left.
		cell.setPadding(padding + inset, padding, rightPadding + inset, padding);

		RoundedImageView image = (RoundedImageView) cell.getChildAt(0);
		String imageUrl = GenericViewController.getVarValueString(row, row, "i", null);
		// Clearing first stops a recycled cell from showing the previous row's picture while the
		// new one loads.
		image.setImageBitmap(null);
		// GONE rather than INVISIBLE, so rows without "i" move their text to the left edge.
		image.setVisibility(imageUrl != null ? View.VISIBLE : View.GONE);
		if (imageUrl != null) {
			ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest(imageUrl);
			imgreq.imageView = image;
			imgreq.aviOfView = list.avi;
			// The content mode is read from the row first, then configs, default "afl".
			imgreq.contentMode = GenericViewController.getVarValueString(row, configs, "icm", "afl");
			ImageManager.getInstance().getImage(imgreq);
		}

		LinearLayout texts = (LinearLayout) cell.getChildAt(1);
		TextView name = (TextView) texts.getChildAt(0);
		name.setText(GenericViewController.getVarValueLocalizedString(row, row, "n", ""));
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, UtilitiesClass.getFontSize(list, 15));
		name.setTextColor(textColor);
		TextView description = (TextView) texts.getChildAt(1);
		String d = GenericViewController.getVarValueLocalizedString(row, row, "d", null);
		description.setText(d);
		// An absent description is hidden, so a name-only row is one line tall.
		description.setVisibility(d != null ? View.VISIBLE : View.GONE);
		description.setTextSize(TypedValue.COMPLEX_UNIT_PX, UtilitiesClass.getFontSize(list, 12));
		description.setTextColor(Color.GRAY);

		// selected cells are highlighted: rows' positions in selectable mode, else elements' listPosition
		cell.setBackgroundColor(list.selectedCells != null && list.selectedCells.contains(list.selectable ? position : GenericViewController.getVarValueInteger(row, row, "listPosition", position)) ? Color.rgb(0xb0, 0xd0, 0xf0) : Color.TRANSPARENT);

		// A final copy of the row for the click listener.
		final HashMap<String, Object> element = row;
		cell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In selectable mode the highlight follows adapter positions; otherwise a tap
				// passes the row's "listPosition" to select_, falling back to its position, so a
				// row at position 9 with listPosition 7 sends "7".
				if (list.selectable) {
					// Boxed once, so contains, remove and add all work on the same Integer value.
					Integer cellPosition = Integer.valueOf(position);
					if (list.selectedCells.contains(cellPosition)) {
						list.selectedCells.remove(cellPosition);
					} else {
						// With unique selection, other cells are cleared before adding, so at most
						// one stays selected: with {2}, tapping 5 gives {5}, and tapping 5 again
						// gives {} through the removal branch.
						if (list.uniquelySelectable)
							list.selectedCells.clear();
						list.selectedCells.add(cellPosition);
					}
					// Redraws every visible row so the highlight matches selectedCells.
					notifyDataSetChanged();
				} else {
					list.select_(new ArrayList<String>(Arrays.asList(String.valueOf(GenericViewController.getVarValueInteger(element, element, "listPosition", position)))));
				}
			}
		});
		return cell;
	}
}
