/*
 * Renders one list row that is either an existing thread or a contact with no thread yet, and
 * opens the matching screen on tap. loadJSON fills the row from a thread and sets m_id, and
 * loadContactJSON fills it from a contact and sets m_toUser. Each loader clears the other field,
 * so a reused row does not keep its earlier target. onClick checks m_id first, then m_toUser.
 */
package com.renvizo.app.messaging;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvizo.app.R;
import com.renvizo.app.common.UserApi;
import com.renvizo.tools.Timestamp;
import com.renvizo.ui.LazyImageView;

import java.text.DateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DiscussionView extends LinearLayout implements View.OnClickListener {

	protected TextView		m_summary;
	protected TextView		m_name;
	protected TextView		m_rank;
	protected TextView		m_date;
	protected LazyImageView m_avatar;
	public String	 m_avatarUrl;
	public String m_id; // threadId
	public String m_toUser;

	public DiscussionView(Context c) {
		this(LayoutInflater.from(c));
	}
	
	public DiscussionView(LayoutInflater inflater) {
		super(inflater.getContext());
		inflater.inflate(R.layout.messaging_discussion, this, true);

		m_avatar = (LazyImageView) findViewById(R.id.avatar);
		m_date = (TextView) findViewById(R.id.date);
		m_name = (TextView) findViewById(R.id.user_name);
		m_rank = (TextView) findViewById(R.id.user_rank);
		m_summary = (TextView) findViewById(R.id.summary);
		
		((RelativeLayout) findViewById(R.id.button)).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(m_id != null) {
			Intent i = new Intent(getContext(), ViewThreadActivity.class);
			i.putExtra("threadID", m_id);
			getContext().startActivity(i);
		} else if(m_toUser != null) {
			Intent i = new Intent(getContext(), NewMessageActivity.class);
			i.putExtra("toUser", m_toUser);
			getContext().startActivity(i);
		} else {
			// Reached when neither loader has set a target, such as a row that was never filled.
			throw new IllegalStateException("Trying to start an activity but neither m_id or m_toUser is set!");
		}
	}

	public void loadJSON(JSONObject data) {
		// A thread without threadID leaves m_id null; m_toUser is cleared in any case.
		m_id = data.optString("threadID", null);
		m_toUser = null;
		setDate(data.optInt("lastUpdateDate", 0));
		try {
			// Any failure from here skips the remaining user fields and leaves the row's earlier
			// name, avatar or rank, while the summary below is still set.
			JSONObject user = getFirstUserJSON(data.getJSONObject("users"));
			setUserName(user.getString("display_name"));
			setAvatarUrl(user.getJSONObject("picture").getString("thumb"));
			setUserRank(user.getString("rank"));
		} catch(Exception e) {}
		setSummary(data.optString("summary", ""));
	}
	
	public void loadContactJSON(JSONObject data) {
		try {
			m_id = null;
			m_toUser = data.getString("id");
			setDate(0);
			setUserName(data.getString("display_name"));
			// Contact rows use the full-size picture, while thread rows use the thumbnail.
			setAvatarUrl(data.getJSONObject("picture").getString("full"));
			setUserRank(data.getString("rank"));
			// A null summary hides the summary line.
			setSummary(null);
		} catch (JSONException e) {}
	}
	
	/**
	 * Returns the last user id that differs from the user's own id, or the first id if every key
	 * is the own id. For example, keys [self, a, b] give b.
	 */
	protected JSONObject getFirstUserJSON(JSONObject users) throws JSONException {
		JSONArray userIds = users.names();
		String first = userIds.getString(0);
		String selfId = UserApi.get(getContext()).getUserId();
		for(int i = 0; i < userIds.length(); i++) {
			String current = userIds.getString(i);
			if(!current.equals(selfId))
				first = current;
		}
		return users.getJSONObject(first);
	}

	public void setAvatarUrl(String url) {
		m_avatar.setLoading();
		m_avatar.setImageUrl(url);
	}

	public void setUserName(String name) {
		m_name.setText(name);
	}
	
	public void setUserRank(String rank) {
		m_rank.setText(rank);
	}

	public void setDate(int date) {
		// A timestamp of 0 hides the date, which is how contact rows drop it; the text is still
		// formatted even when hidden.
		m_date.setVisibility(date == 0 ? View.GONE : View.VISIBLE);
		m_date.setText(Timestamp.formatTimestamp(DateFormat.getDateInstance(), date));
	}

	public void setSummary(String summary) {
		m_summary.setVisibility(summary == null ? View.GONE : View.VISIBLE);
		m_summary.setText(summary);
	}
}
