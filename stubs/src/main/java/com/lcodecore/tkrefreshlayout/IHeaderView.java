// Stands in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no registry serves:
// the header shown above the content while pulling down to refresh.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    View getView();

    /** While the finger pulls down; fraction is headHeight / the refresh height. */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    /** While the header springs back after release. */
    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    /** The refresh has started. */
    void startAnim(float maxHeadHeight, float headHeight);

    /** The refresh has finished; call the listener once the header's finishing animation is done. */
    void onFinish(OnAnimEndListener animEndListener);

    void reset();
}
