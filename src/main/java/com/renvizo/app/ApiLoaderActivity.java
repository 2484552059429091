/*
 * Base activity that counts loads in progress and shows an indeterminate spinner in an action-bar
 * item while that count is above zero. setLoading changes the count and rebuilds the options menu
 * only when it moves between zero and nonzero. Subclasses call onCreateOptionsMenu(menu, loaderId)
 * while building their menu to install the spinner. Requests passed to addRequest join the
 * RequestManager, which onStop cancels as a group.
 */
package com.renvizo.app;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.renvizo.api.AsyncRequester;
import com.renvizo.api.RequestManager;

public class ApiLoaderActivity extends ActionBarActivity {
	public static final int SPINNER_SIZE = 32;
	public static final int PADDING_SIZE = 12;
	
	private RequestManager m_manager;
	private int m_loaderCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_manager = new RequestManager();
	}
	
	/**
	 * Calls must be paired. For example, count 0→1 rebuilds the menu, 1→2 and 2→1 do not, and 1→0
	 * rebuilds it again to remove the spinner.
	 */
	public synchronized void setLoading(boolean status) {
		int before = m_loaderCount;
		m_loaderCount += status ? 1 : -1;
		
		if ((before > 0 && m_loaderCount == 0) || (before == 0 && m_loaderCount > 0)) {
			supportInvalidateOptionsMenu();
		}
	}
	
	public RequestManager getRequestManager() {
		return m_manager;
	}
	
	/**
	 * Counts the request as loading and attaches it to the manager, so onStop's cancelAll also
	 * covers it.
	 */
	public void addRequest(AsyncRequester req) {
		setLoading(true);
		req.setRequestManager(m_manager);
	}
	
	@Override
	public void onStop() {
		m_manager.cancelAll();
		super.onStop();
	}
	
	/**
	 * An overload rather than an override: sizes are in dp, converted by LayoutTools. If no load
	 * is running or the item is missing, the menu is left as it is.
	 */
	public synchronized void onCreateOptionsMenu(Menu menu, int loaderId) {
		MenuItem loader = menu.findItem(loaderId);

		if (m_loaderCount > 0 && loader != null) {
			int size = LayoutTools.getPixels(this, SPINNER_SIZE);
			int padding = LayoutTools.getPixels(this, PADDING_SIZE);
			LinearLayout layout = new LinearLayout(this);
			layout.setPadding(padding, 0, padding, 0);
			
			ProgressBar loaderBar = new ProgressBar(this);
			loaderBar.setIndeterminate(true);
			layout.addView(loaderBar, new LinearLayout.LayoutParams(size, size));
			
			MenuItemCompat.setActionView(loader, layout);
		}
	}
}
