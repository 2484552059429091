package com.renvizo.api;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.renvizo.app.ServerTest;
import com.renvizo.app.common.UserApi;
import com.renvizo.cache.CacheItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Image requests, which UserApi caches. */
public class CachedRequesterTest extends ServerTest {
	@Test
	public void cancellingARequestServedFromTheCacheTakesItOffItsManager() {
		String url = server.fileUrl("sam.png");
		// An array, so the callback can set the result the lambda below reads.
		Bitmap[] loaded = new Bitmap[1];
		UserApi.get(RuntimeEnvironment.getApplication()).requestImageAbsolute(url, null, new ImageApiRequest.DummyCallback() {
			@Override
			public void onImageApiSuccess(Bitmap image) {
				loaded[0] = image;
			}
		});
		await(() -> loaded[0] != null);
		// The first request filled the cache, so the second one below is served from it.
		assertTrue(CacheItem.getFromString(url).exists());

		ImageApiRequest cached = UserApi.get(RuntimeEnvironment.getApplication()).requestImageAbsolute(url, null, new ImageApiRequest.DummyCallback());
		// A fresh manager is set, so it holds only this request and must be empty once it is
		// cancelled.
		RequestManager manager = new RequestManager();
		cached.setRequestManager(manager);
		cached.cancelRequest();
		assertTrue(manager.isEmpty());
	}
}
