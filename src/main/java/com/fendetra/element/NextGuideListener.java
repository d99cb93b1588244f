/*
 * Opens the wallpaper chooser from the guide screen without storing any preference, unlike
 * NoLongGuideListener.
 */
package com.fendetra.element;

import android.view.View;

class NextGuideListener implements View.OnClickListener {
    final SetWallpaperGuidence activity;

    NextGuideListener(SetWallpaperGuidence activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openWallpaperChooser();
    }
}
