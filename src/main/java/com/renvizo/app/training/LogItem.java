package com.renvizo.app.training;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvizo.api.JSONApiRequest;
import com.renvizo.app.R;
import com.renvizo.app.common.UserApi;
import com.renvizo.app.training.activity.ActivityItem;
import com.renvizo.app.training.animatedSession.AnimatedSessionItem;
import com.renvizo.app.training.biometric.BiometricDataItem;
import com.renvizo.app.training.customData.CustomDataItem;
import com.renvizo.tools.UTCDate;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a log item in LogDay. It is used as both a base class to allow other training-related
 * items, but also as a default class for unknown items (with the type attribute set to something
 * weird), so such items are still displayed with their name and feedback.
 * @see LogDay
 */
public class LogItem extends RelativeLayout
        implements View.OnClickListener, JSONApiRequest.Callback, CompoundButton.OnCheckedChangeListener,
        PopupMenu.OnMenuItemClickListener
        {
	
	public static final String API_UPDATE_ITEM    = "training/updateItem.php";
	public static final String API_GET_ITEM       = "training/getItem.php";
	public static final String API_DELETE_ITEM    = "training/deleteItem.php";
	public static final String API_DUPLICATE_ITEM = "training/duplicateItem.php";
	
	protected String  m_itemID;
	protected int     m_timestamp;
	protected LogDay  m_day;
	
	protected TextView      m_text;
	protected CheckBox      m_checkbox;
	protected ImageButton   m_menu;
	protected FrameLayout   m_feedback_bar;
	protected TextView      m_feedback_text;
	
	protected int    m_feedback_level;
	protected String m_feedback_comment;
	
	protected boolean m_groupOwned      = false;
	protected boolean m_needFullRefresh = false;
	protected boolean m_needFeedback    = false;
	
	/**
	 * Items built from an ID alone have no timestamp (0) and force a full pager refresh after any
	 * successful request, since the day they belong to is not known here.
	 */
	protected LogItem(LogDay day, String id){
		super(day.getContext());
		m_day = day;
		m_itemID = id;
		m_needFullRefresh = true;
	}
	
	/**
	 * Creates a minimal LogItem from basic data in JSON format. This method can be either called by
	 * classes inheriting other specific LogItem classes, or by the LogDay class. If it does not
	 * know how to handle the type, it creates this class instead (with only feedback data).
	 * 
	 * @param data the JSON data of the item.
	 * @param day the day this item belongs to.
	 * @see LogDay
	 */
	public LogItem(JSONObject data, LogDay day, int timestamp){
		super(day.getContext());
		m_day = day;
		m_timestamp = timestamp;
		
		m_itemID           = data.optString("id", null);
		// A missing or JSON-null "groupID" means the user owns the item. Otherwise the item is
		// group-owned and the delete menu entry is disabled.
		m_groupOwned       = !data.isNull("groupID");
		// Level 0 is the default and maps to the first (grey) colour of FEEDBACK_COLORS.
		m_feedback_level   = data.optInt("feedback_level", 0);
		m_feedback_comment = data.optString("feedback_comment", "");
	}
	
	/**
	 * @return the LogDay this item is part of.
	 * @see LogDay
	 */
	public LogDay getDay(){
		return m_day;
	}
	
	/**
	 * Inflates the layout given in `id' and attaches it to this view.
	 * 
	 * @param id the resource ID of the layout to load.
	 */
	protected void inflateLayout(int id){
		LayoutInflater.from(m_day.getContext()).inflate(id, this, true);
	}
	
	/**
	 * Initializes the item view with the JSON data given in `data'. It mainly defines event
	 * listeners and then calls updateDisplay with the data.
	 * 
	 * @param data the JSON data of the item.
	 */
	protected void setupDisplay(JSONObject data){
		m_text   = (TextView)    findViewById(R.id.text_name);
		m_checkbox = (CheckBox)      findViewById(R.id.cb_done);
		m_menu     = (ImageButton)   findViewById(R.id.menu);
		m_feedback_bar    = (FrameLayout) findViewById(R.id.feedback_bar);
		m_feedback_text   = (TextView)    findViewById(R.id.feedback_comment);
		
		m_menu.setOnClickListener(this);
		setOnClickListener(this);
		updateDisplay(data);
	}
	
	/**
	 * Resets some of the display elements with new data. This method may be called to refresh the
	 * item display when new information is given for an existing item, hence removing the need to
	 * create another instance of this class if only values are changed.
	 * 
	 * @param data the JSON data to display.
	 */
	protected void updateDisplay(JSONObject data) {
		m_text.setText(data.optString("name", getResString(R.string.training_calendarItem)));
		// The listener is detached while the box is set from data. Otherwise this programmatic
		// change would reach onCheckedChanged, send an update request and possibly flag a feedback
		// dialog.
		m_checkbox.setOnCheckedChangeListener(null);
		m_checkbox.setChecked(data.optBoolean("done", false));
		m_checkbox.setOnCheckedChangeListener(this);
		
		// Levels outside 0..10 leave the bar colour unchanged instead of throwing.
		if (m_feedback_bar != null && m_feedback_level >= 0 && m_feedback_level < FEEDBACK_COLORS.length){
			m_feedback_bar.setBackgroundColor(FEEDBACK_COLORS[m_feedback_level]);
		}
		
		if (m_feedback_text != null) {
			// A null or empty comment hides the text view entirely.
			if (m_feedback_comment == null || m_feedback_comment.length() == 0){
				m_feedback_text.setVisibility(View.GONE);
			} else {
				m_feedback_text.setText(m_feedback_comment);
				m_feedback_text.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Returns the editor activity class for this item. It must be implemented by specific item classes 
	 * (as it will differ for each one of them); unknown items return null.
	 * 
	 * @return the child class of ApiLoaderActivity to use to edit this specific item.
	 * @see ApiLoaderActivity
	 */
	public Class getEditorActivityClass(){
		return null;
	}
	
	/**
	 * Opens the activity to edit this item, if there is one for that type of log item.
	 * 
	 * @param needMoreInfo whether to tell the editor this item needs more details or not.
	 * @see #onApiSuccess(JSONObject)
	 * @see ApiLoaderActivity
	 */
	public void openEditor(boolean needMoreInfo){
		Class activity = getEditorActivityClass();
		if (activity == null){
			Log.e("RenviZo", "Can't load editor for unknown item");
		} else {
			Intent intent = new Intent(getContext(), activity);
			intent.putExtra("itemID", m_itemID);
			intent.putExtra("timestamp", m_timestamp);
			intent.putExtra("needMoreInfo", needMoreInfo);
			// The result comes back to the fragment's onActivityResult, which only reacts to
			// result code 1 and ignores this request code.
			getDay().getFragment().startActivityForResult(intent, MainFragment.OPEN_FEEDBACK_CODE);
		}
	}
	
	/**
	 * Marks this item as done/not done.
	 * 
	 * @param done updated state
	 */
	public void setDone(boolean done){
		try {
			JSONObject request = new JSONObject();
			request.put("done", done);
			// This flag is sent on both checking and unchecking.
			request.put("markAllExercisesAsDone", true);
			updateItem(API_UPDATE_ITEM, request);
		} catch (JSONException je) {}
	}
	
	/**
	 * Updates the feedback info of this item.
	 * 
	 * @param level   the new level of the feedback
	 * @param comment the new comment of the feedback
	 */
	public void setFeedback(int level, String comment){
		try {
			JSONObject request = new JSONObject();
			request.put("feedback_level", level);
			request.put("feedback_comment", comment);
			updateItem(API_UPDATE_ITEM, request);
		} catch (JSONException je) {}
	}
	
	/**
	 * Moves this element to another day.
	 * 
	 * @param day the new element date.
	 */
	public void moveToDay(Date day){
		try {
			JSONObject request = new JSONObject();
			// Dates are sent in seconds. For example, 1104555600000 ms becomes 1104555600.
			request.put("dateTimestamp", day.getTime() / 1000);
			// The item leaves the current day, so the whole pager must be reloaded. The flag must
			// be set before the request, because onApiSuccess reads it.
			m_needFullRefresh = true;
			updateItem(API_UPDATE_ITEM, request);
		} catch (JSONException je) {}
	}
	
	/**
	 * Duplicates this item to another day, then refreshes the log.
	 * 
	 * @param day the duplicated element date.
	 */
	public void duplicateToDay(Date day){
		try {
			JSONObject request = new JSONObject();
			request.put("dateTimestamp", day.getTime() / 1000);
			// The copy appears on another day, which a reload of this day alone would not show.
			m_needFullRefresh = true;
			updateItem(API_DUPLICATE_ITEM, request);
		} catch (JSONException je) {}
	}
	
	/**
	 * Deletes this item then reloads all items.
	 */
	public void delete(){
		updateItem(API_DELETE_ITEM, new JSONObject());
	}
	
	/**
	 * Calls a type of update on the calendar item record.
	 * This method is only used to simplify operations where only one property will be updated.
	 * 
	 * @param url the URL to load.
	 * @param data contains the data to update.
	 * @see JSONApiRequest
	 */
	public void updateItem(String url, JSONObject data){
		try {
			// This mutates the caller's object and overwrites any "id" already in it.
			data.put("id", m_itemID);
			UserApi.get(getContext()).request(url, data, this);
			// Loading is cleared in onApiSuccess, or in onNetworkError, which onApiError also
			// reaches.
			m_day.getFragment().setLoading(true);
		} catch (JSONException je) {}
	}
	
	/**
	 * Return the feedback level associated with this log item.
	 * @return the feedback level, from 0 to 10.
	 */
	public int getFeedbackLevel(){
		return m_feedback_level;
	}
	
	/**
	 * Returns the feedback comment attached to this log item.
	 * @return the comment attached to this log item, most of the time empty.
	 */
	public String getFeedbackComment(){
		return m_feedback_comment;
	}
	
	/**
	 * Opens the menu of this item.
	 */
	public void openItemMenu(){
		PopupMenu menu = new PopupMenu(getContext(), m_menu);
		menu.setOnMenuItemClickListener(this);
		menu.inflate(R.menu.training_item);
		// Only deletion is blocked for group-owned items. Move and duplicate stay available.
		menu.getMenu().findItem(R.id.action_delete).setEnabled(!m_groupOwned);
		menu.show();
	}
	
	/* Move & duplicate helper function */
	
	/**
	 * An abstract dialog with a few methods needed by MoveItemDialog & DuplicateItemDialog.
	 * @see MoveItemDialog
	 * @see DuplicateItemDialog
	 */
	protected abstract class ItemDatePickerDialog extends DatePickerDialog implements DialogInterface.OnClickListener{
		/**
		 * Inside this dialog, m_day is the day of the month and hides the outer LogDay field.
		 */
		private int m_year, m_month, m_day;
		
		public ItemDatePickerDialog(UTCDate date){
			// No date-set listener is given. The selection is tracked through onDateChanged and
			// applied by this class's own button handler.
			super(LogItem.this.getContext(), null, date.getYear(), date.getMonth(), date.getDay());
			m_year = date.getYear();
			m_month = date.getMonth();
			m_day = date.getDay();
			
			// These abstract methods run during this constructor, before a subclass constructor
			// body. Implementations must not depend on subclass fields.
			setTitle(getTitle());
			setButton(BUTTON_NEGATIVE, getResString(R.string.button_cancel), this);
			setButton(BUTTON_POSITIVE, getSaveText(), this);
		}
		
		@Override
		public void onClick(DialogInterface di, int which){
			// The negative button only dismisses the dialog.
			if (which == BUTTON_POSITIVE){
				UTCDate date = UTCDate.getFromYMD(m_year, m_month, m_day);
				onDateSet(date.getDate());
			}
			dismiss();
		}
		
		@Override
		public void onDateChanged(DatePicker picker, int year, int month, int day){
			m_year = year;
			m_month = month;
			m_day = day;
		}
		
		public abstract String getTitle();
		public abstract String getSaveText();
		public abstract void onDateSet(Date date);
	}
	
	/**
	 * The dialog to open when requesting the user to move this item to another day.
	 * @see ItemDatePickerDialog
	 */
	protected class MoveItemDialog extends ItemDatePickerDialog{
		public MoveItemDialog(UTCDate date){
			super(date);
		}
		
		@Override
		public String getTitle(){
			return getResString(R.string.training_item_moveDialogTitle);
		}
		
		@Override
		public String getSaveText(){
			return getResString(R.string.training_item_move);
		}
		
		@Override
		public void onDateSet(Date date){
			moveToDay(date);
		}
	}
	
	/**
	 * The dialog to open when requesting the user to duplicate this item to another day.
	 * @see ItemDatePickerDialog
	 */
	protected class DuplicateItemDialog extends ItemDatePickerDialog{
		public DuplicateItemDialog(UTCDate date){
			super(date);
		}
		
		@Override
		public String getTitle(){
			return getResString(R.string.training_item_duplicateDialogTitle);
		}
		
		@Override
		public String getSaveText(){
			return getResString(R.string.training_item_duplicate);
		}
		
		@Override
		public void onDateSet(Date date){
			duplicateToDay(date);
		}
	}
	
	/* Many useful helper functions */
	
	/**
	 * Retrieves a specific string from the strings.xml resource for the context containing this class.
	 * @param id the string ID to retrieve.
	 * @return the correct translated string.
	 */
	public String getResString(int id){
		return getContext().getString(id);
	}
	
	/**
	 * The background colors of the feedback bar, indexed by feedback level (0 to 10).
	 */
	public final static int[] FEEDBACK_COLORS = new int[]{
		0xFFC4C4C4, 0xFFFF0000, 0xFFFF3200, 0xFFFF7D00, 0xFFFFA900, 0xFFFFD400,
		0xFFFFFE00, 0xFFDCFF00, 0xFFB9FF00, 0xFF96FF00, 0xFF00FF00
	};
	
	/**
	 * Handles successful API requests: opens the editor if the server needs more info, the
	 * feedback dialog if requested, or refreshes the log otherwise.
	 * 
	 * @param result the response from the server.
	 * @see JSONApiRequest.Callback
	 */
	@Override
	public void onApiSuccess(JSONObject result){
		// When the server needs more info, the editor opens and m_needFeedback stays set for the
		// next successful request.
		if (result.optBoolean("needMoreInfo", false)){
			openEditor(true);
		} else if (m_needFeedback) {
			// The flag is cleared before showing the dialog, so a later success does not open it
			// again.
			m_needFeedback = false;
			new FeedbackDialog(this).show();
		} else {
			// m_needFullRefresh is never reset here. Once set, every later success rebuilds the
			// whole pager instead of reloading only this day.
			if (m_needFullRefresh)
				m_day.getFragment().refresh();
			else
				m_day.loadDayData();
		}
		m_day.getFragment().setLoading(false);
	}
	
	/**
	 * Monitors API request errors. Since most of them just print an error message, the actual
	 * error-handling code was moved to a common onApiError & onNetworkError methods for cleaner code.
	 * 
	 * @param result the response from the server.
	 * @see JSONApiRequest.Callback
	 */
	@Override
	public void onApiError(JSONObject result){
		Log.e("RenviZo", "Failed to request API: ["
				+ result.optString("ErrorCode") + "] " + result.optString("ErrorMessage"));
		
		// API errors share the network-error handling. A null exception is only logged without a
		// stack trace.
		onNetworkError(null);
	}
	
	/**
	 * Monitors network errors for API Requests.
	 * @param e the error handled by this method.
	 * @see JSONApiRequest.Callback
	 */
	@Override
	public void onNetworkError(Exception e){
		Log.e("RenviZo", "Failed to request API due to error.", e);
		
		// A failed update asks for no feedback, now or on a later successful one.
		m_needFeedback = false;
		m_day.getFragment().setLoading(false);
		new AlertDialog.Builder(getContext())
			.setTitle(getResString(R.string.dialog_error))
			.setMessage(getResString(R.string.training_item_neterror))
			.setNeutralButton(getResString(R.string.button_ok), null)
			.show();
	}
	
	@Override
	public void onClick(View v){
		// Any other click, including on the row itself, opens the editor.
		if (v.getId() == R.id.menu){
			openItemMenu();
		} else {
			openEditor(false);
		}
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item){
		boolean handled = true;
		switch(item.getItemId()){
			case R.id.action_feedback:
				// The dialog is opened directly, so no pending feedback request should remain.
				m_needFeedback = false;
				new FeedbackDialog(this).show();
				break;
			
			case R.id.action_move:
				// m_timestamp is in seconds. Multiplying by 1000L in long avoids int overflow:
				// 1104555600 × 1000 exceeds 2147483647.
				new MoveItemDialog(new UTCDate(m_timestamp * 1000L)).show();
				break;
			
			case R.id.action_duplicate:
				new DuplicateItemDialog(new UTCDate(m_timestamp * 1000L)).show();
				break;
			
			case R.id.action_delete:
				delete();
				break;
			
			default: handled = false;
		}
		return handled;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton v, boolean checked){
		// Only checking asks for feedback. Unchecking just sends the new state.
		if (checked){
			m_needFeedback = true;
		}
		setDone(checked);
	}
	
	/**
	 * Creates a LogItem child object based on the type in the JSON data. It covers all data types
	 * available in the API, as well as the unknown-type "LogItem" base one if it does not know
	 * how to handle a given type.
	 * 
	 * @param data the JSON data.
	 * @param day the day for this LogItem.
	 * @return the loaded LogItem.
	 */
	public static LogItem createFromData(JSONObject data, LogDay day, int timestamp){
		LogItem item;
		// A missing type becomes "" and falls through to the base LogItem.
		String type = data.optString("type", "");
		
		     if (type.equals("activity"         )){ item = new ActivityItem       (data, day, timestamp); }
		else if (type.equals("animated"         )){ item = new AnimatedSessionItem(data, day, timestamp); }
		else if (type.equals("biometric_data"   )){ item = new BiometricDataItem  (data, day, timestamp); }
		else if (type.equals("custom_data"      )){ item = new CustomDataItem     (data, day, timestamp); }
		else                                     { Log.d("RenviZo", "Unknown type: " + type); item = new LogItem(data, day, timestamp); }
		
		return item;
	}
	
}
