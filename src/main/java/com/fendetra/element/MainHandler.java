/*
 * Treats every message alike: whatever its what value, the main screen is asked to lay out its
 * guide views.
 */
package com.fendetra.element;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {
    final MainActivity activity;

    MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        activity.layoutGuideViews();
    }
}
