package com.renvizo.app.messaging;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renvizo.api.JSONApiRequest;
import com.renvizo.app.ApiLoaderActivity;
import com.renvizo.app.R;
import com.renvizo.app.common.UserApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the messages of the thread given in the threadID extra, and sends replies to it.
 */
public class ViewThreadActivity extends ApiLoaderActivity implements MessageSender.Callback, View.OnClickListener {
	
	protected String			m_threadID;
	protected LinearLayout		m_messages;
	protected EditText			m_text_message;
	protected ProgressDialog	m_progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messaging_thread);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Every request and every reply in this activity uses this id.
		m_threadID = getIntent().getStringExtra("threadID");
		m_messages = (LinearLayout) findViewById(R.id.messages);
		m_text_message = (EditText) findViewById(R.id.text_message);
		findViewById(R.id.button_send).setOnClickListener(this);
		
		loadThread();
	}
	
	public void loadThread() {
		try {
			JSONObject data = new JSONObject();
			data.put("threadID", m_threadID);
			addRequest(UserApi.get(this).request(NewMessageActivity.API_GETTHREAD_URL, data, new JSONApiRequest.Callback() {
				// Each of the three outcomes clears the loading state, so the indicator never
				// stays on after an answer.
				@Override public void onApiSuccess(JSONObject result) { setLoading(false); showMessages(result.optJSONArray("messages")); }
				@Override public void onApiError(JSONObject result)   { setLoading(false); showError(R.string.messaging_error_server); }
				@Override public void onNetworkError(Exception e)     { setLoading(false); showError(R.string.messaging_error_network); }
			}));
		} catch (JSONException e) {
			// Building the request is not expected to fail, so the failure is only logged and
			// nothing is loaded.
			Log.wtf("RenviZo", "Failed to build the thread request", e);
		}
	}
	
	protected void showMessages(JSONArray messages) {
		// Cleared first, so reloading after a reply replaces the list instead of appending to it.
		m_messages.removeAllViews();
		// A missing "messages" array leaves the thread empty.
		for (int i = 0; messages != null && i < messages.length(); i++) {
			MessageView message = new MessageView(this, m_threadID);
			message.loadJSON(messages.optJSONObject(i));
			m_messages.addView(message);
		}
	}
	
	protected void showError(int message) {
		new AlertDialog.Builder(this).setTitle(R.string.dialog_error).setMessage(message).show();
	}
	
	@Override
	public void onClick(View v) {
		// Kept in a field because the sender's callbacks below dismiss it; every outcome, success
		// or failure, dismisses it.
		m_progressDialog = ProgressDialog.show(this,
				getString(R.string.messaging_sending_title),
				getString(R.string.messaging_sending_message),
				true);
		MessageSender m = new MessageSender(this, m_threadID, this);
		m.setMessage(m_text_message.getText().toString());
		m.send();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onApiSuccess(JSONObject data) {
		m_progressDialog.dismiss();
		// The box is cleared and the thread reloaded only on success, so the sent message shows as
		// the server has it; on failure the text stays for another try.
		m_text_message.setText("");
		loadThread();
	}
	
	@Override
	public void onApiError(JSONObject data) {
		m_progressDialog.dismiss();
		showError(R.string.messaging_error_server);
	}
	
	@Override
	public void onNetworkError(Exception e) {
		m_progressDialog.dismiss();
		showError(R.string.messaging_error_network);
	}
	
	@Override
	public void onMessagePrepareException(Exception e) {
		Log.e("RenviZo", "Send reply error: ", e);
		m_progressDialog.dismiss();
		showError(R.string.messaging_error_attachment);
	}
}
