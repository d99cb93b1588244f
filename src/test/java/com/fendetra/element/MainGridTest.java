/*
 * Checks the main screen's grid as read through its adapter: the app's own wallpaper first, one
 * promoted app, catalog pictures, and a promo tile last. Helpers read the items, a row's setting
 * label and the picture ids; cell scrolls a position on screen before taking its holder. Tests
 * cover the default grid and its taps, leaving out own and installed packages, the rotating window
 * of five pictures, and downloaded picture files listed first with their state labels.
 */
package com.fendetra.element;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import com.fendetra.element.adapter.ViewHolder;
import com.fendetra.element.dao.*;
import com.fendetra.element.ui.*;
import com.fendetra.fb20160803.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainGridTest {
    AppRunner r;

    @Before
    public void up() throws Exception {
        // Zeroed so that the later check that cellWidth is positive shows this run measured the
        // cells.
        Config.cellWidth = Config.cellHeight = 0;
        r = new AppRunner().start();
    }

    @After
    public void down() { r.stop(); }

    GridView grid() {
        return (GridView) r.current().findViewById(R.id.mainPage);
    }

    List<Object> items() {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < grid().getCount(); i++) l.add(grid().getItemAtPosition(i));
        return l;
    }

    String label(int i) {
        // Builds a fresh row with no convertView, so a label can be read for rows that are off
        // screen.
        return ((ViewHolder) grid().getAdapter().getView(i, null, grid()).getTag()).setting.getText().toString();
    }

    List<String> pictureIds() {
        return items().stream().filter(o -> o instanceof WallpaperInfoBean).map(o -> ((WallpaperInfoBean) o).getId())
                .filter(Objects::nonNull).collect(Collectors.toList());
    }

    ViewHolder cell(int i) {
        grid().setSelection(i);
        r.step();
        // setSelection scrolls position i into view and a step lets layout run; getChildAt counts
        // only on-screen rows, hence the offset by the first visible position.
        return (ViewHolder) grid().getChildAt(i - grid().getFirstVisiblePosition()).getTag();
    }

    List<Intent> shortcuts() {
        // Only broadcasts with the launcher's install-shortcut action are counted.
        return shadowOf(r.app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).collect(Collectors.toList());
    }

    @Test
    public void mainGridJob() {
        MainActivity m = r.openMain();
        List<Object> it = items();
        WallpaperInfoBean own = (WallpaperInfoBean) it.get(0);
        assertEquals(m.getString(R.string.description), own.getTitle());
        assertEquals(m.getPackageName(), own.getPackageName());
        assertEquals(m.getString(R.string.install), label(0));
        assertTrue(it.get(1) instanceof AerInfoBean);
        // Five distinct picture ids. With the own item at 0 and the promoted app at 1, positions 1
        // to 6 all carry the unload label.
        assertEquals(5, new HashSet<>(pictureIds()).size());
        for (int i = 1; i < 7; i++) assertEquals(m.getString(R.string.unload), label(i));
        assertTrue(it.get(7) instanceof PromoBean && it.size() == 8);
        // A promo row is passed back in as convertView for a picture position; its describe and
        // setting views must come back visible, so rows recycled from the promo tile are reset.
        View promoRow = grid().getAdapter().getView(7, null, grid());
        ViewHolder reused = (ViewHolder) grid().getAdapter().getView(1, promoRow, grid()).getTag();
        assertEquals(View.VISIBLE, reused.describe.getVisibility());
        assertEquals(View.VISIBLE, reused.setting.getVisibility());
        View guide = m.findViewById(R.id.guide_lay);
        assertTrue(r.waitFor(() -> guide.getVisibility() == View.VISIBLE, 5000));
        // cellWidth, zeroed in up(), must already be set by the time the guide is visible.
        assertTrue(Config.cellWidth > 0);
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        cell(0).icon.performClick();
        r.system();
        assertTrue(r.current() instanceof SettingActivity);
        r.current().finish();
        r.system();
        cell(7).icon.performClick();
        r.system();
        assertTrue(r.current() instanceof PushActivity);
        // The first install-shortcut broadcast carries the expected name and targets PushActivity,
        // and the "short" flag is then recorded.
        Intent s = shortcuts().get(0);
        assertEquals("推荐", s.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(PushActivity.class.getName(), ((Intent) s.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        assertTrue(ApkFiles.hasFlag(r.app, "short"));
        r.launch(MainActivity.class);
        // Launching main again must still leave exactly one shortcut broadcast.
        assertEquals(1, shortcuts().size());
    }

    @Test
    public void leavesOutOwnPackageAndInstalledPromotedApps() throws Exception {
        // With notes and weather installed, frame is the promoted app expected in slot 1; once
        // frame is installed too, no AerInfoBean may appear at all.
        for (String n : new String[] {"notes", "weather"}) r.install(r.fetch(n + ".apk", r.app.getCacheDir()));
        r.openMain();
        assertEquals("com.example.app.frame", ((AerInfoBean) items().get(1)).getPackageName());
        assertFalse(pictureIds().contains("104")); // the own package's picture
        r.install(r.fetch("frame.apk", r.app.getCacheDir()));
        r.launch(MainActivity.class);
        for (Object o : items()) assertFalse(o instanceof AerInfoBean);
    }

    @Test
    public void picksFiveConsecutivePicturesWrapping() {
        r.openMain();
        // The catalog picture ids without 104. Each launch must show five consecutive ids,
        // starting anywhere and wrapping round. For example, a window starting at index 4 shows
        // 106, 107, 101, 102, 103.
        List<String> ids = Arrays.asList("101", "102", "103", "105", "106", "107");
        for (int n = 0; n < 6; n++) {
            if (n > 0) r.launch(MainActivity.class);
            List<String> shown = pictureIds();
            assertEquals(5, shown.size());
            int s = ids.indexOf(shown.get(0));
            for (int k = 0; k < 5; k++) assertEquals(ids.get((s + k) % ids.size()), shown.get(k));
        }
    }

    @Test
    public void downloadedPicturesFirstWithTheirState() throws IOException {
        // Folder on external storage holding downloaded picture apks. leaves is only fetched, snow
        // is fetched and installed, and petals is a three-byte file.
        File dir = new File(Environment.getExternalStorageDirectory(), "livewallpaper365/download/wallpaper");
        r.fetch("leaves.apk", dir);
        r.install(r.fetch("snow.apk", dir));
        Files.write(new File(dir, "petals.apk").toPath(), new byte[] {1, 2, 3});
        MainActivity m = r.openMain();
        assertEquals(Arrays.asList("102", "103", "105", "101", "106", "107"), pictureIds());
        int[] want = {R.string.uninstall, R.string.star, R.string.load, R.string.unload};
        // Labels are read from position 2 on. want[min(i, 3)] gives uninstall, star and load for
        // the first three pictures and unload for every later one, so i = 5 (position 7) expects
        // unload.
        for (int i = 0; i < 6; i++) assertEquals(m.getString(want[Math.min(i, 3)]), label(i + 2));
    }
}
