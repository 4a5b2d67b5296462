/*
 * Pairs a view with its list of key bindings, which starts empty.
 */
package com.minevel.Utilities;

import android.view.View;

import java.util.ArrayList;

public class Binding {
	
	public View						view;
	public ArrayList<BindEntity>	entities;

	public Binding()
	{
		entities = new ArrayList<BindEntity>();
	}
}
