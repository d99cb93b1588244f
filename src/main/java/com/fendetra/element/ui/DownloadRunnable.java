/*
 * Wraps downloadApk in a Runnable so it can run on a thread of the caller's choice.
 */
package com.fendetra.element.ui;

class DownloadRunnable implements Runnable {
    final UpdateManager owner;

    DownloadRunnable(UpdateManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.downloadApk();
    }
}
