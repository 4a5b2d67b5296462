package com.minevel.ViewsCustomFont;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.minevel.CoreServices.ACoreServices;

/**
 * A TextView in the app's font; setTypeface(String) takes the app's font names ("default",
 * "defaultBold", ...).
 */
public class TextViewCustomFont extends TextView {

	public TextViewCustomFont(Context context) {
		super(context);
		setTypeface("default");
	}

	public TextViewCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface("default");
	}

	// null clears the text
	public void setCustomText(String text) {
		setText(text);
	}

	public void setTypeface(String fontName) {
		setTypeface(ACoreServices.fontNamed(fontName));
	}
}
