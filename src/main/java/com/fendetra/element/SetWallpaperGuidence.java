/*
 * Shows a translucent guide whose images and buttons are sized from the static ScreenUtil
 * dimensions. This screen reads those sizes without measuring them, so they must already be set,
 * or every size is 0. The Next and no-long buttons get listeners that receive this activity.
 * openWallpaperChooser opens the live wallpaper chooser with request code 0.
 */
package com.fendetra.element;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.fendetra.element.ui.AppInitializer;
import com.fendetra.element.ui.ScreenUtil;
import com.fendetra.fb20160803.R;

public class SetWallpaperGuidence extends Activity {

	private LinearLayout guideLayout;

	private ImageView guideImage1;

	private ImageView guideImage2;

	private ImageView guideImage3;

	private Button nextButton;

	private Button noLongButton;

	SharedPreferences prefs;

	final void openWallpaperChooser() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_wallpaper_guide);
		AppInitializer.getInstance().register(this);
		guideLayout = (LinearLayout) findViewById(R.id.set_guide_lay);

		// An alpha of 50 out of 255 leaves the background mostly transparent.
		guideLayout.getBackground().setAlpha(50);

		guideImage1 = (ImageView) findViewById(R.id.setting_guide_image1);
		// On a screen 1920 pixels high this image is 320 by 480.
		guideImage1
				.setLayoutParams(new LayoutParams(ScreenUtil.screenHeight / 6,
						ScreenUtil.screenHeight / 4));

		guideImage2 = (ImageView) findViewById(R.id.setting_guide_image2);
		guideImage2.setLayoutParams(new LayoutParams(
				ScreenUtil.screenWidth / 2, ScreenUtil.screenWidth / 8));

		guideImage3 = (ImageView) findViewById(R.id.setting_guide_image3);
		LayoutParams guide3Params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The top margin is the dimension passed through ScreenUtil.dpToPx plus a sixteenth of the
		// width, which is 67 pixels on a 1080-wide screen.
		guide3Params.setMargins(0, ScreenUtil.dpToPx(
				getApplicationContext(),
				getResources().getDimension(
						R.dimen.setting_guide_image2_mar_top))
				+ ScreenUtil.screenWidth / 16, 0, 0);
		guideImage3.setLayoutParams(guide3Params);

		nextButton = (Button) findViewById(R.id.next);
		noLongButton = (Button) findViewById(R.id.no_long);

		// Each button is a third of the width by a ninth of it: 360 by 120 on a 1080-wide screen.
		nextButton.setLayoutParams(new LayoutParams(ScreenUtil.screenWidth / 3,
				ScreenUtil.screenWidth / 9));
		noLongButton.setLayoutParams(new LayoutParams(
				ScreenUtil.screenWidth / 3, ScreenUtil.screenWidth / 9));

		nextButton.setOnClickListener(new NextGuideListener(this));

		noLongButton.setOnClickListener(new NoLongGuideListener(this));
	}

}
