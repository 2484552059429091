/*
 * Builds a list adapter of countries from the locales the runtime reports, dropping any entry with
 * a blank code or name and any entry that matches one already kept. The remaining entries are
 * sorted by display name. Each row is a TextView, either recycled or inflated from the layout
 * resource given to the constructor, that shows the country name. getPositionByCode maps a country
 * code back to a row index.
 */
package com.renvizo.app.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class CountryAdapter extends BaseAdapter {
	public static class Country {
		public final String code;
		public final String name;
		
		public Country(Locale l) {
			this.code = l.getCountry();
			this.name = l.getDisplayCountry();
		}
		
		@Override
		public boolean equals(Object o) {
			boolean ret = false;
			
			if(o == this)
				ret = true;
			else if(o instanceof Country) {
				Country c = (Country) o;
				// Two entries count as equal when either the code or the name matches. The
				// contains check in the constructor therefore keeps only the first locale seen for
				// a country, so en_US and es_US yield one "US" entry.
				if(c.code.equals(this.code) || c.name.equals(this.name))
					ret = true;
			}
			
			return ret;
		}
	}
	
	protected int m_textView;
	
	protected ArrayList<Country> m_countries;
	
	public CountryAdapter(int textView) {
		Locale[] locales = Locale.getAvailableLocales();
		m_countries = new ArrayList<Country>(locales.length);
		m_textView = textView;
		for(Locale l : locales) {
			Country current = new Country(l);
			if(!current.code.trim().isEmpty() && !current.name.trim().isEmpty() && !m_countries.contains(current))
				m_countries.add(current);
		}
		
		final Collator collator = Collator.getInstance();
		// PRIMARY strength ignores accent and case differences, so names that differ only in those
		// sort next to each other.
		collator.setStrength(Collator.PRIMARY);
		Collections.sort(m_countries, new Comparator<Country>() {
			@Override
			public int compare(Country lhs, Country rhs) {
				return collator.compare(lhs.name, rhs.name);
			}
		});
		
		// Releases the spare capacity that was reserved for one slot per locale, since duplicates
		// and blank entries were skipped.
		m_countries.trimToSize();
	}
	
	@Override
	public int getCount() {
		return m_countries.size();
	}
	
	@Override
	public long getItemId(int i) {
		return i;
	}
	
	@Override
	public Country getItem(int i) {
		return m_countries.get(i);
	}
	
	public int getPositionByCode(String code) {
		// Returns -1 when no entry has the code. The match is exact and case-sensitive.
		int ret = -1;
		for(int i=0; i<m_countries.size(); ++i) {
			if(m_countries.get(i).code.equals(code)) {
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
