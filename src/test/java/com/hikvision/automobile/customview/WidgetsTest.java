/*
 * Checks two custom views inside a bare Activity under the plain Application, so none of the app's
 * own startup runs. Each view becomes the whole content and is laid out by idling the main looper.
 * It is then driven by synthetic touches from drag, which sends one down, ten moves and one up. A
 * tap is a drag of zero length.
 */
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(View view) {
        activity.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down at (x0, y0), moved in steps to (x1, y1) and lifted. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        send(view, t, t, MotionEvent.ACTION_DOWN, x0, y0);
        // Moves are 20 ms apart and split the distance into tenths; from x 300 to 20 each step is
        // 28 px to the left.
        for (int i = 1; i <= 10; i++) {
            send(view, t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        send(view, t, t + 220, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void send(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycling after dispatch returns the event to the shared pool, so nothing may hold on to
        // it afterwards.
        event.recycle();
    }

    @Test
    public void noScrollViewPagerRefusesSwipesWhileSet() {
        NoScrollViewPager pager = new NoScrollViewPager(activity, null);
        // Three plain pages, enough that a swipe from page 0 has somewhere to go.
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
        // This is a 280 px drag to the left. With no-scroll set the pager stays on page 0; once it
        // is unset, the same drag moves it to page 1.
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
        // This point is 4 px inside the right padding edge, where the right compound drawable, the
        // clear button, is drawn.
        int clearX = editText.getWidth() - editText.getPaddingRight() - 4;

        drag(editText, 10, 10, 10, 10); // a tap on the text
        assertEquals("password", editText.getText().toString());
        // A tap in the clear button's area empties the field, and with no text left the right
        // drawable is removed.
        drag(editText, clearX, 10, clearX, 10);
        assertEquals("", editText.getText().toString());
        assertNull(editText.getCompoundDrawables()[2]);
    }
}
