/*
 * Handles a tap on a wallpaper item's setting label. If the file at path is valid, the current
 * label decides between applying the installed wallpaper with an app refresh and installing the
 * file from the wallpaper download folder. Otherwise it requests a download with the "wall_" key
 * and the item's version data.
 */
package com.fendetra.element.adapter;

import android.os.Environment;
import android.view.View;

import com.fendetra.element.dao.WallpaperInfoBean;
import com.fendetra.element.ui.ApkFiles;
import com.fendetra.element.ui.AppInitializer;
import com.fendetra.element.ui.FileNameUtil;
import com.fendetra.element.ui.FileUtil;
import com.fendetra.fb20160803.R;

class WallpaperSettingClickListener implements View.OnClickListener {
		final WallpaperListAdapter adapter;
		private final ViewHolder holder;
		private final WallpaperInfoBean wallpaperItem;
		private final String path;
		
		WallpaperSettingClickListener(WallpaperListAdapter adapter, String path, ViewHolder holder, WallpaperInfoBean wallpaperItem) {
			this.adapter = adapter;
			this.path = path;
			this.holder = holder;
			this.wallpaperItem = wallpaperItem;
		}
		
		@Override
		public void onClick(View v) {
			if(ApkFiles.isValid(adapter.activity.getPackageManager(), path)) {
				// The label is compared with the localized string, the same resource getView used,
				// so this holds in any device language.
				if(holder.setting.getText().toString().equals(adapter.activity.getString(R.string.star))) {
					FileUtil.applyWallpaper(adapter.activity, wallpaperItem.getPackageName());
					AppInitializer.getInstance().refresh();
				} else {
					FileUtil.install(adapter.activity, Environment.getExternalStorageDirectory().getPath() + "/livewallpaper365/download/wallpaper",
							FileNameUtil.getFileName(wallpaperItem.getDownloadUrl()));
				}
			} else {
				try {
					// The final -1 is passed the same way by all four listeners.
					adapter.activity.downloader.download("wall_" + wallpaperItem.getId(), wallpaperItem.getTitle(), 
							wallpaperItem.getIconUrl(), wallpaperItem.getDownloadUrl(), 
							wallpaperItem.getPackageName(), wallpaperItem.getVersion(), 
							wallpaperItem.getVersionCode(), null, -1);
				} catch (Exception e) {
					// Failures are printed only; nothing is shown to the user here.
					e.printStackTrace();
				}
			}
		}
}
