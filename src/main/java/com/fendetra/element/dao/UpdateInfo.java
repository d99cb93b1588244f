package com.fendetra.element.dao;

/**
 * Answer of the update server: size, version code and the apk url of the newer build.
 */
public class UpdateInfo {
    private final String size;
    private final String versioncode;
    private final String file;

    /**
     * All three stay strings as the server sent them; nothing is parsed here.
     */
    public UpdateInfo(String size, String versioncode, String file) {
        this.size = size;
        this.versioncode = versioncode;
        this.file = file;
    }

    public String getDownloadUrl() {
        return file;
    }
}
