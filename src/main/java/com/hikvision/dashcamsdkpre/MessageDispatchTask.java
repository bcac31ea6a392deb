/*
 * Wraps one Android Message in a Runnable so that DashcamApi.handleMessage processes it on
 * whatever thread runs the task.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Message;

class MessageDispatchTask implements Runnable {
    final DashcamApi api;
    final Message message;

    MessageDispatchTask(DashcamApi api, Message message) {
        this.api = api;
        this.message = message;
    }

    @Override
    public void run() {
        this.api.handleMessage(this.message);
    }
}
