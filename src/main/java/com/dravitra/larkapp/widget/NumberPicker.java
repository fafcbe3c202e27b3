/*
 * Draws a three-row wheel by hand and keeps the chosen value, not a scroll position, as its state:
 * mValue plus a pixel offset in mScrollOffset. onTouchEvent passes drags straight to
 * scrollWheelBy. Flings, taps on the outer rows and releases become Scroller runs, and
 * computeScroll feeds each frame of a run into the same scrollWheelBy. Each time the offset passes
 * half a row, scrollWheelBy steps the value and tells the value listener. The Scroller mode
 * decides the ending: a fling ends in snap, which centres the nearest row, and a snap or step
 * comes to rest and reports the idle scroll state.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.dravitra.larkapp.R;

/**
 * A wheel of the integer values min..max, three rows tall, whose middle row is the value. Values
 * start at 1 (min and max are 1 until set, or np_min / np_max in XML). With displayed values set,
 * value v shows displayedValues[v - min]. Drag or fling to scroll, tap the upper or lower row to
 * step by one; the wheel wraps around when it holds more values than rows.
 */
public class NumberPicker extends View {

    public interface OnValueChangeListener {
        /**
         * Called for every value the user scrolls through, not for setValue.
         */
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChange(NumberPicker view, int scrollState);
    }

    /**
     * The rows visible at once: the view is this many rows tall, and the wheel wraps only when it
     * holds more values than this.
     */
    private static final int WHEEL_ITEM_COUNT = 3;
    private static final int SNAP_DURATION = 300;

    /**
     * What the running Scroller is for: a FLING run is followed by a snap, an ADJUST run (snap or
     * one-row step) ends at rest, and NONE makes computeScroll do nothing.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_FLING = 1;
    private static final int MODE_ADJUST = 2;

    private int mMinValue = 1;
    private int mMaxValue = 1;
    private int mValue = 1;
    private String[] mDisplayedValues;

    private OnValueChangeListener mOnValueChangeListener;
    private OnScrollListener mOnScrollListener;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint();
    private int mTextColor = Color.GRAY;
    private int mSelectedTextColor = Color.BLACK;
    private final float mTextSize;
    private final float mSelectedTextSize;
    private final float mDefaultItemHeight;

    /**
     * One row's height in pixels, set from the laid-out size; while it is 0, drawing and touch do
     * nothing.
     */
    private int mItemHeight;
    /**
     * How far the wheel is moved down from rest, in pixels; kept within half a row.
     */
    private float mScrollOffset;

