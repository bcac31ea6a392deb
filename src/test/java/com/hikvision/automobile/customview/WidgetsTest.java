package com.hikvision.automobile.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;
import com.tonicartos.widget.stickygridheaders.RefreshListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetsTest {
    private Activity activity;
    private int refreshes;
    private int loads;

    private final RefreshListener listener = new RefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout layout) {
            refreshes++;
        }

        @Override
        public void onLoadMore(PullToRefreshLayout layout) {
            loads++;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(View view) {
        activity.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PullToRefreshLayout showInPullLayout(View pullable) {
        PullToRefreshLayout layout = new PullToRefreshLayout(activity);
        layout.addView(pullable);
        layout.setOnRefreshListener(listener);
        show(layout);
        return layout;
    }

    /** A finger put down at (x0, y0), moved in steps to (x1, y1) and lifted. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        send(view, t, t, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            send(view, t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        send(view, t, t + 220, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void send(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Items of two days: the header id is the day, the header text names it. */
    private static class DayAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
        final List<Integer> days = new ArrayList<>(Arrays.asList(1, 1, 1, 1, 2, 2));

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public Object getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setText("item " + position);
            view.setHeight(40);
            return view;
        }

        @Override
        public long getHeaderId(int position) {
            return days.get(position);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setText("day " + days.get(position));
            return view;
        }
    }

    private static List<String> texts(ViewGroup group, String prefix) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView
                    && ((TextView) child).getText().toString().startsWith(prefix)) {
                found.add(((TextView) child).getText().toString());
            } else if (child instanceof ViewGroup) {
                found.addAll(texts((ViewGroup) child, prefix));
            }
        }
        return found;
    }

    private static View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) {
                return child;
            } else if (child instanceof ViewGroup && find((ViewGroup) child, text) != null) {
                return find((ViewGroup) child, text);
            }
        }
        return null;
    }

    @Test
    public void stickyGridOpensEachGroupWithItsHeaderRow() {
        StickyGridHeadersGridView grid = new StickyGridHeadersGridView(activity);
        grid.setNumColumns(3);
        DayAdapter adapter = new DayAdapter();
        grid.setAdapter(adapter);
        show(grid);

        assertEquals(Arrays.asList("day 1", "day 2"), texts(grid, "day"));
        assertEquals(6, texts(grid, "item").size());
        // A header spans the row; a group's items start on the row under it, in the first column.
        View dayTwoRow = (View) find(grid, "day 2").getParent();
        View item0 = find(grid, "item 0");
        View item3 = find(grid, "item 3");
        View item4 = find(grid, "item 4");
        assertEquals(grid.getWidth(), dayTwoRow.getWidth());
        assertEquals(item0.getLeft(), item3.getLeft());
        assertEquals(item0.getLeft(), item4.getLeft());
        assertEquals(true, item3.getBottom() <= dayTwoRow.getTop());
        assertEquals(true, dayTwoRow.getBottom() <= item4.getTop());

        adapter.days.add(3);
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("day 1", "day 2", "day 3"), texts(grid, "day"));
    }

    @Test
    public void pullDownRefreshesOnlyWhereTheGridAllowsItAndFinishes() {
        StickyGridHeadersGridView grid = new StickyGridHeadersGridView(activity);
        grid.setNumColumns(3);
        grid.setAdapter(new DayAdapter());
        PullToRefreshLayout layout = showInPullLayout(grid);

        grid.setCanPullDown(false);
        drag(layout, 100, 50, 100, 400);
        assertEquals(0, refreshes);

        grid.setCanPullDown(true);
        drag(layout, 100, 50, 100, 400);
        assertEquals(1, refreshes);
        drag(layout, 100, 50, 100, 400); // still refreshing: no second refresh
        assertEquals(1, refreshes);

        layout.refreshFinish(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drag(layout, 100, 50, 100, 400);
        assertEquals(2, refreshes);
        assertEquals(0, loads);
    }

    @Test
    public void pullUpLoadsMoreWhenAllowedAndPullDownNeedsTheListTop() {
        PullableListView list = new PullableListView(activity, null);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b")));
        PullToRefreshLayout layout = showInPullLayout(list);

        list.setCanPullUp(false);
        drag(layout, 100, 400, 100, 50);
        assertEquals(0, loads);
        list.setCanPullUp(true);
        drag(layout, 100, 400, 100, 50);
        assertEquals(1, loads);
        layout.loadmoreFinish(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Collections.nCopies(100, "wifi")));
        list.setSelection(50);
        shadowOf(Looper.getMainLooper()).idle();
        drag(layout, 100, 50, 100, 400);
        assertEquals(0, refreshes);
    }

    @Test
    public void noScrollViewPagerRefusesSwipesWhileSet() {
        NoScrollViewPager pager = new NoScrollViewPager(activity, null);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        show(pager);

        pager.setNoScroll(true);
        drag(pager, 300, 100, 20, 100);
        assertEquals(0, pager.getCurrentItem());
        pager.setNoScroll(false);
        drag(pager, 300, 100, 20, 100);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void clearEditTextClearButtonEmptiesIt() {
        ClearEditText editText = new ClearEditText(activity, null);
        show(editText);
        editText.setText("password");
        editText.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        int clearX = editText.getWidth() - editText.getPaddingRight() - 4;

        drag(editText, 10, 10, 10, 10); // a tap on the text
        assertEquals("password", editText.getText().toString());
        drag(editText, clearX, 10, clearX, 10);
        assertEquals("", editText.getText().toString());
        assertNull(editText.getCompoundDrawables()[2]);
    }
}
