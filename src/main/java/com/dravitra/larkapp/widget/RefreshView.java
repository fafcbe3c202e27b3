/*
 * Supplies the header that the refresh layout drives through its IHeaderView callbacks. The
 * inflated layout gives an arrow, a progress view and a hint text, and each callback switches them
 * between three states. While pulling, a fraction of 1 or more flips the arrow and shows the
 * release hint. startAnim swaps the arrow for the progress view, and reset restores the pulling
 * state; the constructor calls reset so the first frame already shows that state.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitra.larkapp.R;
import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.OnAnimEndListener;

/**
 * Pull-to-refresh header for TwinklingRefreshLayout: an arrow and a hint while pulling (the arrow
 * turns up once releasing would refresh), a spinner while refreshing.
 */
public class RefreshView extends FrameLayout implements IHeaderView {

    private ImageView ivArrow;
    private View pbRefreshing;
    private TextView tvRefresh;
    /**
     * These hint texts are read once from resources. Being protected, a subclass can read or
     * replace them before the callbacks use them.
     */
    protected String pullDownStr;
    protected String releaseRefreshStr;
    protected String refreshingStr;

    public RefreshView(Context context) {
        this(context, null);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_refresh_header, this);
        ivArrow = findViewById(R.id.iv_refresh_arrow);
        pbRefreshing = findViewById(R.id.pb_refreshing);
        tvRefresh = findViewById(R.id.tv_refresh);
        pullDownStr = context.getString(R.string.refresh_pull_down);
        releaseRefreshStr = context.getString(R.string.refresh_release);
        refreshingStr = context.getString(R.string.refresh_refreshing);
        // Sets the starting visibility and text, so the progress view begins hidden whatever the
        // layout says.
        reset();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        // At fraction 0.6 the pull-down hint shows and the arrow sits at 0 degrees. From 1.0 on,
        // the release hint shows and the arrow turns 180 degrees.
        tvRefresh.setText(fraction < 1f ? pullDownStr : releaseRefreshStr);
        ivArrow.setRotation(fraction < 1f ? 0 : 180);
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        // Only a release below 1 reverts the hint. A release past the threshold keeps the release
        // hint until startAnim replaces it.
        if (fraction < 1f) {
            tvRefresh.setText(pullDownStr);
            ivArrow.setRotation(0);
        }
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        tvRefresh.setText(refreshingStr);
        ivArrow.setVisibility(GONE);
        pbRefreshing.setVisibility(VISIBLE);
    }

    @Override
    public void onFinish(OnAnimEndListener animEndListener) {
        // There is no finish animation, so the listener is told at once that it has ended.
        animEndListener.onAnimEnd();
    }

    @Override
    public void reset() {
        ivArrow.setRotation(0);
        ivArrow.setVisibility(VISIBLE);
        pbRefreshing.setVisibility(GONE);
        tvRefresh.setText(pullDownStr);
    }
}
