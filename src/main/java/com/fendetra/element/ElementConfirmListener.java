/*
 * Saves the dialog's selection: each element name becomes a boolean key set to whether its index
 * was chosen, and then the preview is refreshed and the dialog closed.
 */
package com.fendetra.element;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;

// 确定: 保存每个元素是否选中
class ElementConfirmListener implements View.OnClickListener {
    final SettingActivity activity;
    private final SharedPreferences.Editor editor;
    private final AlertDialog dialog;

    ElementConfirmListener(SettingActivity activity, SharedPreferences.Editor editor, AlertDialog dialog) {
        this.activity = activity;
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Example: names {a, b, c} with selection [0, 2] store a=true, b=false, c=true; commit is
        // synchronous, so the values are stored before refreshElementPreview runs.
        for (int i = 0; i < activity.elementNames.length; i++) {
            editor.putBoolean(activity.elementNames[i], activity.selectedIndexes.contains(i));
        }
        editor.commit();
        activity.refreshElementPreview();
        dialog.dismiss();
    }
}
