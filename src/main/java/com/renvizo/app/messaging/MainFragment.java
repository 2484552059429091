/*
 * Hosts the messaging home list: threads first, then contacts without a thread, both shown in one
 * ListView through a merge adapter. The contact adapter is tied to the thread adapter, so the
 * contact list is filtered again whenever the threads change. Both adapters reload when the
 * fragment resumes or when the refresh action is chosen.
 */
package com.renvizo.app.messaging;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renvizo.app.ApiLoaderFragment;
import com.renvizo.app.LayoutTools;
import com.renvizo.app.R;
import com.renvizo.tools.MergeAdapter;

import org.json.JSONObject;

public class MainFragment extends ApiLoaderFragment {
	
	public static final int LIST_PADDING_DP = 8;
	
	protected ListView 					m_discussions;
	protected ContactAdapter			m_contact_adapter;
	protected DiscussionAdapter			m_discussion_adapter;
	protected MergeAdapter<JSONObject>	m_adapter;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_discussions = new ListView(getActivity());
		// 8 dp is converted to pixels for the current screen and used as both top and bottom
		// padding.
		int padding = LayoutTools.getPixels(getActivity(), LIST_PADDING_DP);
		m_discussions.setPadding(0, padding, 0, padding);
		m_discussions.setDividerHeight(0);
		
		// Each constructor already starts a request, and onResume calls refresh right after, so
		// the first display issues two requests per list.
		m_contact_adapter = new ContactAdapter(this);
		m_discussion_adapter = new DiscussionAdapter(this);
		// Built with the view, so a rebuilt view does not keep the old child adapters.
		m_adapter = new MergeAdapter<JSONObject>();
		// Linked before any data arrives, so a contact reply that comes in later is filtered
		// against the threads.
		m_contact_adapter.setDiscussionAdapter(m_discussion_adapter);
		// The order of the addAdapter calls sets the display order, with threads above contacts.
		m_adapter.addAdapter(m_discussion_adapter);
		m_adapter.addAdapter(m_contact_adapter);
		m_discussions.setAdapter(m_adapter);

		return m_discussions;
	}
	
	public void refresh() {
		// The null checks cover a refresh that comes before onCreateView has built the adapters.
		if(m_discussion_adapter != null)
			m_discussion_adapter.loadData();
		if(m_contact_adapter != null)
			m_contact_adapter.loadData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.messaging_home, menu);
		// Passes the refresh item's id to the base class overload.
		super.onCreateOptionsMenu(menu, inflater, R.id.action_refresh);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.action_refresh:
			refresh();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
}
