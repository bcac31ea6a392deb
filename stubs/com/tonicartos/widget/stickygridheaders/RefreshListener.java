/*
 * Stand-in for the refresh listener of the pull-to-refresh widget that the project kept in the
 * stickygridheaders package (not in the published stickygridheaders 1.0.1 jar). An abstract class,
 * not an interface: the Wi-Fi list's listener (WifiListActivity) overrides onRefresh alone.
 */
package com.tonicartos.widget.stickygridheaders;

public abstract class RefreshListener {

    /** A pull down was released past the header: reload, then call refreshFinish. */
    public abstract void onRefresh(PullToRefreshLayout pullToRefreshLayout);

    /** A pull up was released past the footer: load the next page, then call loadmoreFinish. */
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }
}
