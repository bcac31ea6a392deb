/*
 * Stand-in for the Pullable contract of the pull-to-refresh widget that the project kept in the
 * stickygridheaders package (the published stickygridheaders 1.0.1 jar has none of it): a view
 * inside a PullToRefreshLayout says whether a pull down (refresh) or a pull up (load more) may
 * start now.
 */
package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.widget.AbsListView;

public interface Pullable {

    /** True when a pull down may start: the view shows its top. */
    boolean canPullDown();

    /** True when a pull up may start: the view shows its bottom. */
    boolean canPullUp();

    /** An empty list, or one whose first row sits at its top edge. */
    static boolean isAtTop(AbsListView view) {
        if (view.getCount() == 0) {
            return true;
        }
        View first = view.getChildAt(0);
        return view.getFirstVisiblePosition() == 0 && first != null
                && first.getTop() >= view.getPaddingTop();
    }

    /** An empty list, or one whose last row ends inside its bottom edge. */
    static boolean isAtBottom(AbsListView view) {
        int count = view.getCount();
        if (count == 0) {
            return true;
        }
        View last = view.getChildAt(view.getChildCount() - 1);
        return view.getLastVisiblePosition() == count - 1 && last != null
                && last.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }
}
