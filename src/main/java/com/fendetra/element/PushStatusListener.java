/*
 * Maps download status callbacks onto PushActivity row text by key. Statuses 0, 1 and 4 set fixed
 * strings and status 2 sets formatted progress. Status 5 shows a one-second toast and logs an
 * error line, and any other code does nothing.
 */
package com.fendetra.element;

import android.graphics.Color;
import android.util.Log;

import com.fendetra.element.receiver.LoadCallback;
import com.fendetra.element.ui.ProgressFormatter;
import com.fendetra.element.ui.ToastHelper;
import com.fendetra.fb20160803.R;

class PushStatusListener implements LoadCallback {
    final PushActivity activity;

    PushStatusListener(PushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStatus(String key, int status, long total, long current) {
        switch(status) {
            case 0://未下载
                activity.updateItemText(key, activity.getString(R.string.unload));
                break;
            case 1://准备下载
                activity.updateItemText(key, activity.getString(R.string.load));
                break;
            case 2://下载中
                activity.updateItemText(key, ProgressFormatter.format(current, total));
                break;
            // Unlike the main-list listener, status 4 here passes the key to activity.downloadItem
            // rather than to an install call.
            case 4:
                activity.updateItemText(key, activity.getString(R.string.uninstall));
                activity.downloadItem(key);
                break;
            case 5://下载失败
                ToastHelper.makeToast(activity, activity.getString(R.string.faile_load), 1000, Color.BLACK).show();
                Log.e("PushActivity", activity.getString(R.string.faile_load));
                break;
            default:
                break;
        }
    }
}
