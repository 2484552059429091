package com.renvizo.app.training;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.renvizo.api.APIException;
import com.renvizo.api.JSONApiRequest;
import com.renvizo.app.ApiLoaderActivity;
import com.renvizo.app.R;
import com.renvizo.app.common.UserApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class that implements most of the back end logic required to handle item data.
 * It does not have layout information, nor it has the entire logic to add, save & remove fields, 
 * but it takes care of the asynchronous API loading and error handling.
 * 
 * Thanks to this class, other objects only need to care about defining UI and fill in data to send.
 * Child classes should not use the ApiLoaderActivity-specific functions to
 * avoid interfering with messages & loading screen management.
 * 
 * @see ApiLoaderActivity
 */
public abstract class LogItemEditor extends ApiLoaderActivity {
	
	// Data
	protected int     m_timestamp;
	protected String  m_id;
	/**
	 * New items, which have no ID and load nothing, are saved as done unless a subclass changes
	 * this.
	 */
	protected boolean m_done = true; // Default
	
	// Feedback
	protected int m_pre_feedback_level;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Intent i = getIntent();
		// A missing timestamp becomes 0. The value is in seconds, as sent by LogItem.openEditor.
		m_timestamp = i.getIntExtra("timestamp", 0);
		m_id = i.getStringExtra("itemID");
		
