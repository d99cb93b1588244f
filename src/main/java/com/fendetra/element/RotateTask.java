/*
 * Polls every 100 ms until the grid cell size is known, then signals the UI handler.
 */
package com.fendetra.element;

import android.widget.BaseAdapter;
import android.widget.GridView;

import com.fendetra.element.ui.Config;
import com.fendetra.fb20160803.R;

// 首次运行: 等到格子尺寸测量出来, 再显示引导层
class RotateTask implements Runnable {
    final MainActivity activity;

    RotateTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A zero width or height means no cell has been measured yet; notifying the adapter makes
        // the grid bind its cells again before the task re-posts itself.
        if (Config.cellWidth == 0 || Config.cellHeight == 0) {
            GridView grid = (GridView) activity.findViewById(R.id.mainPage);
            ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            activity.uiHandler.postDelayed(this, 100);
            return;
        }
        // Message 0 is sent only once both sizes are nonzero.
        activity.uiHandler.sendEmptyMessage(0);
    }
}
