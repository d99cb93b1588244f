/*
 * Builds a toast whose default view is replaced by a TextView with the given color on a light grey
 * background. It returns the toast without showing it, so callers must call show().
 */
package com.fendetra.element.ui;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public class ToastHelper {

    public static Toast makeToast(Context context, String text, int millis, int textColor) {
        // Only the two system lengths exist, so any millis above 2000 means long and everything
        // else short; 2500 and 10000 both show long.
        Toast toast = Toast.makeText(context, text, millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(textColor);
        view.setBackgroundColor(0xFFEEEEEE);
        // 10 dp is converted through ScreenUtil.dpToPx, so the padding scales with density.
        int padding = ScreenUtil.dpToPx(context, 10);
        view.setPadding(padding, padding, padding, padding);
        toast.setView(view);
        return toast;
    }
}
