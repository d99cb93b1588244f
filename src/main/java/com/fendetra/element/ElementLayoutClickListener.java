/*
 * Makes a tap anywhere on a row toggle its check box; toggle goes through setChecked, so any check
 * listener on the box runs too.
 */
package com.fendetra.element;

import android.view.View;

// 点击整行: 切换勾选
class ElementLayoutClickListener implements View.OnClickListener {
    final ElementAdapter adapter;
    private final ElementHolder holder;

    ElementLayoutClickListener(ElementAdapter adapter, ElementHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.check.toggle();
    }
}
