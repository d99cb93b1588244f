/*
 * Builds the rows of MainActivity's mixed list, whose entries may be PromoBean, WallpaperInfoBean
 * or AerInfoBean. Promo rows show only a resource image and open PromoClickListener. Wallpaper and
 * aer rows show a loaded icon, a title and a button whose text reflects download and install
 * state. That state is found by checking the expected file under external storage and the
 * installed packages. The four click listeners read the button text back to choose between
 * applying, installing and downloading.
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

import com.fendetra.element.MainActivity;
import com.fendetra.element.dao.AerInfoBean;
import com.fendetra.element.dao.PromoBean;
import com.fendetra.element.dao.WallpaperInfoBean;
import com.fendetra.element.ui.ApkFiles;
import com.fendetra.element.ui.Config;
import com.fendetra.element.ui.FileNameUtil;
import com.fendetra.element.ui.FileUtil;
import com.fendetra.element.ui.ImageLoader;
import com.fendetra.element.ui.ScreenUtil;
import com.fendetra.fb20160803.R;

import java.io.File;
import java.util.List;

public class WallpaperAdapter extends BaseAdapter
{
	private final LayoutInflater inflater;
	MainActivity activity;
	/**
	 * getView branches on the runtime type of each entry; an entry of any other type gets nothing
	 * bound beyond the default icon background.
	 */
	private List wallpapers;

	public WallpaperAdapter(MainActivity activity, List wallpapers)
	{
		super();
		this.activity = activity;
		this.wallpapers = wallpapers;
		inflater = LayoutInflater.from(activity);

	}

	@Override
	public int getCount()
	{
		return wallpapers.size();
	}

	@Override
	public Object getItem(int position)
	{
		return wallpapers.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	//列表壁纸显示适配器
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// A row is inflated when nothing is recycled and also for the last position; for example,
		// with 8 entries, position 7 always gets a new view.
		if (convertView == null || position >= wallpapers.size() - 1)
		{
			convertView = inflater.inflate(R.layout.wallpaper_list, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.wallpaper_icon);
			holder.info = (RelativeLayout) convertView.findViewById(R.id.main_wallpaper_info);
			// The info block is one third of the screen height. The button is two sevenths of the
			// screen width using integer math, for example 1080 * 2 / 7 = 308 px, and 28 dp tall.
			holder.info.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ScreenUtil.screenHeight / 3));
			holder.describe = (TextView) convertView.findViewById(R.id.wallpaper_describe);
			holder.setting = (TextView) convertView.findViewById(R.id.wallpaper_setting);
			holder.setting.setLayoutParams(new RelativeLayout.LayoutParams(
					ScreenUtil.screenWidth * 2 / 7, ScreenUtil.dpToPx(activity, 28.0f)));
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		//设置壁纸图标控件的默认图标
		holder.icon.setBackgroundResource(R.drawable.plus_page_click);

		holder.position = position;
		final Object wallpaper = wallpapers.get(position);
		
		// This resets the downloader's state on every bind. Any exception is swallowed, including
		// the one raised when downloader is null.
		try {
			activity.downloader.setState(0);
		} catch (Exception e) {
		}

		if (wallpaper instanceof PromoBean)
		{
			// Promo rows hide the title and button and return before the type branches, so no file
			// or install checks run for them.
			holder.describe.setVisibility(View.INVISIBLE);
			holder.setting.setVisibility(View.INVISIBLE);
			PromoBean promo = (PromoBean)wallpaper;

			holder.icon.setBackgroundResource(promo.getIconRes());
			holder.icon.setOnClickListener(new PromoClickListener(this));

			return  convertView;
		}
		if(wallpaper instanceof WallpaperInfoBean)
		{

			// Visibility is turned back on because a recycled row may have been a promo row that
			// hid these views.
			holder.icon.setVisibility(View.VISIBLE);
			holder.describe.setVisibility(View.VISIBLE);
			holder.setting.setVisibility(View.VISIBLE);
			final WallpaperInfoBean wallpaperInfo = (WallpaperInfoBean) wallpaper;
			
			// holder.key keeps the same "wall_" + id string that the wallpaper listeners pass to
			// the downloader.
			final String key = "wall_"+wallpaperInfo.getId();
			holder.key = key;
			
			// The expected file is the external storage path +
			// /livewallpaper365/download/wallpaper + separator + the file name taken from the
			// download URL.
			final String filename= 
					new StringBuilder(Environment.getExternalStorageDirectory().getPath())
					.append("/livewallpaper365/download/wallpaper")
					.append(File.separator)
					.append(FileNameUtil.getFileName(wallpaperInfo.getDownloadUrl()))
					.toString();

			//通过ImageLoader加载图标
			if (wallpaperInfo.getId() != null)
			{
				ImageLoader.getInstance().display(wallpaperInfo.getIconUrl(), position, holder);
			} else
			{
				holder.icon.setBackgroundResource(R.drawable.thumbnail);

			}
			
			// With size type 1, the icon's size is cached in Config once. getWidth and getHeight
			// return 0 before layout, so while either stored value is 0 the capture is retried on
			// later binds.
			if(Config.sizeType==1)
			{
				if (Config.cellWidth == 0 || Config.cellHeight == 0)
				{
					Config.cellWidth = holder.icon.getWidth();
					Config.cellHeight = holder.icon.getHeight();
				}
			}

			holder.describe.setText(wallpaperInfo.getTitle());


			// A row for this app's own package always shows the install string and skips the file
			// checks.
			if (activity.getPackageName().equals(wallpaperInfo.getPackageName()))
			{
				holder.setting.setText(activity.getString(R.string.install));
			} else
			{

				// The label is chosen as follows: no file gives unload; a file that is not a valid
				// package gives load; a valid file whose package is installed gives star; a valid
				// file whose package is not installed gives uninstall. The listeners compare only
				// against star.
				if (ApkFiles.exists(filename))
				{//已下载

					if (ApkFiles.isValid(activity.getPackageManager(), filename))
					{//且安装包有效
						if (FileUtil.isInstalled(activity, wallpaperInfo.getPackageName()))
						{//且已安装
							holder.setting
									.setText(activity.getString(R.string.star));
						} else
						{//且未安装
							holder.setting
									.setText(activity.getString(R.string.uninstall));
						}
					} else
					{//但安装包无效
						holder.setting.setText(activity.getString(R.string.load));
					}


				} else
				{//未下载
					holder.setting.setText(activity.getString(R.string.unload));
				}
			}
			holder.icon.setOnClickListener(new WallpaperInstallListener(this, wallpaperInfo, filename,
					holder));

			holder.setting.setOnClickListener(new WallpaperSettingListener(this, wallpaperInfo, filename,
					holder));

		}
		else if (wallpaper instanceof AerInfoBean)
		{
			// Aer rows load the icon without the id check used for wallpaper rows. They follow the
			// same label rules, using the aer download folder.
			holder.describe.setVisibility(View.VISIBLE);
			holder.setting.setVisibility(View.VISIBLE);
			final AerInfoBean aerInfo = (AerInfoBean) wallpaper;
			final String key = "aer_"+aerInfo.getId();
			holder.key = key;

			//通过ImageLoader加载图标
			ImageLoader.getInstance().display(aerInfo.getIconUrl(), position, holder);

			holder.describe.setText(aerInfo.getTitle());

			//设置部分
			final String filename = new StringBuilder(Environment.getExternalStorageDirectory().getPath())
					.append("/livewallpaper365/download/aer")
					.append(File.separator)
					.append(FileNameUtil.getFileName(aerInfo.getDownloadUrl()))
					.toString();
			if (ApkFiles.exists(filename))
			{//已下载

				if (ApkFiles.isValid(activity.getPackageManager(), filename))
				{//且安装包有效
					if (FileUtil.isInstalled(activity, aerInfo.getPackageName()))
					{//且已安装
						holder.setting.setText(activity.getString(R.string.star));
					} else
					{//且未安装
						holder.setting.setText(activity.getString(R.string.uninstall));
					}
				} else
				{//但安装包无效
					holder.setting.setText(activity.getString(R.string.load));
				}
			} else
			{//未下载
				holder.setting.setText(activity.getString(R.string.unload));
			}

			// The button and the icon get separate listener classes that carry the same file path,
			// holder and bean.
			holder.setting.setOnClickListener(new AerSettingListener(this, filename, holder, aerInfo));

			holder.icon.setOnClickListener(new AerIconListener(this, filename, holder, aerInfo));

		}

		return convertView;
	}

}
