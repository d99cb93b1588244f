/*
 * Handles a tap on an aer item's setting label with the same steps as the icon listener. A valid
 * downloaded file is either applied as wallpaper, followed by an app refresh, or installed. A
 * missing or invalid file starts a download keyed "aer_" plus the item id.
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

class AerSettingClickListener implements View.OnClickListener {
	final WallpaperListAdapter adapter;
	private final ViewHolder holder;
	private final AerInfoBean aerInfo;
	private final String path;
	
	AerSettingClickListener(WallpaperListAdapter adapter, String path, ViewHolder holder, AerInfoBean aerInfo) {
		this.adapter = adapter;
		this.path = path;
		this.holder = holder;
		this.aerInfo = aerInfo;
	}
	
	@Override
	public void onClick(View v) {
		if(ApkFiles.isValid(adapter.activity.getPackageManager(), path)) {
			// The label text picks the action, so this relies on getView having set it for this
			// row; R.string.star is set only for an installed package.
			if(holder.setting.getText().toString().equals(adapter.activity.getString(R.string.star))) {
				FileUtil.applyWallpaper(adapter.activity, aerInfo.getPackageName());
				AppInitializer.getInstance().refresh();
			} else {
				FileUtil.install(adapter.activity, Environment.getExternalStorageDirectory().getPath() + "/livewallpaper365/download/aer",
						FileNameUtil.getFileName(aerInfo.getDownloadUrl()));
			}
		} else {
			try {
				// The aer type goes in the eighth slot; the wallpaper version and version code slots
				// stay null.
				adapter.activity.downloader.download("aer_" + aerInfo.getId(), aerInfo.getTitle(), 
						aerInfo.getIconUrl(), aerInfo.getDownloadUrl(), 
						aerInfo.getPackageName(), null, 
						null, aerInfo.getType(), -1);
			} catch (Exception e) {
				// A download failure is only printed; the label is not changed here.
				e.printStackTrace();
			}
		}
	}

}
