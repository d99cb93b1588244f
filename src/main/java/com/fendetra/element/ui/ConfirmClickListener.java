/*
 * Accepting the update closes the prompt first and then asks the update manager to show its
 * download dialog, so the two dialogs never overlap.
 */
package com.fendetra.element.ui;

import android.app.Dialog;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final UpdateManager owner;
    private final Dialog dialog;

    ConfirmClickListener(UpdateManager owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        owner.showDownloadDialog();
    }
}
