/*
 * Saves the chosen speed. Each of the three speed radio buttons maps to a *_value string resource
 * that is stored under the "speed" key through activity.saveFloatPref.
 */
package com.fendetra.element;

import android.widget.RadioGroup;

import com.fendetra.fb20160803.R;

class SpeedCheckListener implements RadioGroup.OnCheckedChangeListener {
    final SettingActivity activity;

    SpeedCheckListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only a checked id matching one of these three buttons writes a value; any other id
        // leaves the previous one in place.
        switch (checkedId) {
            case R.id.speed_small:
                activity.saveFloatPref("speed", activity.getString(R.string.setting_item_speed_small_value));
                break;
            case R.id.speed_mid:
                activity.saveFloatPref("speed", activity.getString(R.string.setting_item_speed_mid_value));
                break;
            case R.id.speed_big:
                activity.saveFloatPref("speed", activity.getString(R.string.setting_item_speed_big_value));
                break;
            default:
                break;
        }
    }
}
