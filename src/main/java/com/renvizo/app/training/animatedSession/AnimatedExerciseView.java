package com.renvizo.app.training.animatedSession;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvizo.app.LayoutTools;
import com.renvizo.app.R;
import com.renvizo.ui.LazyImageView;

/**
 * An exercise view that can display one of following:
 * - Static Image
 * - Embedded MP4 Video
 * - External MP4/Video Link
 */
class AnimatedExerciseView
        extends ViewGroup
        implements View.OnClickListener, MediaPlayer.OnPreparedListener,
                ViewTreeObserver.OnScrollChangedListener {
    public enum AnimationType {
        STATIC,
        MP4,
        EXTERNAL
    }
    protected AnimationType m_type;
    protected String m_staticUrl;
    protected LazyImageView m_static;
    protected String m_videoUrl;
    protected View m_video;
    protected Object m_video_surface;
    protected MediaPlayer m_player;
    protected ImageView m_play;
    protected ProgressBar m_progress;
    protected static AnimatedExerciseView s_currentAnimation;
    public static final int MIN_SIZE_DP = 24;
    public static final int DEFAULT_SIZE_DP = 400;

    public enum CurrentView { DISABLED, STATIC, ANIMATED }
    private CurrentView m_view;
    protected boolean m_animReady;
    /**
     * Creates an animated exercise viewer.
     * @param context
     */
    public AnimatedExerciseView(Context context)
    {
        super(context);
        setOnClickListener(this);
        m_view = CurrentView.STATIC;
        m_animReady = false;
        m_play = new ImageView(context);
        m_play.setScaleType(ImageView.ScaleType.CENTER);
        m_play.setImageResource(R.drawable.as_animated_play);

        m_progress = new ProgressBar(getContext());
        m_progress.setIndeterminate(true);
    }

    protected void enableView()
    {
        m_static = new LazyImageView(getContext());
        m_static.setAdjustViewBounds(true);
        m_static.setLoadingResource(R.drawable.as_animated_loading);
        if (m_staticUrl != null)
            m_static.setImageUrl(m_staticUrl);
        addView(m_static, 0);
        invalidate();
    }

    protected void disableView()
    {
        removeView(m_static);
        m_static = null;
        System.gc();
    }

    /**
     * Updates the placeholder image displayed by this viewer.
     * @param url Placeholder image URL
     */
    public void setStaticImage(String url)
    {
        m_staticUrl = url;
        if (m_static != null) {
            m_static.setImageUrl(url);
            invalidate();
        }
    }

    /**
     * Enabled showing a static image instead of an animation.
     * Calling this method disables future attempts to show the animation.
     */
    public void setStaticAnimation()
    {
        m_type = AnimationType.STATIC;
        m_videoUrl = null;
        removeView(m_play);
        invalidate();
    }

    /**
     * Sets an embedded MP4 video that will be played
     * when this view is clicked.
     * @param url Embedded MP4 URL
     */
    public void setMP4Animation(String url)
    {
        m_type = AnimationType.MP4;
        m_videoUrl = url;
        switchToStaticView();
        // The play image may already be shown, from an earlier call or the switch just above.
        removeView(m_play);
        addView(m_play);
        invalidate();
    }

    /**
     * Sets a video link that will be opened in an external player
     * when this view is clicked.
     *
     * @param url External MP4 URL
     */
    public void setExternalAnimation(String url)
    {
        m_type = AnimationType.EXTERNAL;
        m_videoUrl = url;
        switchToStaticView();
        // The play image may already be shown, from an earlier call or the switch just above.
        removeView(m_play);
        addView(m_play);
        invalidate();
    }

    /**
     * This class can respond to clicks to enable animated exercises
     * if configured here to play MP4 Video.
     * @param v
     * @see {@link AnimatedExerciseView#setMP4Animation(String)}}
     */
    @Override
    public void onClick(View v)
    {
        switch(m_view) {
        case STATIC:
            // Put yourself in animated mode.
            switchToAnimatedView();
            break;
        case ANIMATED:
            toggleAnimatedPlayback();
            break;
        case DISABLED:
            break;
        }
    }

    /**
     * Gets rid of the animated view, switching to a static view.
     */
    public void switchToStaticView()
    {
        // Only does work when leaving ANIMATED or DISABLED; a view already showing its static
        // image is left untouched.
        if (m_view != CurrentView.STATIC) {
            m_view = CurrentView.STATIC;
            m_animReady = false;
            m_player.release();
            m_player = null;
            // Clean up the previous video surface.
            if (m_video != null) {
                m_video.setVisibility(View.GONE);
                removeView(m_video);
                m_video = null;
            }
            m_video_surface = null;
            removeView(m_progress);
            // Puts the play overlay back so the next click can start the animation again.
            addView(m_play);
        }
    }


    /**
     * Take the animated exercise in viewer to the animated view.
     */
    public void switchToAnimatedView()
    {
        switch(m_type) {
        case MP4:
            startAnimation();
            break;
        case EXTERNAL:
            startExternalAnimation();
            break;
        default:
            break;
        }
    }

    /**
     * Returns whether the receiver is in animated playback.
     * @return true if this exercise is being animated.
     */
    public boolean isPlaying()
    {
        // True only while a video view exists and its surface has been handed over; a view still
        // waiting for its surface is not playing.
        return m_video != null && m_video_surface != null;
    }

    /**
     * Runs twice per playback: the first call finds no surface and only creates the view, and the
     * surface callback calls back in to attach the player and start preparing asynchronously.
     */
    protected void startAnimation()
    {
        if (m_type == AnimationType.MP4 && m_videoUrl != null) {
            // Any previous player is released before a new one is made, so repeated surface
            // callbacks never leave two players holding the same surface.
            if (m_player != null) {
                m_player.reset();
                m_player.release();
            }
            m_player = new MediaPlayer();
            if (m_video_surface == null)
                enableSurface();
            else {
                try {
                    m_player.setOnPreparedListener(this);
                    m_player.setLooping(true);
                    if (m_video_surface instanceof Surface)
                        m_player.setSurface((Surface)m_video_surface);
                    if (m_video_surface instanceof SurfaceHolder)
                        m_player.setDisplay((SurfaceHolder)m_video_surface);
                    m_player.setDataSource(getContext(), Uri.parse(m_videoUrl));
                    m_player.prepareAsync();
                }
                catch(Exception e) {
                    Log.e("RenviZo", "Failed to start video playback", e);
                }
            }
        }
    }

    /**
     * Only one view may animate at a time: the static field tracks the active one and this stops
     * it before taking over.
     */
    protected void enableSurface()
    {
        if (m_video_surface == null) {
            // Before anything else, switch back to static view any other
            // previous animated view.
            if (s_currentAnimation != null && s_currentAnimation.isPlaying())
                s_currentAnimation.switchToStaticView();
            s_currentAnimation = this;
            m_view = CurrentView.ANIMATED;
            // Level 14 and up use a TextureView, which scrolls and clips with its parent; older
            // levels fall back to a SurfaceView.
            if (Build.VERSION.SDK_INT >= 14)
                m_video = enableSurface_14();
            else
                m_video = enableSurface_1();
            // The progress spinner is added after the video so it draws on top of it until the
            // player is prepared.
            addView(m_video);
            addView(m_progress);
            removeView(m_play);
            requestLayout();
        }
    }

    /**
     * Get a surface view for android SDK 1-13
     *
     * @return A view that will playback this video
     */
    @SuppressWarnings("deprecation")
    protected View enableSurface_1()
    {
        SurfaceView video = new SurfaceView(getContext());
        video.getHolder().addCallback(new SurfaceHolder.Callback()
        {
            public void surfaceCreated(SurfaceHolder holder) {
                // Both created and changed callbacks restart playback, so each surface resize
                // makes a fresh player.
                m_video_surface = holder;
                startAnimation();
            }
            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
                m_video_surface = holder;
                startAnimation();
            }
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        // Push buffers is the surface type older platform levels need for a SurfaceView fed by
        // MediaPlayer.
        video.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        return video;
    }

    /**
     * Get a texture view for android SDK 14-Current
     *
     * @return A view that will playback this video
     */
    @SuppressLint("NewApi")
	protected View enableSurface_14()
    {
        TextureView video = new TextureView(getContext());
        video.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
        {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
            {
                // The surface is wrapped here, so startAnimation sees a Surface and calls
                // setSurface rather than setDisplay.
                m_video_surface = new Surface(surface);
                startAnimation();
            }
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
            {
                // A size change restarts playback from scratch with a new player.
                startAnimation();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
            {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface)
            {

            }
        });
        return video;
    }

    /**
     * Use this method to switch between playing and pausing
     * the video playback after it's been started.
     */
    public void toggleAnimatedPlayback()
    {
        // Ignored until onPrepared has run; pausing or starting an unprepared player is an illegal
        // state in MediaPlayer.
        if (m_player != null && m_video_surface != null &&
                m_animReady && m_view == CurrentView.ANIMATED) {
            if (m_player.isPlaying())
                m_player.pause();
            else
                m_player.start();
        }
    }

    protected void startExternalAnimation()
    {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(m_videoUrl));
            getContext().startActivity(intent);
        }
        catch(ActivityNotFoundException e) {
            new AlertDialog.Builder(getContext())
            .setTitle(R.string.dialog_error)
            .setMessage(R.string.training_as_error_openVideoLink)
            .show();
        }
    }

    /**
     * Called on the main thread once prepareAsync finishes; playback starts right away and loops,
     * as set in startAnimation.
     */
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        m_animReady = true;
        m_player.start();
        removeView(m_progress);
    }


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        int minw = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        int minh = getPaddingTop() + getPaddingBottom() + getSuggestedMinimumHeight();
        int wm = MeasureSpec.getMode(widthMeasureSpec);
        int hm = MeasureSpec.getMode(heightMeasureSpec);

        // With no width limit the view falls back to the default size in pixels, and with no
        // height limit it copies the width to stay square.
        int w = (wm == MeasureSpec.UNSPECIFIED) ? LayoutTools.getPixels(getContext(), DEFAULT_SIZE_DP) :
            Math.max(minw, MeasureSpec.getSize(widthMeasureSpec));
        int h = (hm == MeasureSpec.UNSPECIFIED) ? w :
            Math.max(minh, MeasureSpec.getSize(heightMeasureSpec));

        // See if we must keep a square view.
        // If we don't accept any other measure, keep bounds even.
        if (h < w && wm != MeasureSpec.EXACTLY)
            w = h;
        else if (w < h && hm != MeasureSpec.EXACTLY)
            h = w;

        setMeasuredDimension(w, h);
        measureAnimation(w, h);
        measureAnimationProgress(w, h);
    }

    public int getPaddedWidthMeasureSpec(int width)
    {
        return MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(),
                                           MeasureSpec.EXACTLY);
    }

    public int getPaddedHeightMeasureSpec(int height)
    {
        return MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(),
                                           MeasureSpec.EXACTLY);
    }

    protected void measureAnimation(int w, int h)
    {
        int cw = getPaddedWidthMeasureSpec(w);
        int ch = getPaddedHeightMeasureSpec(h);

        if (m_static != null) {
            m_static.measure(cw, ch);
            m_play.measure(cw, ch);
        }
        if (m_video != null)
            m_video.measure(cw, ch);
    }

    protected void measureAnimationProgress(int w, int h)
    {
        int cw = w - getPaddingLeft() - getPaddingRight();
        int ch = h - getPaddingTop() - getPaddingBottom();
        // The spinner takes half the padded content box; layoutAnimationProgress centres it by
        // insetting a quarter on each side.
        m_progress.measure(MeasureSpec.makeMeasureSpec(cw/2, MeasureSpec.EXACTLY),
                           MeasureSpec.makeMeasureSpec(ch/2, MeasureSpec.EXACTLY));
    }

    @Override
    public int getSuggestedMinimumWidth()
    {
        return LayoutTools.getPixels(this, MIN_SIZE_DP);
    }

    @Override
    public int getSuggestedMinimumHeight()
    {
        return LayoutTools.getPixels(this, MIN_SIZE_DP);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        int cl = getPaddingLeft();
        int ct = getPaddingTop();
        int cr = (right-left) - getPaddingRight();
        int cb = (bottom-top) - getPaddingBottom();

        layoutAnimation(cl, ct, cr, cb);
        layoutAnimationProgress(cl, ct, cr, cb);
    }

    protected void layoutAnimation(int cl, int ct, int cr, int cb)
    {
        if (m_static != null) {
            m_static.layout(cl, ct, cr, cb);
            m_play.layout(cl, ct, cr, cb);
        }
        if (m_video != null)
            m_video.layout(cl, ct, cr, cb);
    }

    protected void layoutAnimationProgress(int cl, int ct, int cr, int cb)
    {
        // A quarter inset on each side leaves the middle half, e.g. a 400 px box gives the spinner
        // 100..300.
        int cx = (cr-cl)/4;
        int cy = (cb-ct)/4;
        m_progress.layout(cl+cx, ct+cy, cr-cx, cb-cy);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(this);
        // The static image view exists only while attached, so measure and layout skip it when it
        // is null.
        enableView();
    }

    /**
     * When scrolling on parent view, we must disable current animation.
     */
    @Override
    public void onScrollChanged()
    {
        switchToStaticView();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnScrollChangedListener(this);
        // The shared pointer is cleared so a detached view is not kept alive or asked to stop
        // later.
        if (s_currentAnimation == this)
            s_currentAnimation = null;
        // A playing video goes back to its static image, releasing the player; a click starts it again.
        switchToStaticView();
        disableView();
        super.onDetachedFromWindow();
    }

    @SuppressLint("NewApi")
	@Override
    public boolean shouldDelayChildPressedState()
    {
        return false;
    }
}
