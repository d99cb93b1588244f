/*
 * Formats progress as a whole percentage string. Integer division truncates, so 199 of 200 gives
 * "99%".
 */
package com.fendetra.element.ui;

public class ProgressFormatter {

    // 如 512 / 1024 -> "50%"
    public static String format(long current, long total) {
        // Guards the division: an unknown or zero total shows "0%".
        if(total <= 0) {
            return "0%";
        }
        return (current * 100 / total) + "%";
    }
}
