package com.renvizo.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for pictures shown or sent by the app.
 */
public class BitmapUtils {
	/**
	 * Returns a copy of the bitmap with its corners rounded by the given radius; a radius of at
	 * least half the size gives a circle or an oval.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, float radius) {
		// ARGB_8888 keeps an alpha channel, so the corners outside the shape stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		// The rounded shape is drawn first as a mask.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the picture only where the mask is drawn, so the mask must come before the
		// picture.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Decodes the image behind a content or file URI.
	 */
	public static Bitmap fromUri(Context c, Uri uri) throws IOException {
		InputStream in = c.getContentResolver().openInputStream(uri);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream gives null for data it cannot decode; that becomes an IOException here.
			if (bitmap == null) {
				throw new IOException("Not an image: " + uri);
			}
			return bitmap;
		} finally {
			// Closed on every path, including a failed decode.
			in.close();
		}
	}

	/**
	 * Crops the largest centred square of the bitmap and scales it to width x height.
	 */
	public static Bitmap autoCrop(Bitmap bitmap, int width, int height) {
		// A 400 x 300 bitmap gives size 300, x 50 and y 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int x = (bitmap.getWidth() - size) / 2;
		int y = (bitmap.getHeight() - size) / 2;
		Bitmap square = Bitmap.createBitmap(bitmap, x, y, size, size);
		// Width and height are not required to be equal; unequal ones stretch the square.
		return Bitmap.createScaledBitmap(square, width, height, true);
	}
}
