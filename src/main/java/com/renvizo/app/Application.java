/*
 * Application subclass that stores itself in a static field during onCreate. The static
 * getCacheManager builds a CacheManager from that instance, so it only works once onCreate has
 * run. sendCrashReport writes the current log to a file and opens a send intent with the file
 * attached.
 */
package com.renvizo.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.renvizo.cache.CacheManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Main application object used to store in-memory references.
 * 
 */
public class Application extends android.app.Application {
	private static Application Self;
	private static CacheManager s_cacheManager;

	@Override
	public void onCreate() {
		Self = this;
		super.onCreate();
	}

	/**
	 * Creates a new CacheManager instance on demand.
	 */
	public static CacheManager getCacheManager() {
		// Each call builds a new CacheManager, and nothing is cached between calls.
		return new CacheManager(Self);
	}
	
	/**
	 * Dumps logcat to a file and offers to send it by e-mail to support.
	 */
	public void sendCrashReport(Activity activity) {
		try {
			// The file lives in the app's external files directory, and opening a FileOutputStream
			// without append truncates any earlier report.
			File output = new File(getExternalFilesDir(null), "logcat.txt");	
			OutputStream os = new FileOutputStream(output);

			// With -d, logcat dumps the current buffer and exits, so the read loop below ends at
			// end of stream.
			Process process = Runtime.getRuntime().exec("logcat -d");
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			
			String line;
			while ((line = reader.readLine()) != null) {
				os.write(line.getBytes());
				// readLine strips line terminators, so each line gets its newline back here.
				os.write('\n');
			}
			
			os.close();
			
			Intent i = new Intent(Intent.ACTION_SEND);
			String[] to = {"support@fitness-portal.example"};
			i.setType("vnd.android.cursor.dir/email");
			i.putExtra(Intent.EXTRA_EMAIL, to);
			// The log reaches the mail app as a file Uri attachment, not as message text.
			i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(output));
			i.putExtra(Intent.EXTRA_SUBJECT, "Bug report: logcat");

			activity.startActivity(i);
		} catch (IOException e) {
			Toast.makeText(this, "Failed to generate or send crash report.", Toast.LENGTH_LONG).show();
		}
	}
}
