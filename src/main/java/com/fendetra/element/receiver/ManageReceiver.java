/*
 * Unpacks the key, status, total and current extras of a download broadcast into one callback
 * call.
 */
package com.fendetra.element.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives ManageService.ACTION and passes the status on to the listener.
 */
public class ManageReceiver extends BroadcastReceiver {
    private LoadCallback listener;

    public void setListener(LoadCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before setListener, or after it was given null, are dropped;
        // missing extras come through as 0.
        if (listener != null) {
            listener.onDownloadStatus(intent.getStringExtra("key"),
                    intent.getIntExtra("status", 0),
                    intent.getLongExtra("total", 0),
                    intent.getLongExtra("current", 0));
        }
    }
}
