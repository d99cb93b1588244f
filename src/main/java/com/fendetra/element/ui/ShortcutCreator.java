/*
 * Asks the launcher to put a home-screen shortcut for an activity of this app, by broadcasting the
 * legacy install-shortcut intent.
 */
package com.fendetra.element.ui;

import android.app.Activity;
import android.content.Intent;

public class ShortcutCreator {

    // 桌面快捷方式
    public static void create(Activity activity, Class cls, String name, int iconRes) {
        Intent target = new Intent(activity, cls);
        // ACTION_MAIN on the explicit intent makes the shortcut start cls the way a launcher entry
        // would.
        target.setAction(Intent.ACTION_MAIN);

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, iconRes));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        // Set to false so that launchers which read this extra do not add a second shortcut with
        // the same name.
        shortcut.putExtra("duplicate", false);
        activity.sendBroadcast(shortcut);
    }
}
