/*
 * Serves the live wallpaper: each engine creates an ElementRenderer when its surface appears,
 * starts and stops it as visibility changes, forwards touches to it and tears it down with the
 * surface. Settings go into the static Config fields, so every engine in the process shares the
 * values loaded last.
 */
package com.fendetra.element.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.fendetra.element.ui.Config;
import com.fendetra.element.ui.ElementRenderer;
import com.fendetra.fb20160803.R;

/**
 * The live wallpaper: each engine runs an ElementRenderer with the settings WallPreview uses.
 */
public class MyService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ElementEngine();
    }

    class ElementEngine extends Engine {
        /**
         * Bound to the main looper, so frames and renderer state are handled on the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private ElementRenderer renderer;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Without this, onTouchEvent would not be called and taps could not add elements.
            setTouchEventsEnabled(true);
        }

        // 加载设置项, 与 WallPreview 相同
        private void loadSettings() {
            SharedPreferences prefs = getSharedPreferences("setinfo", Context.MODE_PRIVATE);
            // Defaults come from string resources parsed as booleans; any text other than "true",
            // in any case, gives false.
            Config.clickEnabled = prefs.getBoolean("isClick", Boolean.parseBoolean(getString(R.string.click_change)));
            Config.backEnabled = prefs.getBoolean("isBack", Boolean.parseBoolean(getString(R.string.backgroung_change)));
            Config.soundEnabled = prefs.getBoolean("isSound", Boolean.parseBoolean(getString(R.string.sound_change)));
            Config.speed = prefs.getFloat("speed", 1.0f);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Settings are loaded before the renderer exists, so its first frames already use the
            // current switches and speed.
            loadSettings();
            renderer = new ElementRenderer(MyService.this, holder, handler);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // renderer is null before onSurfaceCreated and after onSurfaceDestroyed, so visibility
            // changes at those times are ignored.
            if (renderer == null) {
                return;
            }
            if (visible) {
                renderer.setRunning(true);
                // drawFrame draws at once and then keeps re-posting itself while the renderer is
                // running.
                renderer.drawFrame();
            } else {
                renderer.setRunning(false);
                handler.removeCallbacks(renderer);
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            if (renderer != null) {
                // Offset 0 means the touch y is used as it is.
                renderer.onTouch(event, 0);
            }
            super.onTouchEvent(event);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Stopping and removing posted frames before the receiver is unregistered keeps frames
            // off the destroyed surface; setting renderer to null makes later events skip it.
            renderer.setRunning(false);
            handler.removeCallbacks(renderer);
            renderer.unregisterScreenReceiver();
            renderer = null;
        }
    }
}