    private final Scroller mScroller;
    private int mScrollerMode = MODE_NONE;
    /**
     * The Scroller reports positions from 0, so each frame passes only the difference from this
     * last position to scrollWheelBy.
     */
    private int mLastScrollerY;

    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinimumFlingVelocity;
    private final int mMaximumFlingVelocity;
    private float mDownY;
    private float mLastY;
    /**
     * Set once the finger passes touch slop, or at once when a touch stops a running scroll; on
     * release it chooses between fling or snap and a tap.
     */
    private boolean mBeingDragged;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        mSelectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        mDefaultItemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        mDividerPaint.setColor(Color.LTGRAY);
        mDividerPaint.setStrokeWidth(Math.max(1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())));
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker, defStyleAttr, 0);
        mMinValue = a.getInt(R.styleable.NumberPicker_np_min, 1);
        // max is raised to min when smaller, so the range always holds at least one value.
        mMaxValue = Math.max(mMinValue, a.getInt(R.styleable.NumberPicker_np_max, mMinValue));
        a.recycle();
        mValue = mMinValue;

        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // Velocity is capped at a quarter of the platform maximum, which keeps flings short.
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity() / 4;
        mScroller = new Scroller(context, null, true);
        setClickable(true);
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Clamped to min..max; listeners are not told.
     */
    public void setValue(int value) {
        // With range 1..12, setValue(15) gives 12 and setValue(-3) gives 1.
        mValue = Math.max(mMinValue, Math.min(mMaxValue, value));
        invalidate();
    }

    public int getMinValue() {
        return mMinValue;
    }

    public void setMinValue(int minValue) {
        mMinValue = minValue;
        // Raises max to a new higher min, then clamps the value into the new range.
        if (mMaxValue < mMinValue) mMaxValue = mMinValue;
        setValue(mValue);
        requestLayout();
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = Math.max(mMinValue, maxValue);
        setValue(mValue);
        requestLayout();
    }

    public String[] getDisplayedValues() {
        return mDisplayedValues;
    }

    public void setDisplayedValues(String[] displayedValues) {
        mDisplayedValues = displayedValues;
        // The labels affect the measured width, so the view is laid out again.
        requestLayout();
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setDividerColor(int color) {
        mDividerPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
        invalidate();
    }

    private boolean wraps() {
        // A range of 1..3 holds three values and stops at its ends; 1..4 wraps.
        return mMaxValue - mMinValue + 1 > WHEEL_ITEM_COUNT;
    }

    /**
     * The value k rows away from the current one, or null past an end of a wheel that does not
     * wrap.
     */
    private Integer valueAt(int k) {
        int v = mValue + k;
        if (v < mMinValue || v > mMaxValue) {
            if (!wraps()) return null;
            int count = mMaxValue - mMinValue + 1;
            // The second modulo keeps the result non-negative below min: in 1..12, value 1 with k
            // = -1 gives v = 0, then ((-1 % 12) + 12) % 12 = 11, so v = 12.
            v = mMinValue + (((v - mMinValue) % count) + count) % count;
        }
        return v;
    }

    private String label(int value) {
        int index = value - mMinValue;
        // Falls back to the number when no labels are set or the array is shorter than the range.
        if (mDisplayedValues != null && index >= 0 && index < mDisplayedValues.length) {
            return mDisplayedValues[index];
        }
        return String.valueOf(value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mTextPaint.setTextSize(mSelectedTextSize);
        float widest = 0;
        // At most 200 labels are measured, at the larger selected size, so a very wide range does
        // not measure every value.
        for (int v = mMinValue; v <= mMaxValue && v - mMinValue < 200; v++) {
            widest = Math.max(widest, mTextPaint.measureText(label(v)));
        }
        // The widest label plus one default row height of side room; the height is three default
        // rows. resolveSize lets the parent's measure spec override both.
        int width = (int) (widest + mDefaultItemHeight) + getPaddingLeft() + getPaddingRight();
        int height = (int) (mDefaultItemHeight * WHEEL_ITEM_COUNT) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division; leftover pixels stay unused below the last row.
        mItemHeight = (h - getPaddingTop() - getPaddingBottom()) / WHEEL_ITEM_COUNT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mItemHeight <= 0) return;
        float top = getPaddingTop();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // The middle row's centre is 1.5 rows below the top padding, shifted by the scroll offset.
        float centerY = top + mItemHeight * 1.5f + mScrollOffset;
        // Two rows are drawn on each side of the middle because, with the offset up to half a row,
        // a fourth row partly enters the view.
        for (int k = -2; k <= 2; k++) {
            Integer v = valueAt(k);
            if (v == null) continue;
            boolean selected = k == 0;
            mTextPaint.setTextSize(selected ? mSelectedTextSize : mTextSize);
            mTextPaint.setColor(selected ? mSelectedTextColor : mTextColor);
            float y = centerY + k * mItemHeight;
            // Moves the baseline by half of ascent plus descent, so the text is centred vertically
            // on y.
            float baseline = y - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
            canvas.drawText(label(v), centerX, baseline, mTextPaint);
        }
        // The two dividers frame the middle row, which holds the value.
        float line1 = top + mItemHeight;
        float line2 = top + mItemHeight * 2;
        canvas.drawLine(getPaddingLeft(), line1, getWidth() - getPaddingRight(), line1, mDividerPaint);
        canvas.drawLine(getPaddingLeft(), line2, getWidth() - getPaddingRight(), line2, mDividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mItemHeight <= 0) return false;
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling parents from taking over the vertical gesture.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // A touch during a fling or step stops it and counts as a drag, so catching the
                // wheel does not register as a tap.
                if (!mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                    mScrollerMode = MODE_NONE;
                    mBeingDragged = true;
                    setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                } else {
                    mBeingDragged = false;
                }
                mDownY = y;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && Math.abs(y - mDownY) > mTouchSlop) {
                    mBeingDragged = true;
                    setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                if (mBeingDragged) {
                    scrollWheelBy(y - mLastY);
                    invalidate();
                }
                mLastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (mBeingDragged) {
                    // Pixels per second, capped at mMaximumFlingVelocity.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinimumFlingVelocity) {
                        fling(velocity);
                    } else {
                        snap();
                    }
                } else {
                    float top = getPaddingTop();
                    // A tap in the top row scrolls down one row so the previous value reaches the
                    // middle; a tap in the bottom row brings the next value. Either happens only
                    // if that neighbour exists.
                    if (y < top + mItemHeight && valueAt(-1) != null) {
                        step(mItemHeight);
                    } else if (y > top + mItemHeight * 2 && valueAt(1) != null) {
                        step(-mItemHeight);
                    } else {
                        // A tap on the middle row, or on an outer row with no value, only
                        // recentres.
                        snap();
                    }
                    // A tap counts as a click, so click listeners and accessibility services see
                    // it.
                    performClick();
                }
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture recentres, as a release without a fling would.
                snap();
                recycleVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Moves the wheel down by dy pixels (up when negative), changing the value each time a
     * neighbour reaches the middle; a wheel that does not wrap stops at its ends.
     */
    private void scrollWheelBy(float dy) {
        if (mItemHeight <= 0) return;
        mScrollOffset += dy;
        float half = mItemHeight / 2f;
        // With 44 px rows, an offset of 30 passes the 22 px half, so the previous value moves to
        // the middle and the offset becomes 30 - 44 = -14, leaving the text where the finger put
        // it.
        while (mScrollOffset > half) {
            Integer previous = valueAt(-1);
            // At an end of a wheel that does not wrap, the offset is zeroed and a running fling is
            // stopped.
            if (previous == null) {
                mScrollOffset = 0;
                stopScroller();
                break;
            }
            changeValue(previous);
            mScrollOffset -= mItemHeight;
        }
        while (mScrollOffset < -half) {
            Integer next = valueAt(1);
            if (next == null) {
                mScrollOffset = 0;
                stopScroller();
                break;
            }
            changeValue(next);
            mScrollOffset += mItemHeight;
        }
        // Also undoes a partial pull past an end: there is no neighbour on that side, so the
        // offset goes back to 0.
        if (mScrollOffset > 0 && valueAt(-1) == null || mScrollOffset < 0 && valueAt(1) == null) {
            mScrollOffset = 0;
        }
    }

    private void stopScroller() {
        if (!mScroller.isFinished()) mScroller.forceFinished(true);
    }

    private void changeValue(int newValue) {
        int old = mValue;
        mValue = newValue;
        // The listener is called only when the value really changes.
        if (mOnValueChangeListener != null && old != newValue) {
            mOnValueChangeListener.onValueChange(this, old, newValue);
        }
    }

    private void fling(int velocity) {
        mScrollerMode = MODE_FLING;
        mLastScrollerY = 0;
        // The fling starts from y = 0 with wide limits; scrollWheelBy enforces the wheel's own
        // ends.
        mScroller.fling(0, 0, 0, velocity, 0, 0, -100000, 100000);
        setScrollState(OnScrollListener.SCROLL_STATE_FLING);
        postInvalidateOnAnimation();
    }

    private void step(int dy) {
        mScrollerMode = MODE_ADJUST;
        mLastScrollerY = 0;
        // Subtracts the current offset so the wheel ends exactly one row from rest; with an offset
        // of 5 and 44 px rows, a tap on the top row scrolls 39 px.
        mScroller.startScroll(0, 0, 0, dy - Math.round(mScrollOffset), SNAP_DURATION);
        // A step reports the same scroll state as a fling.
        setScrollState(OnScrollListener.SCROLL_STATE_FLING);
        postInvalidateOnAnimation();
    }

    /**
     * Brings the nearest row to rest in the middle, then reports idle.
     */
    private void snap() {
        // An offset of -14 gives dy = 14, which brings the middle row back to rest.
        int dy = -Math.round(mScrollOffset);
        if (dy == 0) {
            mScrollOffset = 0;
            mScrollerMode = MODE_NONE;
            invalidate();
            // Nothing to move, so idle is reported at once.
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            return;
        }
        mScrollerMode = MODE_ADJUST;
        mLastScrollerY = 0;
        // A snap does not change the scroll state; the touch or fling state stays until the snap
        // run finishes.
        mScroller.startScroll(0, 0, 0, dy, SNAP_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScrollerMode == MODE_NONE) return;
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            // Passes only this frame's movement, which may step the value or stop the Scroller at
            // a wheel end.
            scrollWheelBy(y - mLastScrollerY);
            mLastScrollerY = y;
            invalidate();
        }
        if (mScroller.isFinished()) {
            if (mScrollerMode == MODE_FLING) {
                // When a fling ends, snap centres the nearest row, either by starting an adjust
                // run or by going idle at once.
                snap();
            } else {
                mScrollOffset = 0;
                mScrollerMode = MODE_NONE;
                invalidate();
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            }
        } else {
            postInvalidateOnAnimation();
        }
    }

    private void setScrollState(int scrollState) {
        // Only changes of state reach the scroll listener.
        if (mScrollState == scrollState) return;
        mScrollState = scrollState;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChange(this, scrollState);
        }
    }
}
