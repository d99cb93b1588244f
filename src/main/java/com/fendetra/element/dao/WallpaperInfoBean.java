/*
 * Holds one catalog wallpaper, or, through the two-argument constructor, this app's own entry; the
 * getters rename fields, for example getDownloadUrl returns apk and getIconUrl returns image.
 */
package com.fendetra.element.dao;

/**
 * One wallpaper of the catalog ("picture" entries), or this app's own entry (description + package).
 */
public class WallpaperInfoBean {
    private String id;
    private String name;
    private String image;
    private String apk;
    private String packname;
    private String version;
    private String versioncode;

    public WallpaperInfoBean(String id, String name, String image, String apk, String packname,
            String version, String versioncode) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.apk = apk;
        this.packname = packname;
        this.version = version;
        this.versioncode = versioncode;
    }

    // 本应用自己的说明块
    public WallpaperInfoBean(String description, String packageName) {
        // Only name and packname are set here, so getId, getIconUrl, getDownloadUrl, getVersion
        // and getVersionCode return null for this entry.
        this.name = description;
        this.packname = packageName;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return name;
    }

    public String getIconUrl() {
        return image;
    }

    public String getDownloadUrl() {
        return apk;
    }

    public String getPackageName() {
        return packname;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionCode() {
        return versioncode;
    }
}
