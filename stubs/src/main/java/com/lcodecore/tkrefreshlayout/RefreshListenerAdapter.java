// Stands in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no registry serves:
// the refresh / load-more callbacks of a TwinklingRefreshLayout, all empty by default.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
