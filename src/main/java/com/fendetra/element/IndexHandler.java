/*
 * Handles messages for IndexActivity: message 0 shows a long toast and any other message shows
 * nothing. In every case activity.delayedTask is then posted so that it runs no earlier than
 * delayMillis after activity.startTime.
 */
package com.fendetra.element;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fendetra.fb20160803.R;

class IndexHandler extends Handler {
    final IndexActivity activity;

    IndexHandler(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.wallpaper_intent), Toast.LENGTH_LONG).show();

                break;
            default:
                break;
        }
        // For example, delayMillis 3000 with 1200 ms elapsed posts the task after 1800 ms, while
        // 3500 ms elapsed posts it at once.
        long waitedTime = System.currentTimeMillis() - activity.startTime;
        if(waitedTime < activity.delayMillis) {
            activity.handler.postDelayed(activity.delayedTask, activity.delayMillis - waitedTime);
        } else {
            activity.handler.post(activity.delayedTask);
        }



    }
}
