/*
 * Edits the wallpaper options kept in the "setinfo" preferences: background, click and sound
 * toggles, size and speed choices, and which asset elements are enabled. onCreate finds the views,
 * binds listeners, loads prefs and then restores the saved values. It must run in that order,
 * because restoreSettings and refreshElementPreview read both prefs and the views. saveFloatPref
 * stores a numeric string as a float.
 */
package com.fendetra.element;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendetra.element.ui.AssetUtil;
import com.fendetra.element.ui.AppInitializer;
import com.fendetra.element.ui.IntentUtil;
import com.fendetra.element.ui.ScreenUtil;
import com.fendetra.fb20160803.R;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends Activity implements OnClickListener {

	private LinearLayout backLayout;

	private ImageView backIcon;

	private LinearLayout previewLayout;

	private LinearLayout backgroundLayout;

	private LinearLayout clickLayout;

	private LinearLayout soundLayout;

	private LinearLayout elementSelectLayout;

	private ImageView elementDes1;

	private ImageView elementDes2;

	private ImageView elementDes3;

	private RadioGroup sizeGroup;

	private RadioGroup speedGroup;

	private CheckBox soundCheck;

	private CheckBox clickCheck;

	private CheckBox backCheck;

	private TextView wallpaperText;

	/**
	 * Indexes into elementNames that are enabled; refreshElementPreview adds to it and never
	 * removes.
	 */
	List selectedIndexes;

	private ScrollView scrollView;

	/**
	 * File names under the "element" assets folder; each name is also the preference key that says
	 * whether that element is enabled.
	 */
	public String[] elementNames;

	SharedPreferences prefs;

	private void bindListeners() {
		backCheck.setOnCheckedChangeListener(new BackCheckListener(this));
		clickCheck.setOnCheckedChangeListener(new ClickCheckListener(this));
		soundCheck.setOnCheckedChangeListener(new SoundCheckListener(this));
		backLayout.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		previewLayout.setOnClickListener(this);
		elementSelectLayout.setOnClickListener(this);
		wallpaperText.setOnClickListener(this);
		backgroundLayout.setOnClickListener(this);
		clickLayout.setOnClickListener(this);
		soundLayout.setOnClickListener(this);
		sizeGroup.setOnCheckedChangeListener(new SizeCheckListener(this));
		speedGroup.setOnCheckedChangeListener(new SpeedCheckListener(this));
	}

	/**
	 * A non-numeric value throws NumberFormatException before anything is stored; commit writes
	 * synchronously.
	 */
	final void saveFloatPref(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(key, Float.parseFloat(value));
		editor.commit();
	}

	/**
	 * Listeners are bound before this runs, so any setChecked or check call that changes a
	 * control's state also fires that control's listener.
	 */
	private void restoreSettings() {

		refreshElementPreview();

		backCheck.setChecked(prefs.getBoolean("isBack",
				Boolean.parseBoolean(getString(R.string.backgroung_change))));

		clickCheck.setChecked(prefs.getBoolean("isClick",
				Boolean.parseBoolean(getString(R.string.click_change))));

		soundCheck.setChecked(prefs.getBoolean("isSound",
				Boolean.parseBoolean(getString(R.string.sound_change))));

		// The saved size is checked against each option by exact float equality. This works
		// because both sides are parsed from the same strings. A stored value that matches no
		// option leaves the group as the layout set it.
		float size = prefs.getFloat("size",
				Float.parseFloat(getString(R.string.setting_item_size_mid)));
		if (size == Float
				.parseFloat(getString(R.string.setting_item_size_small))) {
			sizeGroup.check(R.id.size_small);
		}
		if (size == Float.parseFloat(getString(R.string.setting_item_size_mid))) {
			sizeGroup.check(R.id.size_mid);
		}
		if (size == Float.parseFloat(getString(R.string.setting_item_size_big))) {
			sizeGroup.check(R.id.size_big);
		}

		float speed = prefs
				.getFloat("speed", Float
						.parseFloat(getString(R.string.setting_item_speed_mid_value)));
		if (speed == Float
				.parseFloat(getString(R.string.setting_item_speed_small_value))) {
			speedGroup.check(R.id.speed_small);
		}
		if (speed == Float
				.parseFloat(getString(R.string.setting_item_speed_mid_value))) {
			speedGroup.check(R.id.speed_mid);
		}
		if (speed == Float
				.parseFloat(getString(R.string.setting_item_speed_big_value))) {
			speedGroup.check(R.id.speed_big);
		}

	}

	private void findViews() {
		// These must exist before refreshElementPreview, which restoreSettings calls.
		selectedIndexes = new ArrayList();
		elementNames = AssetUtil.listAssets(this, "element");

		backLayout = (LinearLayout) findViewById(R.id.setting_back);

		backIcon = (ImageView) findViewById(R.id.setting_back_icon);

		scrollView = (ScrollView) findViewById(R.id.set_scrollView);
		// Build.VERSION.SDK is the API level as a string; over-scroll mode exists from level 9.
		if (Integer.valueOf(android.os.Build.VERSION.SDK) > 8) {
			scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		previewLayout = (LinearLayout) findViewById(R.id.but_preview);

		backgroundLayout = (LinearLayout) findViewById(R.id.but_background_lay);

		clickLayout = (LinearLayout) findViewById(R.id.but_click_lay);

		soundLayout = (LinearLayout) findViewById(R.id.but_sound_lay);

		elementSelectLayout = (LinearLayout) findViewById(R.id.but_element_select);

		elementDes1 = (ImageView) findViewById(R.id.element_des1);
		elementDes2 = (ImageView) findViewById(R.id.element_des2);
		elementDes3 = (ImageView) findViewById(R.id.element_des3);

		sizeGroup = (RadioGroup) findViewById(R.id.but_size_select);

		speedGroup = (RadioGroup) findViewById(R.id.but_speed_select);

		clickCheck = (CheckBox) findViewById(R.id.but_click_select);

		soundCheck = (CheckBox) findViewById(R.id.but_sound_select);

		backCheck = (CheckBox) findViewById(R.id.but_back_select);

		wallpaperText = (TextView) findViewById(R.id.set_wallpaper);

	}

	/**
	 * An element counts as enabled unless its preference is false, and its index is added to
	 * selectedIndexes only once. The first three enabled names fill the previews in order, so with
	 * four enabled, three images show. More than six matches no case and leaves visibility
	 * unchanged.
	 */
	final void refreshElementPreview() {

		List elements = new ArrayList();
		for (int i = 0; i < elementNames.length; i++) {
			if (prefs.getBoolean(elementNames[i], true)) {
				elements.add(elementNames[i]);
				if (!isElementSelected(i)) {
					selectedIndexes.add(i);
				}
			}
		}
		switch (elements.size()) {
		case 0:
			elementDes1.setVisibility(View.GONE);
			elementDes2.setVisibility(View.GONE);
			elementDes3.setVisibility(View.GONE);
			break;
		case 1:
			elementDes1.setVisibility(View.VISIBLE);
			elementDes2.setVisibility(View.GONE);
			elementDes3.setVisibility(View.GONE);
			elementDes1.setImageBitmap(AssetUtil.loadBitmap(this,
					(String) elements.get(0), "element"));
			break;
		case 2:
			elementDes1.setVisibility(View.VISIBLE);
			elementDes2.setVisibility(View.VISIBLE);
			elementDes3.setVisibility(View.GONE);
			elementDes1.setImageBitmap(AssetUtil.loadBitmap(this,
					(String) elements.get(0), "element"));
			elementDes2.setImageBitmap(AssetUtil.loadBitmap(this,
					(String) elements.get(1), "element"));
			break;
		case 3:
		case 4:
		case 5:
		case 6:
			elementDes1.setVisibility(View.VISIBLE);
			elementDes2.setVisibility(View.VISIBLE);
			elementDes3.setVisibility(View.VISIBLE);
			elementDes1.setImageBitmap(AssetUtil.loadBitmap(this,
					(String) elements.get(0), "element"));
			elementDes2.setImageBitmap(AssetUtil.loadBitmap(this,
					(String) elements.get(1), "element"));
			elementDes3.setImageBitmap(AssetUtil.loadBitmap(this,
					(String) elements.get(2), "element"));
			break;
		}

	}

	private void showElementDialog() {
		// Touching outside does not close the dialog; only its buttons do.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		final Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.alpha = 0.95F;
		dialog.show();
		// The layout is set after show() because an AlertDialog installs its own content when
		// shown and would replace an earlier one. The width is two thirds of the screen, 720
		// pixels at 1080.
		dialogWindow.setContentView(R.layout.setting_item_element_dialog);
		dialogWindow.setLayout(ScreenUtil.screenWidth * 2 / 3,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);

		ListView list = (ListView) dialogWindow.findViewById(R.id.element_item);
		list.setAdapter(new ElementAdapter(this));
		if (Integer.valueOf(android.os.Build.VERSION.SDK) > 8) {
			list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		Button confirmButton = (Button) dialogWindow
				.findViewById(R.id.elem_dialog_confirm);
		Button cancelButton = (Button) dialogWindow
				.findViewById(R.id.elem_dialog_cancel);
		// The confirm listener gets this editor, so choices from the dialog are saved through it.
		SharedPreferences.Editor editor = prefs.edit();

		confirmButton.setOnClickListener(new ElementConfirmListener(this,
				editor, dialog));

		cancelButton.setOnClickListener(new ElementCancelListener(this, dialog));
	}

	/**
	 * The int passed in from refreshElementPreview is boxed, and contains compares boxed Integers
	 * by value.
	 */
	public boolean isElementSelected(Integer index) {
		if (selectedIndexes.contains(index)) {
			return true;
		}
		return false;
	}

	/**
	 * Tapping a row layout toggles its checkbox, which fires that checkbox's change listener just
	 * like a direct tap.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.setting_back:

			finish();

			break;
		case R.id.setting_back_icon:

			finish();

			break;
		case R.id.but_preview:

			IntentUtil.startActivity(this, WallPreview.class);

			break;
		case R.id.but_element_select:
			showElementDialog();

			break;
		case R.id.but_background_lay:
			if (backCheck.isChecked()) {
				backCheck.setChecked(false);
			} else {
				backCheck.setChecked(true);
			}

			break;
		case R.id.but_click_lay:
			if (clickCheck.isChecked()) {
				clickCheck.setChecked(false);
			} else {
				clickCheck.setChecked(true);
			}

			break;
		case R.id.but_sound_lay:
			if (soundCheck.isChecked()) {
				soundCheck.setChecked(false);
			} else {
				soundCheck.setChecked(true);
			}

			break;
		case R.id.set_wallpaper:

			IntentUtil.openWallpaperChooser(this);

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		AppInitializer.getInstance().register(this);
		if (ScreenUtil.screenWidth == 0 || ScreenUtil.screenHeight == 0) {
			ScreenUtil.initScreenSize(this);
		}

		findViews();

		// Any extras at all hide the set-wallpaper link.
		if (getIntent().getExtras() != null) {
			wallpaperText.setVisibility(View.GONE);
		} else {
			wallpaperText.setVisibility(View.VISIBLE);
		}

		bindListeners();

		// prefs must be set before restoreSettings, which reads every saved value from it.
		prefs = getSharedPreferences("setinfo", MODE_PRIVATE);

		restoreSettings();
	}
}
