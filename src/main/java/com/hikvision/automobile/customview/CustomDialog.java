package com.hikvision.automobile.customview;

import android.app.Dialog;
import android.content.Context;

/**
 * The app's dialog: a plain Dialog in the given theme (AECustomDialog) whose content view the
 * caller sets.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
