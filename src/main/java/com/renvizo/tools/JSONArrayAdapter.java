package com.renvizo.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

/* A template BaseAdapter for handling JSONArrays.
 * Inherit from this and suply a getView() method to enable packing of JSONObjects
 * and JSONArrays. Also includes a copy of the LayoutInflater for your
 * usage. */
public abstract class JSONArrayAdapter<T>
	extends BaseAdapter
{
	protected ArrayList<T> m_array;
	protected LayoutInflater m_inflater;

	public JSONArrayAdapter(Context c)
	{
		init(c, new JSONArray());
	}

	public JSONArrayAdapter(Context c, JSONArray data)
	{
		init(c, data);
	}

	private void init(Context c, JSONArray data)
	{
		// The data is set before the inflater exists, so notifyDataSetChanged must not need a view
		// here.
		setJSONArray(data);
		// put layout inflater in place for class
		m_inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setJSONArray(JSONArray array)
	{
		// Replaces the list with a fresh copy; earlier sorts and filters are lost.
		m_array = JSONTools.arrayToCollection(array);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return m_array.size();
	}

	@Override
	public T getItem(int position)
	{
		return m_array.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return (long) position;
	}

	public LayoutInflater getInflater()
	{
		return m_inflater;
	}

	public Context getContext()
	{
		// Returns the context the inflater was built from, which may differ from the context
		// passed in.
		return m_inflater.getContext();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		// treat as normal
		return getView(position, convertView, parent);
	}
}
