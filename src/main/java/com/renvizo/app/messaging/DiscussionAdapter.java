/*
 * Fetches the user's message threads from the INBOX folder and shows each as a DiscussionView row.
 * Loading starts in the constructor and again on each loadData call. The fragment's loading
 * indicator stays on until one of the callbacks turns it off. A successful reply replaces the
 * whole list with its "threads" array.
 */
package com.renvizo.app.messaging;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.renvizo.api.JSONApiRequest;
import com.renvizo.app.common.UserApi;
import com.renvizo.tools.JSONArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

class DiscussionAdapter extends JSONArrayAdapter<JSONObject> implements JSONApiRequest.Callback {

	public static final String		DEFAULT_FOLDER_ID	= "INBOX";
	public static final String		MESSAGING_API_URL	= "messaging/listThreads.php";

	protected MainFragment		m_frag;

	public DiscussionAdapter(MainFragment frag) {
		super(frag.getActivity());
		m_frag = frag;
		loadData();
	}

	public void loadData() {
		try {
			JSONObject r = new JSONObject();
			r.put("folderID", DEFAULT_FOLDER_ID);
			m_frag.setLoading(true);
			UserApi.get(getContext()).request(MESSAGING_API_URL, r, this);
		} catch (JSONException e) {
			// The key and value are constants, so this path is not expected to run.
			Log.wtf("RenviZo", "Error creating a static JSONObject");
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscussionView v;
		if(convertView != null && convertView instanceof DiscussionView)
			v = (DiscussionView) convertView;
		else
			v = new DiscussionView(getInflater());
		v.loadJSON(getItem(position));
		return v;
	}

	@Override
	public void onApiSuccess(JSONObject data) {
		m_frag.setLoading(false);
		try {
			setJSONArray(data.getJSONArray("threads"));
		} catch (JSONException e) {
			// A reply without a "threads" array is handled like a network failure: the spinner
			// goes off, the error is logged and the old list is kept.
			onNetworkError(e);
		}
	}

	@Override
	public void onApiError(JSONObject data) {
		// Server errors carry no exception, so the log entry has no stack trace.
		onNetworkError(null);
	}

	@Override
	public void onNetworkError(Exception e) {
		m_frag.setLoading(false);
		Log.e("RenviZo", "Failed to load messages", e);
	}

}
