package com.renvizo.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app the way the launcher does, and finds what it shows. Shared by tests and AppStart. */
public final class AppRunner {
	private AppRunner() {}

	/** Resolves the launcher activity from the manifest and runs it through its life cycle. */
	@SuppressWarnings("unchecked")
	public static Activity launch() {
		android.content.Context c = RuntimeEnvironment.getApplication();
		// The launcher activity, read from the manifest.
		Intent intent = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		try {
			// The class is named in the manifest, hence the unchecked cast.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Draws the activity's window into target/NAME.png and prints the texts it shows. */
	public static File show(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// createBitmap fails on a zero size, so the window must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(activity.getClass().getSimpleName() + " (" + file + "):");
		printTexts(root);
		return file;
	}

	private static void printTexts(View v) {
		// A hidden view and all its children are skipped.
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty text prints its hint in brackets instead.
			System.out.println("  " + t.getClass().getSimpleName() + ": " + (t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]"));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}

	/** The first shown view whose text is the given one, or null. */
	public static View findByText(Activity activity, CharSequence text) {
		return findByText(activity.getWindow().getDecorView(), text);
	}

	public static View findByText(View v, CharSequence text) {
		// Depth-first, children in order; the first match wins.
		if (v instanceof TextView && text.toString().equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findByText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}
}
