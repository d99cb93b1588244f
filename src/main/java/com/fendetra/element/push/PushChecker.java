/*
 * Reports connectivity as an int: 1 when an active network exists and is connected, otherwise 0.
 */
package com.fendetra.element.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PushChecker {

    // 0: 无网络连接, 1: 已连接
    public static int getStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which also yields 0.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return 1;
        }
        return 0;
    }
}
