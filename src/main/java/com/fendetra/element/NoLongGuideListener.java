/*
 * Stores "no_long" = true in the "setinfo" preferences and only then opens the wallpaper chooser.
 */
package com.fendetra.element;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

// 不再显示引导: 记住选择, 然后打开壁纸选择器
class NoLongGuideListener implements View.OnClickListener {
    final SetWallpaperGuidence activity;

    NoLongGuideListener(SetWallpaperGuidence activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("setinfo", Context.MODE_PRIVATE).edit();
        editor.putBoolean("no_long", true);
        // commit writes synchronously, so the flag is saved before the chooser opens.
        editor.commit();
        activity.openWallpaperChooser();
    }
}
