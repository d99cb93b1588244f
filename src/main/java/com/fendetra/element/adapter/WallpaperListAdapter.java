/*
 * Binds a mixed list of wallpaper and aer items to rows of the push list. For each row, getView
 * reuses or inflates the row view and sizes its info block and setting label from the screen size.
 * It works out the local download path from the item's download URL and sets the setting label
 * from whether that file exists, is valid and has its package installed. It then attaches two
 * click listeners whose actions depend on that label and that path, so the label is always set
 * before a tap can happen. The listeners reach the activity and its downloader through the
 * package-visible activity field.
 */
package com.fendetra.element.adapter;

import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetra.element.PushActivity;
import com.fendetra.element.dao.AerInfoBean;
import com.fendetra.element.dao.WallpaperInfoBean;
import com.fendetra.element.ui.FileNameUtil;
import com.fendetra.element.ui.FileUtil;
import com.fendetra.element.ui.ApkFiles;
import com.fendetra.element.ui.ImageLoader;
import com.fendetra.element.ui.ScreenUtil;
import com.fendetra.fb20160803.R;

import java.io.File;
import java.util.List;

public class WallpaperListAdapter extends BaseAdapter { 

	/**
	 * Package-visible so the click listeners can reach the activity's package manager, strings and
	 * downloader.
	 */
	PushActivity activity;
    private final LayoutInflater inflater;
	/**
	 * Holds WallpaperInfoBean and AerInfoBean objects; an object of any other type leaves the
	 * row's text, label and listeners as they were from the view's last use.
	 */
	private List items;
     
    public WallpaperListAdapter(PushActivity activity, List items) {

        this.activity = activity;
        this.items = items;
        this.inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
    	ViewHolder holder = null;
        // Only a freshly inflated row is looked up and sized; a recycled row gets its ViewHolder
        // back from the tag, and the sizes set earlier stay on it.
        if (view == null) {
            view = inflater.inflate(R.layout.push_list, parent, false);
            holder = new ViewHolder();
            
            holder.icon = (ImageView)view.findViewById(R.id.push_wallpaper_icon);
            
            holder.info = (RelativeLayout)view.findViewById(R.id.push_wallpaper_info);
            // The info block takes a third of the screen height, e.g. 1920 gives 640.
            holder.info.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.screenHeight / 3));
            
            holder.describe = (TextView)view.findViewById(R.id.push_wallpaper_describe);
            holder.setting = (TextView)view.findViewById(R.id.push_wallpaper_setting);
            // The label is two sevenths of the screen width and 28 dp high, e.g. 1080 gives 308,
            // from integer division of 2160 by 7.
            holder.setting.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtil.screenWidth * 2 / 7, ScreenUtil.dpToPx(activity, 28.0F)));
            
            view.setTag(holder);
        } else {
        	holder = (ViewHolder)view.getTag();
        }
        
        // Reset on every bind, since the view may be recycled from another position.
        holder.icon.setBackgroundResource(R.drawable.plus_page_click);
        holder.position = position;
        
        Object obj = items.get(position);
        
        // Any exception from setState is swallowed so binding goes on.
        try {
	    	activity.downloader.setState(0);
	    } catch(Exception e) {
	    	
		}
		
        if (obj instanceof WallpaperInfoBean) {
            WallpaperInfoBean wallpaperItem = (WallpaperInfoBean)obj;
            // The key uses the same "wall_" prefix and id that the listeners pass to the
            // downloader, e.g. id 42 gives "wall_42".
            holder.key = "wall_" + wallpaperItem.getId();
            // The file name comes from the download URL, so two items whose URLs end in the same
            // file name share one local path.
            String path = Environment.getExternalStorageDirectory().getPath() + "/livewallpaper365/download/wallpaper" + File.separator
			+ FileNameUtil.getFileName(wallpaperItem.getDownloadUrl());
            
            ImageLoader.getInstance().display(wallpaperItem.getIconUrl(), position, holder);
            holder.describe.setText(wallpaperItem.getTitle());
            
            // Label shows whether the package is downloaded, valid and applied
            if(ApkFiles.exists(path)) {
            	// The checks run in order: a missing file gives unload, a present but invalid file
            	// gives load, a valid file whose package is not installed gives uninstall, and an
            	// installed package gives star.
            	if(ApkFiles.isValid(activity.getPackageManager(), path)) {
            		if(FileUtil.isInstalled(activity, wallpaperItem.getPackageName())) {
	            		holder.setting.setText(activity.getString(R.string.star));
	            	} else {
	            		holder.setting.setText(activity.getString(R.string.uninstall));
	            	}
            	} else {
            		holder.setting.setText(activity.getString(R.string.load));
            	} 
            } else {
            	holder.setting.setText(activity.getString(R.string.unload));
            }
            
            // New listeners are made on every bind so they capture this item and path, not those
            // of the view's earlier item.
            holder.icon.setOnClickListener(new WallpaperIconClickListener(this, path, holder, wallpaperItem));
            holder.setting.setOnClickListener(new WallpaperSettingClickListener(this, path, holder, wallpaperItem));
            
        } else if(obj instanceof AerInfoBean) {
        	AerInfoBean aerItem = (AerInfoBean)obj;
        	// The "aer_" prefix keeps aer keys apart from wallpaper keys when ids coincide, e.g.
        	// id 7 gives "aer_7" beside "wall_7".
        	holder.key = "aer_" + aerItem.getId();
        	ImageLoader.getInstance().display(aerItem.getIconUrl(), position, holder);
            holder.describe.setText(aerItem.getTitle());
            
            String path = Environment.getExternalStorageDirectory().getPath() + "/livewallpaper365/download/aer" + File.separator
        			+ FileNameUtil.getFileName(aerItem.getDownloadUrl());
            // Same label rules as the wallpaper branch, checked against the aer download folder.
            if(ApkFiles.exists(path)) {
            	if(ApkFiles.isValid(activity.getPackageManager(), path)) {
            		if(FileUtil.isInstalled(activity, aerItem.getPackageName())) {
	            		holder.setting.setText(activity.getString(R.string.star));
	            	} else {
	            		holder.setting.setText(activity.getString(R.string.uninstall));
	            	}
            	} else {
            		holder.setting.setText(activity.getString(R.string.load));
            	} 
            } else {
            	holder.setting.setText(activity.getString(R.string.unload));
            }
            
            holder.setting.setOnClickListener(new AerSettingClickListener(this, path, holder, aerItem));
            holder.icon.setOnClickListener(new AerIconClickListener(this, path, holder, aerItem));
        }
        return view;
    }
}
