/*
 * Decides what a wallpaper entry's button does by comparing the entry's package name with this
 * app's own.
 */
package com.fendetra.element;

import android.view.View;

import com.fendetra.element.dao.WallpaperInfoBean;
import com.fendetra.element.ui.FileUtil;
import com.fendetra.element.ui.IntentUtil;

// 本应用: 打开设置; 其他壁纸: 打开已安装的应用
class HomeWallSettingListener implements View.OnClickListener {
    final HomeWallAdapter adapter;
    private final WallpaperInfoBean bean;

    HomeWallSettingListener(HomeWallAdapter adapter, WallpaperInfoBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        // Equal names mean the entry is this app, so its settings screen opens; any other package
        // name is handed to FileUtil.applyWallpaper.
        if (adapter.activity.getPackageName().equals(bean.getPackageName())) {
            IntentUtil.startActivity(adapter.activity, SettingActivity.class);
        } else {
            FileUtil.applyWallpaper(adapter.activity, bean.getPackageName());
        }
    }
}
