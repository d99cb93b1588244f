/*
 * Runs each download on its own thread: the file is streamed into a folder on external storage,
 * while status broadcasts tagged with the request key report start, progress, completion or
 * failure. A progress broadcast goes out only when the whole percentage changes, so a file of
 * known length yields about one progress broadcast per percent.
 */
package com.fendetra.element.app;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.fendetra.element.ui.FileNameUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads apks in the background and broadcasts ACTION with "key" and "status":
 * 1 started, 2 progress ("total", "current"), 4 done, 5 failed.
 */
public class ManageService extends Service {
    public static final String ACTION = "com.fendetra.element.DOWNLOAD";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without a key are ignored; START_NOT_STICKY means the system does not restart
        // the service with a null intent after killing it.
        if (intent.getStringExtra("key") != null) {
            final String key = intent.getStringExtra("key");
            final String url = intent.getStringExtra("url");
            // A new thread per request keeps network work off the main thread; parallel downloads
            // each send their own broadcasts.
            new Thread() {
                @Override
                public void run() {
                    download(key, url);
                }
            }.start();
        }
        return START_NOT_STICKY;
    }

    private void send(String key, int status, long total, long current) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("key", key);
        intent.putExtra("status", status);
        intent.putExtra("total", total);
        intent.putExtra("current", current);
        sendBroadcast(intent);
    }

    void download(String key, String url) {
        // Keys starting with "wall_" go to the wallpaper folder and every other key to the aer
        // folder; mkdirs creates any missing parent folders.
        String dir = Environment.getExternalStorageDirectory() + "/livewallpaper365/download/"
                + (key.startsWith("wall_") ? "wallpaper" : "aer");
        new File(dir).mkdirs();
        File file = new File(dir, FileNameUtil.getFileName(url));
        send(key, 1, 0, 0);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // getContentLength gives -1 when the server sends no length, so p below stays 0 and
            // only one progress broadcast goes out.
            long total = conn.getContentLength();
            long current = 0;
            int percent = -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    // Example: with total 200000, the first 8192 bytes give 4; the next chunk
                    // makes current 16384, which gives 8, so a new broadcast goes out.
                    int p = total > 0 ? (int) (current * 100 / total) : 0;
                    if (p != percent) { // 百分比变化时才通知
                        percent = p;
                        send(key, 2, total, current);
                    }
                }
            } finally {
                // The file, stream and connection are closed even when a read fails, before the
                // catch below runs.
                out.close();
                in.close();
                conn.disconnect();
            }
            // Status 4 carries the final byte count in current.
            send(key, 4, total, current);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a 10-second connect or read timeout, deletes the partial file
            // before status 5 is sent.
            file.delete();
            send(key, 5, 0, 0);
        }
    }
}
