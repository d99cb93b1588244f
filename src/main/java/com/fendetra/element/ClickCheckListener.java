/*
 * Saves the tap-response switch as "isClick"; MyService copies it into Config.clickEnabled, which
 * ElementRenderer.onTouch checks before it adds an element on a tap.
 */
package com.fendetra.element;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

// 点击响应开关
class ClickCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;

    ClickCheckListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putBoolean("isClick", isChecked);
        editor.commit();
    }
}
