/*
 * Draws a circular track with a round-capped arc over it whose sweep is progress divided by max,
 * starting at the top and running clockwise. startLoading runs a linear ValueAnimator. Every frame
 * goes through setProgressInternal, which stores the value, tells the listener when the
 * whole-number part changes and redraws. resetProgress takes the same path back to 0. One animator
 * is held at a time, and it is cancelled when replaced, reset or the view is detached; pauseAnim
 * suspends it but keeps it.
 */
package com.dravitra.larkapp.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dravitra.larkapp.R;

/**
 * A progress ring that animates towards a target value and reports each new whole value that a
 * frame reaches.
 * The same progress API as WaveView, drawn as a plain arc.
 */
public class CircleProgressView extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * Defaults to 100; a max of 0 or below makes onDraw draw no progress arc.
     */
    private int max = 100;
    private float progress;
    /**
     * Starts at -1, so the first value set is reported even when it is 0.
     */
    private int lastReported = -1;
    private ValueAnimator mAnimator;
    private ProgessListener mListener;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A 6 dp stroke converted to pixels and given to both paints, so the arc lies exactly over
        // the track.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(getResources().getColor(R.color.color_progress_track));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(getResources().getColor(R.color.color_progress));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgessListener(ProgessListener listener) {
        this.mListener = listener;
    }

    /**
     * Animates from the current progress to the target over duration ms; a target not above the
     * current progress is ignored. A running animation is replaced.
     */
    public void startLoading(int target, int duration) {
        // Compared with the float progress: at 40.5 a target of 40 is ignored, while 41 animates
        // from 40.5.
        if (target <= progress) return;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current progress, so a new target continues from where the ring stands
        // instead of jumping back.
        mAnimator = ValueAnimator.ofFloat(progress, target);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is a Float because the animator was built with ofFloat.
                setProgressInternal((float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    public void pauseAnim() {
        if (mAnimator != null) {
            // Pausing keeps the animator; a later startLoading cancels it and animates from the
            // paused progress.
            mAnimator.pause();
        }
    }

    /**
     * Stops any animation and goes back to 0.
     */
    public void resetProgress() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        setProgressInternal(0);
    }

    private void setProgressInternal(float value) {
        progress = value;
        // Truncates, so 41.9 reports 41. A frame that jumps from 41.9 to 43.2 reports only 43,
        // skipping 42.
        int whole = (int) value;
        if (whole != lastReported) {
            lastReported = whole;
            if (mListener != null) {
                mListener.onProgressListener(whole);
            }
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            // Cancelled on detach so the update listener stops calling setProgressInternal while
            // the view is off screen.
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mTrackPaint.getStrokeWidth() / 2;
        // The largest square that fits the padded area, centred along the longer side; a 200×120
        // view with no padding gives size 120, left 40, top 0.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // Inset by half the stroke so the thick line stays inside the square and is not clipped at
        // its edges.
        mOval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
        // Clamped to 0..1, so progress 150 of max 100 draws a full circle; the sweep starts at
        // -90, the top of the circle.
        float fraction = max > 0 ? Math.max(0, Math.min(1, progress / max)) : 0;
        canvas.drawArc(mOval, -90, 360 * fraction, false, mProgressPaint);
    }

    public interface ProgessListener {
        void onProgressListener(int progress);
    }
}
