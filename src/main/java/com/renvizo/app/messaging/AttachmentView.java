/*
 * Shows one message attachment as a tappable file-name row with an attachment icon, and on tap
 * asks the system to open the file's download address. The thread and message ids are copied from
 * the owning MessageView when the row is built, and the attachment id is filled in later by
 * loadJSON, so the message must already hold its id before its attachment rows are created.
 */
package com.renvizo.app.messaging;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.renvizo.app.R;
import com.renvizo.app.common.UserApi;

import org.json.JSONException;
import org.json.JSONObject;

class AttachmentView extends TextView implements View.OnClickListener {

	public static final String ATTACHMENT_API = "/user/messaging/getAttachment.php";
	
	protected String 			m_threadId;
	protected int 				m_messageId;
	protected int 				m_attachmentId;

	/**
	 * The ids are read once here, so a later change to the message's ids does not reach this row.
	 */
	public AttachmentView(MessageView message) {
		super(new ContextThemeWrapper(message.getContext(), R.style.TextDescription));
		setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		setCompoundDrawablesWithIntrinsicBounds(R.drawable.messaging_attachment, 0, 0, 0);
		m_threadId = message.getThreadId();
		m_messageId = message.getMessageId();
		setOnClickListener(this);
	}
	
	public void loadJSON(JSONObject data) {
		try {
			setText(data.getString("filename"));
			// If attachmentID is missing or not an integer, the id stays 0 while the file name set
			// above still shows.
			m_attachmentId = data.getInt("attachmentID");
		} catch (JSONException e) { Log.e("RenviZo", "Error loading attachment data", e); }
	}

	@Override
	public void onClick(View v) {
		// For thread "t1", message 5 and attachment 2, the query becomes
		// threadID=t1&messageID=5&attachmentID=2 on the API base address.
		Uri uri = UserApi.get(getContext()).getApiUriBuilder(ATTACHMENT_API)
			.appendQueryParameter("threadID", m_threadId)
			.appendQueryParameter("messageID", Integer.toString(m_messageId))
			.appendQueryParameter("attachmentID", Integer.toString(m_attachmentId)).build();
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		getContext().startActivity(i);
	}
	
}
