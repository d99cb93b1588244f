/*
 * Drives the home-wallpaper screen end to end. It opens main, installs a catalog entry as a live
 * wallpaper and reaches the home-wallpaper grid through the promo page. It then checks where each
 * tile leads and that a package-removal broadcast drops the installed entry. AppRunner is started
 * before each test and stopped after it, so tests start from a new runner.
 */
package com.fendetra.element;

import static com.fendetra.element.PushJobTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import com.fendetra.fb20160803.R;
import java.util.Arrays;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeWallTest {
    final AppRunner r = new AppRunner();

    @Before
    public void start() throws Exception {
        r.start();
    }

    @After
    public void stop() {
        r.stop();
    }

    @Test
    public void ownAndInstalledWallpapersOpenAndRemovedGoes() throws Exception {
        MainActivity m = r.openMain();
        String pkg = installWall(r, "rain_drops");
        PushActivity p = tapPromo(r, m);
        p.findViewById(R.id.home_wall_lay).performClick();
        // Each click is followed by r.system() before r.current() is read, so that the click's
        // effects have taken hold when the test looks.
        r.system();
        HomeWallActivity h = (HomeWallActivity) r.current();
        int g = R.id.homePage, t = R.id.home_wallpaper_describe;
        // The own wallpaper's title is the app's description string; the list is reused at the end
        // as the whole expected grid.
        List<String> own = Arrays.asList(h.getString(R.string.description));
        assertEquals(Arrays.asList(own.get(0), "Rain Drops"), titles(h, g, t));
        for (int id : new int[] {R.id.home_wallpaper_icon, R.id.home_wallpaper_setting}) {
            item(h, g, 0, id).performClick();
            r.system();
            assertTrue(r.current() instanceof SettingActivity);
            r.current().onBackPressed();
            r.system();
            // Cleared so that get(0) below is the intent sent by the installed wallpaper's tile,
            // not one recorded earlier.
            r.others.clear();
            item(h, g, 1, id).performClick();
            r.system();
            assertEquals(pkg, r.others.get(0).getComponent().getPackageName());
        }
        // The package is removed from the shadow package manager and the removal broadcast is
        // sent; afterwards only the own entry may remain in the grid.
        shadowOf(r.app.getPackageManager()).deletePackage(pkg);
        r.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", pkg, null)));
        r.system();
        assertEquals(own, titles(h, g, t));
        h.findViewById(R.id.home_wall_back).performClick();
        r.system();
        assertSame(p, r.current());
    }
}
