/*
 * Checks a server for a newer build of this app, then downloads it and hands it to install.
 * checkUpdate builds a query URL from the package name and installed version code and runs
 * CheckUpdateRunnable on a new thread. showDownloadDialog builds the progress dialog and starts
 * DownloadRunnable on a new thread. Worker threads share state with the handler through
 * package-visible fields: progress, saveDir, fileName, dialog and progressBar, plus the parsed
 * UpdateInfo under the "update" key. downloadApk posts what codes 0 for progress, 1 after a
 * signature match and -1 on a failure, and the handler updates the bar, installs or reports.
 */
package com.fendetra.element.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.fendetra.element.dao.UpdateInfo;
import com.fendetra.fb20160803.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateManager {

	 /* 下载中 */
    int progress;
    String fallbackUrl;
    /**
     * Set by checkUpdate before the checking thread starts, so that thread sees the finished URL.
     */
    String updateUrl;
    /**
     * saveDir and fileName are written by downloadApk on the worker thread and read by the handler
     * when it installs.
     */
    String saveDir;
    String fileName;
    int versionCode;
    ProgressBar progressBar;
    Dialog dialog;
    Context context;
    /**
     * downloadApk needs the "update" entry filled first; with no entry, its getDownloadUrl call
     * throws and the handler gets -1.
     */
    Map updates = new HashMap();

    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * Built during construction through Handler's no-argument constructor, so messages run on the
     * constructing thread's Looper; UpdateManager must be created on the main thread for the
     * dialog and bar to be touched there.
     */
    Handler handler = new UpdateHandler(this);

    /**
     * Expects JSON with string fields size, versioncode and file; if any is missing, the exception
     * is printed and any earlier entry stays.
     */
    final void parseUpdateInfo(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            UpdateInfo info = new UpdateInfo(json.getString("size"), json.getString("versioncode"), json.getString("file"));
            updates.put("update", info);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public void checkUpdate() {
        int version = getVersionCode();
        // For example, version code 12 gives a query ending in "&vc=12".
        updateUrl = "http://api.wallpaper-update.example/update_one.php?pa=" + context.getPackageName() + "&vc=" + version;
        new Thread(new CheckUpdateRunnable(this)).start();
    }
    
    public void showConfirmDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.95f;
        // show comes before window.setContentView because an AlertDialog installs its own content
        // when first shown and would replace the custom layout.
        dialog.show();
        window.setContentView(R.layout.del_dialog);
        // The window is three quarters of the screen wide and a third high, e.g. 810 by 640 on a
        // 1080 by 1920 screen.
        window.setLayout(ScreenUtil.screenWidth * 3 / 4, ScreenUtil.screenHeight / 3);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        Button btn = (Button)window.findViewById(R.id.del_dialog_confirm);
        btn.setOnClickListener(new ConfirmClickListener(this, dialog));
        btn = (Button)window.findViewById(R.id.del_dialog_cancel);
        btn.setOnClickListener(new CancelClickListener(this, dialog));
        
    }
    
    public void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.update));
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.update_download_dialog, null);
        // progressBar and dialog must be set before startDownload, since the handler uses both for
        // progress and dismissal.
        progressBar = (ProgressBar)view.findViewById(R.id.updateProgress);
        builder.setView(view);
        dialog = builder.create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setLayout(ScreenUtil.screenWidth * 3 / 4, ScreenUtil.screenHeight / 3);
        window.setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        startDownload();
    }
    
    public void startDownload() {
        new Thread(new DownloadRunnable(this)).start();
    }
    
    public int getVersionCode() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // On NameNotFoundException, versionCode keeps its earlier value, 0 on the first call.
            versionCode = packageInfo.versionCode;
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    
    /**
     * Returns true only when the archive's signatures can be read and equal the installed app's
     * signatures in the same order; an unreadable archive or an empty signature list gives false.
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            if(archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void downloadApk() {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            String sdStatus = Environment.getExternalStorageState();
            // With no mounted storage the handler gets -1, which closes the dialog and reports it.
            if(sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                // Config.updateDir is appended directly to the storage path, so it must start with
                // a separator.
                saveDir = Environment.getExternalStorageDirectory() + Config.updateDir;
                File dir = new File(saveDir);
                if(!dir.exists()) {
                    dir.mkdirs();
                }
                HttpURLConnection conn = (HttpURLConnection)new URL(((UpdateInfo)updates.get("update")).getDownloadUrl()).openConnection();
                conn.connect();
                int size = conn.getContentLength();
                is = conn.getInputStream();
                fileName = FileNameUtil.getFileName(((UpdateInfo)updates.get("update")).getDownloadUrl());
                File file = new File(saveDir, fileName);
                fos = new FileOutputStream(file);
                int count = 0;
                byte buf[] = new byte[1024];
                int number;
                // Progress messages go to the handler: 0 = progress, 1 = finished
                do {
                    number = is.read(buf);
                    // The -1 added at the end of the stream has no effect, since the loop leaves
                    // before progress is computed.
                    count += number;
                    if(number == -1) {
                        fos.flush();
                        Message message = new Message();
                        // The signature check runs only after the whole stream is flushed, so a
                        // partial file never reaches install.
                        if(isSignedLikeThisApp(file)) {
                            message.what = 1;
                        } else {
                            file.delete();
                            message.what = -1;
                        }
                        handler.sendMessage(message);
                        break;
                    }
                    // For example, 51200 of 102400 bytes gives 50; the float cast keeps the
                    // division from truncating to 0.
                    progress = (int)((float)count / size * 100);
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                    // The progress message goes out before the bytes are written, so the shown
                    // percent may run one buffer ahead of the file.
                    fos.write(buf, 0, number);
                } while(true);
            } else {
                handler.sendEmptyMessage(-1);
            }
        } catch(Exception e) {
            // A network or IO failure is reported like a failed check, so the dialog closes.
            e.printStackTrace();
            handler.sendEmptyMessage(-1);
        } finally {
            // Both streams are closed here on every path, including after the break and after a
            // failure.
            try {
                if(fos != null) {
                    fos.close();
                }
                if(is != null) {
                    is.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }
}
