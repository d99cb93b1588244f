/*
 * Splash screen that starts ManageService, sets the Config directory paths, counts launches in the
 * "setinfo" preferences and starts a RegisterTask thread. registerUser and fetchIndexData fetch
 * data through HttpUtil. fetchIndexData stores the index and list replies under "acer" and
 * "wallpaper", the caches the wallpaper screens read, and posts MSG_SUCCESS or MSG_FAILED to the
 * IndexHandler.
 */
package com.fendetra.element;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fendetra.element.app.ManageService;
import com.fendetra.element.ui.ApkFiles;
import com.fendetra.element.ui.Config;
import com.fendetra.element.ui.DeviceUtil;
import com.fendetra.element.ui.HttpUtil;
import com.fendetra.element.ui.ScreenUtil;
import com.fendetra.fb20160803.R;

import java.net.URLEncoder;

public class IndexActivity extends Activity {
	public final int MSG_FAILED = 0;
	public final int MSG_SUCCESS = 1;

	public final String listUrl = "http://content-host.example/api/picture_list.php";
	public final String indexUrl = "http://content-host.example/api/picture_index.php";

	SplashTask delayedTask;
	SharedPreferences prefs;

	private SharedPreferences.Editor prefsEditor;

	long startTime;

	long delayMillis = 2000l;

	final Handler handler = new IndexHandler(this);

	/**
	 * The reply is stored as "userid" unless it is "0" or empty, in which case any stored userid
	 * stays unchanged.
	 */
	final void registerUser() {
		DeviceUtil.setScreenSize(
        		ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        	
		String regResult = HttpUtil.get("http://register-host.example/register.php?code="
        		+ URLEncoder.encode(DeviceUtil.getDeviceCode(this)));

		if (!regResult.equals("0") && !regResult.equals("")) {
			prefsEditor.putString("userid", regResult);
			prefsEditor.commit();

		}
	}

	/**
	 * Both requests run before any check. The outcome depends only on the index reply: an empty
	 * list reply still sends MSG_SUCCESS and just leaves the "wallpaper" cache as it was.
	 */
	public void fetchIndexData() {
		String respData = HttpUtil.get(indexUrl);
		String listResp = HttpUtil.get(listUrl);
		if(respData==null||respData.equals("")){
			Message msg = new Message();
			msg.what = MSG_FAILED;
			handler.sendMessage(msg);
		}else{
			ApkFiles.save(this, respData,
        			"acer");
			if(!(listResp==null||listResp.equals("")))
				ApkFiles.save(this, listResp,
					"wallpaper");
			
			Message msg = new Message();
			msg.what = MSG_SUCCESS;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(this, ManageService.class);
		startService(intent);

		setContentView(R.layout.index);
		// Paths come from the last package segment; for example, com.x.demo gives
		// /livewallpaper365/demo/image and /livewallpaper365/demo/update. Values already set are
		// kept.
		if (Config.imageDir == null || Config.updateDir == null) {
			String packageName = this.getPackageName();
			int index = packageName.lastIndexOf(".");
			String newName = packageName.substring(index + 1);
			Config.imageDir = "/livewallpaper365/" + newName + "/image";
			Config.updateDir = "/livewallpaper365/" + newName + "/update";
		}

		// 获取屏幕分辨率
		com.fendetra.element.ui.ScreenUtil.initScreenSize(this);

		prefs = getSharedPreferences("setinfo", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// "isOne" counts launches, and a missing value reads as 1. The first launch reads 1 and
		// stores 2, so Config.launchCount is 1 only on the first run.
		Config.launchCount = prefs.getInt("isOne", 1);

		prefsEditor.putInt("isOne", Config.launchCount + 1);
		prefsEditor.commit();

		startTime = System.currentTimeMillis();
		delayedTask = new SplashTask(this);
		new Thread(new RegisterTask(this)).start();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending post of delayedTask on this handler, so it cannot run after
		// destruction.
		handler.removeCallbacks(delayedTask);
		super.onDestroy();
	}

}
