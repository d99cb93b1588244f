/*
 * Registers only when no "userid" is stored yet; the index data is fetched on every run, after any
 * registration has returned.
 */
package com.fendetra.element;

// 后台线程: 首次注册用户, 然后拉取首页数据
class RegisterTask implements Runnable {
    final IndexActivity activity;

    RegisterTask(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.prefs.contains("userid")) {
            activity.registerUser();
        }
        activity.fetchIndexData();
    }
}
