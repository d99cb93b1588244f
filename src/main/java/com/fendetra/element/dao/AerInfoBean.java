/*
 * Immutable record of one promoted app entry; the getters rename the stored fields: getTitle
 * returns name, getDownloadUrl returns url and getIconUrl returns image.
 */
package com.fendetra.element.dao;

/**
 * One promoted app of the catalog ("aer" entries).
 */
public class AerInfoBean {
    private final String id;
    private final String name;
    private final String type;
    private final String url;
    private final String packname;
    private final String image;

    /**
     * The arguments are stored as given, in the order id, name, type, url, packname, image, and
     * none is checked for null.
     */
    public AerInfoBean(String id, String name, String type, String url, String packname, String image) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.url = url;
        this.packname = packname;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDownloadUrl() {
        return url;
    }

    public String getPackageName() {
        return packname;
    }

    public String getIconUrl() {
        return image;
    }
}
