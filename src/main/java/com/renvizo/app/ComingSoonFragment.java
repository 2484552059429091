package com.renvizo.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Placeholder page for the sections that are not available in the app yet.
 */
public class ComingSoonFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
		// The page is a single centred text built in code, so it needs no layout resource.
		TextView text = new TextView(container.getContext());
		text.setGravity(Gravity.CENTER);
		text.setText(R.string.coming_soon);
		return text;
	}
}
