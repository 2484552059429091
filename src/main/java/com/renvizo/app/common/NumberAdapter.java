/*
 * Adapter whose rows are every integer from min to max inclusive, shown as decimal text in a
 * recycled or inflated TextView.
 */
package com.renvizo.app.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class NumberAdapter extends BaseAdapter {
	protected int m_textView, m_min, m_max;
	
	public NumberAdapter(int min, int max, int textView) {
		m_min = min;
		m_max = max;
		m_textView = textView;
	}
	
	public int getMin() {
		return m_min;
	}
	
	public int getMax() {
		return m_max;
	}
	
	@Override
	public int getCount() {
		// The count includes both ends, so min 1 and max 12 give 12 rows. getItem maps position i
		// to min + i, so position 0 is 1 and position 11 is 12.
		return (m_max - m_min) + 1;
	}
	
	@Override
	public long getItemId(int i) {
		return i;
	}
	
	@Override
	public Integer getItem(int i) {
		return m_min + i;
	}
	
	@Override
	public View getView(int i, View re, ViewGroup parent) {
		TextView v;
		
		if(re instanceof TextView)
			v = (TextView) re;
		else {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			v = (TextView) inflater.inflate(m_textView, parent, false);
		}
		
		v.setText(Integer.toString(getItem(i)));
		
		return v;
	}
}
