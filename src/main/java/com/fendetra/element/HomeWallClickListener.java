/*
 * Opens HomeWallActivity from the push screen when the view is clicked, through
 * IntentUtil.startActivity with the target class.
 */
package com.fendetra.element;

import android.view.View;

import com.fendetra.element.ui.IntentUtil;

class HomeWallClickListener implements View.OnClickListener {
    final PushActivity activity;

    HomeWallClickListener(PushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        IntentUtil.startActivity(activity, HomeWallActivity.class);
    }
}
