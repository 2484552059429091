/*
 * Collects a message, its recipients and its attachment Uris, then posts them to the messaging
 * API. send runs doInBackground off the UI thread, which builds the JSON payload, reads each
 * attachment through JSONFile and stores the result in m_temp_send. onPostExecute then runs on the
 * UI thread. It hands the payload to UserApi with the caller's callback, or reports a build
 * failure through onMessagePrepareException. Because this is an AsyncTask, each instance can be
 * sent only once.
 */
package com.renvizo.app.messaging;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.renvizo.api.JSONApiRequest;
import com.renvizo.api.JSONFile;
import com.renvizo.app.common.UserApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageSender extends AsyncTask<Void, Void, Exception> {
	
	/**
	 * Adds a hook for failures that happen while the request is being built, before any network
	 * call.
	 */
	public interface Callback extends JSONApiRequest.Callback {
		void onMessagePrepareException(Exception e);
	}

	public static final String 				API_POST_URL		= "messaging/post.php";

	protected Callback						m_callback;
	protected Context						m_context;
	protected JSONObject					m_temp_send;
	protected JSONArray						m_toUsers			= new JSONArray();
	protected String						m_subject;
	protected String						m_message			= "";
	protected String						m_threadID;
	protected ArrayList<Uri>				m_attachments		= new ArrayList<Uri>();

	/**
	 * Reply form: only the thread is set, so toUsers stays an empty array and subject stays null.
	 */
	public MessageSender(Context c, String threadID, Callback callback) {
		m_threadID = threadID;
		m_context = c;
		m_callback = callback;
	}

	/**
	 * New-thread form: one recipient and a subject, with no thread id.
	 */
	public MessageSender(Context c, String toUser, String subject, Callback callback) {
		addUser(toUser);
		setSubject(subject);
		m_context = c;
		m_callback = callback;
	}

	public void addUser(String user) {
		m_toUsers.put(user);
	}

	public void setSubject(String subject) {
		m_subject = subject;
	}

	public void setMessage(String message) {
		m_message = message;
	}

	public void addAttachment(Uri attachment) {
		m_attachments.add(attachment);
	}

	public void send() {
		execute();
	}

	@Override
	protected Exception doInBackground(Void... params) {
		try {
			JSONObject data = new JSONObject();
			// org.json drops keys whose value is null, so a new thread sends no threadID and a
			// reply sends no subject.
			data.put("threadID", m_threadID);
			data.put("toUsers", m_toUsers);
			data.put("subject", m_subject);
			data.put("message", m_message);
			JSONArray attachments = new JSONArray();
			for (Uri a : m_attachments)
				attachments.put(JSONFile.fromUri(m_context, a, null));
			data.put("attachments", attachments);
			m_temp_send = data;
		} catch (Exception e) {
			return e;
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... progress) {}

	@Override
	protected void onPostExecute(Exception error) {
		if (error == null) {
			UserApi.get(m_context).request(API_POST_URL, m_temp_send, m_callback);
			// Cleared once the payload has been handed to the request.
			m_temp_send = null;
		} else
			m_callback.onMessagePrepareException(error);
	}

}
