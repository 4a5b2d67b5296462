package com.minevel.Main;

import android.widget.BaseAdapter;

import java.util.HashMap;

/**
 * An adapter of image-picking form fields. MainActivity saves the picked image under the
 * gid/key of imagePickerSettings, then refreshes the list and runs the field's action.
 */
public abstract class ImagePickerAdapter extends BaseAdapter {
	public HashMap<String, Object> imagePickerSettings;

	public abstract void performActionImagePicker();
}
