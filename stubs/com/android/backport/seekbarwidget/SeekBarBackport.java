// Stand-in for the SeekBar backport widget: a plain SeekBar that a layout can inflate.
package com.android.backport.seekbarwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBarBackport extends SeekBar {

	public SeekBarBackport(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
