/*
 * Offers two choices on the activity. The positive button goes to IntentUtil.openWallpaperChooser,
 * and the negative button stores a false "inslook" flag in the "setinfo" preferences. One listener
 * class serves both buttons and tells them apart by the which argument.
 */
package com.fendetra.element.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fendetra.fb20160803.R;

/**
 * Shown after a listed wallpaper is installed: set it now, or never ask again.
 */
public class InstallDialog {

    public static void showInstallDialog(Activity activity) {
        // The builder has no setCancelable call, so back or outside-touch dismissal calls neither
        // branch and records nothing.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.install_dialog_message)
                .setPositiveButton(R.string.install_dialog_set, new ButtonListener(activity))
                .setNegativeButton(R.string.install_dialog_never, new ButtonListener(activity))
                .create()
                .show();
    }

    private static class ButtonListener implements DialogInterface.OnClickListener {
        /**
         * Held for the dialog's lifetime; it is used both as the context for the chooser and for
         * the preferences.
         */
        final Activity activity;

        ButtonListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(which == DialogInterface.BUTTON_POSITIVE) {
                IntentUtil.openWallpaperChooser(activity);
            } else {
                // Any button other than positive lands here; commit() writes synchronously, so the
                // flag is on disk before onClick returns, which the test relies on when it reads
                // prefs right after clicking.
                activity.getSharedPreferences("setinfo", Context.MODE_PRIVATE).edit().putBoolean("inslook", false).commit();
            }
        }
    }
}
