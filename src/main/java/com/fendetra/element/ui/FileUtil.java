/*
 * Hands packages over to the system. install() asks the system to open an APK file, isInstalled()
 * asks the package manager about a package name, and applyWallpaper() starts that package's launch
 * activity.
 */
package com.fendetra.element.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class FileUtil {

    // 调起系统安装器
    public static void install(Context context, String dir, String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file URI is built from dir and name, and the explicit APK MIME type is what routes
        // this view intent to the package installer.
        intent.setDataAndType(Uri.fromFile(new File(dir, name)), "application/vnd.android.package-archive");
        // The context may be an Application or Service, and starting an activity from those needs
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isInstalled(Context context, String pkg) {
        try {
            // Flag 0 asks for no extra details; an unknown package throws NameNotFoundException,
            // which is the false case.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 打开已安装的包
    public static void applyWallpaper(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        // A package with no launchable activity yields null, and then nothing is started.
        if(intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
