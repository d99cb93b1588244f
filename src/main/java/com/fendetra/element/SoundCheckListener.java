/*
 * Saves the sound switch as "isSound"; MyService copies it into Config.soundEnabled, and
 * ElementRenderer then beeps on each tap that adds an element.
 */
package com.fendetra.element;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

// 声音开关
class SoundCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;

    SoundCheckListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putBoolean("isSound", isChecked);
        editor.commit();
    }
}
