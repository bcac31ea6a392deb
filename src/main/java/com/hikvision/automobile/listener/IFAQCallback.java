/*
 * Single-method callback that receives an Android Context when invoked.
 */
package com.hikvision.automobile.listener;

import android.content.Context;

/**
 * FAQ callback listener
 */
public interface IFAQCallback {
    void onFAQClicked(Context context);
}
