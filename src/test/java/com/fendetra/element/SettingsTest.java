/*
 * Checks the settings screen and its persistence in the "setinfo" preferences. The first test
 * toggles the three checkbox rows and the size and speed radios, leaves, and reopens to find them
 * restored. It then opens the screen with the wallpaper chooser's preview extra. The second test
 * drives the element dialog through string encodings of its rows and of the saved state: confirm
 * must save the picks and cancel must drop them.
 */
package com.fendetra.element;

import static org.junit.Assert.*;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.*;

import com.fendetra.fb20160803.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsTest {
	AppRunner runner;
	SharedPreferences prefs;
	Dialog dialog;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner().start();
		prefs = runner.app.getSharedPreferences("setinfo", 0);
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	void tap(View v) {
		v.performClick();
		runner.system();
	}

	static boolean on(View v) {
		return ((CheckBox) v).isChecked();
	}

	static int radio(Activity a, int id) {
		return ((RadioGroup) a.findViewById(id)).getCheckedRadioButtonId();
	}

	@Test
	public void settingsSavedOnOneVisitAreRestoredOnTheNext() {
		int[] boxes = {R.id.but_back_select, R.id.but_click_select, R.id.but_sound_select};
		int[] rows = {R.id.but_background_lay, R.id.but_click_lay, R.id.but_sound_lay};
		int[] defs = {R.string.backgroung_change, R.string.click_change, R.string.sound_change};
		String[] keys = {"isBack", "isClick", "isSound"};
		SettingActivity s = runner.launch(SettingActivity.class);
		assertEquals(View.VISIBLE, s.findViewById(R.id.set_wallpaper).getVisibility());
		for (int i = 0; i < 3; i++) {
			// Each box's default is its string resource parsed as a boolean; tapping the row must
			// store the opposite value under its key.
			boolean def = Boolean.parseBoolean(s.getString(defs[i]));
			assertEquals(def, on(s.findViewById(boxes[i])));
			tap(s.findViewById(rows[i]));
			assertEquals(!def, prefs.getBoolean(keys[i], def));
		}
		assertEquals(R.id.size_mid, radio(s, R.id.but_size_select));
		assertEquals(R.id.speed_mid, radio(s, R.id.but_speed_select));
		tap(s.findViewById(R.id.size_big));
		tap(s.findViewById(R.id.speed_small));
		tap(s.findViewById(R.id.setting_back));
		// The back button finishes the screen, leaving nothing current.
		assertNull(runner.current());

		SettingActivity n = runner.launch(SettingActivity.class);
		for (int i = 0; i < 3; i++) assertEquals(prefs.getBoolean(keys[i], false), on(n.findViewById(boxes[i])));
		assertEquals(R.id.size_big, radio(n, R.id.but_size_select));
		assertEquals(R.id.speed_small, radio(n, R.id.but_speed_select));
		// Saved as floats whose Float.toString text must equal the resource text, so a value must
		// be written as, for example, 2.0 and not 2.
		assertEquals(s.getString(R.string.setting_item_size_big), "" + prefs.getFloat("size", 0));
		assertEquals(s.getString(R.string.setting_item_speed_small_value), "" + prefs.getFloat("speed", 0));

		// the wallpaper chooser opens it with extras: no set-wallpaper entry then
		runner.app.startActivity(new Intent(runner.app, SettingActivity.class)
				.putExtra("android.service.wallpaper.PREVIEW_MODE", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		runner.system();
		// A new instance is expected rather than the earlier screen, and its set-wallpaper entry
		// must be hidden.
		assertNotSame(n, runner.current());
		assertEquals(View.GONE, runner.current().findViewById(R.id.set_wallpaper).getVisibility());
	}

	// the dialog's rows as x (checked) / - ; all rows are shown
	String open(SettingActivity s) {
		tap(s.findViewById(R.id.but_element_select));
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = dialog.findViewById(R.id.element_item);
		// getChildCount counts laid-out rows only, so matching elementNames.length means every row
		// is on screen.
		assertEquals(s.elementNames.length, list.getChildCount());
		String r = "";
		for (int i = 0; i < list.getChildCount(); i++) r += on(list.getChildAt(i).findViewById(R.id.ele_select)) ? "x" : "-";
		return r;
	}

	void choose(int button, int... rows) {
		ListView list = dialog.findViewById(R.id.element_item);
		// Clicking a row toggles its check; the button then applies or drops those toggles and
		// must close the dialog.
		for (int i : rows) list.getChildAt(i).findViewById(R.id.ele_item_sele_lay).performClick();
		tap(dialog.findViewById(button));
		assertFalse(dialog.isShowing());
	}

	// saved choice per asset, then the three previews (V shown)
	String state(SettingActivity s) {
		String r = "";
		// Unsaved names read as chosen (default true), which is why a fresh screen gives "xxxx".
		for (String name : s.elementNames) r += prefs.getBoolean(name, true) ? "x" : "-";
		for (int id : new int[] {R.id.element_des1, R.id.element_des2, R.id.element_des3})
			r += s.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "-";
		return r;
	}

	@Test
	public void elementDialogConfirmSavesChoiceCancelDropsIt() throws Exception {
		SettingActivity s = runner.launch(SettingActivity.class);
		assertArrayEquals(runner.app.getAssets().list("element"), s.elementNames); // 4 assets
		assertEquals("xxxxVVV", state(s));
		assertEquals("xxxx", open(s));
		choose(R.id.elem_dialog_confirm, 0, 3);
		// The preview views follow the choice: two elements chosen give "VV-", and none chosen
		// gives "---" further down.
		assertEquals("-xx-VV-", state(s));

		assertEquals("-xx-", open(s));
		// Toggles of rows 0, 1 and 2 are cancelled, so both the state and the reopened dialog
		// still read "-xx-".
		choose(R.id.elem_dialog_cancel, 0, 1, 2);
		assertEquals("-xx-VV-", state(s));
		assertEquals("-xx-", open(s));

		choose(R.id.elem_dialog_confirm, 1, 2);
		assertEquals("-------", state(s));
		tap(s.findViewById(R.id.setting_back));
		// The empty choice survives leaving and reopening the screen.
		assertEquals("----", open(runner.launch(SettingActivity.class)));
	}
}
