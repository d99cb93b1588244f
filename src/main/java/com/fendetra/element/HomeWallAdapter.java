/*
 * Builds HomeWallActivity's wallpaper rows from activity.displayList and casts every entry to
 * WallpaperInfoBean. Each row shows an icon, the title and a button that always carries the
 * install string. The icon comes from the ImageLoader singleton, or is a fixed thumbnail when the
 * bean has no id. Taps on either the icon or the button hand the bean to HomeWallSettingListener.
 */
package com.fendetra.element;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetra.element.adapter.ViewHolder;
import com.fendetra.element.dao.WallpaperInfoBean;
import com.fendetra.element.ui.ImageLoader;
import com.fendetra.element.ui.ScreenUtil;
import com.fendetra.fb20160803.R;

 class HomeWallAdapter extends BaseAdapter {
    final HomeWallActivity activity;
    private final LayoutInflater inflater;

    public HomeWallAdapter(HomeWallActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);

    }

    @Override
    public int getCount() {
        return activity.displayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; rows take their data from activity.displayList by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //列表壁纸显示适配器
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Besides the case with no recycled view, the last position always gets a freshly inflated
        // row; for example, with 5 items, position 4 never reuses a view.
        if(convertView == null || position >= activity.displayList.size() - 1) {
            convertView = inflater.inflate(R.layout.home_wall_list, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.home_wallpaper_icon);
            holder.info = (RelativeLayout) convertView.findViewById(R.id.home_wallpaper_info);
            // The info block is a third of the screen height, for example 1920 / 3 = 640 px. The
            // button is two sevenths of the screen width using integer division, for example 1080
            // * 2 / 7 = 308 px, and 28 dp tall.
            holder.info.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ScreenUtil.screenHeight/3));
            holder.describe = (TextView) convertView.findViewById(R.id.home_wallpaper_describe);
            holder.setting = (TextView)convertView.findViewById(R.id.home_wallpaper_setting);
            holder.setting.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtil.screenWidth*2/7, ScreenUtil.dpToPx(activity, 28.0f)));
            holder.setting.setText(R.string.install);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        //设置壁纸图标控件的默认图标
        holder.icon.setBackgroundResource(R.drawable.plus_page_click);

        // holder.position records which row the holder now serves and travels with the holder into
        // ImageLoader.display.
        holder.position = position;
        WallpaperInfoBean wallpaper = (WallpaperInfoBean)activity.displayList.get(position);

        //通过ImageLoader加载图标
        if (wallpaper.getId() != null) {
            ImageLoader.getInstance().display(wallpaper.getIconUrl(), position, holder);
        } else {
            holder.icon.setBackgroundResource(R.drawable.thumbnail);
        }

        holder.describe.setText(wallpaper.getTitle());

        //设置壁纸部分
        holder.icon.setOnClickListener(new HomeWallSettingListener(this, wallpaper));

        //设置部分
        holder.setting.setOnClickListener(new HomeWallSettingListener(this, wallpaper));

        return convertView;
    }
}
