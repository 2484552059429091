package com.renvizo.app.training.animatedSession;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renvizo.app.LayoutTools;

/** The leftmost view of phases, when you define repeated sequences.
 * 
 *  In order to define a repeated sequence, you have to link several Phases together until you get
 *  the ones you want to use with a repeat, and then provide the number of repeats for those linked
 *  cells.
 *  
 *  The space those rows takes is organized in 2 columns: First column takes 1/5 of the space, and
 *  the 2nd one takes the remaining space.
 *  
 *  The first column draws the linkage indicators (parts of the line that join the rows), which is
 *  just a line in the middle of the row when simply linked to the ones before and after, but it
 *  has a rounded corner if it's the first or the last linked phases.
 */
class CardioExercisePhaseRepeat extends View {

	public static final int CARDIO_REPEAT_SIZE_DP = 60;
	public static final int LINE_SIZE_DP = 2;
	public static final int LINE_RADIUS_DP = 1;
	public static final int LEFT_PADDING_SIZE_DP = -2;
	
	public static final int TEXT_SIZE_SP = 22;
	public static final String TEXT_FONT = "sans-serif-light";
	public static final int TEXT_COLOR = 0xff0082ea;
	
	public static final int INDICATOR_COLOR = 0xff85bff1;
	
	protected CardioExercise m_ex;
	protected Typeface m_font;
	
	protected int m_w, m_h;
	
	protected int m_lineSize, m_lineSize_2;
	protected int m_lineRadius;
	protected int m_rowHeight, m_rowHeight_2;
	protected int m_topSkip;
	
	protected int m_lineJoin;
	protected int m_repeatBoxStart;
	
	public CardioExercisePhaseRepeat(CardioExercise ce) {
		super(ce.getContext());
		m_ex = ce;
		
		// Fixed width of 60dp with zero weight, stretched to the parent's height; the layout never
		// grows this column.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutTools.getPixels(this, CARDIO_REPEAT_SIZE_DP), ViewGroup.LayoutParams.MATCH_PARENT, 0);
		// A negative margin of -2dp pulls the view left, and the same value is reused as left
		// padding so drawing is shifted back by it.
		llp.leftMargin = LayoutTools.getPixels(this, LEFT_PADDING_SIZE_DP);
		setLayoutParams(llp);
		
		setPadding(llp.leftMargin, 0, 0, 0);
		
		m_font = Typeface.create(TEXT_FONT, Typeface.NORMAL);
	}

	@Override
	public void onDraw(Canvas c) {
		CardioExercisePhase[] phases = m_ex.getPhases();
		
		boolean isLinked = false;
		int linkFirst = -1;
		// Moves the origin past the padding, so every coordinate below is relative to the content
		// area.
		c.translate(getPaddingLeft(), getPaddingTop());
		
		// A run of linked phases starts at the first phase with linkNext set and ends at the first
		// following phase without it; unlinked phases draw nothing.
		for (int i = 0; i < phases.length; ++ i) {
			boolean linkNext = phases[i].getLinkNext();
			
			if (linkNext || isLinked) {
				if (!isLinked) {
					linkFirst = i;
				}
				
				draw_links(c, i, isLinked, linkNext);
				
				if (!linkNext) {
					// The repeat count is read from the phase before the last one of the run; a
					// run always has at least two phases, so i-1 is never below zero here.
					draw_repeatCounter(c, linkFirst, i, phases[i-1].getCurrentWeek().linkRepeat);
				}
				
				// Resetting isLinked when linkNext is false ends the run, so the next linked phase
				// starts a new one.
				isLinked = linkNext;
			}
		}
	}
	
	protected Paint getLinePaint() {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		p.setColor(INDICATOR_COLOR);
		return p;
	}
	
	protected Paint getTextPaint() {
		Paint p = new Paint();
		p.setAntiAlias(true);
		
		p.setColor(TEXT_COLOR);
		p.setTextSize(LayoutTools.getFontPixels(this, TEXT_SIZE_SP));
		p.setTextAlign(Paint.Align.CENTER);
		p.setTypeface(m_font);
		
		return p;
	}
	
