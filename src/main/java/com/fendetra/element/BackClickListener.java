/*
 * Closes the given screen when its view is clicked, so the screen below it in the back stack shows
 * again.
 */
package com.fendetra.element;

import android.app.Activity;
import android.view.View;

// 返回: 关闭当前界面
class BackClickListener implements View.OnClickListener {
    final Activity activity;

    BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
