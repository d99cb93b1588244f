/*
 * Tests the promo page and holds helpers that other tests use through static import. item builds a
 * fresh row view from a GridView's adapter, and titles collects one text per row. tapPromo opens
 * the page from the main grid's last tile, while install and installWall add catalog apks to the
 * package manager. assertGrid states the page layout, and the last test rewrites the catalog to
 * check downloaded, own and installed entries.
 */
package com.fendetra.element;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.fendetra.fb20160803.R;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushJobTest {
    /**
     * The catalog's 13 wallpaper titles in order.
     */
    static final List<String> LIST = Arrays.asList(("Rain Drops,Firefly Meadow,Ocean Waves,Northern Lights,"
            + "Sakura Wind,Candle Light,Aquarium,Falling Stars,Lotus Lake,Butterflies,Golden Sand,Deep Forest,Neon Rings").split(","));
    final AppRunner r = new AppRunner();

    @Before
    public void start() throws Exception {
        r.start();
    }

    @After
    public void stop() {
        r.stop();
    }

    static View item(Activity a, int grid, int pos, int id) {
        GridView g = a.findViewById(grid);
        // No convertView is passed, so any position can be read, on screen or not.
        return g.getAdapter().getView(pos, null, g).findViewById(id);
    }

    static List<String> titles(Activity a, int grid, int id) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < ((GridView) a.findViewById(grid)).getCount(); i++) t.add(((TextView) item(a, grid, i, id)).getText().toString());
        return t;
    }

    // taps the main grid's last tile
    static PushActivity tapPromo(AppRunner r, Activity m) {
        item(m, R.id.mainPage, ((GridView) m.findViewById(R.id.mainPage)).getCount() - 1, R.id.wallpaper_icon).performClick();
        r.system();
        return (PushActivity) r.current();
    }

    static String install(AppRunner r, String name) throws Exception {
        return r.install(r.fetch(name + ".apk", r.app.getCacheDir()));
    }

    // installs a catalog entry as a live wallpaper (meta-data: this app's R.xml.wallpaper)
    static String installWall(AppRunner r, String name) throws Exception {
        String pkg = install(r, name);
        ShadowPackageManager pm = shadowOf(r.app.getPackageManager());
        // The service is named after the package plus ".Wall".
        ComponentName c = new ComponentName(pkg, pkg + ".Wall");
        ServiceInfo s = pm.addServiceIfNotPresent(c);
        s.metaData = new Bundle();
        // Wallpaper meta-data and the wallpaper service action filter make the service look like a
        // live wallpaper to queries on the package manager.
        s.metaData.putInt(WallpaperService.SERVICE_META_DATA, R.xml.wallpaper);
        pm.addIntentFilterForService(c, new IntentFilter(WallpaperService.SERVICE_INTERFACE));
        // The package's resources are mapped to the app's own so that R.xml.wallpaper resolves for
        // it.
        ShadowPackageManager.resources.put(pkg, r.app.getResources());
        return pkg;
    }

    // a random promoted app first, the others in catalog order where the size is a multiple of 6
    static void assertGrid(List<String> t, List<String> aers, List<String> walls) {
        List<String> rest = new ArrayList<>(aers), want = new ArrayList<>(walls);
        // Fails if the first title is not a promoted app; removing it keeps it from being inserted
        // twice.
        assertTrue(rest.remove(t.get(0)));
        want.add(0, t.get(0));
        // Worked with three promoted apps and 13 wallpapers: want starts as the first app plus the
        // 13 titles (14 items). rest[0] goes to index 6 and rest[1] to index 12, giving 16 items
        // with five wallpapers between each pair of promoted apps.
        for (int k = 0; k < rest.size(); k++) want.add(6 * k + 6, rest.get(k));
        assertEquals(want, t);
    }

    List<String> grid(Activity p) {
        return titles(p, R.id.pushPage, R.id.push_wallpaper_describe);
    }

    @Test
    public void gridMixesPromotedApps() {
        assertGrid(grid(tapPromo(r, r.openMain())), Arrays.asList("Quick Notes", "Sky Weather", "Photo Frame"), LIST);
    }

    @Test
    public void backBarAndIconClose() {
        MainActivity m = r.openMain();
        for (int id : new int[] {R.id.push_back, R.id.push_back_icon}) {
            tapPromo(r, m).findViewById(id).performClick();
            r.system();
            assertSame(m, r.current());
        }
    }

    @Test
    public void homeWallBarAndIconOpenHomeWall() {
        PushActivity p = tapPromo(r, r.openMain());
        for (int id : new int[] {R.id.home_wall_lay, R.id.home_wall_icon}) {
            p.findViewById(id).performClick();
            r.system();
            assertTrue(r.current() instanceof HomeWallActivity);
            r.current().findViewById(R.id.home_wall_back_icon).performClick();
            r.system();
            assertSame(p, r.current());
        }
    }

    @Test
    public void downloadedFirstCountingGoesOnOwnAndInstalledLeftOut() throws Exception {
        File c = new File(r.app.getCacheDir(), "c.json");
        String own = r.app.getPackageName();
        // A copy of stubs/catalog.json with the deep_forest package replaced by this app's own;
        // the runner is then restarted on that copy.
        Files.write(c.toPath(), new String(Files.readAllBytes(Paths.get("stubs/catalog.json")), "UTF-8")
                .replace("com.example.wall.deep_forest", own).getBytes("UTF-8"));
        r.stop();
        r.start(c);
        MainActivity m = r.openMain();
        File dir = new File(Environment.getExternalStorageDirectory(), "livewallpaper365/download/wallpaper");
        dir.mkdirs();
        List<String> walls = new ArrayList<>(LIST), down = Arrays.asList("Aquarium", "Ocean Waves");
        // Empty files named from the titles; "Ocean Waves" becomes ocean_waves.apk.
        for (String d : down) new File(dir, d.toLowerCase().replace(' ', '_') + ".apk").createNewFile();
        installWall(r, "firefly_meadow");
        install(r, "weather");
        // Firefly Meadow (installed) and Deep Forest (now the own package) drop out. The two
        // downloaded titles move to the front in catalog order, and weather being installed
        // removes Sky Weather from the promoted apps.
        walls.removeAll(Arrays.asList("Firefly Meadow", "Deep Forest"));
        walls.removeAll(down);
        walls.addAll(0, Arrays.asList("Ocean Waves", "Aquarium"));
        assertGrid(grid(tapPromo(r, m)), Arrays.asList("Quick Notes", "Photo Frame"), walls);
    }
}
