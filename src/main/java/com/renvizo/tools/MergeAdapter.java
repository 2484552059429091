/*
 * Presents several BaseAdapters as one list, with positions running through the first adapter's
 * items, then the second's, and so on. One shared observer is registered on each child, so any
 * child change resets the cached range and notifies this adapter's own observers. getItem,
 * getItemId and getView first call getAdapterPosition, which moves the cached child to the one
 * holding the position, and then subtract m_lastAdapterStart to get that child's own position.
 */
package com.renvizo.tools;

import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class MergeAdapter<T>
		extends BaseAdapter {
    protected ArrayList<BaseAdapter> m_adapters;

    // for speed caching
    protected int m_lastAdapter;
    /**
     * m_lastAdapter is the index of the cached child, which owns positions m_lastAdapterStart up
     * to but not including m_lastAdapterEnd. An index of -1 with an empty range means no child is
     * cached.
     */
    protected int m_lastAdapterStart;
    protected int m_lastAdapterEnd;

    public MergeAdapter() {
        m_adapters = new ArrayList<BaseAdapter>(1);
        // Sets index -1 and an empty range before any lookup takes place.
        m_dataObserver.onChanged();
    }

    public void addAdapter(BaseAdapter a) {
        a.registerDataSetObserver(m_dataObserver);
        m_adapters.add(a);
        notifyDataSetChanged();
    }

    public void removeAdapter(BaseAdapter a) {
        a.unregisterDataSetObserver(m_dataObserver);
        m_adapters.remove(a);
        // Positions after the removed adapter move, so the cached range is reset too.
        m_dataObserver.onChanged();
    }

    /**
     * Walks from the cached child instead of from the start. Example: with children of sizes 3 and
     * 4 and a reset cache, p = 5 steps to child 0 with range 0 to 3, then to child 1 with range 3
     * to 7; child 1 is returned and the caller uses 5 - 3 = 2.
     */
    public BaseAdapter getAdapterPosition(int p) {
        BaseAdapter adapter;
        // When moving back, the previous child's range ends where the current one starts.
        if (p < m_lastAdapterStart) {
            do {
                if (m_lastAdapter-- <= 0)
                    throw new IndexOutOfBoundsException("Trying to access an element that does not exist in the current adapter");
                adapter = m_adapters.get(m_lastAdapter);
                int size = adapter.getCount();
                m_lastAdapterStart -= size;
                m_lastAdapterEnd = m_lastAdapterStart + size;
            } while (p < m_lastAdapterStart);
        } else if (p >= m_lastAdapterEnd) {
            do {
                // Stepping past the last child throws, so any position at or beyond getCount fails
                // here. Empty children have an empty range and are stepped over.
                if (++m_lastAdapter >= m_adapters.size())
                    throw new IndexOutOfBoundsException("Trying to access an element that does not exist in the current adapter");
                adapter = m_adapters.get(m_lastAdapter);
                m_lastAdapterStart = m_lastAdapterEnd;
                m_lastAdapterEnd = m_lastAdapterStart + adapter.getCount();
            } while (p >= m_lastAdapterEnd);
        } else {
            adapter = m_adapters.get(m_lastAdapter);
        }

        return adapter;
    }

    public T getItem(int p) {
        BaseAdapter adapter = getAdapterPosition(p);
        return (T) adapter.getItem(p - m_lastAdapterStart);
    }

    public long getItemId(int p) {
        BaseAdapter adapter = getAdapterPosition(p);
        return adapter.getItemId(p - m_lastAdapterStart);
    }

    public View getView(int p, View convertView, ViewGroup parent) {
        BaseAdapter adapter = getAdapterPosition(p);
        p -= m_lastAdapterStart;
        // view to return, may differ from input convertView due to inexactly
        // matching view types in the adapter, causing a ClassCastException
        View view;
        try {
            view = adapter.getView(p, convertView, parent);
        }
        catch (ClassCastException e) {
            Log.w("RenviZo/MergeAdapter", "ClassCastException in child adapter #" + m_lastAdapter + " getView() using recycled View, retrying with without recycling.");
            view = adapter.getView(p, null, parent);
        }

        return view;
    }

    /**
     * Sums every child's count on each call, without caching the total.
     */
    @Override
    public int getCount() {
        int size = 0;
        for (BaseAdapter a : m_adapters)
            size += a.getCount();

        return size;
    }

    protected DataSetObserver m_dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // reset caches
            m_lastAdapter = -1;
            m_lastAdapterStart = 0;
            m_lastAdapterEnd = 0;

            // Also forwards the change to this adapter's own observers.
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

}
