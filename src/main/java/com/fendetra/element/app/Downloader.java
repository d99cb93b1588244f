/*
 * Forwards a download request to ManageService: only key and url go into the start intent, and the
 * service tags every status broadcast it sends back with that key.
 */
package com.fendetra.element.app;

import android.content.Context;
import android.content.Intent;

/**
 * Hands a download to ManageService, which reports its progress by broadcast.
 */
public class Downloader {
    private final Context context;
    private int state;

    public Downloader(Context context) {
        this.context = context;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void download(String key, String title, String iconUrl, String url, String pkg,
            String version, String versionCode, String type, int d) {
        Intent intent = new Intent(context, ManageService.class);
        intent.putExtra("key", key);
        intent.putExtra("url", url);
        // startService returns at once; the download's progress arrives later as broadcasts.
        context.startService(intent);
    }
}
