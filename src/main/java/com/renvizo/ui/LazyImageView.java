package com.renvizo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.renvizo.api.ImageApiRequest;
import com.renvizo.app.R;
import com.renvizo.app.common.UserApi;

/**
* Lazy ImageView that shows a loading Drawable, until the image is loaded from an URL. Available attributes are
* - loadingDrawable: Drawable to show until the image is loaded.
* - imageUrl: Absolute URL of the image (e.g. http://images.example/logo.png)
* - autoResize: True, if the image is automatically resized to the dimensions of the ImageView
*/
public class LazyImageView extends ImageView implements ImageApiRequest.Callback
{
	public LazyImageView(Context context)
	{
		super(context);
		m_api = UserApi.get(context);
	}
	
	public LazyImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		m_api = UserApi.get(context);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LazyImageView, 0, 0);
		// The loading drawable is set before any URL request starts, so it shows until a bitmap
		// arrives.
		setLoadingDrawable(a.getDrawable(R.styleable.LazyImageView_lazyimageview_loadingDrawable));

		if(a.hasValue(R.styleable.LazyImageView_lazyimageview_imageUrl))
		{
			setImageUrl(a.getString(R.styleable.LazyImageView_lazyimageview_imageUrl));
		}
		
		setAutoResize(a.getBoolean(R.styleable.LazyImageView_lazyimageview_autoResize, true));
		
		a.recycle();
	}

	public LazyImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public void setLoadingDrawable(Drawable drawable)
	{
		m_loadingDrawable = drawable;
		
		if(m_loaded == false)
		{
			super.setImageDrawable(m_loadingDrawable);
		}
	}
	
	public void setLoadingResource(int resId)
	{
		try
		{
			setLoadingDrawable(getResources().getDrawable(resId));
		}
		catch(Exception e)
		{
			Log.w("LazyImageView", "Error loading Drawable from Resource");
		}
	}
	
	public void setLoading()
	{
		super.setImageDrawable(m_loadingDrawable);
	}
	
	public void setImageUrl(String url)
	{
		setImageUrl(url, false);
	}
	
	public void setImageUrl(String url, boolean forceRefresh)
	{
		cancelLoading();
		m_url = url;
		// forceRefresh is ignored. A null request means cancelLoading has nothing to cancel.
		m_request = m_api.requestImageAbsolute(url, null, this);
	}
	
	public void cancelLoading()
	{
		if(m_request != null)
		{
			m_request.cancelRequest();
		}
		
		// Clears m_loaded so a later setLoadingDrawable shows the placeholder again.
		m_url = null;
		m_loaded = false;
	}
	
	public void setAutoResize(boolean autoResize)
	{
		m_autoResize = autoResize;
	}
	
	public boolean getAutoResize()
	{
		return m_autoResize;
	}
	
	@Override
	public void setImageBitmap(Bitmap image)
	{
		// Any explicitly set image cancels a pending download, so a late result cannot overwrite
		// it.
		cancelLoading();
		super.setImageBitmap(image);
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		cancelLoading();
		super.setImageDrawable(drawable);
	}
	
	@Override
	public void setImageResource(int resId)
	{
		cancelLoading();
		super.setImageResource(resId);
	}

	//-- From ImageApiRequest::Callback ------------------------------------------------------------
	
	@Override
	public void onImageApiSuccess(Bitmap image)
	{
		if (m_autoResize && getWidth() > 0 && getHeight() > 0)
		{
			// Scales to the current view size; an image that arrives before layout, while the size
			// is still 0, is set as it is.
			setImageBitmap(Bitmap.createScaledBitmap(image, getWidth(), getHeight(), false));
		}
		else
		{
			setImageBitmap(image);
		}
		// setImageBitmap called cancelLoading just before, so m_loaded is set only after it.
		m_request = null;
		m_loaded = true;
	}

	@Override
	public void onImageDecodeError()
	{
		// m_loaded stays false, so the loading drawable remains.
		Log.e("RenviZo", "Failed to decode image: " + m_url);
		m_request = null;
	}

	@Override
	public void onImageNetworkError(Exception e)
	{
		Log.e("RenviZo", "Failed to download image from server: " + m_url, e);
		m_request = null;
	}

	
	//-- protected Data ----------------------------------------------------------------------------
	
	protected UserApi m_api;

	protected ImageApiRequest m_request;
	protected String m_url;
	protected boolean m_loaded = false;
	
	protected Drawable m_loadingDrawable;
	protected boolean m_autoResize = true;
	
}
