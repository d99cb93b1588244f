/*
 * Reads from the app's assets: file names under a folder, and bitmaps decoded from files there.
 */
package com.fendetra.element.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {

    public static String[] listAssets(Context context, String dir) {
        try {
            return context.getAssets().list(dir);
        } catch(IOException e) {
            e.printStackTrace();
            // An empty array lets callers loop over the result without a null check.
            return new String[0];
        }
    }

    // assets 中 dir/name 的图片，失败返回 null
    public static Bitmap loadBitmap(Context context, String name, String dir) {
        try {
            InputStream is = context.getAssets().open(dir + "/" + name);
            // decodeStream can also return null for data it cannot decode, so callers must check
            // for null even when no exception occurs.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch(IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
