package com.dravitra.larkapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitra.larkapp.R;

/**
 * The screens' title bar: a back button (iv_left), an optional left text (tv_left), a centre
 * title, and on the right an optional icon (iv_right) and text (tv_right). Clicks are wired by
 * the screens through these ids inside appbar_root_rl_ff91090. XML sets ab_centerText,
 * ab_leftText, ab_rightIcon, ab_rightText and ab_showLeft (false hides the back button).
 */
public class AppBar extends FrameLayout {

    private ImageView ivLeft;
    private TextView tvLeft;
    private TextView tvCenter;
    private ImageView ivRight;
    private TextView tvRight;

    public AppBar(Context context) {
        this(context, null);
    }

    public AppBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_app_bar, this);
        ivLeft = findViewById(R.id.iv_left);
        tvLeft = findViewById(R.id.tv_left);
        tvCenter = findViewById(R.id.tv_center);
        ivRight = findViewById(R.id.iv_right);
        tvRight = findViewById(R.id.tv_right);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppBar, defStyleAttr, 0);
        setCenterText(a.getString(R.styleable.AppBar_ab_centerText));
        setLeftText(a.getString(R.styleable.AppBar_ab_leftText));
        setRightIcon(a.getDrawable(R.styleable.AppBar_ab_rightIcon));
        setRightText(a.getString(R.styleable.AppBar_ab_rightText));
        ivLeft.setVisibility(a.getBoolean(R.styleable.AppBar_ab_showLeft, true) ? VISIBLE : GONE);
        a.recycle();
    }

    public void setCenterText(String text) {
        tvCenter.setText(text);
    }

    /**
     * Null or empty hides the right text.
     */
    public void setRightText(CharSequence text) {
        tvRight.setText(text);
        tvRight.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private void setLeftText(CharSequence text) {
        tvLeft.setText(text);
        tvLeft.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private void setRightIcon(Drawable drawable) {
        ivRight.setImageDrawable(drawable);
        ivRight.setVisibility(drawable == null ? GONE : VISIBLE);
    }
}
