/*
 * Turns a package broadcast into the package name and an added flag.
 */
package com.fendetra.element.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives PACKAGE_ADDED / PACKAGE_REMOVED ("package:" data) and tells the listener.
 */
public class PackageChangeReceiver extends BroadcastReceiver {
    private PackageListener listener;

    public void setListener(PackageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            // For the data "package:a.b.c" the scheme-specific part is "a.b.c"; any action other
            // than PACKAGE_ADDED is reported as added = false.
            listener.onPackageChanged(intent.getData().getSchemeSpecificPart(),
                    Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()));
        }
    }
}
