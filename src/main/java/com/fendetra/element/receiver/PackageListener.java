package com.fendetra.element.receiver;

/**
 * A package was installed (added) or removed.
 */
public interface PackageListener {
    /**
     * added is false for every action except PACKAGE_ADDED.
     */
    void onPackageChanged(String packageName, boolean added);
}
