/*
 * Handles a tap on a wallpaper row's icon. A bean for this app's own package opens
 * SettingActivity. Otherwise a valid package file at filePath is applied when the row button shows
 * the star label, followed by an AppInitializer refresh, or installed from the wallpaper download
 * folder. A missing or invalid file starts a new download keyed "wall_" + id, passing the bean's
 * version and version code.
 */
package com.fendetra.element.adapter;

import android.os.Environment;
import android.view.View;

import com.fendetra.element.SettingActivity;
import com.fendetra.element.dao.WallpaperInfoBean;
import com.fendetra.element.ui.AppInitializer;
import com.fendetra.element.ui.ApkFiles;
import com.fendetra.element.ui.FileNameUtil;
import com.fendetra.element.ui.FileUtil;
import com.fendetra.element.ui.IntentUtil;
import com.fendetra.fb20160803.R;

class WallpaperInstallListener implements View.OnClickListener {
    final WallpaperAdapter adapter;
    private final WallpaperInfoBean bean;
    private final String filePath;
    private final ViewHolder holder;

    WallpaperInstallListener(WallpaperAdapter adapter, WallpaperInfoBean bean, String filePath, ViewHolder holder) {
        this.adapter = adapter;
        this.bean = bean;
        this.filePath = filePath;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // This check comes first, so the own-package row never reaches the file checks even when a
        // file exists at filePath.
        if(adapter.activity.getPackageName().equals(bean.getPackageName())) {
            IntentUtil.startActivity(adapter.activity,
                    SettingActivity.class);
            return;
        }

        if(ApkFiles.isValid(adapter.activity.getPackageManager(), filePath)) {
            // The button text set in WallpaperAdapter.getView stands for the installed state here.
            // The return keeps the install step from running as well.
            if (holder.setting.getText().toString().equals(adapter.activity.getString(R.string.star))) {
                FileUtil.applyWallpaper(adapter.activity, bean.getPackageName());
                AppInitializer.getInstance().refresh();
                return;
            }

            FileUtil.install(adapter.activity,
                    Environment.getExternalStorageDirectory().getPath() + "/livewallpaper365/download/wallpaper",
                    FileNameUtil.getFileName(bean.getDownloadUrl()));
        } else {
            //未下载 ，重新下载
            try {
                //下载
                adapter.activity.downloader.download("wall_" + bean.getId(), bean.getTitle(),
                        bean.getIconUrl(), bean.getDownloadUrl(), bean.getPackageName(),
                        bean.getVersion(), bean.getVersionCode(), null, -1);
            } catch (Exception e) {
                // A failure to start the download is only printed.
                e.printStackTrace();
            }
        }
    }

}
