/*
 * Reacts only to uninstalls: when a package is removed, its entry is dropped from the home-wall
 * screen, and installs are ignored.
 */
package com.fendetra.element;

import com.fendetra.element.receiver.PackageListener;

class HomeWallCallback implements PackageListener {
    final HomeWallActivity activity;

    HomeWallCallback(HomeWallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPackageChanged(String packageName, boolean added) {
        if (!added) {
            activity.removeByPackage(packageName);
        }
    }
}
