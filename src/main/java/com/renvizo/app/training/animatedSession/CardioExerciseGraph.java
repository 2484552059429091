/*
 * Draws a bar chart of a cardio exercise: each expanded phase becomes one bar whose width is its
 * share of the total duration and whose height and color follow its effort within the exercise's
 * effort range. onSizeChanged works out the padded plot size, axis band, grid step, a y-flipping
 * matrix and the bar rectangles, and onDraw reads that cached state. Axis labels are drawn in view
 * coordinates first, then the matrix is applied so the grid and bars use a bottom-left origin with
 * y pointing up.
 */
package com.renvizo.app.training.animatedSession;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.renvizo.app.LayoutTools;
import com.renvizo.app.R;
import com.renvizo.ui.StringFormat;

/******************************************************************************\

	Graph of the effort of each phase over the duration of a cardio
	exercise.

\******************************************************************************/

class CardioExerciseGraph extends View
{
	public static final String GRAPH_FONT_NAME = "sans-serif-light";
	public static final int DEFAULT_WIDTH_DP = 300;
	public static final int AXIS_SIZE_DP = 24;
	public static final int TEXT_SIZE_DP = 15;
	public static final int COLOR_BG = 0x00000000;
	public static final int COLOR_FG = 0xffE6E6E6;
	public static final int COLOR_TEXT = 0xffAAAAAA;

	/**
	 * A filled rectangle in flipped graph coordinates plus its color, rebuilt by genBarCache.
	 */
	protected class Bar
	{
		public RectF rect;
		public int color;

		public Bar(RectF r, int c)
		{
			rect = r;
			color = c;
		}
	};

	protected int m_W;
	protected int m_H;
	protected float m_axisSize;
	/**
	 * One step used in both directions, so grid cells are square.
	 */
	protected float m_gridSize;
	protected int m_totalDuration;
	protected CardioExercise m_ex;
	protected Matrix m_graphMatrix;
	protected Bar[] m_bars;

	public CardioExerciseGraph(CardioExercise ex)
	{
		super(ex.getContext());

		m_ex = ex;
	}

	// -------------------------------------------------------------------------

	@Override
	protected void onDraw(Canvas canvas)
	{
		Typeface font = Typeface.create(GRAPH_FONT_NAME, Typeface.NORMAL);

		draw_xAxis(canvas, font);
		draw_yAxis(canvas, font);
		// Has to follow the axis labels, which are placed in unflipped coordinates.
		canvas.concat(m_graphMatrix);
		draw_grid(canvas);
		draw_bars(canvas);
	}

	protected void draw_xAxis(Canvas c, Typeface font)
	{
		int size = LayoutTools.getPixels(getContext(), TEXT_SIZE_DP);
		// Simplifies to m_H - size / 2, putting the label baseline half a text height above the
		// content bottom.
		float vpos = m_H - m_axisSize / 2 + (m_axisSize - size) / 2;
		Paint p;

		p = new Paint();

		p.setAntiAlias(true);
		p.setColor(COLOR_TEXT);
		p.setTypeface(font);
		p.setTextSize(size);

		// Minimum
		p.setTextAlign(Paint.Align.LEFT);
		c.drawText(
			"0",
			getPaddingLeft() + m_axisSize,
			vpos,
			p);

		// Unit
		p.setTextAlign(Paint.Align.CENTER);
		c.drawText(
			getContext().getString(R.string.training_as_cardio_duration),
			m_axisSize + m_W / 2,
			vpos,
			p);

		// Maximum
		p.setTextAlign(Paint.Align.RIGHT);
		c.drawText(
			Integer.toString(m_totalDuration),
			(float) (getPaddingLeft() + m_W),
			vpos,
			p);
	}

