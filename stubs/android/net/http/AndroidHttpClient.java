/*
 * Stand-in for android.net.http.AndroidHttpClient, which no served package holds (android-all 15
 * dropped it). Only the members the app calls, handing on to Apache httpclient 4.0.1.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {
	private final DefaultHttpClient m_client = new DefaultHttpClient();

	private AndroidHttpClient(String userAgent) {
		HttpProtocolParams.setUserAgent(m_client.getParams(), userAgent);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return m_client.execute(request);
	}

	public void close() {
		m_client.getConnectionManager().shutdown();
	}
}
