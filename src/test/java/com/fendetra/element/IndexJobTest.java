/*
 * Checks the splash start-up path: launching IndexActivity must start ManageService, stay at least
 * 2 s, then open MainActivity and finish itself. The three tests cover a first start against the
 * running server, a start with the server stopped, and a start with an id and a count already
 * stored.
 */
package com.fendetra.element;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.fendetra.element.ui.ApkFiles;
import com.fendetra.element.ui.Config;
import com.fendetra.element.ui.DeviceUtil;
import com.fendetra.element.ui.HttpUtil;
import com.fendetra.fb20160803.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class IndexJobTest {
    static final String API = "http://content-host.example/api/picture_";
    AppRunner r;
    SharedPreferences p;

    @Before
    public void up() throws Exception {
        r = new AppRunner().start();
        // The preferences file whose keys the tests seed and inspect.
        p = r.app.getSharedPreferences("setinfo", 0);
    }

    @After
    public void down() {
        r.stop();
    }

    void splashToMain() {
        // Wall-clock start time; the splash must not hand over to main in under 2000 ms of it.
        long t0 = System.currentTimeMillis();
        IndexActivity splash = r.launch(IndexActivity.class);
        assertTrue(r.services.toString().contains("ManageService"));
        assertTrue(r.waitFor(() -> r.current() instanceof MainActivity, 15000));
        assertTrue("splash under 2 s", System.currentTimeMillis() - t0 >= 2000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashRegistersSavesCatalogAndOpensMain() {
        splashToMain();
        // isOne holds the launch count. With nothing stored the test expects launchCount 1 and
        // isOne 2. With 5 stored it expects launchCount 5 and isOne 6, so the stored value is used
        // as the count and is then saved plus one.
        assertEquals(1, Config.launchCount);
        assertEquals(2, p.getInt("isOne", 0));
        // The expected id is fetched again from the same register URL with the device code, so the
        // test relies on the server answering the same id for the same code.
        String id = HttpUtil.get("http://register-host.example/register.php?code="
                + URLEncoder.encode(DeviceUtil.getDeviceCode(r.app)));
        assertFalse(id.isEmpty());
        assertEquals(id, p.getString("userid", null));
        // Each saved catalog file must equal what the server now returns for its URL: index.php
        // under "acer", list.php under "wallpaper".
        assertEquals(HttpUtil.get(API + "index.php"), ApkFiles.read(r.app, "acer"));
        assertEquals(HttpUtil.get(API + "list.php"), ApkFiles.read(r.app, "wallpaper"));
        assertFalse(ApkFiles.read(r.app, "wallpaper").isEmpty());
    }

    @Test
    public void serverDownShowsToastAndStillOpensMain() {
        r.server.stop();
        splashToMain();
        assertEquals(r.app.getString(R.string.wallpaper_intent), ShadowToast.getTextOfLatestToast());
        // With the server down the saved catalog reads as an empty string.
        assertEquals("", ApkFiles.read(r.app, "acer"));
        assertFalse("a failed registration is tried again next start", p.contains("userid"));
    }

    @Test
    public void storedUserIdIsKeptAndLaunchesCounted() {
        // Seeds an existing id and a count of 5 before the splash runs.
        p.edit().putString("userid", "777").putInt("isOne", 5).commit();
        splashToMain();
        assertEquals("777", p.getString("userid", null));
        assertEquals(5, Config.launchCount);
        assertEquals(6, p.getInt("isOne", 0));
    }
}
