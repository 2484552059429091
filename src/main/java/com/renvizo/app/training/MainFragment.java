package com.renvizo.app.training;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.renvizo.app.ApiLoaderFragment;
import com.renvizo.app.R;
import com.renvizo.tools.UTCDate;

import java.util.Date;
import java.util.TimeZone;

/**
 * The main Fragment of the calendar part, used by the MainActivity to handle the calendar.
 * It uses a ViewPager component and its own subclass of PagerAdapter to load one page per day.
 * It also defines its own top bar using a PagerTabStrip component.
 * The calendar menu action opens a DatePickerDialog to jump to a selected date or to today.
 * 
 * @see LogDay
 * @see LogDayAdapter
 */
public class MainFragment extends ApiLoaderFragment {
	
	/**
	 * The number of pages kept loaded on each side of the current page.
	 */
	public static final int MAX_LOADED_PAGES = 3;
	
	/** The code to give to the activity started for result when opening item editors to add feedback */
	public static final int OPEN_FEEDBACK_CODE = 1;
	
	/**
	 * The lowest timestamp the pager can offer to the user.
	 * 
	 * This value is expressed in milliseconds in order to be compatible with new Date(...)
	 */
	public static final long MIN_PICK_DATE = 1104555600000L;
	
	// Pager stuff
	protected ViewPager  m_pager;
	protected PagerTabStrip m_pager_strip;
	protected LogDayAdapter   m_adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved){
		m_pager = new ViewPager(container.getContext());
		// This keeps 3 pages on each side of the current one, up to 7 day pages at once.
		m_pager.setOffscreenPageLimit(MAX_LOADED_PAGES);
		m_pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		m_pager_strip = new PagerTabStrip(container.getContext());
		m_pager_strip.setNonPrimaryAlpha(0.5f);
		m_pager_strip.setTextColor(0xFFFCFCFC);
		m_pager_strip.setBackgroundColor(0xFF333333);
		m_pager_strip.setTabIndicatorColor(0xFF333333);
		m_pager_strip.setDrawFullUnderline(false);
		
		ViewPager.LayoutParams pager_strip_layout = new ViewPager.LayoutParams();
		pager_strip_layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
		pager_strip_layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		pager_strip_layout.gravity = Gravity.TOP;
		
		// PagerTabStrip is added as a child of the pager with TOP gravity, so the pager shows it
		// above the day pages.
		m_pager.addView(m_pager_strip, pager_strip_layout);
		m_adapter = new LogDayAdapter(getActivity(), this);
		m_pager.setAdapter(m_adapter);
		
		return m_pager;
	}
	
	/**
	 * Saves the current position in the ViewPager.
	 * 
	 * @param saved the Bundle in which the page data is stored.
	 */
	@Override
	public void onSaveInstanceState(Bundle saved){
		super.onSaveInstanceState(saved);
		saved.putInt("currentPage", m_pager.getCurrentItem());
	}
	
	/**
	 * Loads the current position in the ViewPager, or the user's current date by default.
	 * The default value is determined based on the current date in the user's timezone.
	 * 
	 * @param saved the Bundle from which the page data should be loaded.
	 * @see LogDay
	 */
	@Override
	public void onActivityCreated(Bundle saved){
		super.onActivityCreated(saved);
		if (saved != null && saved.containsKey("currentPage")){
			m_pager.setCurrentItem(saved.getInt("currentPage"));
		} else {
			Date now      = new Date();
			TimeZone tz   = TimeZone.getDefault();
			long offset   = tz.getOffset(now.getTime());
			// Page index = days since the epoch in local time. At 23:00 UTC with a +2 h offset,
			// the local date is already the next day, so the index is one higher.
			m_pager.setCurrentItem((int) ((now.getTime() + offset) / (24 * 3600 * 1000)));
		}
	}
	
	/**
	 * Calling this method will refresh the LogDayAdapter instance and the
	 * views which belong to it.
	 * This may be useful if an item was deleted, moved or duplicated.
	 * 
	 * @see LogDayAdapter
	 */
	public void refresh(){
		int position = m_pager.getCurrentItem();
		// Re-setting the same adapter makes the pager rebuild its pages. Doing so resets the
		// position, which is then restored.
		m_pager.setAdapter(m_adapter);
		m_pager.setCurrentItem(position);
	}
	
	/**
	 * Opens a calendar date selection dialog pre-set to the current day.
	 */
	public void openDateChooser(){
		// The long cast happens before multiplying. For example, 20000 days × 86400000 ms =
		// 1.728e12, which exceeds int range.
		new MainFragment.DaySelectPicker(new UTCDate(((long) m_pager.getCurrentItem()) * (long)(24 * 3600 * 1000))).show();
	}
	
	/**
	 * Called by the system when resuming this activity. It does nothing but refresh the calendar.
	 */
	@Override
	public void onResume(){
		super.onResume();
		// Resuming, for instance after an editor closes, always reloads the visible days.
		refresh();
	}
	
	/**
	 * Called by the system when a started activity finishes.
	 * @param requestCode the code used to start
	 * @param resultCode why the activity stopped
	 * @param data the data associated with the code (if any)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Bundle args = (data != null) ? data.getExtras() : null;
		
		// Only result code 1 from LogItemEditor.onDataSaveComplete triggers feedback. The request
		// code is not checked.
		if (resultCode == 1 && args != null && args.containsKey("itemID")){
			FeedbackDialog.fromItemId(LogDay.getDummy(args.getInt("timestamp", 0), this), args.getString("itemID")).show();
		}
	}
	
	/* The calendar date picker + refresh button */
	
	/**
	 * Updates the menu to display this class items, rather than the ApiLoader ones.
	 * @param menu the menu to update
	 * @param inflater the inflater to use
	 */
	@Override
	public synchronized void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.training, menu);
		super.onCreateOptionsMenu(menu, inflater, R.id.action_refresh);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean handled = true;
		switch(item.getItemId()){
			case R.id.action_calendar:
				openDateChooser();
				break;
				
			case R.id.action_refresh:
				refresh();
				break;
				
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Implements a specific DatePickerDialog dedicated to select a date and jump to it with a single
	 * call, with an additional button to jump to today.
	 */
	protected class DaySelectPicker extends DatePickerDialog implements DialogInterface.OnClickListener {
		private int m_year, m_month, m_day;
		
		public DaySelectPicker(UTCDate date){
			// The context, then the current date
			super(MainFragment.this.getActivity(), null, date.getYear(), date.getMonth(), date.getDay());
			m_year = date.getYear();
			m_month = date.getMonth();
			m_day = date.getDay();
			
			// Define buttons (BUTTON_POSITIVE means "the most important one", like 'OK' for Android)
			setButton(BUTTON_POSITIVE,       getString(R.string.button_go    ), this);
			setButton(BUTTON_NEUTRAL,        getString(R.string.training_button_today), this);
			setButton(BUTTON_NEGATIVE,       getString(R.string.button_cancel), this);
		}
		
		/**
		 * Handles the dialog buttons: jumps to the selected date, to today, or just closes the dialog.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which){
			if (which == BUTTON_POSITIVE){
				UTCDate date = UTCDate.getFromYMD(m_year, m_month, m_day);
				// The adapter is reset so pages are rebuilt for the target day. Passing false
				// jumps directly instead of scrolling through every page in between.
				MainFragment.this.m_pager.setAdapter(m_adapter);
				// The chosen date is turned into a page index from its UTC time, with no local
				// offset applied.
				MainFragment.this.m_pager.setCurrentItem((int) (date.getTime() / (24 * 3600 * 1000)), false);
			} else if (which == BUTTON_NEUTRAL){
				MainFragment.this.m_pager.setAdapter(m_adapter);
				
				Date now      = new Date();
				TimeZone tz   = TimeZone.getDefault();
				long offset   = tz.getOffset(now.getTime());
				
				// "Today" uses the same local-time index as onActivityCreated.
				MainFragment.this.m_pager.setCurrentItem((int) ((now.getTime() + offset) / (24 * 3600 * 1000)));
			}
			// Any button, including cancel, closes the dialog.
			dismiss();
		}
		
		/** Called when the date is changed. It stores the changes and waits to press the OK buttons. */
		@Override
		public void onDateChanged(DatePicker picker, int year, int month, int day){
			// The selection is only stored here and is applied when the positive button is
			// pressed.
			m_year = year;
			m_month = month;
			m_day = day;
		}
	}
}
