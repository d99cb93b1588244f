/*
 * Reacts only to installs: a newly added package is marked as starred on the main screen, and
 * removals are ignored.
 */
package com.fendetra.element;

import com.fendetra.element.receiver.PackageListener;

class PackageCallback implements PackageListener {
    final MainActivity activity;

    PackageCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPackageChanged(String packageName, boolean added) {
        if (added) {
            activity.markStarred(packageName);
        }
    }
}
