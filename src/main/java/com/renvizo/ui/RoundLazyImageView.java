package com.renvizo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.renvizo.tools.BitmapUtils;

/**
* An ImageView with an automatical corner rounding. Uses the BitmapUtils::roundCorners method.
*/
public class RoundLazyImageView extends LazyImageView
{
	public RoundLazyImageView(Context context)
	{
		super(context);
	}

	public RoundLazyImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RoundLazyImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		// Corner radius equals the bitmap width. Every bitmap passes through here, including
		// loaded ones, and a null bitmap clears the image.
		super.setImageBitmap(bitmap == null ? null : BitmapUtils.roundCorners(bitmap, bitmap.getWidth()));
	}
}
