/*
 * The fragment counterpart of ApiLoaderActivity: it counts loads in progress, shows a spinner in a
 * menu item while the count is above zero, and cancels its RequestManager in onStop. The menu
 * rebuild is posted through a Handler to the host activity, and it is skipped while the fragment
 * is detached.
 */
package com.renvizo.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.renvizo.api.RequestManager;

public class ApiLoaderFragment extends Fragment {
	public static final int SPINNER_SIZE = 32;
	public static final int PADDING_SIZE = 12;
	
	private Handler m_handler;
	private RequestManager m_manager;
	private int m_loaderCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_manager = new RequestManager();
		// A no-argument Handler binds to the looper of the thread running onCreate, so setLoading
		// can post the menu rebuild from another thread.
		m_handler = new Handler();
		
		// Without this, the host would not call this fragment's menu callbacks, and the spinner
		// item could never appear.
		setHasOptionsMenu(true);
	}
	
	/**
	 * Counts change on the same 0↔nonzero transitions as in the activity. The activity is captured
	 * before posting so the Runnable uses the same instance that passed the null check.
	 */
	public synchronized void setLoading(boolean status) {
		int before = m_loaderCount;
		m_loaderCount += status ? 1 : -1;
		
		if (((before > 0 && m_loaderCount == 0) || (before == 0 && m_loaderCount > 0)) && getActivity() != null) {
			final FragmentActivity activity = getActivity();
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					activity.supportInvalidateOptionsMenu();
				}
			});
		}
	}
	
	public RequestManager getRequestManager() {
		return m_manager;
	}
	
	@Override
	public void onStop() {
		m_manager.cancelAll();
		super.onStop();
	}
	
	/**
	 * Uses the host activity as the context for the spinner views and for the dp conversion.
	 */
	public synchronized void onCreateOptionsMenu(Menu menu, MenuInflater inflater, int loaderId) {
		MenuItem loader = menu.findItem(loaderId);

		if (m_loaderCount > 0 && loader != null) {
			int size = LayoutTools.getPixels(getActivity(), SPINNER_SIZE);
			int padding = LayoutTools.getPixels(getActivity(), PADDING_SIZE);
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setPadding(padding, 0, padding, 0);
			
			ProgressBar loaderBar = new ProgressBar(getActivity());
			loaderBar.setIndeterminate(true);
			layout.addView(loaderBar, new LinearLayout.LayoutParams(size, size));
			
			MenuItemCompat.setActionView(loader, layout);
		}
	}
}
