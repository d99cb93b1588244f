/*
 * Closes the update dialog and does nothing else; no download starts and the update manager is not
 * called.
 */
package com.fendetra.element.ui;

import android.app.Dialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final UpdateManager owner;
    private final Dialog dialog;

    CancelClickListener(UpdateManager owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
