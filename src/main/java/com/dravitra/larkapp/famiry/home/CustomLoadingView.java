/*
 * Footer view for a TwinklingRefreshLayout load-more. It inflates view_loadingbottom as its only
 * child and shows refreshingStr (by default a Chinese "loading more" text) in that layout's text
 * view whenever the list is pulled up or released. startAnim, onFinish and reset do nothing, so
 * this class never animates the image view.
 */
package com.dravitra.larkapp.famiry.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IBottomView;
import com.dravitra.larkapp.R;

/**
 * 自定义底部加载视图
 */

public class CustomLoadingView extends FrameLayout implements IBottomView {
    private ImageView loadingView;
    private TextView refreshTextView;
    private String refreshingStr = "正在加载更多...";

    public CustomLoadingView(Context context) {
        this(context, null);
    }

    public CustomLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so init runs once for every way the view is created.
     */
    public CustomLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.view_loadingbottom, null);
        loadingView = view.findViewById(R.id.iv_loading);
        refreshTextView =  view.findViewById(R.id.tv);
        addView(view);
    }

    @Override
    public void startAnim(float maxHeadHeight, float currentBottomHeight) {
    }

    @Override
    public void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight) {
        refreshTextView.setText(refreshingStr);
    }

    @Override
    public void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight) {
        refreshTextView.setText(refreshingStr);
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void reset() {

    }

    /**
     * The new text appears only at the next pull-up or release callback, not right away.
     */
    public void setRefreshingStr(String pullingStr) {
        this.refreshingStr = pullingStr;
    }

    @Override
    public View getView() {
        // Returns the frame itself, which already holds the inflated layout.
        return this;
    }
}
