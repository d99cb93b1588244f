/*
 * Keeps one row's check state in the activity's selectedIndexes list, which ElementConfirmListener
 * later turns into saved booleans.
 */
package com.fendetra.element;

import android.widget.CompoundButton;

// 勾选/取消: 在 selectedIndexes 中加入或移除该位置
class ElementCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ElementAdapter adapter;
    private final int position;

    ElementCheckListener(ElementAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Example: with the list [2, 5], unchecking row 5 leaves [2], while remove(5) as an index
        // would be out of bounds.
        if (isChecked) {
            // The contains check keeps each position in the list at most once.
            if (!adapter.activity.selectedIndexes.contains(position)) {
                adapter.activity.selectedIndexes.add(position);
            }
        } else {
            // 按值移除, 不是按下标
            adapter.activity.selectedIndexes.remove(Integer.valueOf(position));
        }
    }
}
