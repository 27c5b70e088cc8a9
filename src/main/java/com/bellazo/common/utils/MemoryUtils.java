package com.bellazo.common.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Releases a destroyed view tree so its drawables and listeners no longer hold the activity.
 */
public class MemoryUtils {

	/**
	 * Walks the tree under view; null is ignored.
	 */
	public static void disposeView(View view) {
		if (view == null)
			return;

		Drawable bg = view.getBackground();
		if (bg != null)
			bg.setCallback(null);
		// AdapterView refuses click listeners as well.
		if (!(view instanceof AdapterView)) {
			view.setOnClickListener(null);
			view.setOnLongClickListener(null);
		}
		view.setOnTouchListener(null);

		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				disposeView(group.getChildAt(i));
			}
			// AdapterView refuses removeAllViews; its children come from the adapter.
			if (!(view instanceof AdapterView))
				group.removeAllViews();
		}
	}
}
