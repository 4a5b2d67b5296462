package com.minevel.GenericViews;

import android.content.Context;

import com.etsy.android.grid.StaggeredGridView;

/**
 * The staggered grid of GridViewController. The etsy grid leaves smoothScrollToPosition to
 * AbsListView, which does not move it, so here it jumps to the position instead.
 */
public class MinevelStaggeredGrid extends StaggeredGridView {

	public MinevelStaggeredGrid(Context context) {
		super(context);
	}

	@Override
	public void smoothScrollToPosition(int position) {
		setSelection(position);
	}
}
