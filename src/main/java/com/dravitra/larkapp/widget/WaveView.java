/*
 * Draws a circular progress gauge: a disc holding a moving wave whose level follows progress /
 * max, an outer arc that grows clockwise from the top with a dot at its tip, and a percentage
 * label. onSizeChanged derives all geometry from the view size. On the first draw, or after
 * releaseAnim, onDraw starts a looping animator whose listener recomputes the wave height, label,
 * arc segment and dot position from progress and max, then requests a redraw. setProgress and
 * setMax change the inputs directly, while startLoading tweens progress with a second animator.
 * Visibility changes pause and resume both animators, and detaching cancels them.
 */
package com.dravitra.larkapp.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.dravitra.larkapp.R;

/**
 水球 进度动画，圆圈动画，还有进度文字动画
 水球波动动画通过View的onDraw()中的二次贝塞尔曲线（Path）实现
 */
public class WaveView extends View {

    /**
     * animator loops the wave offset and, on every frame, derives everything drawn from progress
     * and max; mLocalAnimator only tweens the progress value for startLoading.
     */
    private ValueAnimator animator, mLocalAnimator;
    private Paint mPaint, mLinePaint, mCirclePaint, mTextPaint;
    /**
     * 振幅
     */
    private int waveAmplitude;
    /**
     * 波浪的水平偏移量
     */
    private int mOffset;
    /**
     * 波浪的高度
     */
    private int mWaveHeight;
    private Path mPath, mLinePath;
    private PathMeasure mPathMeasure;
    private int circleRadius;
    private boolean mMIsAnimatorPlaying;
    private String mText;
    private int dotRadious;
    private String TAG = getClass().getSimpleName();
    /**
     * The drawn fraction is progress / max, clamped to 0..1 in the wave listener, so these two may
     * be set in any order; a negative ratio shows an empty gauge and one above 1 shows a full one.
     */
    private float progress, max;
    /**
     * Receives the tip of the progress arc from getPosTan; the dot is drawn there.
     */
    private float[] pos = new float[2];
    private float textSize;
    @ColorInt
    private int colorInt;
    private double STROKE_WIDTH_FACTOR;//边框宽度相对半径的系数
    /**
     * Right and bottom edges of the circle (centre plus circleRadius); the wave path spans
     * horizontally from -x to x and its floor lies at y.
     */
    int x, y;

