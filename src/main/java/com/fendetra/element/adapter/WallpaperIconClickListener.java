/*
 * Handles a tap on a wallpaper item's icon. With a valid file at path, the setting label decides
 * between applying the installed wallpaper with an app refresh and installing the file. Otherwise
 * it asks the activity's downloader for the file. The path passed in is the one getView built from
 * the wallpaper download folder and the file name of the download URL.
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

class WallpaperIconClickListener implements View.OnClickListener {
	final WallpaperListAdapter adapter;
	private final ViewHolder holder;
	private final WallpaperInfoBean wallpaperItem;
	private final String path;
	
	WallpaperIconClickListener(WallpaperListAdapter adapter, String path, ViewHolder holder, WallpaperInfoBean wallpaperItem) {
		this.adapter = adapter;
		this.path = path;
		this.holder = holder;
		this.wallpaperItem = wallpaperItem;
	}
	
	@Override
	public void onClick(View v) {
		if(ApkFiles.isValid(adapter.activity.getPackageManager(), path)) {
			// Only the R.string.star label, which getView sets for an installed package, leads to
			// applying; the other labels on a valid file lead to install.
			if(holder.setting.getText().toString().equals(adapter.activity.getString(R.string.star))) {
				FileUtil.applyWallpaper(adapter.activity, wallpaperItem.getPackageName());
				AppInitializer.getInstance().refresh();
			} else {
				// The folder and the file name are passed separately; joined with a separator they
				// give back path.
				FileUtil.install(adapter.activity, Environment.getExternalStorageDirectory().getPath() + "/livewallpaper365/download/wallpaper",
						FileNameUtil.getFileName(wallpaperItem.getDownloadUrl()));
			}
		} else {
			try {
				// Key must match holder.key from getView; version and version code go in the
				// wallpaper slots, the aer type slot is null.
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
