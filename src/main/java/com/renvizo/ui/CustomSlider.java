/*
 * Draws a horizontal slider whose track is the view minus its padding. The background drawable
 * fills the whole view, while the progress drawable and an active-colour pass of the left and
 * right labels are clipped to the filled part, and an inactive-colour pass to the rest. Touches
 * map the x position to a value that setValue snaps to the step grid, clamps to the range, reports
 * to the listener and redraws. The track edges set in onSizeChanged are shared by drawing and
 * touch handling, and only the value survives a state save.
 */
package com.renvizo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvizo.app.LayoutTools;
import com.renvizo.app.R;

/**
 * A slider with custom drawables for background and progress as well as custom Typeface and text
 */
public class CustomSlider extends View
{
	public interface OnSliderChangeListener
	{
		void onSliderChange(CustomSlider view, float value);
	}
	
	public CustomSlider(Context context) 
	{
		// The three-argument constructor has already run with no attributes; these lines then set
		// the text defaults again directly.
		this(context, null, 0);
		
		m_textSize = 12;
		m_textColor_active = 0xFFFFFFFF;
		m_textColor_inactive = 0xFF000000;
		m_textTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
	}
	
	public CustomSlider(Context context, AttributeSet attrs) 
	{
		// Passes the theme attribute as the default style, so a theme can style every slider.
		this(context, attrs, R.attr.customSliderStyle);
	}
	
	public CustomSlider(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// Runs before the attributes are read, so both drawables are non-null even when the layout
		// supplies none; onSizeChanged and onDraw call methods on them.
		setDefaultDrawables();
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomSlider, defStyle, 0);
	
		if(a.hasValue(R.styleable.CustomSlider_slider_backgroundDrawable))
		{
			setProgressBackground(a.getDrawable(R.styleable.CustomSlider_slider_backgroundDrawable));
		}
		if(a.hasValue(R.styleable.CustomSlider_slider_progressDrawable))
		{
			setProgressDrawable(a.getDrawable(R.styleable.CustomSlider_slider_progressDrawable));
		}
		
		// Min and max are set before step and value because setStep and setValue round against
		// m_min; the value comes last so it is snapped and clamped against the final range and
		// step. Missing attributes fall back to the field initialisers 0, 100, 1 and 50.
		setMinValue(a.getFloat(R.styleable.CustomSlider_slider_minValue, m_min));
		setMaxValue(a.getFloat(R.styleable.CustomSlider_slider_maxValue, m_max));
		setStep(a.getFloat(R.styleable.CustomSlider_slider_step, m_step));
		setValue(a.getFloat(R.styleable.CustomSlider_slider_value, m_value));
		
