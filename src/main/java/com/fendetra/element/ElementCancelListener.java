/*
 * Empties the in-memory element selection, refreshes the preview and closes the dialog; nothing is
 * written to preferences, so the saved choices stay as they were.
 */
package com.fendetra.element;

import android.app.AlertDialog;
import android.view.View;

// 取消: 丢弃改动, 从偏好设置重新读取
class ElementCancelListener implements View.OnClickListener {
    final SettingActivity activity;
    private final AlertDialog dialog;

    ElementCancelListener(SettingActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.selectedIndexes.clear();
        activity.refreshElementPreview();
        dialog.dismiss();
    }
}
