package com.renvizo.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A response copied into its cache file while it is read, as CachedRequester reads it. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
	private final CacheItem item = new CacheManager(RuntimeEnvironment.getApplication()).getCacheItem("http://server/picture.png");

	@Test
	public void readingByteByByteCachesTheBytesOnly() throws Exception {
		InputStream in = item.cacheStream(new ByteArrayInputStream(new byte[] {1, 2, 3}));
		while (in.read() != -1)
			;
		in.close();
		assertArrayEquals(new byte[] {1, 2, 3}, item.getCachedStream().readAllBytes());
	}

	@Test
	public void aNetworkFailureWhileClosingFailsAndDropsThePartialCopy() throws Exception {
		InputStream network = new InputStream() {
			private int m_sent;

			@Override
			public int read() throws IOException {
				if (m_sent++ < 2)
					return 7;
				throw new IOException("Connection reset");
			}
		};
		InputStream in = item.cacheStream(network);
		in.read();
		assertThrows(IOException.class, in::close);
		assertFalse(item.exists());
	}
}
