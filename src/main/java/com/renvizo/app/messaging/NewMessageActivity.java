/*
 * Screen for starting a new thread with one user, given by the "toUser" extra. The user types a
 * subject and a message and may pick one file through the system chooser; sending hands these to a
 * MessageSender with this activity as the callback. A progress dialog covers the send, and each
 * callback dismisses it. Success opens the new thread and closes this screen, while each kind of
 * failure shows its own error dialog and keeps the input. The chosen file's Uri survives activity
 * recreation through the saved state.
 */
package com.renvizo.app.messaging;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.renvizo.app.R;

import org.json.JSONObject;

public class NewMessageActivity extends ActionBarActivity implements MessageSender.Callback, View.OnClickListener {
	
	public static final int 	CHOOSE_FILE_REQUESTCODE	= 1;
	public static final String	API_GETTHREAD_URL		= "messaging/getThread.php";

	protected String			m_toUser;
	protected Uri				m_pending_attachment;
	protected ImageButton		m_button_attachment;
	protected ImageButton		m_button_send;
	protected EditText			m_text_subject;
	protected EditText			m_text_message;
	protected ProgressDialog	m_progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messaging_newthread);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		m_text_subject = (EditText) findViewById(R.id.text_subject);
		m_text_message = (EditText) findViewById(R.id.text_message);
		m_button_attachment = (ImageButton) findViewById(R.id.button_attachment);
		m_button_send = (ImageButton) findViewById(R.id.button_send);
		m_button_attachment.setOnClickListener(this);
		m_button_send.setOnClickListener(this);
		// getExtras() is null when the intent has no extras, so the activity must be started with
		// this extra set, as DiscussionView does.
		m_toUser = getIntent().getExtras().getString("toUser");
		
		if(m_toUser == null)
			throw new RuntimeException("This Activity shouldn't be called with an empty toUser field");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Saved only when a file is chosen, so restore can treat the key's presence as the flag.
		if(m_pending_attachment != null)
			state.putParcelable("attachmentUri", m_pending_attachment);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Goes through onAttachmentSelected so that the button icon is restored along with the
		// Uri.
		if(state.containsKey("attachmentUri"))
			onAttachmentSelected((Uri) state.getParcelable("attachmentUri"));
	}
	
	@Override
	public void onClick(View v) {
		if(v == m_button_attachment) {
			selectAttachment();
		} else if(v == m_button_send) {
			sendMessage();
		}
	}

	public void selectAttachment() {
		// Clearing first means that cancelling the chooser leaves no attachment and the plain
		// icon.
		m_pending_attachment = null;
		m_button_attachment.setImageResource(R.drawable.messaging_attachment_add);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Accepts any MIME type; CATEGORY_OPENABLE limits the choices to content that can be
		// opened as a stream.
		intent.setType("*/*");
		Intent chooser = Intent.createChooser(intent, "File");
		startActivityForResult(chooser, CHOOSE_FILE_REQUESTCODE);
	}
	
	protected void onAttachmentSelected(Uri data) {
		m_pending_attachment = data;
		m_button_attachment.setImageResource(R.drawable.messaging_attachment_selected);
	}
	
	public void sendMessage() {
		String subject = m_text_subject.getText().toString();
		// The dialog is shown before the subject check, so the empty-subject path must dismiss it
		// again.
		showProgressDialog();
		if(subject.length() == 0) {
			m_progressDialog.dismiss();
			new AlertDialog.Builder(this).setTitle(R.string.dialog_error).setMessage(R.string.messaging_error_subject).show();
		} else {
			// At most one attachment is sent: the last file picked.
			MessageSender m = new MessageSender(this, m_toUser, subject, this);
			m.setMessage(m_text_message.getText().toString());
			if (m_pending_attachment != null) {
				m.addAttachment(m_pending_attachment);
			}
			m.send();
		}
	}
	
	protected void showProgressDialog() {
		m_progressDialog = ProgressDialog.show(this, 
				getString(R.string.messaging_sending_title), 
				getString(R.string.messaging_sending_message),
				true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case CHOOSE_FILE_REQUESTCODE:
				// A cancelled chooser returns a different result code and is ignored here.
				if (resultCode == RESULT_OK)
					onAttachmentSelected(data.getData());
				break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onApiSuccess(JSONObject data) {
		m_progressDialog.dismiss();
		// Cleared only once sent, so a failed send keeps the attachment for the next try.
		m_pending_attachment = null;
		Intent i = new Intent(this, ViewThreadActivity.class);
		// optString gives an empty string when the reply has no threadID.
		i.putExtra("threadID", data.optString("threadID"));
		startActivity(i);
		finish();
	}
	

	@Override
	public void onApiError(JSONObject data) {
		m_progressDialog.dismiss();
		new AlertDialog.Builder(this).setTitle(R.string.dialog_error).setMessage(R.string.messaging_error_server).show();
	}
	
	@Override
	public void onNetworkError(Exception e) {
		m_progressDialog.dismiss();
		new AlertDialog.Builder(this).setTitle(R.string.dialog_error).setMessage(R.string.messaging_error_network).show();
	}

	@Override
	public void onMessagePrepareException(Exception e) {
		Log.e("RenviZo", "Send attachment error: ", e);
		m_progressDialog.dismiss();
		// Reported when the payload cannot be built, for instance when the chosen file cannot be
		// read.
		new AlertDialog.Builder(this).setTitle(R.string.dialog_error).setMessage(R.string.messaging_error_attachment).show();
	}

}
