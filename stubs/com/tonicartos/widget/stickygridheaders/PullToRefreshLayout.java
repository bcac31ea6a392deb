/*
 * Stand-in for the PullToRefreshLayout that the project kept in the stickygridheaders package (the
 * published stickygridheaders 1.0.1 jar has none of it). It wraps a Pullable view (the album's
 * StickyGridHeadersGridView, the Wi-Fi list's PullableListView), found at any depth among its
 * children. A pull down where that view can pull down, released past the header, calls the
 * listener's onRefresh; a pull up where it can pull up, released past the footer, calls
 * onLoadMore. The header (footer) stays out until refreshFinish (loadmoreFinish) gives the result,
 * 0 for success, which shows for a moment before the layout settles and takes a new pull.
 */
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PullToRefreshLayout extends FrameLayout {
    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;
    private static final int DONE = 3;
    /** How long the result text stays before the header or footer goes back. */
    private static final long RESULT_SHOWN_MS = 800;

    private final TextView headView;
    private final TextView footView;
    /** Height of the header and footer: the distance a pull must reach to start a refresh or load. */
    private final int pullDist;
    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RefreshListener listener;
    private int state = INIT;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pullMode;
    private float downY;
    private float offset;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pullDist = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headView = makeEdgeView(context, Gravity.TOP);
        footView = makeEdgeView(context, Gravity.BOTTOM);
        setOffset(0);
    }

    private TextView makeEdgeView(Context context, int gravity) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        view.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pullDist, gravity));
        return view;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh started by a pull down; refreshResult 0 is success, anything else failure. */
    public void refreshFinish(int refreshResult) {
        finish(REFRESHING, headView, refreshResult == 0 ? "Refreshed" : "Refresh failed");
    }

    /** Ends a load started by a pull up; refreshResult 0 is success, anything else failure. */
    public void loadmoreFinish(int refreshResult) {
        finish(LOADING, footView, refreshResult == 0 ? "Loaded" : "Load failed");
    }

    private void finish(int runningState, TextView edge, String result) {
        if (state != runningState) {
            return;
        }
        state = DONE;
        edge.setText(result);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                state = INIT;
                setOffset(0);
            }
        }, RESULT_SHOWN_MS);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullMode = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev.getY() - downY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch (e.g. the list is hidden behind an empty page): follow it.
                downY = ev.getY();
                pullMode = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (pullMode != 0 || startPull(dy)) {
                    setOffset(pullMode > 0 ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    /** Starts a pull in the direction of dy when the Pullable child allows it. */
    private boolean startPull(float dy) {
        Pullable pullable = findPullable(this);
        if (state != INIT || pullable == null) {
            return false;
        }
        if (dy > touchSlop && pullable.canPullDown()) {
            pullMode = 1;
        } else if (dy < -touchSlop && pullable.canPullUp()) {
            pullMode = -1;
        }
        return pullMode != 0;
    }

    private void release() {
        if (pullMode > 0 && offset >= pullDist) {
            state = REFRESHING;
            setOffset(pullDist);
            headView.setText("Refreshing...");
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (pullMode < 0 && -offset >= pullDist) {
            state = LOADING;
            setOffset(-pullDist);
            footView.setText("Loading...");
            if (listener != null) {
                listener.onLoadMore(this);
            }
        } else if (state == INIT) {
            setOffset(0);
        }
        pullMode = 0;
    }

    /** Moves the content by value (down when positive) with the header or footer in the gap. */
    private void setOffset(float value) {
        offset = value;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headView && child != footView) {
                child.setTranslationY(value);
            }
        }
        headView.setTranslationY(value - pullDist);
        headView.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
        footView.setTranslationY(value + pullDist);
        footView.setVisibility(value < 0 ? VISIBLE : INVISIBLE);
        if (state == INIT) {
            headView.setText(value >= pullDist ? "Release to refresh" : "Pull down to refresh");
            footView.setText(-value >= pullDist ? "Release to load more" : "Pull up to load more");
        }
    }

    private Pullable findPullable(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Pullable) {
                return (Pullable) child;
            }
            if (child instanceof ViewGroup) {
                Pullable inner = findPullable((ViewGroup) child);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }
}
