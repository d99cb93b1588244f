package com.fendetra.element.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Screens with downloadable items; each has its own Downloader.
 */
public class BaseActivity extends Activity {
	public Downloader downloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made in onCreate, so it is null before onCreate runs.
		downloader = new Downloader(this);
	}
}
