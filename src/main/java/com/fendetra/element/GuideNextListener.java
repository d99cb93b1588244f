/*
 * Hides the main screen's guide overlay on click; GONE also frees the space it took in the layout.
 */
package com.fendetra.element;

import android.view.View;

// 点击引导层: 隐藏
class GuideNextListener implements View.OnClickListener {
    final MainActivity activity;

    GuideNextListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.guideLayout.setVisibility(View.GONE);
    }
}
