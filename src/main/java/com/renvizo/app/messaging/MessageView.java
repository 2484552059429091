/*
 * Renders one message in a thread: author name and avatar, date, text, and one AttachmentView per
 * attachment. loadJSON fills all of these from a message object. The thread id given at
 * construction and the message id read from the JSON are passed on to each attachment row for its
 * download request.
 */
package com.renvizo.app.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvizo.app.R;
import com.renvizo.tools.Timestamp;
import com.renvizo.ui.LazyImageView;

import java.text.DateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MessageView extends LinearLayout {
	protected int 			m_id;
	protected TextView 		m_message;
	protected TextView 		m_name;
	protected TextView 		m_date;
	protected LinearLayout 	m_attachments;
	protected LazyImageView m_avatar;
	protected String 		m_avatarUrl;
	protected String 		m_threadId;
	
	public MessageView(Context c, String threadId) {
		this(LayoutInflater.from(c), threadId);
	}
	
	public MessageView(LayoutInflater inflater, String threadId) {
		super(inflater.getContext());
		inflater.inflate(R.layout.messaging_message, this, true);

		m_avatar = (LazyImageView) findViewById(R.id.avatar);
		m_date = (TextView) findViewById(R.id.date);
		m_name = (TextView) findViewById(R.id.user_name);
		m_message = (TextView) findViewById(R.id.message);
		m_attachments = (LinearLayout) findViewById(R.id.attachments);
		m_threadId = threadId;
	}
	
	public String getThreadId() {
		return m_threadId;
	}

	public int getMessageId() {
		return m_id;
	}
	
	public void loadJSON(JSONObject data) {
		try {
			// A missing "user" object throws here and leaves the whole view unchanged.
			JSONObject user = data.getJSONObject("user");
			// This must be set before loadAttachmentJSON, because each AttachmentView copies this
			// id when it is built; a missing messageID gives -1.
			m_id = data.optInt("messageID", -1);
			setUserName(user.optString("display_name", ""));
			// A failure here or later stops loading, so the date, text and attachments keep their
			// earlier values.
			setAvatarUrl(user.getJSONObject("picture").getString("thumb"));
			setDate(data.optInt("date", 0));
			setMessage(data.optString("message", ""));
			loadAttachmentJSON(data.getJSONArray("attachments"));
		} catch (JSONException e) {}
	}

	protected void loadAttachmentJSON(JSONArray attachments) throws JSONException {
		// Clearing first keeps a reused view from stacking up attachments from earlier messages.
		m_attachments.removeAllViews();
		for(int i = 0; i < attachments.length(); i++) {
			AttachmentView attach = new AttachmentView(this);
			attach.loadJSON(attachments.getJSONObject(i));
			m_attachments.addView(attach);
		}
	}

	public void setAvatarUrl(String url) {
		m_avatar.setLoading();
		m_avatar.setImageUrl(url);
	}

	public void setUserName(String name) {
		m_name.setText(name);
	}

	public void setDate(int date) {
		// Unlike in DiscussionView, a date of 0 is still shown, formatted like any other date.
		m_date.setText(Timestamp.formatTimestamp(DateFormat.getDateInstance(), date));
	}

	public void setMessage(String message) {
		m_message.setText(message);
	}
}
