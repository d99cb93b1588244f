/*
 * Animates the wallpaper frame by frame on the given handler. The constructor builds the image
 * list and the starting elements and registers a screen on/off receiver; drawFrame paints the
 * background and then the elements and schedules the next frame; onTouch adds elements;
 * unregisterScreenReceiver must be called when the surface goes away. Frames keep re-posting only
 * while the running and screenOn flags are both true.
 */
package com.fendetra.element.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Draws the wallpaper: a background and the chosen elements drifting down over it. Runs on the
 * handler's thread; each frame re-posts itself while running and the screen is on.
 */
public class ElementRenderer implements Runnable {

    private static final int PER_IMAGE = 3;          // elements per chosen image at start
    private static final int MAX_ELEMENTS = 60;      // touches add elements up to this count
    private static final float BASE_STEP = 3f;       // pixels per frame at speed 1.0
    /**
     * 40 ms between frames is about 25 frames per second.
     */
    private static final long FRAME_DELAY = 40;
    private static final int FIXED_BACK = Color.rgb(16, 32, 64);

    private final Context context;
    private final SurfaceHolder holder;
    private final Handler handler;
    private final List<Bitmap> images = new ArrayList<Bitmap>();
    private final List<Element> elements = new ArrayList<Element>();
    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Hue, saturation and value of the changing background; only the hue moves.
     */
    private final float[] hsv = {200f, 0.6f, 0.5f};
    private int width, height;
    private boolean running;
    /**
     * Taken as on at creation; the receiver updates it afterwards.
     */
    private boolean screenOn = true;
    private ToneGenerator tone;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                screenOn = false;
                // Removing pending frames stops the loop while the screen is dark, even if running
                // is still true.
                handler.removeCallbacks(ElementRenderer.this);
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                screenOn = true;
                if (running) {
                    // Removing before posting keeps a single chain of frames instead of two.
                    handler.removeCallbacks(ElementRenderer.this);
                    handler.post(ElementRenderer.this);
                }
            }
        }
    };

    /** One moving element; x, y is its centre. */
    private static class Element {
        Bitmap bitmap;
        float x, y, dx, dy;
    }

    public ElementRenderer(Context context, SurfaceHolder holder, Handler handler) {
        this.context = context;
        this.holder = holder;
        this.handler = handler;
        // The display size is only a first guess; drawFrame replaces it with the canvas size.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        loadImages();
        for (Bitmap b : images) {
            for (int i = 0; i < PER_IMAGE; i++) {
                // Each image gets three elements, so four chosen images start with twelve;
                // Math.max(1, ...) keeps the bound of nextInt above 0, since nextInt throws for 0.
                elements.add(newElement(b, random.nextInt(Math.max(1, width)),
                        random.nextInt(Math.max(1, height))));
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered on the given context; unregisterScreenReceiver must be called once before
        // this renderer is dropped.
        context.registerReceiver(screenReceiver, filter);
    }

    // 读取设置中选中的元素图片, 按 size 缩放
    private void loadImages() {
        SharedPreferences prefs = context.getSharedPreferences("setinfo", Context.MODE_PRIVATE);
        float size = prefs.getFloat("size", 1.0f);
        for (String name : AssetUtil.listAssets(context, "element")) {
            // Element names missing from the preferences count as chosen.
            if (!prefs.getBoolean(name, true)) {
                continue;
            }
            Bitmap b = AssetUtil.loadBitmap(context, name, "element");
            if (b == null) {
                continue;
            }
            // Example: a 64x48 image at size 0.5 becomes 32x24; at 0.01 the sides round to 1 and
            // 0, and the 0 is raised to 1.
            if (size != 1.0f) {
                b = Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * size)),
                        Math.max(1, Math.round(b.getHeight() * size)), true);
            }
            images.add(b);
        }
    }

    private Element newElement(Bitmap b, float x, float y) {
        Element e = new Element();
        e.bitmap = b;
        e.x = x;
        e.y = y;
        // dx falls in [-0.75, 0.75) and dy in [1.5, 4.5) pixels per frame at speed 1, so every
        // element drifts downward.
        e.dx = (random.nextFloat() - 0.5f) * BASE_STEP / 2;
        e.dy = BASE_STEP * (0.5f + random.nextFloat());
        return e;
    }

    public void setRunning(boolean running) {
        this.running = running;
        // Stopping also drops any frame already posted; starting posts none, so the caller has to
        // call drawFrame.
        if (!running) {
            handler.removeCallbacks(this);
        }
    }

    @Override
    public void run() {
        drawFrame();
    }

    public void drawFrame() {
        // lockCanvas returns null when the surface is not ready; drawing is then skipped, but the
        // next frame is still scheduled.
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            try {
                width = canvas.getWidth();
                height = canvas.getHeight();
                drawBackground(canvas);
                drawElements(canvas);
            } finally {
                // Unlocking in finally keeps the surface usable if drawing throws.
                holder.unlockCanvasAndPost(canvas);
            }
        }
        if (running && screenOn) {
            // Removing first avoids a second chain when drawFrame is called directly while a frame
            // is already posted.
            handler.removeCallbacks(this);
            handler.postDelayed(this, FRAME_DELAY);
        }
    }

    // 背景: 开启变化时色相慢慢转动, 否则固定颜色
    private void drawBackground(Canvas canvas) {
        if (Config.backEnabled) {
            // At 0.5 degrees per frame the hue turns a full circle in 720 frames, about 29 s at 40
            // ms each.
            hsv[0] = (hsv[0] + 0.5f) % 360f;
            canvas.drawColor(Color.HSVToColor(hsv));
        } else {
            canvas.drawColor(FIXED_BACK);
        }
    }

    // 移动并绘制元素, 出界后从另一边回来
    private void drawElements(Canvas canvas) {
        for (Element e : elements) {
            int w = e.bitmap.getWidth();
            int h = e.bitmap.getHeight();
            // Config.speed scales both steps; at 2.0 a dy of 3 moves the element 6 pixels.
            e.x += e.dx * Config.speed;
            e.y += e.dy * Config.speed;
            // Once its top edge passes the bottom, the element restarts just above the top at a
            // random x.
            if (e.y - h / 2f > height) {
                e.y = -h / 2f;
                e.x = random.nextInt(Math.max(1, width));
            }
            // The horizontal wrap uses half the image width, so an element leaves the screen fully
            // before it reappears on the other side.
            if (e.x + w / 2f < 0) {
                e.x = width + w / 2f;
            } else if (e.x - w / 2f > width) {
                e.x = -w / 2f;
            }
            canvas.drawBitmap(e.bitmap, e.x - w / 2f, e.y - h / 2f, paint);
        }
    }

    public void onTouch(MotionEvent event, float offset) {
        // Only touch-down events count; the empty-list check also keeps nextInt below from being
        // called with 0, which would throw.
        if (event.getAction() != MotionEvent.ACTION_DOWN || !Config.clickEnabled || images.isEmpty()) {
            return;
        }
        Bitmap b = images.get(random.nextInt(images.size()));
        // offset is subtracted from the touch y; MyService passes 0.
        elements.add(newElement(b, event.getX(), event.getY() - offset));
        if (elements.size() > MAX_ELEMENTS) {
            // Index 0 holds the oldest element, starting elements included, so the count never
            // stays above 60.
            elements.remove(0);
        }
        if (Config.soundEnabled) {
            playTone();
        }
    }

    private void playTone() {
        try {
            if (tone == null) {
                // Created on first use and then reused; 80 is the volume, out of 100, on the music
                // stream.
                tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            }
            // Each qualifying tap plays a 100 ms beep.
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
        } catch (RuntimeException e) {
            // some devices refuse to create a tone generator
            e.printStackTrace();
        }
    }

    public void unregisterScreenReceiver() {
        // Must run once for each constructed renderer; unregistering a receiver that is no longer
        // registered throws IllegalArgumentException.
        context.unregisterReceiver(screenReceiver);
    }
}
