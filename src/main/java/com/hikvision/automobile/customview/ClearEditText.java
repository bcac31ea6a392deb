/*
 * Keeps a clear button on the right of the field and re-evaluates it on every text or focus
 * change. On a tap, it checks whether the touch ends inside that button's area.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.hikvision.automobile.R;

/**
 * An EditText with a clear button at its right end, shown while it has focus and holds text; a tap
 * on the button empties it.
 */
public class ClearEditText extends EditText {
    private Drawable clearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = ContextCompat.getDrawable(context, R.drawable.ae_edit_clear);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set to its
        // intrinsic size or it draws at zero size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
                clearDrawable.getIntrinsicHeight());
        showClear(hasFocus() && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Uses the text passed in, since the field's getter may not reflect it yet here.
        showClear(hasFocus() && text.length() > 0);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        showClear(focused && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area runs from the start of the right drawable to the inner edge of the right
        // padding. For example, width 300, total right padding 60 and padding 12 give x from 240
        // to 288.
        if (event.getAction() == MotionEvent.ACTION_UP
                && getCompoundDrawables()[2] == clearDrawable
                && event.getX() >= getWidth() - getTotalPaddingRight()
                && event.getX() <= getWidth() - getPaddingRight()) {
            setText("");
        }
        // The event still reaches the EditText, so cursor and focus handling go on as usual.
        return super.onTouchEvent(event);
    }

    private void showClear(boolean visible) {
        // onTextChanged runs in the super constructor, before the button is loaded.
        if (clearDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        // Replaces only the right drawable and keeps the other three as they are.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null,
                drawables[3]);
    }
}
