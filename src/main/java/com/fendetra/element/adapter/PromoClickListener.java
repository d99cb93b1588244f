/*
 * Opens PushActivity when the recommended cell of the grid is tapped, using the adapter's activity
 * as the starting context.
 */
package com.fendetra.element.adapter;

import android.view.View;

import com.fendetra.element.PushActivity;
import com.fendetra.element.ui.IntentUtil;

// "推荐"块: 打开推荐页
class PromoClickListener implements View.OnClickListener {
    final WallpaperAdapter adapter;

    PromoClickListener(WallpaperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        IntentUtil.startActivity(adapter.activity, PushActivity.class);
    }
}
