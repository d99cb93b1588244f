package com.fendetra.element.ui;

// Stand-in for the ad report client (the service it reported to is not part of this project):
// keeps the calls the app makes and only logs them. event 0 = shown, 1 = installed.

import android.util.Log;

public class AdManager {
	private static final AdManager instance = new AdManager();

	public static AdManager getInstance() {
		return instance;
	}

	public void report(Object item, int event, String key, String userId) {
		Log.i("AdManager", (event == 0 ? "shown " : "installed ") + key + " user " + userId);
	}
}
