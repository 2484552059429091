/*
 * PagerAdapter over a caller-supplied list of views that are already built. Each page object is
 * the view itself: it is added to the ViewPager when instantiated and removed when destroyed. For
 * that reason isViewFromObject only checks identity.
 */
package com.renvizo.app.common;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter<T extends View> extends PagerAdapter {
	protected List<T> m_views;
	
	public ViewListPagerAdapter(List<T> views) {
		m_views = views;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = m_views.get(position);
		((ViewPager) container).addView(v);
		return v;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
	@Override
	public int getCount() {
		return m_views.size();
	}
	
	public T getItem(int position) {
		return m_views.get(position);
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// The page title is the view's tag when that tag is a CharSequence. Otherwise the page has
		// no title.
		Object tag = getItem(position).getTag();
		final CharSequence cs;
		if(tag instanceof CharSequence)
			cs = (CharSequence) tag;
		else
			cs = null;
		return cs;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}
}
