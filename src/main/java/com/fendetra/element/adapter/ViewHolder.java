package com.fendetra.element.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views of one grid cell; key is "wall_<id>" or "aer_<id>", position the bound index.
 */
public class ViewHolder {
    /**
     * The "wall_" prefix also chooses ManageService's download folder; any other key goes to
     * "aer".
     */
    public String key;
    public int position;
    public ImageView icon;
    public RelativeLayout info;
    public TextView describe;
    public TextView setting;
}
