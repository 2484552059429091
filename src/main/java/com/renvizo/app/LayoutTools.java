/*
 * Static view helpers: a recursive search for child views by tag, and conversions from dp and sp
 * values to whole pixels using the context's display metrics.
 */
package com.renvizo.app;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LayoutTools {
	/**
	 * Convenience function that recursively finds and returns all descendant
	 * views of [view] whose tag equals [tag].
	 */
	public static List<View> findViewsByTag(ViewGroup view, String tag) {
		// The search is depth first and pre-order, so a matching parent comes before its matching
		// descendants. The root view itself is never tested.
		ArrayList<View> views = new ArrayList<View>();

		for (int i = 0, n = view.getChildCount(); i < n; i++) {
			View v = view.getChildAt(i);
			Object t = v.getTag();

			// Matching uses the view tag's equals, so only a tag equal to the given String
			// matches, and untagged views are skipped.
			if (t != null && t.equals(tag)) {
				views.add(v);
			}

			if (v instanceof ViewGroup) {
				views.addAll(findViewsByTag((ViewGroup)v, tag));
			}
		}
		
		return views;
	}
	
	public static int getPixels(View v, int dip) {
		return getPixels(v.getContext(), dip);
	}
	
	/**
	 * The cast truncates toward zero. For example, 12 dp at density 2.625 is 31.5 and becomes 31.
	 */
	public static int getPixels(Context c, int dip) {
		Resources res = c.getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics());
	}
	
	public static int getFontPixels(View v, int sp) {
		return getFontPixels(v.getContext(), sp);
	}
	
	/**
	 * The sp conversion also applies the user's font scale, unlike getPixels.
	 */
	public static int getFontPixels(Context c, int sp) {
		Resources res = c.getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.getDisplayMetrics());
	}
}
