package com.fendetra.element.dao;

/**
 * The "recommended" cell at the end of the main grid.
 */
public class PromoBean {
    private final int iconRes;
    private final String title;

    /**
     * iconRes is a resource id, not a URL like the icons of the other beans.
     */
    public PromoBean(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
