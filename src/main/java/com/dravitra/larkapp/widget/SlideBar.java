/*
 * Draws 26 letters in equal rows over the padded height and maps a touch's y to a row index,
 * clamped to the first and last letter. mTouchedIndex holds the row under the finger, or -1 with
 * no touch. onTouchEvent updates it and invalidates, and onDraw reads it to shade the background
 * and colour that letter. The listener hears each change of row while the finger is down, plus one
 * final report on lift or cancel.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical A-Z index. Touching or sliding over it reports the letter under the finger with
 * isTouched true; lifting the finger reports the last letter with isTouched false.
 */
public class SlideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangeListenner mListener;
    /**
     * -1 means no finger is on the bar; 0 to 25 index into LETTERS.
     */
    private int mTouchedIndex = -1;

    public SlideBar(Context context) {
        this(context, null);
    }

    public SlideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 12sp converted to pixels. onMeasure derives the bar's size from this text size.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListenner listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is two text sizes wide and 1.5 text sizes per letter high, plus
        // padding; resolveSize then lets the parent's spec cap or override it. With a 36px text
        // size that gives a width of 72 and a height of 36*1.5*26 = 1404, each plus padding.
        int width = (int) (mPaint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
        int height = (int) (mPaint.getTextSize() * 1.5f * LETTERS.length) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float rowHeight() {
        // Every row gets the same height. The result is zero or negative when the view has no
        // content height yet.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTouchedIndex >= 0) {
            canvas.drawColor(0x33000000);
        }
        float row = rowHeight();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mTouchedIndex ? Color.rgb(0x1E, 0x88, 0xE5) : Color.rgb(0x66, 0x66, 0x66));
            float centerY = getPaddingTop() + row * (i + 0.5f);
            // Shifting the baseline by half of ascent plus descent centres each glyph vertically
            // on centerY.
            canvas.drawText(LETTERS[i], x, centerY - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float row = rowHeight();
        // With no row height there is no meaningful index, so the event is left unconsumed.
        if (row <= 0) return false;
        int index = (int) ((event.getY() - getPaddingTop()) / row);
        // Out-of-range touches clamp to the ends. With a row of 50 and top padding 10, y = -20
        // gives (int)(-0.6) = 0, and y = 2000 gives 39, which clamps to 25.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Only changes of row are reported, so sliding within one letter fires no repeated
                // callbacks.
                if (index != mTouchedIndex) {
                    mTouchedIndex = index;
                    invalidate();
                    if (mListener != null) mListener.onTouchLetterChange(true, LETTERS[index]);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Falls back to the row under the lift point when no letter was recorded during
                // the touch.
                int last = mTouchedIndex >= 0 ? mTouchedIndex : index;
                mTouchedIndex = -1;
                invalidate();
                if (mListener != null) mListener.onTouchLetterChange(false, LETTERS[last]);
                // Only a lift counts as a click; a cancel does not.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * isTouched is true for each row change during a touch, and false exactly once on lift or
     * cancel.
     */
    public interface OnTouchLetterChangeListenner {
        void onTouchLetterChange(boolean isTouched, String letter);
    }
}
