/*
 * Holds one toolbar button's state in plain fields. The caption and image setters also update the
 * view once it is attached, while the other setters only store values that show on the next
 * refresh. refresh replays the whole state onto the view.
 */
package com.minevel.Views;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.UtilitiesClass;

/**
 * One button of the toolbar: caption, image, optional border and colour, and its disabled and
 * swapped states. Once CustomMenu has built its view, caption and image changes show at once.
 */
public class CustomMenuItem {
	private String caption = "";
	private String imageLink = null;
	private boolean bordered = false;
	/**
	 * Used only when bordered is true; it is passed to UtilitiesClass.getColorFromString in
	 * refresh.
	 */
	private String backgroundColor = "6e85a2";
	private int id;
	private boolean disabled = false;
	private boolean swapped = false;
	// the button's view, set by CustomMenu
	View view;

	public void setCaption(String caption) {
		this.caption = caption;
		if (view != null)
			((TextView) view.findViewById(android.R.id.text1)).setText(caption);
	}

	public void setImageLink(String imageLink) {
		this.imageLink = imageLink;
		if (view != null) {
			RoundedImageView icon = (RoundedImageView) view.findViewById(android.R.id.icon);
			// The old bitmap is cleared so a previous image does not stay while the new one loads
			// or when the link is null.
			icon.setImageBitmap(null);
			icon.setVisibility(imageLink != null ? View.VISIBLE : View.GONE);
			if (imageLink != null)
				ImageManager.getInstance().getImage(new ImageManager.ImageRequest(imageLink, icon, true));
		}
	}

	public void setBordered(String bordered) {
		// Only the exact text "yes" turns the border on; a null argument throws
		// NullPointerException.
		this.bordered = bordered.equals("yes");
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Only the flag changes; the dimmed, disabled look appears on the next refresh.
	 */
	public void addDisable() {
		disabled = true;
	}

	public void removeDisable() {
		disabled = false;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void addSwap() {
		swapped = true;
	}

	public void removeSwap() {
		swapped = false;
	}

	public boolean getSwapState() {
		return swapped;
	}

	// Shows the whole state on the button's view
	void refresh() {
		if (view == null)
			return;
		setCaption(caption);
		setImageLink(imageLink);
		// A filled shape with a 1 px dark grey edge and 6 px corners replaces the background;
		// without a border the background is transparent.
		if (bordered) {
			GradientDrawable shape = new GradientDrawable();
			shape.setColor(UtilitiesClass.getColorFromString(backgroundColor));
			shape.setStroke(1, Color.DKGRAY);
			shape.setCornerRadius(6);
			view.setBackgroundDrawable(shape);
		} else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		// 0.4 alpha dims a disabled button, and setEnabled matches the click state to the flag.
		view.setAlpha(disabled ? 0.4f : 1f);
		view.setEnabled(!disabled);
	}
}
