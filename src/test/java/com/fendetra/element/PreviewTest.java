/*
 * Renders the wallpaper preview and the live wallpaper engine into a bitmap and checks its pixels.
 * holder builds a SurfaceHolder proxy whose lockCanvas draws into frame; each element asset is
 * recognised by its centre pixel colour. only saves a choice of a single element with the fixed
 * background. showsOnlyMoving checks that frame holds the background, exactly that element's
 * colour, and a different picture after one step.
 */
package com.fendetra.element;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.*;
import android.service.wallpaper.WallpaperService;
import android.view.*;

import com.fendetra.element.service.MyService;
import com.fendetra.element.ui.Config;
import com.fendetra.fb20160803.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.*;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {
	/**
	 * has compares whole ARGB ints, so this must equal the drawn background exactly.
	 */
	static final int BACK = Color.rgb(16, 32, 64); // the fixed background (isBack off)
	AppRunner runner;
	SharedPreferences prefs;
	String[] names;
	/**
	 * Target of the proxied canvas; each holder call replaces it, so every preview draws into a
	 * fresh bitmap.
	 */
	Bitmap frame;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner().start();
		prefs = runner.app.getSharedPreferences("setinfo", 0);
		names = runner.app.getAssets().list("element");
		Config.backEnabled = Config.clickEnabled = true;
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	// a surface whose canvas draws into frame
	SurfaceHolder holder(int w, int h) {
		frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Other methods return false if their return type is boolean and null otherwise. A method
		// returning another primitive type, such as int, would fail when null is unboxed, so the
		// code under test may only rely on lockCanvas, boolean, void or object-returning methods.
		return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
				(p, m, a) -> m.getName().equals("lockCanvas") ? new Canvas(frame) : m.getReturnType() == boolean.class ? false : null);
	}

	// centre colour of an element image
	int colour(int i) throws Exception {
		Bitmap b = BitmapFactory.decodeStream(runner.app.getAssets().open("element/" + names[i]));
		// The centre pixel stands for the image's colour; it must differ between assets and from
		// BACK for has to tell them apart.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	boolean has(int colour) {
		// Exact-match scan over all w*h pixels; a 320x470 frame is 150400 ints.
		int[] px = new int[frame.getWidth() * frame.getHeight()];
		frame.getPixels(px, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
		for (int p : px) if (p == colour) return true;
		return false;
	}

	void save(String name) throws Exception {
		// Written relative to the working directory; the PNGs are only saved, never compared.
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	Activity tap(Activity a, int id) {
		a.findViewById(id).performClick();
		runner.system();
		return runner.current();
	}

	// only element i chosen, background fixed
	void only(int chosen) {
		SharedPreferences.Editor e = prefs.edit().putBoolean("isBack", false);
		// Each asset name is its own boolean key, true only at the chosen index.
		for (int i = 0; i < names.length; i++) e.putBoolean(names[i], i == chosen);
		e.commit();
	}

	// the drawn frame shows the chosen element only, over the background, and it changes next frame
	void showsOnlyMoving(int chosen, String png) throws Exception {
		save(png);
		assertTrue(has(BACK));
		// The asset name is the failure message, so a failure names the element wrongly drawn or
		// missing.
		for (int i = 0; i < names.length; i++) assertEquals(names[i], i == chosen, has(colour(i)));
		// Copied because the next draw writes into the same bitmap.
		Bitmap before = frame.copy(Bitmap.Config.ARGB_8888, false);
		runner.step();
		assertFalse(before.sameAs(frame));
	}

	// from the settings screen: the preview row, then the system creates its surface
	WallPreview preview(SettingActivity s) {
		WallPreview p = (WallPreview) tap(s, R.id.but_preview);
		View v = p.findViewById(R.id.wall_preview);
		// The holder matches the laid-out view's size, and surfaceChanged is delivered before
		// surfaceCreated.
		SurfaceHolder h = holder(v.getWidth(), v.getHeight());
		p.surfaceChanged(h, 0, v.getWidth(), v.getHeight());
		p.surfaceCreated(h);
		return p;
	}

	@Test
	public void previewShowsChosenElementsMoving() throws Exception {
		only(1);
		preview(runner.launch(SettingActivity.class));
		showsOnlyMoving(1, "preview");
	}

	// taps the surface at a point with 13x13 px of background round it; its colour after a frame
	int touchFreeSpot(WallPreview w) {
		int[] at = new int[2];
		w.findViewById(R.id.wall_preview).getLocationOnScreen(at);
		// Scans the upper half from y = 60 in steps of 4 for a point whose 13x13 block is all
		// background. d % 13 - 6 and d / 13 - 6 run from -6 to 6, so d = 0 checks (x-6, y-6) and d
		// = 168 checks (x+6, y+6); x staying 10 from each edge keeps the block inside the frame.
		for (int y = 60; y < frame.getHeight() / 2; y += 4)
			for (int x = 10; x < frame.getWidth() - 10; x += 4) {
				boolean free = true;
				for (int d = 0; d < 169 && free; d++) free = frame.getPixel(x + d % 13 - 6, y + d / 13 - 6) == BACK;
				if (!free) continue;
				for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
					w.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + y, 0));
				runner.step();
				return frame.getPixel(x, y);
			}
		throw new AssertionError("no free spot");
	}

	@Test
	public void touchAddsElementOnlyWithClickOn() throws Exception {
		only(0);
		SettingActivity s = runner.launch(SettingActivity.class);
		// After this first tap on the click row, a touch must leave the spot as background; after
		// a second tap it must paint element 0's colour.
		tap(s, R.id.but_click_lay);
		assertEquals(BACK, touchFreeSpot(preview(s)));
		// tap returns the current activity, the open preview, which is finished to go back to
		// settings.
		tap(s, R.id.but_click_lay).finish();
		assertEquals(colour(0), touchFreeSpot(preview(s)));
		save("preview-touch");
	}

	void chooserStarted() {
		// Exactly one intent for another app, the live wallpaper chooser; it is removed so the
		// next check starts from an empty list.
		assertEquals(1, runner.others.size());
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", runner.others.remove(0).getAction());
	}

	@Test
	public void setButtonsOpenGuideThenChooser() {
		SettingActivity s = runner.launch(SettingActivity.class);
		Activity g = tap(preview(s), R.id.preview_set);
		assertTrue(g instanceof SetWallpaperGuidence);
		// next keeps the guide current and starts the chooser.
		assertSame(g, tap(g, R.id.next));
		chooserStarted();
		g.finish();
		g = tap(s, R.id.set_wallpaper);
		assertTrue(g instanceof SetWallpaperGuidence);
		// no_long also starts the chooser; after it, set_wallpaper skips the guide, with settings
		// staying current and the chooser started directly.
		tap(g, R.id.no_long);
		chooserStarted();
		g.finish();
		assertSame(s, tap(s, R.id.set_wallpaper));
		chooserStarted();
	}

	@Test
	public void liveWallpaperEngineDrawsWithSettings() throws Exception {
		only(2);
		// The engine is built from the service with no window and fed a 320x470 surface.
		WallpaperService.Engine engine = Robolectric.buildService(MyService.class).create().get().onCreateEngine();
		engine.onSurfaceCreated(holder(320, 470));
		engine.onVisibilityChanged(true);
		showsOnlyMoving(2, "wallpaper");
		// Once hidden, two steps must leave the frame unchanged, so no drawing goes on.
		engine.onVisibilityChanged(false);
		Bitmap before = frame.copy(Bitmap.Config.ARGB_8888, false);
		runner.step();
		runner.step();
		assertTrue(before.sameAs(frame));
	}
}