	protected void draw_links(Canvas c, int phaseId, boolean linkPrev, boolean linkNext) {
		Paint p = getLinePaint();
		// Row 0 is skipped, so phase 0 sits in the second 42dp row; with 42px rows, phase 2 gives
		// y = 126.
		int y = (phaseId + 1) * m_rowHeight; // here (phaseId + 1) represent the row on the grid.
		
		draw_linkCurrent(c, y, p);
		draw_linkNeighbors(c, y, linkPrev, linkNext, p);
	}
	
	protected void draw_linkCurrent(Canvas c, int y, Paint p) {
		// Line on row's center
		c.drawRoundRect(new RectF(0, m_topSkip + y, m_lineJoin, m_topSkip + y + m_lineSize), m_lineRadius, m_lineRadius, p);
	}
	
	protected void draw_linkNeighbors(Canvas c, int y, boolean linkPrev, boolean linkNext, Paint p) {
		// The vertical piece is centered on the join line; top and bottom are set just below.
		RectF r = new RectF(m_lineJoin - m_lineSize_2, 0, m_lineJoin + m_lineSize_2, 0);
		
		// With a link to the previous phase the line reaches up to meet it; otherwise it starts at
		// the row's center.
		r.top = linkPrev ? (y - m_lineSize) : y + m_rowHeight_2 - m_lineSize_2;
		// With a link to the next phase the line reaches the next row, overlapping it by one line
		// width so the pieces join.
		r.bottom = linkNext ? (y + m_rowHeight + m_lineSize) : y + m_rowHeight_2 + m_lineSize_2;
		
		c.drawRoundRect(r, m_lineRadius, m_lineRadius, p);
	}
	
	protected void draw_repeatCounter(Canvas c, int start, int end, int count) {
		// Vertical center of the run: with rows of 42px, start 1 and end 3 give 2*42 + 3*21 = 147.
		int y = (start + 1) * m_rowHeight + (end - start + 1) * m_rowHeight_2;
		
		draw_repeatCounterBox(c, y);
		draw_repeatCounterText(c, y, count + "x");
	}
	
	protected void draw_repeatCounterBox(Canvas c, int y) {
		Paint p = getLinePaint();
		
		c.drawRoundRect(new RectF(m_lineJoin, y - m_lineSize_2, m_repeatBoxStart + m_lineSize, y + m_lineSize_2), m_lineRadius, m_lineRadius, p);
	}
	
	protected void draw_repeatCounterText(Canvas c, int y, String text) {
		Paint p = getTextPaint();
		
		Rect textBounds = new Rect();
		p.getTextBounds(text, 0, text.length(), textBounds);
		int textHeight = textBounds.height();
		
		// Text is centered between the box start and the right edge; adding half the text height
		// centers it on y.
		c.drawText(text, m_repeatBoxStart + (m_w - m_repeatBoxStart) / 2, textHeight / 2 + y, p);
	}
	
	@Override
	protected int getSuggestedMinimumWidth() {
		return LayoutTools.getPixels(this, CARDIO_REPEAT_SIZE_DP);
	}
	
	@Override
	protected int getSuggestedMinimumHeight() {
		// One extra row is reserved for the skipped first row of the grid.
		int rowHeight = LayoutTools.getPixels(this, CardioExercisePhaseHeader.CARDIO_ROW_SIZE_DP);
		return rowHeight * (m_ex.getPhases().length + 1);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		m_w = w - getPaddingLeft() - getPaddingRight();
		m_h = h - getPaddingTop() - getPaddingBottom();
		
		m_lineSize = LayoutTools.getPixels(this, LINE_SIZE_DP);
		m_lineSize_2 = m_lineSize / 2;
		m_lineRadius = LayoutTools.getPixels(this, LINE_RADIUS_DP);
		m_rowHeight = LayoutTools.getPixels(this, CardioExercisePhaseHeader.CARDIO_ROW_SIZE_DP);
		m_rowHeight_2 = m_rowHeight / 2;
		// Offset that centers the horizontal line of lineSize within a row.
		m_topSkip = (m_rowHeight - m_lineSize) / 2;
		
		// The first column is a fifth of the width; the counter box starts at two fifths.
		m_lineJoin = m_w / 5;
		m_repeatBoxStart = 2 * m_lineJoin;
		
		update();
	}
	
	public void update() {
		invalidate();
	}
}
