package com.renvizo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvizo.app.ServerTest;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app's own views, used on their own as the screens use them. */
public class WidgetTest extends ServerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static void layOut(View view, int width, int height) {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	@Test
	public void lazyImageShowsAnImageThatArrivesBeforeLayout() {
		LazyImageView image = new LazyImageView(context);
		image.setImageUrl(server.fileUrl("squat.png"));
		await(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
	}

	@Test
	public void roundImageIsClearedWithANullBitmap() {
		RoundLazyImageView image = new RoundLazyImageView(context);
		image.setImageBitmap(null);
		assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void scrollerShowsItemsAddedAfterAnEmptyStart() {
		ArrayList<String> items = new ArrayList<String>();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items);
		SnapVerticalScroller scroller = new SnapVerticalScroller(context);
		scroller.setAdapter(adapter);
		layOut(scroller, 300, 600);
		items.add("First");
		adapter.notifyDataSetChanged();
		layOut(scroller, 300, 600);
		assertEquals("First", scroller.getSelectedItem());
		assertEquals("First", ((TextView) scroller.getChildAt(0)).getText().toString());
	}

	@Test
	public void sliderDrawsAProgressDrawableSetAfterLayout() {
		CustomSlider slider = new CustomSlider(context);
		layOut(slider, 300, 60);
		ColorDrawable progress = new ColorDrawable(0xFF00FF00);
		slider.setProgressDrawable(progress);
		assertEquals(new Rect(0, 0, 300, 60), progress.getBounds());
	}
}
