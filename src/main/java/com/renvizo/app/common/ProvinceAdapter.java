/*
 * Adapter over a fixed table of ten Canadian provinces and their two-letter codes. Each row is a
 * recycled or inflated TextView that shows the province name. getPositionByCode turns a stored
 * code back into a row index, for example to preselect it.
 */
package com.renvizo.app.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ProvinceAdapter extends BaseAdapter {
	public static class Province {
		public final String code;
		public final String name;
		
		public Province(String code, String name) {
			this.code = code;
			this.name = name;
		}
	}
	
	/**
	 * The array is static and shared by every instance. Its order is both the display order and
	 * the index space that getItem, getItemId and getPositionByCode use.
	 */
	protected static final Province[] s_provinces = new Province[] {
		new Province("AB", "Alberta"),
		new Province("BC", "British Columbia"),
		new Province("MB", "Manitoba"),
		new Province("NB", "New Brunswick"),
		new Province("NL", "Newfoundland and Labrador"),
		new Province("NS", "Nova Scotia"),
		new Province("ON", "Ontario"),
		new Province("PE", "Prince Edward Island"),
		new Province("QC", "Qu\u00e9bec"),
		new Province("SK", "Saskatchewan")
	};
	
	protected int m_textView;
	
	public ProvinceAdapter(int textView) {
		m_textView = textView;
	}
	
	@Override
	public int getCount() {
		return s_provinces.length;
	}
	
	@Override
	public long getItemId(int i) {
		return i;
	}
	
	@Override
	public Province getItem(int i) {
		return s_provinces[i];
	}
	
	public int getPositionByCode(String code) {
		// Returns -1 when the code is not in the table. The comparison is exact, so "on" does not
		// match "ON".
		int ret = -1;
		for(int i=0; i<s_provinces.length; ++i) {
			if(s_provinces[i].code.equals(code)) {
				ret = i;
				break;
			}
		}
		return ret;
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
		
		v.setText(getItem(i).name);
		
		return v;
	}
}
