/*
 * Supplies the rows of the element picker in SettingActivity, one row per entry of
 * activity.elementNames, each with an asset bitmap and a checkbox that mirrors
 * activity.selectedIndexes. Both arrays are read straight from the activity on every call, so
 * changes there appear once the list is redrawn. Row clicks go to ElementLayoutClickListener and
 * checkbox changes go to ElementCheckListener.
 */
package com.fendetra.element;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendetra.element.ui.AssetUtil;
import com.fendetra.fb20160803.R;

class ElementAdapter extends BaseAdapter {
    final SettingActivity activity;
    private final LayoutInflater inflater;

    public ElementAdapter(SettingActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    //列表项个数
    @Override
    public int getCount() {
        return activity.elementNames.length;
    }

    @Override
    public Object getItem(int position) {
        return activity.elementNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //设置项列表适配器
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered. The holder kept as the view tag
        // lets a reused row skip the findViewById lookups.
        ElementHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.element_item, parent, false);
            holder = new ElementHolder();
            holder.icon =  (ImageView) convertView.findViewById(R.id.ele_icon);
            holder.check = (CheckBox) convertView.findViewById(R.id.ele_select);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ele_item_sele_lay);
            convertView.setTag(holder);
        } else {
            holder = (ElementHolder) convertView.getTag();
        }

        holder.icon.setImageBitmap(AssetUtil.loadBitmap(activity, activity.elementNames[position], "element"));
        holder.layout.setOnClickListener(new ElementLayoutClickListener(this, holder));
        // The listener is replaced before setChecked runs, so a change event fired by setChecked
        // reaches a listener bound to this position rather than to the row's previous one.
        holder.check.setOnCheckedChangeListener(new ElementCheckListener(this, position));
        holder.check.setChecked(activity.selectedIndexes.contains(position));
        return convertView;
    }

}
