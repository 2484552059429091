/*
 * Shows a list of JSON objects by putting one property of each into a TextView, which is either
 * the inflated row itself or a child found by id. The list is m_array, inherited from
 * JSONArrayAdapter. The sort and filter methods reorder that list or replace it, so getItem,
 * getItemPositionByProperty and getView all work on the current, possibly filtered, order.
 */
package com.renvizo.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Extension of JSONArrayAdapter that fills text views from a specific JSON
 * object property, using the object's toString() value. */
public class JSONArrayStringPropertyAdapter
	extends JSONArrayAdapter<JSONObject>
{
	protected int m_view_resource;
	protected int m_view_id;
	protected String m_property;

	public JSONArrayStringPropertyAdapter(Context c, String property)
	{
		super(c);
		// use simple spinner item
		init(property, android.R.layout.simple_spinner_item, 0);
	}

	public JSONArrayStringPropertyAdapter(Context c, JSONArray data, String property)
	{
		super(c, data);
		init(property, android.R.layout.simple_spinner_item, 0);
	}

	public JSONArrayStringPropertyAdapter(Context c, JSONArray data, String property, int res)
	{
		super(c, data);
		init(property, res, 0);
	}

	public JSONArrayStringPropertyAdapter(Context c, JSONArray data, String property, int res, int text_id)
	{
		super(c, data);
		init(property, res, text_id);
	}

	/**
	 * A text view id of 0 means the inflated view is itself the TextView; the constructors without
	 * text_id pass 0 along with the platform's simple spinner item layout.
	 */
	private void init(String property, int view_resource, int text_view_id)
	{
		m_view_resource = view_resource;
		m_property = property;
		m_view_id = text_view_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// contains the visible view
		View view;
		// A recycled convertView is reused as it is, so it has to come from the same layout
		// resource.
		if (convertView == null) {
			view = m_inflater.inflate(m_view_resource, parent, false);
		}
		else {
			view = convertView;
		}

		// ensure it is text
		TextView text;
		try
		{
			if (m_view_id == 0) {
				text = (TextView) view;
			}
			else {
				text = (TextView) view.findViewById(m_view_id);
			}
		}
		catch (ClassCastException e) {
			throw new IllegalStateException("JSONArrayStringPropertyAdapter requires the resource ID to be a TextView", e);
		}

		// get target item
		try
		{
			JSONObject item = getItem(position);
			// A missing key throws JSONException, which is turned into an IllegalStateException.
			text.setText(item.getString(m_property));
		}
		catch (JSONException e) {
			throw new IllegalStateException("JSONArrayStringPropertyAdapter the JSONObject property [" + m_property + "] to be a String", e);
		}

		return view;
	}

	/**
	 * Returns the first index whose property equals obj, or -1. The comparison uses equals, so a
	 * match needs obj to have the same boxed type as the stored value.
	 */
	public int getItemPositionByProperty(String p, Object obj)
	{
		for (int i = 0; i < this.getCount(); ++i)
		{
			Object prop = getItem(i).opt(p);
			if (prop != null && prop.equals(obj))
				return i;
		}

		return -1;
	}

	/**
	 * order is 1 for ascending and -1 for descending, and it multiplies every comparison result.
	 */
	protected void sortByProperty(final String property, final int order)
	{
		Collections.sort(m_array, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b)
			{
				try {
					// compareTo between unlike types, such as a String against an Integer, throws
					// ClassCastException, and the catch falls back to comparing type names.
					return order * ((Comparable) a.get(property)).compareTo(b.get(property));
				}
				catch (JSONException e) {
					// Missing or non-comparable values order by their type's name, a missing one
					// first, so compare gives opposite signs both ways.
					return order * typeName(a).compareTo(typeName(b));
				}
				catch (ClassCastException e) {
					return order * typeName(a).compareTo(typeName(b));
				}
			}

			// Values of different types sort by class name, so for ascending order
			// java.lang.Integer comes before java.lang.String.
			private String typeName(JSONObject o)
			{
				Object value = o.opt(property);
				return value == null ? "" : value.getClass().getName();
			}
		});

		notifyDataSetChanged();
	}

	public void sortByPropertyAsc(String property)
	{
		sortByProperty(property, 1);
	}

	public void sortByPropertyDesc(String property)
	{
		sortByProperty(property, -1);
	}

	public void sortByStringProperty(String property)
	{
		JSONTools.sortByStringProperty(m_array, property);
	}

	/**
	 * Keeps only the objects whose property equals value, and drops objects that lack the
	 * property. A new list is built, so the list held before is left unchanged.
	 */
	public void filterByPropertyIs(String property, Object value)
	{
		ArrayList<JSONObject> new_list = new ArrayList<JSONObject>(m_array.size());
		for (int i = 0; i < m_array.size(); ++i)
		{
			JSONObject obj = m_array.get(i);
			Object op_val = obj.opt(property);
			if (op_val != null && op_val.equals(value))
				new_list.add(obj);
		}

		m_array = new_list;
		// trimToSize drops the spare capacity that was reserved for the full original size.
		m_array.trimToSize();
		notifyDataSetChanged();
	}

	/**
	 * Keeps the objects whose property exists and differs from value. Objects lacking the property
	 * are dropped here too, so the two filters together do not cover every object.
	 */
	public void filterByPropertyIsNot(String property, Object value)
	{
		ArrayList<JSONObject> new_list = new ArrayList<JSONObject>(m_array.size());
		for (int i = 0; i < m_array.size(); ++i)
		{
			JSONObject obj = m_array.get(i);
			Object op_val = obj.opt(property);
			if (op_val != null && !op_val.equals(value))
				new_list.add(obj);
		}

		m_array = new_list;
		m_array.trimToSize();
		notifyDataSetChanged();
	}
}
