// Stands in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no registry serves:
// wraps one content view; pulling it down past the header height refreshes, pulling it up past
// the bottom height (or reaching the end of a RecyclerView with auto load more) loads more.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.utils.DensityUtil;

public class TwinklingRefreshLayout extends FrameLayout {

    private final FrameLayout mHeadLayout;
    private final FrameLayout mBottomLayout;
    private View mChildView;
    private IHeaderView mHeadView;
    private IBottomView mBottomView;
    private RefreshListenerAdapter mListener;

    private final float mHeadHeight;
    private final float mMaxHeadHeight;
    private final float mBottomHeight;
    private final float mMaxBottomHeight;
    private final int mTouchSlop;

    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean autoLoadMore;
    private boolean isRefreshing;
    private boolean isLoadingMore;

    private float mTouchY;
    private int mPullDirection; // 1 down, -1 up, 0 none

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These heights are fixed, and none of the tr_ layout attributes are read here; the
        // library takes its heights and enable flags from the layout XML.
        mHeadHeight = DensityUtil.dp2px(context, 80);
        mMaxHeadHeight = DensityUtil.dp2px(context, 120);
        mBottomHeight = DensityUtil.dp2px(context, 60);
        mMaxBottomHeight = DensityUtil.dp2px(context, 120);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeadLayout = new FrameLayout(context);
        mBottomLayout = new FrameLayout(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mChildView = getChildAt(0);
        addView(mHeadLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
        addView(mBottomLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
        watchEnd();
    }

    // ---- settings ----

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        mListener = refreshListener;
    }

    public void setHeaderView(IHeaderView headerView) {
        if (headerView == null) {
            return;
        }
        mHeadLayout.removeAllViews();
        mHeadLayout.addView(headerView.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHeadView = headerView;
    }

    public void setBottomView(IBottomView bottomView) {
        if (bottomView == null) {
            return;
        }
        mBottomLayout.removeAllViews();
        mBottomLayout.addView(bottomView.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mBottomView = bottomView;
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    /** Over-scroll bounce at the ends of the content; this stand-in draws none either way. */
    public void setEnableOverScroll(boolean enableOverScroll) {
    }

    /** Loads more on its own when the content reaches its end; turning it on also enables load more. */
    public void setAutoLoadMore(boolean ifAutoLoadMore) {
        autoLoadMore = ifAutoLoadMore;
        if (autoLoadMore) {
            setEnableLoadmore(true);
        }
    }

    // ---- refresh and load more ----

    public void startRefresh() {
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        // The header jumps straight to the refresh height; the library animates it open.
        setHeadHeight(mHeadHeight);
        if (mHeadView != null) {
            mHeadView.startAnim(mMaxHeadHeight, mHeadHeight);
        }
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    public void finishRefreshing() {
        if (!isRefreshing) {
            return;
        }
        isRefreshing = false;
        if (mHeadView != null) {
            mHeadView.onFinish(new OnAnimEndListener() {
                @Override
                public void onAnimEnd() {
                    setHeadHeight(0);
                    mHeadView.reset();
                }
            });
        } else {
            setHeadHeight(0);
        }
    }

    private void startLoadMore() {
        if (isLoadingMore || !enableLoadmore) {
            return;
        }
        isLoadingMore = true;
        setBottomHeight(mBottomHeight);
        if (mBottomView != null) {
            mBottomView.startAnim(mMaxBottomHeight, mBottomHeight);
        }
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
    }

    public void finishLoadmore() {
        if (!isLoadingMore) {
            return;
        }
        isLoadingMore = false;
        if (mBottomView != null) {
            mBottomView.onFinish();
            mBottomView.reset();
        }
        // The footer snaps shut at once; the library animates it back.
        setBottomHeight(0);
    }

    private void setHeadHeight(float height) {
        ViewGroup.LayoutParams lp = mHeadLayout.getLayoutParams();
        if (lp != null) {
            lp.height = (int) height;
            mHeadLayout.setLayoutParams(lp);
        }
        if (mChildView != null) {
            mChildView.setTranslationY(height);
        }
    }

    private void setBottomHeight(float height) {
        ViewGroup.LayoutParams lp = mBottomLayout.getLayoutParams();
        if (lp != null) {
            lp.height = (int) height;
            mBottomLayout.setLayoutParams(lp);
        }
        if (mChildView != null) {
            mChildView.setTranslationY(-height);
        }
    }

    /** With auto load more, a RecyclerView content loads more once scrolled to its end. */
    private void watchEnd() {
        // Only a RecyclerView child gets auto load more here; the library also watches other
        // scrolling views, such as list and scroll views.
        if (mChildView instanceof RecyclerView) {
            ((RecyclerView) mChildView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (autoLoadMore && enableLoadmore && dy > 0 && !isRefreshing
                            && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isRefreshing || isLoadingMore || mChildView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                mPullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mTouchY;
                if (dy > mTouchSlop && enableRefresh && !mChildView.canScrollVertically(-1)) {
                    mPullDirection = 1;
                    mTouchY = ev.getY();
                    return true;
                }
                if (dy < -mTouchSlop && enableLoadmore && !mChildView.canScrollVertically(1)) {
                    mPullDirection = -1;
                    mTouchY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mPullDirection == 0) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                float dy = e.getY() - mTouchY;
                if (mPullDirection > 0) {
                    // The pull follows half the finger's travel in a straight line, capped at the
                    // max height; the library eases it with a decelerating interpolator.
                    float h = Math.min(Math.max(dy / 2, 0), mMaxHeadHeight);
                    setHeadHeight(h);
                    if (mHeadView != null) {
                        mHeadView.onPullingDown(h / mHeadHeight, mMaxHeadHeight, h);
                    }
                } else {
                    float h = Math.min(Math.max(-dy / 2, 0), mMaxBottomHeight);
                    setBottomHeight(h);
                    if (mBottomView != null) {
                        mBottomView.onPullingUp(h / mBottomHeight, mMaxBottomHeight, h);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float dy = e.getY() - mTouchY;
                int direction = mPullDirection;
                mPullDirection = 0;
                if (direction > 0) {
                    float h = Math.min(Math.max(dy / 2, 0), mMaxHeadHeight);
                    if (mHeadView != null) {
                        mHeadView.onPullReleasing(h / mHeadHeight, mMaxHeadHeight, h);
                    }
                    if (h >= mHeadHeight) {
                        startRefresh();
                    } else {
                        setHeadHeight(0);
                        if (mHeadView != null) {
                            mHeadView.reset();
                        }
                    }
                } else {
                    float h = Math.min(Math.max(-dy / 2, 0), mMaxBottomHeight);
                    if (mBottomView != null) {
                        mBottomView.onPullReleasing(h / mBottomHeight, mMaxBottomHeight, h);
                    }
                    if (h >= mBottomHeight) {
                        startLoadMore();
                    } else {
                        setBottomHeight(0);
                        if (mBottomView != null) {
                            mBottomView.reset();
                        }
                    }
                }
                return true;
            }
            default:
                return true;
        }
    }
}
