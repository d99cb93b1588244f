/*
 * Opens the wallpaper chooser from the preview screen through IntentUtil.openWallpaperChooser,
 * with the preview activity as the context.
 */
package com.fendetra.element;

import android.view.View;

import com.fendetra.element.ui.IntentUtil;

// 预览页"设置壁纸"
class SetButtonListener implements View.OnClickListener {
    final WallPreview activity;

    SetButtonListener(WallPreview activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        IntentUtil.openWallpaperChooser(activity);
    }
}
