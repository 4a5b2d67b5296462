package com.minevel.Main;

import android.support.v4.app.FragmentActivity;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.Views.CustomMainView;

import java.util.ArrayList;

/**
 * The activity that holds the stack of full-screen views: push, replace, modal and the pops,
 * with Back popping the stack. The top view is paused, resumed and stopped with the activity.
 */
public class BaseActivity extends FragmentActivity {
	public ArrayList<GenericViewController> viewStack;
	public CustomMainView holder;
	// false keeps the orientation locked until the first view has loaded
	public boolean catalystMode = false;

	private boolean paused = false;

	// Shows newView over the top view, which is paused and kept for the way back
	public void push(GenericViewController newView) {
		show(newView, false);
	}

	private void show(GenericViewController newView, boolean modal) {
		GenericViewController oldView = viewStack.get(viewStack.size() - 1);
		newView.parent = oldView;
		oldView.onPause(modal);
		viewStack.add(newView);
		swap(oldView, newView);
		newView.initialize();
	}

	// Replaces the view with this avi and all views above it; the top view when no view has it
	public void replace(GenericViewController newView, String avi) {
		int index = viewStack.size() - 1;
		for (int i = 0; i < viewStack.size(); i++) {
			if (avi != null && avi.equals(viewStack.get(i).avi)) {
				index = i;
				break;
			}
		}
		newView.parent = viewStack.get(index).parent;
		swap(viewStack.get(viewStack.size() - 1), newView);
		for (int i = viewStack.size() - 1; i >= index; i--)
			stopView(viewStack.remove(i));
		viewStack.add(newView);
		newView.initialize();
	}

	// Shows newView over the top view, which stays active, until closeModal; the view keeps its
	// own avi
	public void modal(GenericViewController newView, String avi) {
		newView.isModal = true;
		show(newView, true);
	}

	// Pops the modal views on top of the stack
	public void closeModal() {
		int index = viewStack.size();
		while (index > 1 && viewStack.get(index - 1).isModal)
			index--;
		if (index < viewStack.size())
			popTo(index - 1);
	}

	// Pops back to the root view
	public void poptr() {
		popTo(0);
	}

	// Pops back to the view with this avi; nothing happens when no view has it
	public void popt_(String avi) {
		for (int i = viewStack.size() - 1; i >= 0; i--) {
			if (avi != null && avi.equals(viewStack.get(i).avi)) {
				popTo(i);
				return;
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (viewStack != null && viewStack.size() > 1)
			popTo(viewStack.size() - 2);
		else
			super.onBackPressed();
	}

	// Stops the views above index and resumes the one at index
	private void popTo(int index) {
		if (index < 0 || index >= viewStack.size() - 1)
			return;
		GenericViewController newView = viewStack.get(index);
		swap(viewStack.get(viewStack.size() - 1), newView);
		for (int i = viewStack.size() - 1; i > index; i--)
			stopView(viewStack.remove(i));
		newView.onResume();
	}

	// The new view takes the old one's place in the holder, below the splash screen
	private void swap(GenericViewController oldView, GenericViewController newView) {
		int position = holder.indexOfChild(oldView);
		holder.removeView(oldView);
		holder.addView(newView, position < 0 ? 0 : position);
	}

	// The view is stopped after the current call returns, so that the caller that popped it can
	// still reach its parent
	private void stopView(final GenericViewController view) {
		if (view.avi != null && GlobalSettings.activeViews.get(view.avi) == view)
			GlobalSettings.activeViews.remove(view.avi);
		holder.post(new Runnable() {
			public void run() {
				view.onStop();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (viewStack != null && viewStack.size() > 0) {
			viewStack.get(viewStack.size() - 1).onPause(false);
			paused = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (paused && viewStack != null && viewStack.size() > 0)
			viewStack.get(viewStack.size() - 1).onResume();
		paused = false;
	}

	@Override
	protected void onDestroy() {
		if (viewStack != null) {
			for (int i = viewStack.size() - 1; i >= 0; i--)
				stopView(viewStack.get(i));
		}
		super.onDestroy();
	}
}
