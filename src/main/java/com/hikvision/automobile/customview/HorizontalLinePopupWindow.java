package com.hikvision.automobile.customview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.hikvision.automobile.R;

/**
 * The camera page's sheet for its horizontal guide line: a picker of the line's height in percent
 * (0-100) and a switch to show the line, both starting from the saved preferences
 * (horizontal_line_ratio, default 65; horizontal_line_shown, default true) and reporting changes to
 * the listeners handed in, with confirm and cancel buttons (btn_line_confirm, btn_line_cancel) for
 * the click listener, which closes the sheet; nothing else closes it.
 */
public class HorizontalLinePopupWindow extends PopupWindow {

    public HorizontalLinePopupWindow(Activity context, View.OnClickListener clickListener,
                                     CompoundButton.OnCheckedChangeListener checkedListener,
                                     NumberPicker.OnValueChangeListener valueListener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_horizontal_line_ae, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        View view = getContentView();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        NumberPicker picker = (NumberPicker) view.findViewById(R.id.np_line_ratio);
        picker.setMinValue(0);
        picker.setMaxValue(100);
        picker.setValue(preferences.getInt("horizontal_line_ratio", 65));
        picker.setOnValueChangedListener(valueListener);
        CompoundButton cbShown = (CompoundButton) view.findViewById(R.id.cb_line_shown);
        cbShown.setChecked(preferences.getBoolean("horizontal_line_shown", true));
        cbShown.setOnCheckedChangeListener(checkedListener);
        view.findViewById(R.id.btn_line_confirm).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_line_cancel).setOnClickListener(clickListener);
        setBackgroundDrawable(new ColorDrawable(
                ContextCompat.getColor(context, R.color.ae_widget_sheet_bg)));
    }
}