		// A null ID means a new item with nothing to load. A non-null savedInstanceState means the
		// activity was recreated, and data is not reloaded here.
		if (m_id != null && savedInstanceState == null){
			loadData();
		}
	}
	
	/**
	 * Loads the item data from the server, then invokes onDataLoaded when the data is loaded.
	 * @see LogItem#openEditor(boolean)
	 * @see #onDataLoaded(JSONObject)
	 */
	public void loadData(){
		setLoading(true);
		try {
			JSONObject data = new JSONObject();
			data.put("id", m_id);
			UserApi.get(this).request(LogItem.API_GET_ITEM, data, new JSONApiRequest.Callback(){
				@Override public void onApiSuccess(JSONObject result){ onDataLoaded(result);       }
				@Override public void onApiError(JSONObject result)  { onDataLoadError(APIException.fromJSON(result)); }
				@Override public void onNetworkError(Exception error) { onDataLoadError(error);    }
			});
		} catch (JSONException je) {
			Log.wtf("RenviZo", "Got a JSONException in LogItemEditor.");
		}
	}
	
	/**
	 * Saves the data given as JSON. It already adds its own properties (id, date timestamp and done
	 * state) before sending to the given URL, so the caller only needs to provide its own.
	 * @param data the item data, in JSON format.
	 * @param url  the URL to use to save the data.
	 */
	protected void saveDataToServer(JSONObject data, String url){
		setLoading(true);
		
		try {
			// New items are sent without an ID. The server's reply carries the ID that is passed
			// back for feedback.
			if (m_id != null) data.put("id", m_id);
			data.put("dateTimestamp", m_timestamp);
			data.put("done", m_done);
		} catch (JSONException je){ Log.wtf("Renvizo", "Error adding standard properties to object: WTF?"); }
		
		UserApi.get(this).request(url, data, new JSONApiRequest.Callback(){
			@Override public void onApiSuccess(JSONObject result){ onDataSaveComplete(result);    }
			@Override public void onApiError(JSONObject result)  { onDataSaveError(APIException.fromJSON(result));  }
			@Override public void onNetworkError(Exception error){ Log.e("RenviZo", "Failed to save data", error); onDataSaveError(error); }
		});
	}
	
	/**
	 * Called after the data was saved successfully to the server. For new items, or items without
	 * feedback yet, it returns the item ID to the previous activity so feedback can be asked, then
	 * closes this activity.
	 * 
	 * This method may be overridden to give an additional behaviour after save, like a confirmation
	 * message. However it MUST call the superclass method.
	 * 
	 * @param result the result sent by the server after saving data.
	 * @see JSONApiRequest.Callback
	 * @see #saveDataToServer(JSONObject, String)
	 */
	protected void onDataSaveComplete(JSONObject result){
		setLoading(false);
		// A result is set only for new items or items with no feedback yet (level 0). Otherwise
		// the default result leaves the caller without a feedback dialog.
		if (m_id == null || m_pre_feedback_level == 0){
			Intent data = new Intent();
			// optString yields "" if the reply has no "id".
			data.putExtra("itemID", result.optString("id"));
			data.putExtra("timestamp", m_timestamp);
			// Code 1 is the value MainFragment.onActivityResult checks before opening the feedback
			// dialog.
			setResult(1, data);
		}
		finish();
	}
	
	/**
	 * Default method to indicate failure when saving a LogItem.
	 * @param e the error object to display. May be null.
	 */
	protected void onDataSaveError(Exception e){
		setLoading(false);
		// A failed save keeps the editor open so the user can retry.
		showError(getString(R.string.training_editor_error_save), false);
		Log.e("RenviZo", "Error saving data to server: ", e);
	}
	
	/**
	 * Called when the item data was loaded from the server.
	 * 
	 * This method may be overridden by a subclass to define the UI based on that data, as long as
	 * the superclass version is called too.
	 * 
	 * @param result the data sent by the server.
	 * @see JSONApiRequest.Callback
	 * @see #loadData()
	 */
	protected void onDataLoaded(JSONObject result){
		setLoading(false);
		// The same defaults apply as for a new item: done, with feedback level 0.
		m_done = result.optBoolean("done", true);
		m_pre_feedback_level = result.optInt("feedback_level", 0);
	}
	
	/**
	 * Default method to indicate failure when loading data (and other generic errors).
	 * @param e the error object to display. May be null.
	 */
	protected void onDataLoadError(Exception e){
		setLoading(false);
		// Without loaded data the editor cannot continue, so closing the dialog finishes the
		// activity.
		showError(getString(R.string.training_editor_error_load), true);
		Log.e("RenviZo", "Error loading item data: ", e);
	}
	
	/**
	 * Opens a simple pop-up to tell the user something went wrong. When the dialog is closed,
	 * the Activity may close depending on the value of forceFinish.
	 * 
	 * @param error the error to display, in plain text.
	 * @param forceFinish whether the Activity should close when the dialog is closed.
	 */
	public void showError(String error, boolean forceFinish){
		new AlertDialog.Builder(this)
			.setTitle(           getString(R.string.dialog_error))
			.setMessage(error)
			.setPositiveButton(R.string.button_ok, (forceFinish) ? new DialogInterface.OnClickListener(){
				@Override public void onClick(DialogInterface i, int b){ LogItemEditor.this.finish(); }
			} : null)
			.show();
	}
	
	/**
	 * Enforces all editors to have a save button, by inflating the default editor menu.
	 * 
	 * @param menu the menu to inflate into.
	 * @return always true.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.training_logitemeditor_default, menu);
		onCreateOptionsMenu(menu, R.id.save);
		return true;
	}
	
	/**
	 * Handles event to close editors using the 'Up' icon on the Action Bar and saving as well.
	 * Developers are simply required to call super.onOptionsItemSelected in their method.
	 * 
	 * @param item event data object for the clicked menu item.
	 * @return whether an item was handled in this method or not.
	 * @see #saveData()
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean handled = true;
		switch(item.getItemId()){
			// "Up" closes the editor without saving.
			case android.R.id.home:
				finish();
				break;
			
			case R.id.save:
				saveData();
				break;
			
			default: handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Enforces all editors to have a way to save it, be it by calling the LogItemEditor#saveDataToServer
	 * method, or by calling the onDataSaveComplete one.
	 * 
	 * @see LogItemEditor#saveDataToServer(JSONObject, String)
	 * @see LogItemEditor#onDataSaveComplete(JSONObject)
	 */
	public abstract void saveData();
	
}
