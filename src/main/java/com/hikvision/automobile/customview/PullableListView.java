package com.hikvision.automobile.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.tonicartos.widget.stickygridheaders.Pullable;

/**
 * A ListView for a PullToRefreshLayout: a pull down (refresh) starts when the list shows its top,
 * a pull up (load more) when it shows its bottom and loading more is allowed (setCanPullUp).
 */
public class PullableListView extends ListView implements Pullable {
    private boolean canPullUp = true;

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    @Override
    public boolean canPullDown() {
        return Pullable.isAtTop(this);
    }

    @Override
    public boolean canPullUp() {
        return canPullUp && Pullable.isAtBottom(this);
    }
}
