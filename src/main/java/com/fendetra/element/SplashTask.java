/*
 * Starts MainActivity and finishes the splash screen, so pressing back from the main screen does
 * not return to the splash.
 */
package com.fendetra.element;

import android.content.Intent;

// 启动页结束: 打开主界面
class SplashTask implements Runnable {
    final IndexActivity activity;

    SplashTask(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
