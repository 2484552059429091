/*
 * Loads the contacts the user can write to and shows them as rows, leaving out anyone who already
 * shares a thread with the user. The reply is kept in m_contacts. Once a discussion adapter is
 * attached, the inner observer rebuilds the shown list from m_contacts minus every user id found
 * in the discussions' "users" objects. It runs again each time the discussions report a change.
 * Without an attached discussion adapter, the full contact list is shown.
 */
package com.renvizo.app.messaging;

import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.renvizo.api.JSONApiRequest;
import com.renvizo.app.common.UserApi;
import com.renvizo.tools.JSONArrayAdapter;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ContactAdapter extends JSONArrayAdapter<JSONObject> implements JSONApiRequest.Callback {

	public static final String CONTACT_API_URL = "messaging/listSupervisors.php";
	
	protected MainFragment		m_frag;
	protected JSONArray			m_contacts;
	protected DiscussionObserver	m_discusson_observer;
	protected DiscussionAdapter	m_discussion_adapter;

	public ContactAdapter(MainFragment frag) {
		super(frag.getActivity());
		m_frag = frag;
		// Starts the request at once; results arrive through the callback methods below.
		loadData();
	}
	
	public void loadData() {
		m_frag.setLoading(true);
		UserApi.get(getContext()).request(CONTACT_API_URL, new JSONObject(), this);
	}
	
	/**
	 * Registers an observer on the adapter so that each change notification from the discussions
	 * reruns the filter; each call registers another observer.
	 */
	public void setDiscussionAdapter(DiscussionAdapter adapter) {
		m_discusson_observer = new DiscussionObserver();
		m_discussion_adapter = adapter;
		m_discussion_adapter.registerDataSetObserver(m_discusson_observer);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscussionView v;
		if(convertView != null && convertView instanceof DiscussionView)
			v = (DiscussionView) convertView;
		else
			v = new DiscussionView(getInflater());
		// Rows are filled as contact rows, so tapping one opens a new message to that contact
		// rather than a thread.
		v.loadContactJSON(getItem(position));
		return v;
	}

	@Override
	public void onApiSuccess(JSONObject data) {
		m_frag.setLoading(false);
		try {
			m_contacts = data.getJSONArray("contacts");
			// With an observer, the filter runs against the current discussions; it shows nothing
			// while the discussion adapter reference is null.
			if(m_discusson_observer != null)
				m_discusson_observer.onChanged();
			else
				setJSONArray(m_contacts);
		} catch (JSONException e) {
			onNetworkError(e);
		}
	}

	@Override
	public void onApiError(JSONObject data) {
		onNetworkError(null);
	}

	@Override
	public void onNetworkError(Exception e) {
		m_frag.setLoading(false);
		Log.e("RenviZo", "Failed to load messages", e);
	}
	
	protected class DiscussionObserver extends DataSetObserver {
		
		@Override
		public void onChanged() {
			if(m_discussion_adapter == null || m_contacts == null)
				return;
			try {
				// Example: contacts a, b and c, and one thread whose users are a and the user's
				// own id, so a is removed and b and c remain. The list order follows the
				// Hashtable, not the server.
				Hashtable<String,JSONObject> map = new Hashtable<String,JSONObject>();

				int i;
				// Load contacts into the hash map
				for(i = 0; i < m_contacts.length(); i++) {
					JSONObject contact = m_contacts.getJSONObject(i);
					map.put(contact.getString("id"), contact);
				}
				// Remove ones that are already messaged in the discussions
				for(i = 0; i < m_discussion_adapter.getCount(); i++) {
					Iterator<String> it = m_discussion_adapter.getItem(i).getJSONObject("users").keys();
					while(it.hasNext())
						map.remove(it.next());
				}
				
				setJSONArray(new JSONArray(map.values()));
			} catch (JSONException e) {
				Log.e("RenviZo", "Failed to filter contact list because it is invalid", e);
			}
		}

		@Override
		public void onInvalidated() {
			m_discussion_adapter = null;
		}
		
	}

}