    /**
     * Attributes are read by index (0 colour, 1 stroke factor, 2 text size in pixels with a
     * default of 16) and must be read before init(), which copies the colour and text size into
     * the paints.
     */
    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WaveView);
        textSize = array.getDimension(2, 16f);
        colorInt = array.getColor(0, Color.parseColor("#4DC1AD"));
        STROKE_WIDTH_FACTOR = array.getFloat(1, 0.1f);
        array.recycle();
        init();
    }

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    private void init() {
        double a = Math.random();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 关闭硬件加速
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        //画水波的画笔
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // onDraw overwrites this colour on every frame (first white, then the wave colour), so it
        // is only a starting value.
        mPaint.setColor(colorInt);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(colorInt);

        //画圆圈的画笔
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(colorInt);
        mCirclePaint.setStyle(Paint.Style.STROKE);

        //画文字的画笔
        mTextPaint = new Paint();
        mTextPaint.setColor(colorInt);
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setAntiAlias(true);
        Log.d(TAG, "init: " + textSize + "   " + a);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        //水平偏移量
        mOffset = 0;
        //波浪的高度
        mWaveHeight = 0;

        //realize wave drawing
        mPath = new Path();
        mLinePath = new Path();
        // Measures the progress ring built in onSizeChanged; the wave listener cuts segments from
        // it.
        mPathMeasure = new PathMeasure();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //圆圈半径
        circleRadius = (int) (Math.min((getWidth() - getPaddingLeft() - getPaddingRight()),
                (getHeight() - getPaddingTop() - getPaddingBottom())) / 3);
        //波浪振幅
        waveAmplitude = (int) (circleRadius * 0.2);
        // For example, a 300 x 300 view with no padding and the default factor 0.1 gives
        // circleRadius 100, waveAmplitude 20, ring stroke 10, line stroke 5, dotRadious 500 / 85 =
        // 5 and x = y = 250.
        float strokePxFloat = (float) (circleRadius * STROKE_WIDTH_FACTOR);
        //圆圈的画笔宽度
        mCirclePaint.setStrokeWidth(strokePxFloat);
        //线条的画笔宽度
        mLinePaint.setStrokeWidth(strokePxFloat / 2);
        dotRadious = 5 * circleRadius / 85;

        x = getWidth() / 2 + circleRadius;
        y = getHeight() / 2 + circleRadius;
        // The progress ring lies outside the circle at radius 1.5 * circleRadius, inset by v (half
        // the line stroke) and by the dot radius: 150 - 2.5 - 5 = 142.5 in the example. The line
        // and the dot therefore stay within a square of side 3 * circleRadius around the centre.
        Path path = new Path();
        float v = strokePxFloat / 4;
        path.addArc(new RectF(getWidth() / 2 - ((circleRadius * 3) / 2) +
                v + (float) dotRadious,
                getHeight() / 2 - ((circleRadius * 3) / 2) +
                        v + (float) dotRadious,
                getWidth() / 2 + ((circleRadius * 3) / 2) -
                        v - (float) dotRadious,
                getHeight() / 2 + ((circleRadius * 3) / 2) -
                        v - (float) dotRadious)
                , 270, 360);
        // Angle 270 is the top, so segments taken from distance 0 grow clockwise from twelve
        // o'clock.
        mPathMeasure.setPath(path, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //清空Path中的内容
        mPath.reset();
        // The drawing below goes into an offscreen layer, so the SRC_IN wave is composited only
        // against the circle drawn here; restoreToCount then merges the layer into the canvas.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        /*因为圆的描边一半再外，一半再内，所以圆的半径即为原圆半径的（1-STROKE_WIDTH_FACTOR/2）倍,区域的半径（即内圈是未描边的）*/
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float) (circleRadius * (1 - STROKE_WIDTH_FACTOR / 2)), mCirclePaint);

        //因为圆的描边一半再外，一半再内,加1不描边的区域，外圈需要留一像素的空隙；又因为像素为整数，没办法表示小数的像素，所以加1
        mPaint.setColor(Color.WHITE);
        // In the example the ring's centre line is at radius 95 and its stroke covers 90 to 100;
        // this white disc of radius 96 fills the inside and overlaps the stroke.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float) (circleRadius * (1 - STROKE_WIDTH_FACTOR / 2) + 1), mPaint);

        // SRC_IN keeps the wave only where the layer already has pixels, that is, the white disc
        // and the ring, so the rectangular wave path is cut to the circle.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The white disc and the wave share this paint, so the colour must be reset after the disc
        // on every draw.
        mPaint.setColor(colorInt);

        // The wave is a closed shape. It runs from the right end of the surface down to the floor
        // at y, across to -(x + mOffset), up to the surface, then along four quadratic curves back
        // to the start.
        mPath.moveTo(x + mOffset, y - mWaveHeight);

        mPath.lineTo(x + mOffset, y);
        mPath.lineTo(-(x + mOffset), y);
        mPath.lineTo(-(x + mOffset), y - mWaveHeight);

        //利用二次贝塞尔曲线来绘制水波
        mPath.quadTo(-x * 3 / 4 + mOffset, y - mWaveHeight + waveAmplitude, -x / 2 + mOffset, y - mWaveHeight);
        // Each pair of curves spans x pixels, one dipping by waveAmplitude and one rising by it,
        // so the surface repeats every x; sliding mOffset from 0 to x therefore loops without a
        // visible jump.
        mPath.quadTo(-x / 4 + mOffset, y - mWaveHeight - waveAmplitude, 0 + mOffset, y - mWaveHeight);

        mPath.quadTo(x / 4 + mOffset, y - mWaveHeight + waveAmplitude, x / 2 + mOffset, y - mWaveHeight);

        mPath.quadTo(x * 3 / 4 + mOffset, y - mWaveHeight - waveAmplitude, x + mOffset, y - mWaveHeight);

        //闭合Path，起点和终点连线
        mPath.close();
        // 绘制波浪
        canvas.drawPath(mPath, mPaint);

        // The line paint is switched to stroke for the arc and then to fill for the dot at its
        // tip; neither uses the SRC_IN mode.
        mLinePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mLinePath, mLinePaint);
        mLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(pos[0], pos[1], dotRadious, mLinePaint);

        // Runs on the first draw and again after releaseAnim clears animator; later frames are
        // driven by this animator's postInvalidate.
        if (!mMIsAnimatorPlaying || animator == null) {
            mMIsAnimatorPlaying = true;
            // Each cycle shifts the wave by one period x over 1500 ms and repeats without end.
            animator = ValueAnimator.ofInt(0, x);
            animator.setDuration(1500);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mOffset = (int) animation.getAnimatedValue();
                    // With progress 50 and max 100, a = 0.5: mWaveHeight becomes 100 for
                    // circleRadius 100, which puts the surface at the circle's centre, the label
                    // reads 50%, and the arc covers half the ring.
                    double job = Math.max(0, progress / max);
                    double a = Math.min(job, 1);
                    mWaveHeight = (int) (2 * a * circleRadius);
                    mText = (int) (a * 100) + "%";
                    // Once the surface is above the centre, the label drawn at the centre lies on
                    // the wave colour, so it switches to white.
                    if (mWaveHeight > circleRadius) {
                        mTextPaint.setColor(Color.WHITE);
                    } else {
                        mTextPaint.setColor(colorInt);
                    }

                    mLinePath.reset();

                    // The arc is cut from the start of the ring in proportion to a, and getPosTan
                    // writes the point at the same distance into pos for the dot.
                    mPathMeasure.getSegment(0, (float) (mPathMeasure.getLength() * a),
                            mLinePath, true);

                    mPathMeasure.getPosTan((float) (mPathMeasure.getLength() * a),
                            pos, null);

                    // Appends a zero-length line after the extracted segment; the drawn shape is
                    // unchanged.
                    mLinePath.rLineTo(0, 0);

                    // Schedules onDraw, which redraws using the values just computed.
                    postInvalidate();
                }
            });
            animator.start();
        }
        //绘制文字
        canvas.drawText(mText, getWidth() / 2,
                (((getHeight() / 2) + (mTextPaint.getFontMetrics().bottom - mTextPaint.getFontMetrics().top) / 2)
                        - mTextPaint.getFontMetrics().bottom), mTextPaint);
        // Clearing the mode lets the next onDraw paint the white disc normally before SRC_IN is
        // set again.
        mPaint.setXfermode(null);
        mTextPaint.setXfermode(null);

        canvas.restoreToCount(saveCount);
    }

    /**
     * 最大值
     */
    public void setMax(int max) {
        // Read only in the wave listener, so the change shows on the next wave frame; nothing is
        // redrawn here.
        this.max = max;
    }

    /**
     * 添加进程/更新进度
     *
     * @param percentage 当前进度
     */
    public void setProgress(int percentage) {
        // Sets progress at once without tweening; startLoading animates to a target instead.
        this.progress = percentage;
    }


    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.VISIBLE) {

            restartAnim();

        } else {
            pauseAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseAnim();
    }

    /**
     * Tweens progress from its current value to the target over duration milliseconds, and the
     * wave listener reads it each frame. The request is ignored while the view is not VISIBLE or
     * when the target is not above the current progress, so this method only raises the level.
     */
    public void startLoading(float progress, int duration) {

        if (getVisibility() != View.VISIBLE) {
            Log.d(TAG, "startLoading: 1");
            return;
        }

        //如果当前地进度大于将要到达的进度，则不进行执行动画
        if (this.progress >= progress) {
            Log.d(TAG, "startLoading: 2 " + this.progress + " " + progress);
            return;
        }

        //如果当前动画正在执行，先取消之前的动画
        if (mLocalAnimator != null && mLocalAnimator.isRunning()) {
            Log.d(TAG, "startLoading: 3");
            mLocalAnimator.cancel();
        }
        Log.d(TAG, "startLoading:4 " + progress);
        //开始执行动画
        mLocalAnimator = ValueAnimator.ofFloat(this.progress, progress);
        mLocalAnimator.setDuration(duration);
        mLocalAnimator.setInterpolator(new LinearInterpolator());
        mLocalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                WaveView.this.progress = (float) animation.getAnimatedValue();
            }
        });
        mLocalAnimator.start();
    }

    public void pauseAnim() {
        Log.d(TAG, "pauseAnim: ");
        // Before the first draw animator is still null, so only a running tween can be paused
        // then.
        if (animator != null) {
            //暂停动画
            animator.pause();
        }
        if (mLocalAnimator != null) {
            mLocalAnimator.pause();
        }
    }

    public void restartAnim() {
        Log.d(TAG, "restartAnim: ");
        if (animator != null) {
            Log.d(TAG, "restartAnim: 22222");
            //恢复动画
            animator.resume();
        }
        if (mLocalAnimator != null) {
            mLocalAnimator.resume();
        }
    }

    /**
     * After this the wave animator is recreated on the next draw.
     */
    public void releaseAnim() {
        Log.d(TAG, "releaseAnim: ");
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Clearing mLocalAnimator means later pause and resume calls skip it until startLoading
        // creates a new one.
        if (mLocalAnimator != null) {
            mLocalAnimator.cancel();
            mLocalAnimator = null;
        }
    }

    //可选 进度未满停止并清零
    public void resetProgress() {

        // The tween is stopped first, otherwise its next update would overwrite the zero; the wave
        // drains on the wave animator's next frame.
        if (mLocalAnimator != null) {
            mLocalAnimator.cancel();
            mLocalAnimator = null;
        }
        this.progress = 0;
    }

}
