/*
 * Reacts only to installs: a newly added package is marked as starred on the push screen, and
 * removals are ignored.
 */
package com.fendetra.element;

import com.fendetra.element.receiver.PackageListener;

class PackageChangeListener implements PackageListener {
    final PushActivity activity;

    PackageChangeListener(PushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPackageChanged(String packageName, boolean added) {
        if (added) {
            activity.markStarred(packageName);
        }
    }
}
