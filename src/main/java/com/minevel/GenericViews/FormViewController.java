/*
 * Builds a scrolling, vertical form from the element list and keeps every keyed field in step with
 * the form store for this form's gid. initializeChild reads gid, clears fields marked for reset,
 * then adds text fields, text areas, gaps and image rows in element order. Text changes are
 * written back to the store at once, and image rows read their picture from it. A local broadcast
 * named formImageChanged makes the form redraw an image row after a pick or removal; its receiver
 * is registered at the end of initializeChild and unregistered in onStop.
 */
package com.minevel.GenericViews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A form whose fields keep their values in the form store under config "gid" (read back with
 * UtilitiesClass.dataForForm). Element "type": "tf" text field and "ta" text area (tah height)
 * with "plh" placeholder, "g" gap, "i" image picked from the gallery (title). Each field has a
 * "key"; "res"=yes clears its stored value first.
 */
public class FormViewController extends GenericViewController {

	/**
	 * Null until initializeChild runs, so the receiver ignores any broadcast that arrives before
	 * the form is built.
	 */
	private String gid = null;
	// the image fields by key
	private HashMap<String, RoundedImageView> images = new HashMap<String, RoundedImageView>();

	// A picked or removed image of this form is shown again
	private BroadcastReceiver formImageChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast names the form by "gid" and the field by "gkey"; only a matching gid
			// whose key is an image row of this form is redrawn, which also gives showImage the
			// entry it needs in images.
			if (gid != null && gid.equals(intent.getStringExtra("gid")) && images.get(intent.getStringExtra("gkey")) != null)
				showImage(intent.getStringExtra("gkey"));
		}
	};

	public FormViewController(MainActivity parent) {
		super(parent);
	}

	public FormViewController(MainActivity parent, Intent dataIntent) {
		super(parent, dataIntent);
	}

	@Override
	public View initializeChild() {
		// avi is passed as the fallback, so a form without its own "gid" config stores its values
		// under the view's avi.
		gid = getVarValueString(configs, configs, "gid", avi);
		// The same scaled padding is used around the form, as the height of a "g" gap and as the
		// inset of an image row's title.
		int padding = getIntegerRatio(10);

		ScrollView scroller = new ScrollView(parentActivity);
		LinearLayout fields = new LinearLayout(parentActivity);
		fields.setOrientation(LinearLayout.VERTICAL);
		fields.setPadding(padding, padding, padding, padding);
		scroller.addView(fields);

		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				HashMap<String, Object> element = elements.get(i);
				String type = getVarValueString(element, element, "type", "");
				final String key = getVarValueString(element, element, "key", null);

				// The reset happens before the field reads its stored value below, so a field
				// marked "res"=yes always starts empty.
				if (key != null && getVarValueString(element, element, "res", "no").equals("yes"))
					UtilitiesClass.putDataToGID(gid, key, "");

				if (type.equals("tf") || type.equals("ta")) {
					EditText field = new EditText(parentActivity);
					field.setHint(getVarValueLocalizedString(element, element, "plh", ""));
					// Horizontal alignment comes from "al" on the element, then on the configs,
					// default "l"; a text area pins its text to the top of its taller box, while a
					// single-line field centres it vertically.
					field.setGravity(UtilitiesClass.getTextAlignment(getVarValueString(element, configs, "al", "l")) | (type.equals("ta") ? Gravity.TOP : Gravity.CENTER_VERTICAL));
					if (type.equals("ta")) {
						field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
						field.setMinHeight(getIntegerRatio(getVarValueInteger(element, element, "tah", 50)));
					} else {
						field.setSingleLine(true);
					}
					if (key != null) {
						// Restores what was typed earlier under the same gid and key, so reopening
						// the form shows the previous input.
						Object stored = UtilitiesClass.dataForForm(gid).get(key);
						if (stored != null)
							field.setText(stored.toString());
						field.addTextChangedListener(new TextWatcher() {
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

							public void onTextChanged(CharSequence s, int start, int before, int count) {}

							// Every edit is written straight to the store, so no separate save
							// step exists; key is final so the watcher can capture it.
							public void afterTextChanged(Editable s) {
								UtilitiesClass.putDataToGID(gid, key, s.toString());
							}
						});
					}
					fields.addView(field);
				} else if (type.equals("g")) {
					// A gap is an empty view 1 px wide and one padding tall.
					fields.addView(new View(parentActivity), new LinearLayout.LayoutParams(1, padding));
				} else if (type.equals("i") && key != null) {
					LinearLayout row = new LinearLayout(parentActivity);
					row.setGravity(Gravity.CENTER_VERTICAL);
					RoundedImageView image = new RoundedImageView(parentActivity);
					image.setBackgroundColor(Color.LTGRAY);
					row.addView(image, new LinearLayout.LayoutParams(getIntegerRatio(60), getIntegerRatio(60)));
					TextView title = new TextView(parentActivity);
					title.setText(getVarValueLocalizedString(element, element, "title", ""));
					title.setPadding(padding, 0, 0, 0);
					row.addView(title);
					// A tap picks the image from the gallery into the form store (seligid:k:s:)
					final String size = getVarValueString(element, element, "s", "640");
					row.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							seligid_k_s_(new ArrayList<String>(Arrays.asList(gid, key, size)));
						}
					});
					// The image is registered before showImage, which looks it up by key.
					images.put(key, image);
					showImage(key);
					fields.addView(row);
				}
			}
		}

		// Registered only after the loop has filled images, so every broadcast that passes the
		// receiver's checks finds its view.
		LocalBroadcastManager.getInstance(parentActivity).registerReceiver(formImageChanged, new IntentFilter("formImageChanged"));
		return scroller;
	}

	@Override
	public void configureChild() {}

	/**
	 * A stored byte[] is decoded as a bitmap; any other value, such as the "" left by a reset or
	 * no value at all, clears the image.
	 */
	private void showImage(String key) {
		Object stored = UtilitiesClass.dataForForm(gid).get(key);
		if (stored instanceof byte[])
			images.get(key).setImageBitmap(BitmapFactory.decodeByteArray((byte[]) stored, 0, ((byte[]) stored).length));
		else
			images.get(key).setImageBitmap(null);
	}

	@Override
	public void onStop() {
		// Unregistering here stops broadcasts from reaching a form that is no longer shown.
		LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(formImageChanged);
		super.onStop();
	}
}