	protected void draw_yAxis(Canvas c, Typeface font)
	{
		CardioExerciseEffort effort = m_ex.getEffort();
		float size = LayoutTools.getPixels(getContext(), TEXT_SIZE_DP);
		Paint p;

		c.save();
		// The origin moves one text height in from the left padding, then the -90 rotation makes
		// text run upward; in this frame x grows up the view, so the min label sits low and the
		// max label high.
		c.translate(
			getPaddingLeft() + m_axisSize - (m_axisSize - size),
			m_H - m_axisSize - getPaddingBottom() - getPaddingTop());
		c.rotate(-90);

		p = new Paint();

		p.setAntiAlias(true);
		p.setColor(COLOR_TEXT);
		p.setTypeface(font);
		p.setTextSize(size);

		// Minimum
		p.setTextAlign(Paint.Align.LEFT);
		c.drawText(
			StringFormat.doubleToString(effort.getMin()),
			0.0f,
			0.0f,
			p);

		// Unit
		p.setTextAlign(Paint.Align.CENTER);
		c.drawText(
			effort.getUnit(),
			(float) (m_H / 2),
			0.0f,
			p);

		// Maximum
		p.setTextAlign(Paint.Align.RIGHT);
		c.drawText(
			StringFormat.doubleToString(effort.getMax()),
			m_H - getPaddingTop() - getPaddingBottom() - m_axisSize,
			0.0f,
			p);

		// Drops the translate and rotate so the matrix concat in onDraw starts from the view's own
		// frame.
		c.restore();
	}

	protected void draw_grid(Canvas c)
	{
		Paint p = new Paint();
		float i;

		p.setAntiAlias(true);
		p.setStrokeWidth(LayoutTools.getPixels(getContext(), 1));

		// Background
		p.setStyle(Paint.Style.FILL);
		// Fully transparent fill, so only the outline and grid lines are visible.
		p.setColor(COLOR_BG);
		c.drawRect(new RectF(m_axisSize, m_axisSize, m_W, m_H), p);

		p.setStyle(Paint.Style.STROKE);
		p.setColor(COLOR_FG);
		c.drawRect(new RectF(m_axisSize, m_axisSize, m_W, m_H), p);

		// Grid
		for (i = m_axisSize; i < m_W; i += m_gridSize)
			c.drawLine(i, m_axisSize, i, m_H, p);
		for (i = m_axisSize; i < m_H; i += m_gridSize)
			c.drawLine(m_axisSize, i, m_W, i, p);
	}

	protected void draw_bars(Canvas c)
	{
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStrokeWidth(LayoutTools.getPixels(getContext(), 1));
		p.setStyle(Paint.Style.FILL);
		for (int q = 0; q < m_bars.length; q++)
		{
			p.setColor(m_bars[q].color);
			c.drawRect(m_bars[q].rect, p);
		}
	}

	// -------------------------------------------------------------------------

	@Override
	protected int getSuggestedMinimumWidth()
	{
		return LayoutTools.getPixels(getContext(), AXIS_SIZE_DP) * 2;
	}

	@Override
	protected int getSuggestedMinimumHeight()
	{
		return LayoutTools.getPixels(getContext(), AXIS_SIZE_DP) * 2;
	}

	// -------------------------------------------------------------------------

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int minWidth = getPaddingLeft()
			+ getPaddingRight() + getSuggestedMinimumWidth();
		int minHeight = getPaddingTop()
			+ getPaddingBottom() + getSuggestedMinimumHeight();
		int w = 0;
		int h = 0;
		int wm = MeasureSpec.getMode(widthMeasureSpec);
		int hm = MeasureSpec.getMode(heightMeasureSpec);

		// Unspecified width falls back to 300 dp; otherwise the offered size is used whole for
		// both AT_MOST and EXACTLY, raised to the padded minimum if smaller.
		if (wm == MeasureSpec.UNSPECIFIED)
		{
			w = LayoutTools.getPixels(getContext(), DEFAULT_WIDTH_DP);
		} else
		{
			w = Math.max(minWidth, MeasureSpec.getSize(widthMeasureSpec));
		}

