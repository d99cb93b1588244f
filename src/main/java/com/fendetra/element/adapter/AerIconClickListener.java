/*
 * Handles a tap on an aer item's icon. If the file at path passes ApkFiles.isValid, it either
 * applies the wallpaper and refreshes the app or installs that file. Otherwise it queues a
 * download under the same "aer_" key that the adapter gave the row.
 */
package com.fendetra.element.adapter;

import android.os.Environment;
import android.view.View;

import com.fendetra.element.dao.AerInfoBean;
import com.fendetra.element.ui.ApkFiles;
import com.fendetra.element.ui.AppInitializer;
import com.fendetra.element.ui.FileNameUtil;
import com.fendetra.element.ui.FileUtil;
import com.fendetra.fb20160803.R;

class AerIconClickListener implements View.OnClickListener {
	final WallpaperListAdapter adapter;
	private final ViewHolder holder;
	private final AerInfoBean aerInfo;
	private final String path;
	
	AerIconClickListener(WallpaperListAdapter adapter, String path, ViewHolder holder, AerInfoBean aerInfo) {
		this.adapter = adapter;
		this.path = path;
		this.holder = holder;
		this.aerInfo = aerInfo;
	}
	
	@Override
	public void onClick(View v) {
		if(ApkFiles.isValid(adapter.activity.getPackageManager(), path)) {
			// The choice rests on the label getView set: R.string.star appears only once the
			// package is installed, so any other label on a valid file leads to install.
			if(holder.setting.getText().toString().equals(adapter.activity.getString(R.string.star))) {
				FileUtil.applyWallpaper(adapter.activity, aerInfo.getPackageName());
				AppInitializer.getInstance().refresh();
			} else {
				// The folder and the file name are passed separately; joined with a separator they
				// equal path.
				FileUtil.install(adapter.activity, Environment.getExternalStorageDirectory().getPath() + "/livewallpaper365/download/aer",
						FileNameUtil.getFileName(aerInfo.getDownloadUrl()));
			}
		} else {
			try {
				adapter.activity.downloader.download("aer_" + aerInfo.getId(), aerInfo.getTitle(), 
						aerInfo.getIconUrl(), aerInfo.getDownloadUrl(), 
						aerInfo.getPackageName(), null, 
						null, aerInfo.getType(), -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
