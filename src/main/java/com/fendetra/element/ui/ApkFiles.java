/*
 * Small file helpers: UTF-8 text in app-private files, empty marker files in getFilesDir() used as
 * flags, and a check that an apk at a path can be parsed.
 */
package com.fendetra.element.ui;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ApkFiles {

    // 保存文本到应用私有文件
    public static void save(Context context, String text, String name) {
        try {
            // MODE_PRIVATE replaces any earlier content of the file; write errors are only logged.
            FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE);
            fos.write(text.getBytes("UTF-8"));
            fos.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    // 读取私有文件，不存在时返回 ""
    public static String read(Context context, String name) {
        try {
            FileInputStream fis = context.openFileInput(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while((n = fis.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            fis.close();
            // Any IOException, not only a missing file, also yields an empty string.
            return new String(out.toByteArray(), "UTF-8");
        } catch(IOException e) {
            return "";
        }
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    // 标记文件放在 getFilesDir() 下
    public static boolean hasFlag(Context context, String flag) {
        return new File(context.getFilesDir(), flag).exists();
    }

    public static void setFlag(Context context, String flag) {
        try {
            // createNewFile returns false when the flag already exists, so calling setFlag again
            // changes nothing.
            new File(context.getFilesDir(), flag).createNewFile();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    // 安装包能被解析即有效
    public static boolean isValid(PackageManager pm, String path) {
        // Flags 0 ask for no extra details; a null result means the archive could not be read as a
        // package.
        return pm.getPackageArchiveInfo(path, 0) != null;
    }
}
