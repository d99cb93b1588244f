/*
 * Builds a device code from the Android ID and the screen size stored earlier by setScreenSize.
 */
package com.fendetra.element.ui;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

    private static int width;
    private static int height;

    public static void setScreenSize(int w, int h) {
        width = w;
        height = h;
    }

    // ANDROID_ID 加屏幕尺寸，如 "abc_480x800"
    public static String getDeviceCode(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Before setScreenSize runs, both sizes are 0 and the suffix reads "_0x0".
        return androidId + "_" + width + "x" + height;
    }
}
