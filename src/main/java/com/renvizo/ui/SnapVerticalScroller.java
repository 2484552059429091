/*
 * Shows every adapter item as a child stacked vertically, keeping one current item centred
 * (shifted by a pixel offset) with its neighbours above and below fading out. Vertical drags
 * change the offset directly, while flings and programmatic scrolls drive a Scroller whose Y value
 * is replayed frame by frame through setCurrentPosition. getFinalPosition turns any item/offset
 * pair into the nearest item plus an offset from that item's centre, so the current item changes
 * whenever the offset crosses half of an item's height. Adapter changes only set a pending flag,
 * and the child views are rebuilt at the next measure or position change.
 */
package com.renvizo.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import com.renvizo.app.LayoutTools;

public class SnapVerticalScroller
  extends ViewGroup
  implements GestureDetector.OnGestureListener
{
  public static final int ANIMATION_DURATION_MS = 300;
  public static final int DEFAULT_MARGIN_DP = 10;
  /**
   * Flings are slowed by halving their velocity before it reaches the Scroller.
   */
  public static final int FLING_DIVIDER = 2;
  public static final int FLING_DURATION = 500;
  /**
   * Raw pixels of finger travel, on either axis, needed before a drag's direction is decided.
   */
  public static final int GESTURE_START_THRESHOLD = 30;
  /**
   * Past the first or last item, only a third of the offset is shown, so the overscroll feels
   * damped.
   */
  public static final int OVERSCROLL_DIVIDER = 3;
  private Adapter m_adapter;
  private boolean m_adapterPendingUpdate;
  private int m_currentItem = 0;
  /**
   * Pixels the current item's centre is moved up from the container's centre; positive values show
   * later items.
   */
  private int m_currentOffset = 0;
  private GestureDetector m_detector;
  private boolean m_inAnimation = false;
  private int m_margin;
  private SnapVerticalScroller.ScrollAnimationRunnable m_animationRunnable;
  private SnapVerticalScroller.AdapterObserver m_adapterObserver;
  private int m_flingThreshold;
  private Scroller m_scroller;
  /**
   * Item that the Scroller's Y coordinate is measured from during an animation.
   */
  private int m_scrollCurrentItem = 0;
  /**
   * Correction added to the Scroller's Y so that the sum is an offset from m_currentItem once the
   * animation has moved past other items.
   */
  private int m_scrollOffset = 0;
  private SnapVerticalScroller.ScrollState m_scrollState;

  public SnapVerticalScroller(Context context)
  {
    super(context);
    setClipToPadding(false);
    this.m_margin = LayoutTools.getPixels(this, DEFAULT_MARGIN_DP);
    this.m_adapterObserver = new SnapVerticalScroller.AdapterObserver();
    this.m_detector = new GestureDetector(context, this);
    this.m_scroller = new Scroller(context);
    this.m_animationRunnable = new SnapVerticalScroller.ScrollAnimationRunnable();
    this.m_flingThreshold = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
  }

  private void onScrollComplete()
  {
    // Short items are snapped back to centre; for tall items the offset is clamped so that an
    // edge, plus the margin, stops at the container edge. Example: item 1000, container 800,
    // margin 10 gives maxOffset 500-400+10 = 110.
    int height_2 = getChildAt(this.m_currentItem).getMeasuredHeight() / 2;
    int containerHeight_2 = getMeasuredHeight() / 2;
    if (height_2 < containerHeight_2)
    {
      if (this.m_currentOffset != 0)
        scrollTo(0);
    }
    else
    {
      int maxOffset = height_2 - containerHeight_2 + this.m_margin;
      if (this.m_currentOffset < -maxOffset)
        scrollTo(-maxOffset);
      else if (this.m_currentOffset > maxOffset)
        scrollTo(maxOffset);
    }
  }

  private void onScrollItemChanged(int oldPosition, int newPosition)
  {
    // Rebases the Scroller coordinate: an offset from the old item minus the centre-to-centre
    // distance gives the offset from the new item.
    this.m_scrollOffset -= getPixelsBetween(oldPosition, newPosition);
    this.m_scrollCurrentItem = newPosition;
  }

  private void setViewAlpha(View view, float alpha)
  {
    // Alpha can be set only from API 11, so below that the neighbours are drawn without fading.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      view.setAlpha(alpha);
  }

  private void startScrollAnimation()
  {
    if (!this.m_inAnimation)
    {
      onScrollItemChanged(this.m_scrollCurrentItem, this.m_scrollCurrentItem);
      this.m_inAnimation = true;
      this.m_animationRunnable.run();
    }
  }

  public Adapter getAdapter()
  {
    return this.m_adapter;
  }

  public SnapVerticalScroller.ScrollerPosition getFinalPosition(int item, int offset)
  {
    // count is the last child index, or -1 when there are no children.
    int count = getChildCount() - 1;
    int height;
    if (count > -1)
      height = getChildAt(item).getMeasuredHeight() + this.m_margin;
    else
      height = 0;
    int height_2 = height / 2;
    // Moves forward while the offset passes half of the current slot (item height plus margin).
    // Example: heights 100 and 100, margin 10, offset 70 on item 0 gives 125-110 = 15, which is
    // below 110, so item 1 with offset 15-55 = -40, the same point as 70 minus the 110 px between
    // centres.
    if ((offset > height_2) && (item < count))
    {
      offset += height_2;
      do
      {
        offset -= height;
        item++;
        height = getChildAt(item).getMeasuredHeight() + this.m_margin;
        if ((offset < height) || (item == count))
        {
          offset -= height / 2;
          break;
        }
      }
      while (item < count);
    }
    else if ((offset < -height_2) && (item > 0))
    {
      offset -= height_2;
      do
      {
        offset += height;
        item--;
        height = getChildAt(item).getMeasuredHeight() + this.m_margin;
        if ((offset > -height) || (item == 0))
        {
          offset += height / 2;
          break;
        }
      }
      while (item > 0);
    }
    return new SnapVerticalScroller.ScrollerPosition(item, offset);
  }

  /**
   * Signed distance between the two items' centres, positive when newPosition is later. Example:
   * heights 100, 60, 80 and margin 10, from 0 to 2, give 50+10+60+10+40 = 170.
   */
  public int getPixelsBetween(int oldPosition, int newPosition)
  {
    int pixels;
    if (newPosition > oldPosition)
    {
      int gap = getChildAt(oldPosition).getMeasuredHeight() / 2;
      for (int i = oldPosition + 1; (i < newPosition) && (i < getChildCount()); i++)
      {
        gap += this.m_margin;
        gap += getChildAt(i).getMeasuredHeight();
      }
      gap += this.m_margin;
      pixels = gap + getChildAt(newPosition).getMeasuredHeight() / 2;
    }
    else if (newPosition < oldPosition)
    {
      int gap = -getChildAt(oldPosition).getMeasuredHeight() / 2;
      for (int i = oldPosition - 1; (i > newPosition) && (i >= 0); i--)
      {
        gap -= this.m_margin;
        gap -= getChildAt(i).getMeasuredHeight();
      }
      gap -= this.m_margin;
      pixels = gap - getChildAt(newPosition).getMeasuredHeight() / 2;
    }
    else
    {
      pixels = 0;
    }
    return pixels;
  }

  public Object getSelectedItem()
  {
    if (this.m_adapter == null)
      return null;
    return this.m_adapter.getItem(getSelection());
  }

  public int getSelection()
  {
    return this.m_currentItem;
  }

  protected void layoutAfterItems(int position, int height)
  {
    int left = getPaddingLeft();
    int count = getChildCount();
    float alpha = 0.5F;
    // Stops once an item starts below the container's height, so later children stay GONE; each
    // further item gets half the alpha of the one before it, starting at 0.5.
    for (int i = this.m_currentItem + 1; (i < count) && (position <= height); i++)
    {
      View view = getChildAt(i);
      int top = position;
      position += view.getMeasuredHeight();
      view.layout(left, top, left + view.getMeasuredWidth(), position);
      view.setVisibility(View.VISIBLE);
      setViewAlpha(view, alpha);
      position += this.m_margin;
      alpha /= 2.0F;
    }
  }

  protected void layoutBeforeItems(int position)
  {
    int left = getPaddingLeft();
    float alpha = 0.5F;
    // Mirror of layoutAfterItems, working upward from above the current item until a bottom edge
    // goes above the top.
    for (int i = this.m_currentItem - 1; (i >= 0) && (position >= 0); i--)
    {
      View view = getChildAt(i);
      int bottom = position;
      position -= view.getMeasuredHeight();
      view.layout(left, position, left + view.getMeasuredWidth(), bottom);
      view.setVisibility(View.VISIBLE);
      setViewAlpha(view, alpha);
      position -= this.m_margin;
      alpha /= 2.0F;
    }
  }

  public boolean onDown(MotionEvent event)
  {
    // Stopping the Scroller makes the running animation frame see no offset to compute and end, so
    // a touch freezes the list where it is.
    forceStopScroll();
    // Each new gesture must decide its direction again in onScroll.
    this.m_scrollState = SnapVerticalScroller.ScrollState.UNKNOWN;
    return false;
  }

  public void onLongPress(MotionEvent event)
  {
  }

  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    if (getChildCount() == 0)
      return;
    // Every child is hidden first; only those reached below become visible again.
    for (int i = 0; i < getChildCount(); i++)
      getChildAt(i).setVisibility(View.GONE);
    View current = getChildAt(this.m_currentItem);
    int height = bottom - top;
    int currentHeight = current.getMeasuredHeight();
    int offset = this.m_currentOffset;
    // dampen overscroll past the first or last item
    if (((this.m_currentItem == 0) && (this.m_currentOffset < 0)) || ((this.m_currentItem == getAdapter().getCount() - 1) && (this.m_currentOffset > 0)))
      offset = this.m_currentOffset / OVERSCROLL_DIVIDER;
    int paddingLeft = getPaddingLeft();
    // Centres the item and shifts it up by the offset. Example: container 800, item 200, offset 30
    // gives top = -30+400-100 = 270.
    int currentTop = 0 - offset + height / 2 - currentHeight / 2;
    int currentBottom = currentTop + currentHeight;
    Log.d("RenviZo", "Position: " + current.getMeasuredWidth());
    current.layout(paddingLeft, currentTop, paddingLeft + current.getMeasuredWidth(), currentBottom);
    current.setVisibility(View.VISIBLE);
    setViewAlpha(current, 1.0F);
    layoutBeforeItems(currentTop - this.m_margin);
    layoutAfterItems(currentBottom + this.m_margin, height);
  }

  public void onMeasure(int widthSpec, int heightSpec)
  {
    // Children must exist before they are measured, so the pending adapter reload runs here.
    syncAdapter();
    super.onMeasure(widthSpec, heightSpec);
    int childWidthSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), View.MeasureSpec.EXACTLY);
    // Children get the inner width exactly and an unspecified height, so each takes its natural
    // height.
    int childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    for (int i = 0; i < getChildCount(); i++)
      getChildAt(i).measure(childWidthSpec, childHeightSpec);
  }

  public void onRestoreInstanceState(Parcelable state)
  {
    if (!(state instanceof SnapVerticalScroller.SavedState))
    {
      super.onRestoreInstanceState(state);
      return;
    }
    SnapVerticalScroller.SavedState savedState = (SnapVerticalScroller.SavedState)state;
    super.onRestoreInstanceState(savedState.getSuperState());
    // Goes through setCurrentPosition so the saved pair is normalized against the rebuilt
    // children.
    setCurrentPosition(savedState.currentItem, savedState.currentOffset);
  }

  public void onShowPress(MotionEvent event)
  {
  }

  protected Parcelable onSaveInstanceState()
  {
    SnapVerticalScroller.SavedState savedState = new SnapVerticalScroller.SavedState(super.onSaveInstanceState());
    savedState.currentItem = this.m_currentItem;
    savedState.currentOffset = this.m_currentOffset;
    return savedState;
  }

  public boolean onSingleTapUp(MotionEvent event)
  {
    return false;
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    boolean handled = this.m_detector.onTouchEvent(event);
    // A release that no gesture handled, with no animation running, recentres an item shorter than
    // the container.
    if ((event.getActionMasked() == MotionEvent.ACTION_UP) && (!this.m_inAnimation) && (!handled) && (getChildAt(this.m_currentItem).getMeasuredHeight() < getMeasuredHeight()))
      scrollTo(0);
    // Always consumes the event so the rest of the gesture keeps arriving here.
    return true;
  }

  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    // Returns true once onScroll has claimed a vertical drag, which takes the gesture away from
    // the children.
    return this.m_detector.onTouchEvent(event);
  }

  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    int height_x3 = 3 * getMeasuredHeight();
    this.m_scrollCurrentItem = this.m_currentItem;
    this.m_scrollOffset = 0;
    // Scrolls in offsets from the current item, starting at the present offset; the velocity is
    // negated because a downward swipe should reveal earlier items, and the range is limited to
    // three container heights either way.
    this.m_scroller.fling(0, this.m_currentOffset, 0, -(int)(velocityY / FLING_DIVIDER), 0, 0, this.m_currentOffset - height_x3, this.m_currentOffset + height_x3);
    ScrollerPosition position = getFinalPosition(this.m_currentItem, this.m_scroller.getFinalY());
    // A fling that would land on the first or last item is made to stop exactly at that item's
    // centre instead.
    if (position.item == 0)
      this.m_scroller.setFinalY(getPixelsBetween(this.m_currentItem, 0));
    else if (position.item == getChildCount() - 1)
      this.m_scroller.setFinalY(getPixelsBetween(this.m_currentItem, position.item));
    startScrollAnimation();
    return true;
  }

  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    boolean handled = false;
    if (this.m_scrollState == SnapVerticalScroller.ScrollState.UNKNOWN)
    {
      int absX = (int)Math.abs(e2.getX() - e1.getX());
      int absY = (int)Math.abs(e2.getY() - e1.getY());
      if ((absX > GESTURE_START_THRESHOLD) || (absY > GESTURE_START_THRESHOLD))
        this.m_scrollState = absY > absX ? SnapVerticalScroller.ScrollState.ENABLED : SnapVerticalScroller.ScrollState.DISABLED;
    }
    if (this.m_scrollState == SnapVerticalScroller.ScrollState.ENABLED)
    {
      // distanceY is positive when the finger moves up, so the content follows the finger.
      setCurrentPosition(this.m_currentItem, this.m_currentOffset + (int)distanceY);
      handled = true;
    }
    return handled;
  }

  protected void relayout()
  {
    // forceLayout makes measure and layout run again even when the size has not changed, which a
    // new offset needs.
    forceLayout();
    invalidate();
    requestLayout();
  }

  public void recenterItem()
  {
    scrollTo(0);
  }

  public void scrollBy(int offset)
  {
    // The Scroller starts at m_currentOffset, which is relative to m_currentItem, so the rebasing
    // state is reset to that item.
    this.m_scrollCurrentItem = this.m_currentItem;
    this.m_scrollOffset = 0;
    this.m_scroller.startScroll(0, this.m_currentOffset, 0, offset, ANIMATION_DURATION_MS);
    startScrollAnimation();
  }

  public void scrollTo(int offset)
  {
    // The target is an offset from the current item's centre, not from the top of the list.
    scrollBy(offset - this.m_currentOffset);
  }

  public void scrollToPosition(int position, int offset)
  {
    // Out-of-range positions are clamped to the first or last item.
    if (position >= getChildCount())
      position = getChildCount() - 1;
    else if (position < 0)
      position = 0;
    scrollTo(getPixelsBetween(this.m_currentItem, position) + offset);
  }

  public void setAdapter(Adapter adapter)
  {
    // The observer moves from the old adapter to the new one, so changes to an adapter no longer
    // in use are ignored.
    if (this.m_adapter != null)
      this.m_adapter.unregisterDataSetObserver(this.m_adapterObserver);
    this.m_adapter = adapter;
    if (this.m_adapter != null)
      this.m_adapter.registerDataSetObserver(this.m_adapterObserver);
    reloadAdapter();
  }

  public void setCurrentPosition(int item, int offset)
  {
    // Syncing first makes the children and their heights exist before getFinalPosition reads them.
    syncAdapter();
    ScrollerPosition position = getFinalPosition(item, offset);
    this.m_currentItem = position.item;
    this.m_currentOffset = position.offset;
    relayout();
  }

  public void setMargin(int pixels)
  {
    this.m_margin = pixels;
    relayout();
  }

  public void setSelection(int position)
  {
    setCurrentPosition(position, 0);
  }

  public void stopScroll()
  {
    this.m_scroller.abortAnimation();
  }

  public void forceStopScroll()
  {
    this.m_scroller.forceFinished(true);
  }

  protected void syncAdapter()
  {
    if (this.m_adapterPendingUpdate)
      forceSyncAdapter();
  }

  protected void forceSyncAdapter()
  {
    // Every child view is built again from the adapter each time, with no view reused; the
    // InLayout variants add no further layout request during measure.
    removeAllViewsInLayout();
    if (this.m_adapter == null)
    {
      this.m_currentItem = 0;
      this.m_adapterPendingUpdate = false;
      return;
    }
    for (int i = 0; i < this.m_adapter.getCount(); i++)
      addViewInLayout(this.m_adapter.getView(i, null, this), -1, generateDefaultLayoutParams());
    // The current item is clamped to the new item count, or to 0 when the adapter is empty; the
    // offset stays as it was.
    if (this.m_currentItem >= this.m_adapter.getCount())
      this.m_currentItem = Math.max(0, this.m_adapter.getCount() - 1);
    this.m_adapterPendingUpdate = false;
  }

  public void reloadAdapter()
  {
    this.m_adapterPendingUpdate = true;
    relayout();
  }

  static class SavedState extends View.BaseSavedState
  {
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
    {
      public SnapVerticalScroller.SavedState createFromParcel(Parcel in)
      {
        return new SnapVerticalScroller.SavedState(in);
      }

      public SnapVerticalScroller.SavedState[] newArray(int size)
      {
        return new SnapVerticalScroller.SavedState[size];
      }
    };
    int currentItem = 0;
    int currentOffset = 0;

    private SavedState(Parcel data)
    {
      super(data);
      // Fields are read in the order writeToParcel writes them, so both must change together.
      this.currentItem = data.readInt();
      this.currentOffset = data.readInt();
    }

    private SavedState(Parcelable superState)
    {
      super(superState);
    }

    public void writeToParcel(Parcel out, int flags)
    {
      super.writeToParcel(out, flags);
      out.writeInt(this.currentItem);
      out.writeInt(this.currentOffset);
    }
  }

  protected class AdapterObserver extends DataSetObserver
  {
    public void onChanged()
    {
      SnapVerticalScroller.this.reloadAdapter();
    }

    public void onInvalidated()
    {
      // An invalidated data set drops the adapter, which removes all children at the next sync.
      SnapVerticalScroller.this.setAdapter(null);
    }
  }

  protected class ScrollAnimationRunnable
    implements Runnable
  {
    public void run()
    {
      // A false result means the Scroller had already finished or was stopped, so the animation
      // simply ends.
      if (!m_scroller.computeScrollOffset())
      {
        m_inAnimation = false;
      }
      else if (m_scroller.isFinished())
      {
        // On the step where the Scroller finishes, the final Y is applied and the resting position
        // is then corrected for the item's height.
        setCurrentPosition(m_scrollCurrentItem, m_scroller.getFinalY() + m_scrollOffset);
        onScrollComplete();
        m_inAnimation = false;
      }
      else
      {
        setCurrentPosition(m_scrollCurrentItem, m_scroller.getCurrY() + m_scrollOffset);
        // If the offset carried the list onto another item, the correction is rebased so later
        // Scroller values stay relative to the new current item.
        if (m_scrollCurrentItem != m_currentItem)
          onScrollItemChanged(m_scrollCurrentItem, m_currentItem);
        Log.d("RenviZo", "Animating finished=" + m_scroller.isFinished());
        // The next step runs on the next animation frame until the Scroller finishes.
        ViewCompat.postOnAnimation(SnapVerticalScroller.this, this);
      }
    }
  }

  /**
   * An item index together with a pixel offset from that item's centre.
   */
  public static class ScrollerPosition
  {
    public int item;
    public int offset;

    public ScrollerPosition(int item, int offset)
    {
      this.item = item;
      this.offset = offset;
    }
  }

  protected static enum ScrollState
  {
    /**
     * UNKNOWN until the drag passes the threshold, then ENABLED for vertical drags and DISABLED
     * otherwise.
     */
    UNKNOWN, DISABLED, ENABLED;
  }
}
