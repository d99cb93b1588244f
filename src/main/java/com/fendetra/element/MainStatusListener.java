/*
 * Turns download status callbacks into MainActivity row labels, keyed by the item key. Statuses 0,
 * 1 and 4 set fixed strings, status 2 sets a ProgressFormatter string, status 5 shows a one-second
 * toast, and any other code is ignored.
 */
package com.fendetra.element;

import android.graphics.Color;

import com.fendetra.element.receiver.LoadCallback;
import com.fendetra.element.ui.ProgressFormatter;
import com.fendetra.element.ui.ToastHelper;
import com.fendetra.fb20160803.R;

class MainStatusListener implements LoadCallback {
    final MainActivity activity;

    MainStatusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStatus(String key, int status, long total, long current) {
        switch(status) {
            case 0://未下载
                activity.setItemLabel(key, activity.getString(R.string.unload));
                break;
            case 1://下载中
                activity.setItemLabel(key, activity.getString(R.string.load));
                break;
            case 2:
                activity.setItemLabel(key, ProgressFormatter.format(current, total));
                break;
            // After the label changes, installation is started at once through
            // activity.installItem with the same key.
            case 4:
                activity.setItemLabel(key, activity.getString(R.string.uninstall));
                //自动发起安装
                activity.installItem(key);
                break;
            case 5://下载失败
                ToastHelper.makeToast(activity, activity.getString(R.string.faile_load), 1000, Color.BLACK).show();
                break;
            default:
                break;
        }
    }
}
