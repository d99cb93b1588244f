/*
 * display() queues a LoadTask on the single worker. There load() reads the cached file or
 * downloads and caches the bytes, then decodes them. The task posts itself to the main-thread
 * handler, and its second run() sets the bitmap only if the holder still shows the requested
 * position. getInstance() hands out one shared instance.
 */
package com.fendetra.element.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.fendetra.element.adapter.ViewHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads list icons on one background thread and sets them on the UI thread. Downloaded bytes are
 * cached under external storage + Config.imageDir when storage is mounted.
 */
public class ImageLoader {

    /**
     * Applies to each connect and each read; this matters because one stalled request holds up
     * every queued icon behind it on the single worker.
     */
    private static final int TIMEOUT = 10000;

    private static ImageLoader instance;

    /**
     * Tasks run one at a time, in the order display() was called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so the second run() of a task touches views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }

    /**
     * Lazily created, and synchronized so two threads cannot build two instances with two workers.
     */
    public static synchronized ImageLoader getInstance() {
        if(instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * position is the adapter position the holder was bound to at call time; the UI run compares
     * it with holder.position to detect recycling.
     */
    public void display(String url, int position, ViewHolder holder) {
        executor.execute(new LoadTask(url, position, holder));
    }

    // 失败返回 null，保留默认图标
    private Bitmap load(String url) {
        try {
            File cacheFile = null;
            // Without mounted storage or a configured imageDir there is no cache, so every display
            // downloads again.
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Config.imageDir != null) {
                // The path is plain string concatenation: storage root, then imageDir, then "/",
                // then the URL's last segment.
                cacheFile = new File(Environment.getExternalStorageDirectory() + Config.imageDir + "/" + FileNameUtil.getFileName(url));
            }
            byte[] data;
            if(cacheFile != null && cacheFile.exists()) {
                data = readFile(cacheFile);
            } else {
                // A cache hit skips the network entirely; a miss downloads and then writes the
                // file before decoding.
                data = download(url);
                // A non-200 answer caches nothing, so the next display tries the network again.
                if(data == null) {
                    return null;
                }
                if(cacheFile != null) {
                    writeFile(cacheFile, data);
                }
            }
            // decodeByteArray gives null for bytes that are not an image, which leaves the default
            // icon in place.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null only for a non-200 status; I/O errors propagate to load().
     */
    private byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            byte[] data = readAll(is);
            is.close();
            return data;
        } finally {
            // Runs even when reading throws, so the connection is always released.
            conn.disconnect();
        }
    }

    private byte[] readFile(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        try {
            return readAll(fis);
        } finally {
            fis.close();
        }
    }

    private void writeFile(File file, byte[] data) throws IOException {
        // Creates imageDir on the first write. The mkdirs result is ignored; if the directory
        // cannot be made, the FileOutputStream constructor throws FileNotFoundException.
        file.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(data);
        } finally {
            fos.close();
        }
    }

    /**
     * Leaves the stream open; readFile and download close it themselves.
     */
    private byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while((n = is.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // 先在后台线程加载，再把自己投递到 UI 线程设置图标
    private class LoadTask implements Runnable {
        final String url;
        final int position;
        final ViewHolder holder;
        /**
         * Null marks the first, background run; once set, the same object is posted and its next
         * run is the UI run.
         */
        Bitmap bitmap;

        LoadTask(String url, int position, ViewHolder holder) {
            this.url = url;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void run() {
            if(bitmap == null) {
                bitmap = load(url);
                if(bitmap != null) {
                    // Nothing is posted when loading fails, so the view is never touched in that
                    // case.
                    handler.post(this);
                }
            } else if(holder.position == position) {
                // 列表项已被复用到别的位置时不设置
                holder.icon.setBackgroundDrawable(new BitmapDrawable(holder.icon.getResources(), bitmap));
            }
        }
    }
}
