/*
 * Keeps the screen size in static fields and converts dp to pixels with the current density.
 */
package com.fendetra.element.ui;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /**
     * Stays 0 until initScreenSize has run with an activity.
     */
    public static int screenWidth;
    public static int screenHeight;

    public static void initScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, for example 3 dp at density
        // 1.5 gives 4.5 + 0.5, so 5.
        return (int)(dp * density + 0.5f);
    }
}
