package com.lllfy.newad.core;

// Stand-in for the ad SDK (a closed library, not rebuilt here): keeps the calls the app makes and
// only logs them. c() says ads may show, so the app's promoted-app paths run.

import android.content.Context;
import android.util.Log;

public class a_2 {
	private static final String TAG = "AdSdkStub";

	// 是否可以显示广告
	public static boolean c(Context context) {
		return true;
	}

	// 初始化: activity name, (unused), wallpaper service name
	public static void a(Context context, String activity, String extra, String service) {
		Log.i(TAG, "init " + activity + " " + extra + " " + service);
	}

	// 使用时长 (seconds)
	public static void a(Context context, long seconds) {
		Log.i(TAG, "time spent " + seconds + "s");
	}
}