		if (hm == MeasureSpec.UNSPECIFIED)
		{
			// A 4:3 shape, e.g. 300 px wide gives 225 px high.
			h = (int) (w * 0.75);
		} else
		{
			h = Math.max(minHeight, MeasureSpec.getSize(heightMeasureSpec));
		}

		setMeasuredDimension(w, h);
	}

	// -------------------------------------------------------------------------

	@Override
	protected void onSizeChanged(
		int w,
		int h,
		int oldw,
		int oldh)
	{
		m_W = w - getPaddingLeft() - getPaddingRight();
		m_H = h - getPaddingTop() - getPaddingBottom();
		m_axisSize = LayoutTools.getPixels(getContext(), AXIS_SIZE_DP);
		m_gridSize = Math.round((m_H - m_axisSize) / 10.0f);
		genGraphMatrix();
		genBarCache();
	}

	protected void genGraphMatrix()
	{
		m_graphMatrix = new Matrix();
		m_graphMatrix.reset();
		// Maps (x, y) to (paddingLeft + x, m_H - y), so y = m_axisSize lands one band above the
		// content bottom, leaving that band for the x labels.
		m_graphMatrix.postScale(1.0f, -1.0f);
		m_graphMatrix.postTranslate(getPaddingLeft(), m_H);
	}

	protected void genBarCache()
	{
		// Uses the expanded phases, so each play of a repeated run gets its own bar.
		CardioExercisePhase[] phases = m_ex.getLinearPhases();
		CardioExerciseEffort effort = m_ex.getEffort();
		float x = m_axisSize;
		float y = m_axisSize;

		m_bars = new Bar[phases.length];
		float effortDiff = (float) (effort.getMax() - effort.getMin());
		m_totalDuration = 0;
		for (int q = 0; q < phases.length; q++)
		{
			// Durations are summed over the expanded phases, so repeats widen the axis. A phase with no
			// weeks adds nothing and gets an empty bar below.
			if (phases[q].getCurrentWeek() != null)
				m_totalDuration += phases[q].getCurrentWeek().duration;
		}
		// Pixels per duration unit across the plot width after the axis band.
		float xfactor = (m_W - m_axisSize) / (float) m_totalDuration;
		float yfactor = m_H - m_axisSize;
		for (int q = 0; q < phases.length; q++)
		{
			CardioExercisePhaseWeek week = phases[q].getCurrentWeek();
			if (week == null)
				week = new CardioExercisePhaseWeek();
			// Effort as a fraction of the range: with range 0 to 10 and effort 7, perc is 0.7, the
			// bar is 0.7 of the plot height and takes the color for the 0.6 to 0.7 band.
			float perc = (float) (week.effort - effort.getMin()) / effortDiff;
			// The right edge is rounded and the next bar starts exactly there, so bars touch
			// without gaps or overlap.
			float xNext = (float) Math.round(week.duration * xfactor + x);
			m_bars[q] = new Bar(
				new RectF(x, y, xNext, yfactor * perc + y),
				getBarColor(perc));
			x = xNext;
		}
	}

	protected int getBarColor(float percent)
	{
		// Ten bands of 0.1; anything at or below 0.1, negatives included, gets the first color,
		// and anything above 0.9, including above 1, gets the last.
		if (percent <= 0.1f)
			return 0x99b6e34e;
		else if (percent <= 0.2f)
			return 0x99cee04e;
		else if (percent <= 0.3f)
			return 0x99e1db4e;
		else if (percent <= 0.4f)
			return 0x99f2d44d;
		else if (percent <= 0.5f)
			return 0x99fccc4b;
		else if (percent <= 0.6f)
			return 0x99fec248;
		else if (percent <= 0.7f)
			return 0x99feb242;
		else if (percent <= 0.8f)
			return 0x99fea13d;
		else if (percent <= 0.9f)
			return 0x99f2721d;
		else
			return 0x99df4d09;
	}
}
