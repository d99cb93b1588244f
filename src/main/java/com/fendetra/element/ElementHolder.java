/*
 * Groups the icon, check box and layout of one element-list row, so ElementLayoutClickListener can
 * reach the row's box.
 */
package com.fendetra.element;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

// 元素选择列表的一行
class ElementHolder {
    ImageView icon;
    CheckBox check;
    LinearLayout layout;
}
