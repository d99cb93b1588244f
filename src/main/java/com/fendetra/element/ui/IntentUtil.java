/*
 * Starts activities from any context. openWallpaperChooser reads the "no_long" flag from the same
 * "setinfo" preferences that InstallDialog writes to, then either opens the system live-wallpaper
 * chooser or the guidance screen through startActivity.
 */
package com.fendetra.element.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fendetra.element.SetWallpaperGuidence;

public class IntentUtil {

    public static void startActivity(Context context, Class cls) {
        Intent intent = new Intent(context, cls);
        // Starting an activity from a non-Activity context needs NEW_TASK; an Activity keeps its
        // own task.
        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // 选过"不再提示"时直接打开动态壁纸选择器，否则先显示引导页
    public static void openWallpaperChooser(Context context) {
        if(context.getSharedPreferences("setinfo", Context.MODE_PRIVATE).getBoolean("no_long", false)) {
            // An implicit action with no component, so AppRunner files it under others rather than
            // starting it.
            Intent intent = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            startActivity(context, SetWallpaperGuidence.class);
        }
    }
}
