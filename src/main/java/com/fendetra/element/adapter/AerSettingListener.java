/*
 * Handles a tap on an aer row's button with the same steps as the icon tap. A valid package file
 * with the star label is applied and AppInitializer is refreshed. A valid file with any other
 * label is installed. A missing or invalid file is downloaded again under "aer_" + id.
 */
package com.fendetra.element.adapter;

import android.os.Environment;
import android.view.View;

import com.fendetra.element.dao.AerInfoBean;
import com.fendetra.element.ui.AppInitializer;
import com.fendetra.element.ui.ApkFiles;
import com.fendetra.element.ui.FileNameUtil;
import com.fendetra.element.ui.FileUtil;
import com.fendetra.fb20160803.R;

class AerSettingListener implements View.OnClickListener {
    final WallpaperAdapter adapter;
    private final String filePath;
    private final ViewHolder holder;
    private final AerInfoBean bean;

    AerSettingListener(WallpaperAdapter adapter, String filePath, ViewHolder holder, AerInfoBean aerInfoBean) {
        this.adapter = adapter;
        this.filePath = filePath;
        this.holder = holder;
        this.bean = aerInfoBean;
    }

    @Override
    public void onClick(View view) {
        if(ApkFiles.isValid(adapter.activity.getPackageManager(), filePath)) {
            if (holder.setting.getText().toString().equals(adapter.activity.getString(R.string.star))) {
                FileUtil.applyWallpaper(adapter.activity, bean.getPackageName());
                AppInitializer.getInstance().refresh();
                return;
            }
            // The install location is rebuilt from the aer folder and the download URL's file
            // name, the same two parts getView joined into filePath.
            FileUtil.install(adapter.activity,
                    Environment.getExternalStorageDirectory().getPath() + "/livewallpaper365/download/aer",
                    FileNameUtil.getFileName(bean.getDownloadUrl()));
        } else {
            //未下载 ，重新下载
            try {
                //下载
                adapter.activity.downloader.download("aer_"
                        +bean.getId(), bean.getTitle(),
                        bean.getIconUrl(), bean.getDownloadUrl(), bean.getPackageName(),
                        null, null, bean.getType(), -1);
            } catch (Exception e) {
                // The download call passes null for both version fields and -1 as its last
                // argument. A thrown exception is printed and the tap does nothing more.
                e.printStackTrace();
            }
        }
    }
}
