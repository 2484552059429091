package com.renvizo.app.training;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.renvizo.tools.Timestamp;

import java.text.DateFormat;
import java.util.TimeZone;

/**
 * Pages of the training log, one LogDay a day: position i is the UTC day starting at
 * i * Timestamp.DAY seconds. The pages run from 1970 to a year past today.
 */
public class LogDayAdapter extends PagerAdapter {
	
	/** How many days past today can be shown. */
	public static final int DAYS_AHEAD = 366;
	
	protected FragmentActivity m_activity;
	protected MainFragment     m_fragment;
	protected DateFormat       m_titleFormat;
	
	public LogDayAdapter(FragmentActivity activity, MainFragment fragment){
		m_activity = activity;
		m_fragment = fragment;
		m_titleFormat = DateFormat.getDateInstance(DateFormat.FULL);
		// UTC, like the page's timestamp, so the title is the day the page loads.
		m_titleFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position){
		// Position 3 is the day starting at 3 * Timestamp.DAY seconds.
		LogDay day = new LogDay(m_activity, position * Timestamp.DAY, m_fragment);
		container.addView(day);
		// Every new page fetches its items, including a page rebuilt after destroyItem.
		day.loadDayData();
		return day;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object){
		container.removeView((View) object);
	}
	
	@Override
	public int getCount(){
		// Today is position now / DAY, so the last page is today + 365.
		return Timestamp.now() / Timestamp.DAY + DAYS_AHEAD;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object){
		// The page object is its own view.
		return view == object;
	}
	
	@Override
	public CharSequence getPageTitle(int position){
		return Timestamp.formatTimestamp(m_titleFormat, position * Timestamp.DAY);
	}
}
