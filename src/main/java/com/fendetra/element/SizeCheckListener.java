/*
 * Saves the chosen item size. Each of the three size radio buttons maps to a string resource that
 * is stored under the "size" key through activity.saveFloatPref.
 */
package com.fendetra.element;

import android.widget.RadioGroup;

import com.fendetra.fb20160803.R;

class SizeCheckListener implements RadioGroup.OnCheckedChangeListener {
    final SettingActivity activity;

    SizeCheckListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only a checked id matching one of these three buttons writes anything; any other id
        // leaves the stored value as it was.
        switch (checkedId) {
            case R.id.size_small:
                activity.saveFloatPref("size", activity.getString(R.string.setting_item_size_small));
                break;
            case R.id.size_mid:
                activity.saveFloatPref("size", activity.getString(R.string.setting_item_size_mid));
                break;
            case R.id.size_big:
                activity.saveFloatPref("size", activity.getString(R.string.setting_item_size_big));
                break;
            default:
                break;
        }
    }
}
