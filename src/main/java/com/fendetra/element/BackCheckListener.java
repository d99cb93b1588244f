/*
 * Stores the background-change switch of the settings screen as the "isBack" boolean, which
 * MyService reads into Config.backEnabled each time a wallpaper surface is created.
 */
package com.fendetra.element;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

// 背景变换开关
class BackCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;

    BackCheckListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putBoolean("isBack", isChecked);
        editor.commit();
    }
}
