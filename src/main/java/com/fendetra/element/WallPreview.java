/*
 * Shows a full-screen preview on a SurfaceView driven by ElementRenderer. onCreate copies the
 * saved switches and speed from the "setinfo" preferences into the static Config fields, then
 * registers for surface callbacks. surfaceCreated builds the renderer on this activity's handler
 * and draws the first frame, and both surfaceDestroyed and onPause stop it and remove its queued
 * runs. Touches are forwarded to the renderer along with the gap between screen height and surface
 * height.
 */
package com.fendetra.element;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendetra.element.ui.AppInitializer;
import com.fendetra.element.ui.Config;
import com.fendetra.element.ui.ElementRenderer;
import com.fendetra.element.ui.ScreenUtil;
import com.fendetra.fb20160803.R;

public class WallPreview extends Activity implements SurfaceHolder.Callback {
	private SurfaceHolder surfaceHolder;
	private SurfaceView previewView;

	private TextView setButton, backButton;
	private LinearLayout backLayout;
	private ImageView backIcon;
	ElementRenderer engine;
	private SharedPreferences prefs;
	private float surfaceHeight;

	private final Handler handler = new Handler();
	 

	/**
	 * 加载设置项
	 */
	private void loadSettings() {
		// Each default is a string resource parsed with Boolean.parseBoolean, so only text equal
		// to "true", ignoring case, gives true. Speed falls back to 1.0 when nothing is stored.
		Config.clickEnabled = prefs.getBoolean("isClick", Boolean.parseBoolean(getString(R.string.click_change)));
		Config.backEnabled = prefs.getBoolean("isBack", Boolean.parseBoolean(getString(R.string.backgroung_change)));
		Config.soundEnabled = prefs.getBoolean("isSound", Boolean.parseBoolean(getString(R.string.sound_change)));
		Config.speed = prefs.getFloat("speed", 1.0f);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	    setContentView(R.layout.preview);

	    //应用初始化
	    AppInitializer.getInstance().register(this);

		//加载偏好设置
		prefs = getSharedPreferences("setinfo", Context.MODE_PRIVATE);

		//设置按钮设置
		setButton = (TextView)findViewById(R.id.preview_set);
		backButton  =(TextView) findViewById(R.id.back_slet);
		previewView = (SurfaceView) findViewById(R.id.wall_preview);
		backLayout = (LinearLayout) findViewById(R.id.preview_back);
		setButton.setOnClickListener(new SetButtonListener(this));
        backButton.setOnClickListener(new BackClickListener(this));
        backLayout.setOnClickListener(new BackClickListener(this));
        backIcon = (ImageView) findViewById(R.id.preview_back_icon);
        backIcon.setOnClickListener(new BackClickListener(this));
		//设置
		loadSettings();

		//Surface视图
		surfaceHolder = previewView.getHolder();
		// The callback is registered after loadSettings, so Config already holds the loaded values
		// when surfaceCreated builds the renderer.
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the renderer and dropping its pending runs keeps it from drawing after the
		// activity leaves the foreground. finish then closes the preview, so coming back opens a
		// new one.
		engine.setRunning(false);
		handler.removeCallbacks(engine);
		finish();
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// The offset is the part of the screen outside the surface, for example 1920 - 1776 = 144
		// px. surfaceHeight stays 0 until surfaceChanged has run.
		float offsetHeight = ScreenUtil.screenHeight - surfaceHeight; 
    	engine.onTouch(event, offsetHeight);
    	return super.onTouchEvent(event);
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceHeight = height;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The renderer exists only from this point on, and onPause, onTouchEvent and
		// surfaceDestroyed all call into it.
		engine = new ElementRenderer(getApplicationContext(), holder, handler);
        engine.setRunning(true);
		engine.drawFrame();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		engine.setRunning(false);
		engine.unregisterScreenReceiver();
		handler.removeCallbacks(engine);
	}

}
