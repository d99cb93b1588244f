package com.fendetra.element.ui;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.fendetra.fb20160803.R;

/**
 * Runs on the thread that created the UpdateManager, so it must be built on the UI thread for the
 * view calls here to be legal.
 */
class UpdateHandler extends Handler {
        final UpdateManager owner;

        UpdateHandler(UpdateManager owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 0:
                    owner.progressBar.setProgress(owner.progress);
                    break;
                case 1:
                    // Dialog must exist; cases 1 and -1 assume showDownloadDialog ran first.
                    owner.dialog.dismiss();
                    FileUtil.install(owner.context, owner.saveDir, owner.fileName);
                    break;
                // Sent by CheckUpdateRunnable when the server offers a newer build.
                case 3:
                    owner.showConfirmDialog();
                    break;
                case -1:
                	// Reached when the download fails, or the signature check fails after the file
                	// has been deleted.
                	owner.dialog.dismiss();
                    ToastHelper.makeToast(owner.context, owner.context.getString(R.string.faile_load)
                        	, 1000, Color.BLACK).show();
            }
        }

}
