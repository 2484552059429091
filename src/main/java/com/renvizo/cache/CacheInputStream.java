package com.renvizo.cache;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/* An input/output hybrid, that will attempt to create a cache file while
 * loading the stream. */
public class CacheInputStream
	extends InputStream
{
	protected CacheItem m_item;
	protected InputStream m_in;
	protected OutputStream m_out;

	public CacheInputStream(CacheItem item, InputStream in, OutputStream out)
	{
		m_item = item;
		m_in = in;
		m_out = out;
	}

	@Override
	public int available()
		throws IOException
	{
		return m_in.available();
	}

	@Override
	public int read()
		throws IOException
	{
		// At end of stream b is -1, which is not a byte and never reaches the cache file.
		int b = m_in.read();
		if (m_out != null && b != -1)
		{
			try {
				// A write failure only drops the cache copy; the byte read from m_in is still
				// returned to the caller.
				m_out.write(b);
			}
			catch (IOException e) {
				// ensure data that works is preserved, but invalidate cache
				invalidateCache();
			}
		}

		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length)
		throws IOException
	{
		int b = m_in.read(buffer, offset, length);
		// Only positive counts are copied, so end of stream (-1) and empty reads never reach the
		// cache file.
		if (m_out != null && b > 0)
		{
			try {
				m_out.write(buffer, offset, b);
			}
			catch (IOException e) {
				// ensure data that works is preserved, but invalidate cache
				invalidateCache();
			}
		}

		return b;
	}

	@Override
	public void close()
		throws IOException
	{
		try
		{
			if (m_out != null)
			{
				// read fully
				byte[] buffer = new byte[1024];
				int read;
				// Drains the rest of m_in into the cache so a caller that stops early still leaves
				// a complete file.
				while ((read = m_in.read(buffer, 0, buffer.length)) != -1)
					m_out.write(buffer, 0, read);
			}

			// close connection
			m_in.close();
			if (m_out != null)
			{
				// flush outgoing
				m_out.flush();
				// close outgoing
				m_out.close();
				m_out = null;
			}
		}
		catch (IOException e) {
			// The copy is incomplete: drop it, and report the failure to the caller.
			if (m_out != null)
				invalidateCache();
			throw e;
		}
	}

	/* Invalidate cache, and log failure */
	protected void invalidateCache()
	{
		try {
			Log.w("RenviZo", "Cache output stream failure!");
			// m_out is nulled and the item deleted even if close throws.
			m_out.close();
		}
		catch (IOException ee) {
			Log.e("RenviZo/CacheInputStream", "Failed to close broken cache file!");
		}
		m_out = null;
		m_item.delete();
	}
};