		// getDimensionPixelSize converts the attribute to pixels; the fallback 12 is already in
		// pixels.
		setTextSize(a.getDimensionPixelSize(R.styleable.CustomSlider_slider_textSize, 12));
		setFontFamily(a.getString(R.styleable.CustomSlider_slider_fontFamily));
		setTextColor(a.getInt(R.styleable.CustomSlider_slider_textColorActive, 0xFFFFFFFF), a.getInt(R.styleable.CustomSlider_slider_textColorInactive, 0xFF000000));
		setTextLeft(a.getString(R.styleable.CustomSlider_slider_textLeft));
		setTextRight(a.getString(R.styleable.CustomSlider_slider_textRight));
		a.recycle();
	}
	
	public void setOnSliderChangeListener(OnSliderChangeListener listener)
	{
		m_sliderChangeListener = listener;
	}
	
	//-- Drawables ---------------------------------------------------------------------------------
	
	private void setDefaultDrawables()
	{
		m_backgroundDrawable = new ColorDrawable(0x00000000);
		m_progressDrawable = new ColorDrawable(0x00000000);
	}
	
	public void setProgressBackground(Drawable drawable)
	{
		m_backgroundDrawable = drawable;
		
		// The background's own padding becomes the view padding, which in turn sets the track
		// bounds in onSizeChanged, run here too for a view that is already laid out.
		Rect padding = new Rect();
		drawable.getPadding(padding);
		setPadding(padding.left, padding.top, padding.right, padding.bottom);
		onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		
		requestLayout();
	}
	
	public void setProgressBackgroundResource(int resId)
	{
		setProgressBackground(getResources().getDrawable(resId));
	}
	
	public void setProgressDrawable(Drawable drawable)
	{
		m_progressDrawable = drawable;
		// Uses the track bounds from the last onSizeChanged; before the first layout they are all
		// 0.
		m_progressDrawable.setBounds(m_left, m_top, m_right, m_bottom);
		invalidate();
	}
	
	public void setProgressResource(int resId)
	{
		setProgressDrawable(getResources().getDrawable(resId));
	}

	//-- Minimal, Maximal and acutal value ---------------------------------------------------------
	
	public void setMinValue(float min)
	{
		m_min = min;
		invalidate();
	}
	
	public void setMaxValue(float max)
	{
		m_max = max;
		invalidate();
	}
	
	public void setStep(float step)
	{
		m_step = step;
		// Re-snaps the current value to the new step, which also notifies the listener.
		setValue(m_value);
	}
	
	public void setValue(float value)
	{
		// Rounds to the nearest step counted from m_min, then clamps, since rounding can land past
		// max. Example: min 0, max 12, step 5, value 13 gives 13/5 = 2.6, rounded to 3, so 15,
		// clamped to 12. A step of 0 makes the quotient infinite or NaN, which rounds to a number
		// that times 0 gives m_min.
		value = Math.round((value - m_min) / m_step) * m_step + m_min;
		
		if(value < 	m_min)
		{
			m_value = m_min;
		}
		else if(value > m_max)
		{
			m_value = m_max;
		}
		else
		{
			m_value = value;
		}
		
		// Fires on every call, even when the value is unchanged.
		notifySliderChange();
		invalidate();
	}
	
	public float getValue()
	{
		return m_value;
	}
	
	//-- Text --------------------------------------------------------------------------------------
	
	public void setTextLeft(String text)
	{
		m_textLeft = text;
		
		invalidate();
	}
	
	public void setTextRight(String text)
	{
		m_textRight = text;
		
		invalidate();
	}

	//-- Draw --------------------------------------------------------------------------------------
	
	protected void notifySliderChange()
	{
		// Stops a listener that calls setValue from triggering a nested callback; the nested value
		// is still stored and drawn.
		if(m_inSliderChangeListener == false && m_sliderChangeListener != null)
		{
			m_inSliderChangeListener = true;
			m_sliderChangeListener.onSliderChange(this, getValue());
			m_inSliderChangeListener = false;
		}
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		m_backgroundDrawable.draw(canvas);
		// Filled width in pixels; example: a 200 px track with range 0 to 100 and value 25 gives
		// 200 * 0.25 = 50.
		float width = (m_right - m_left) * ((m_value - m_min) / (m_max - m_min));
		draw_active(canvas, width);
		draw_inactive(canvas, width);
	}
	
	protected void draw_active(Canvas canvas, float width)
	{
		canvas.save();
		// The two clips meet at the fill edge, so together the label passes switch colour exactly
		// where the progress ends.
		canvas.clipRect(m_left, m_top, m_left + (int) width, m_bottom);
		m_progressDrawable.draw(canvas);
		draw_texts(canvas, draw_getPaint(m_textColor_active));
		canvas.restore();
	}
	
	protected void draw_inactive(Canvas canvas, float width)
	{
		canvas.save();
		canvas.clipRect(m_left + (int) width, m_top, m_right, m_bottom);
		draw_texts(canvas, draw_getPaint(m_textColor_inactive));
		canvas.restore();
	}
	
	protected void draw_texts(Canvas canvas, Paint paint)
	{
		// Centres the baseline vertically, since ascent is negative and minus ascent minus descent
		// is the text height. Example: track 0 to 40, ascent -11, descent 3 gives (40 + 11 - 3) /
		// 2 = 24.
		int top = (int) (m_bottom - m_top - paint.ascent() - paint.descent()) / 2 + m_top;
		
		if(m_textLeft != null)
		{
			paint.setTextAlign(Align.LEFT);
			// m_left already equals the left padding, so the label starts a further padding width
			// inside the track; the right label mirrors this.
			canvas.drawText(m_textLeft, m_left + getPaddingLeft(), top, paint);
		}
		
		if(m_textRight != null)
		{
			paint.setTextAlign(Align.RIGHT);
			canvas.drawText(m_textRight, m_right - getPaddingRight(), top, paint);
		}
	}
	
	protected Paint draw_getPaint(int color)
	{
		// A fresh Paint per pass picks up the current size, colour and typeface.
		Paint paint = new Paint();
		
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setTextSize(m_textSize);
		paint.setTypeface(m_textTypeface); 
		
		return paint;
	}
	
	//-- Text configuration ------------------------------------------------------------------------
	
	public void setTextSize(int pixels)
	{
		m_textSize = pixels;
		
		invalidate();
	}
	
	public void setFontFamily(String fontFamily)
	{
		// The attribute may be absent, giving null, which Typeface.create treats as the default
		// family.
		setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
	}
	
	public void setTypeface(Typeface typeface)
	{
		m_textTypeface = typeface;
	}
	
	public void setTextColor(int active, int inactive)
	{
		m_textColor_active = active;
		m_textColor_inactive = inactive;
		
		invalidate();
	}
	
	//-- Android events and methods ----------------------------------------------------------------
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Down records the pointer id and keeps the parent from intercepting the drag; the
		// matching up releases both.
		if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			m_pointer = event.getPointerId(event.getActionIndex());
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		else if(event.getActionMasked() == MotionEvent.ACTION_UP && event.getPointerId(event.getActionIndex()) == m_pointer)
		{
			m_pointer = -1;
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		
		if(m_pointer >= 0)
		{
			// Pixels per value unit. Example: a 200 px track over 0 to 100 is 2 px per unit, so a
			// touch at x 110 with left padding 10 gives 0 + 100 / 2 = 50. Touches beyond the track
			// clamp to min or max in setValue, and the down event itself already moves the value.
			float fact = (m_right - m_left) / (m_max - m_min);
			setValue(m_min + (event.getX(m_pointer) - getPaddingLeft()) / fact);
		}
		
		// Consumes every event so the view keeps receiving the rest of the gesture.
		return true;
	}
	
	@Override
	public int getSuggestedMinimumWidth() 
	{
		return LayoutTools.getPixels(this, MIN_WIDTH_DP);
	}
	
	@Override
	public int getSuggestedMinimumHeight() 
	{
		return LayoutTools.getPixels(this, MIN_HEIGHT_DP);
	}
	
	@Override
	protected void onSizeChanged(int xnew, int ynew, int xold, int yold)
	{
		// Also called directly from setProgressBackground to apply new padding. The background
		// gets the whole view, the progress drawable only the track.
		m_left = getPaddingLeft();
		m_top = getPaddingTop();
		m_right = xnew - getPaddingRight();
		m_bottom = ynew - getPaddingBottom();
		
		m_backgroundDrawable.setBounds(0, 0, xnew, ynew);
		m_progressDrawable.setBounds(m_left, m_top, m_right, m_bottom);
	}
	
	@Override
	protected Parcelable onSaveInstanceState()
	{
		// Only the value is saved; range, step and text come back from the attributes and setters
		// when the view is recreated.
		SavedState savedState = new SavedState(super.onSaveInstanceState());
		savedState.value = m_value;
		return savedState;
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		// A state saved by something else goes to the superclass unchanged.
		if (!(state instanceof SavedState)) 
		{
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		// Goes through setValue, so the restored value is re-snapped, clamped and reported to the
		// listener.
		setValue(savedState.value);
	}
	
	//-- SavedState --------------------------------------------------------------------------------
	
	static class SavedState extends BaseSavedState
	{
		float value;

		private SavedState(Parcelable superState)
		{
			super(superState);
		}

		private SavedState(Parcel in)
		{
			super(in);
			// Reads the value after the superclass data, in the same order writeToParcel writes
			// it.
			value = in.readFloat();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
			dest.writeFloat(value);
		}

		/**
		 * Parcel finds CREATOR by reflection, so it looks unused to the compiler.
		 */
		@SuppressWarnings("unused")
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() 
	    {
	        @Override
			public SavedState createFromParcel(Parcel in) 
	        {
	            return new SavedState(in);
	        }

	        @Override
			public SavedState[] newArray(int size) 
	        {
	            return new SavedState[size];
	        }
	    };
	}

	//-- static stuff ------------------------------------------------------------------------------
	
	public static final int MIN_WIDTH_DP = 100;
	public static final int MIN_HEIGHT_DP = 36;
	
	//-- Protected data ----------------------------------------------------------------------------
	
	protected Drawable m_backgroundDrawable;
	protected Drawable m_progressDrawable;
	protected OnSliderChangeListener m_sliderChangeListener;
	/**
	 * True only while the listener runs; see notifySliderChange.
	 */
	protected boolean m_inSliderChangeListener = false;
	
	/**
	 * Defaults that the layout attributes fall back to in the constructor.
	 */
	protected float m_min = 0;
	protected float m_max = 100;
	protected float m_step = 1;
	protected float m_value = 50;
	
	protected String m_textLeft;
	protected String m_textRight;
	protected int m_textSize;
	protected int m_textColor_active;
	protected int m_textColor_inactive;
	protected Typeface m_textTypeface;
	
	/**
	 * Id of the pointer dragging the slider, or -1 when none is.
	 */
	protected int m_pointer = -1;
	/**
	 * Track edges in view pixels, set in onSizeChanged from the padding and view size.
	 */
	protected int m_left;
	protected int m_top;
	protected int m_right;
	protected int m_bottom;
	
}
