/*
 * Exercises the wallpaper download, install and open path from both grids through AppRunner, with
 * a fresh runner started in up() and stopped in down(). Helpers find a cell's ViewHolder, the
 * expected download file and the catalog entry stored under "acer". download() clicks a cell,
 * records its label changes and waits for the installer intent. Other tests cover a download that
 * fails and status broadcasts that drive the labels.
 */
package com.fendetra.element;
import static org.junit.Assert.*;
import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.*;
import android.widget.*;
import com.fendetra.element.adapter.ViewHolder;
import com.fendetra.element.app.ManageService;
import com.fendetra.element.ui.*;
import com.fendetra.fb20160803.R;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.*;
import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DownloadJobTest {
    AppRunner r;

    @Before
    public void up() throws Exception {
        r = new AppRunner().start();
    }

    @After
    public void down() { r.stop(); }

    static ViewHolder row(Activity a, int grid, int pos) {
        // pos counts laid-out children, not adapter positions, so it depends on scroll state.
        return (ViewHolder) ((GridView) a.findViewById(grid)).getChildAt(pos).getTag();
    }

    static File dl(String sub) { return new File(Environment.getExternalStorageDirectory(), "livewallpaper365/download/" + sub); }

    JSONObject entry(String key) throws JSONException {
        // Keys starting "aer_" look in the "aer" array and all others in "picture".
        JSONArray l = new JSONObject(ApkFiles.read(r.app, "acer")).getJSONArray(key.startsWith("aer_") ? "aer" : "picture");
        // The loop has no bound: a key with no matching id runs past the array end and
        // getJSONObject throws JSONException.
        for (int i = 0; ; i++) if (key.endsWith("_" + l.getJSONObject(i).getString("id"))) return l.getJSONObject(i);
    }

    File download(Activity a, ViewHolder h, boolean icon) throws JSONException {
        JSONObject e = entry(h.key);
        List<String> labels = new ArrayList<>();
        h.setting.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int x, int y, int z) {}
            public void onTextChanged(CharSequence s, int x, int y, int z) {
                // Consecutive duplicates are dropped, so each distinct label appears once per
                // change.
                if (labels.isEmpty() || !labels.get(labels.size() - 1).contentEquals(s)) labels.add(s.toString());
            }
            public void afterTextChanged(Editable s) {}
        });
        (icon ? h.icon : h.setting).performClick();
        // Uses the entry's "apk" field, falling back to "url", and saves under aer/ or wallpaper/
        // depending on the key.
        File f = dl((h.key.startsWith("aer_") ? "aer/" : "wallpaper/") + FileNameUtil.getFileName(e.optString("apk", e.optString("url"))));
        // Done means FileUtil.install's intent reached others, with the file URI and APK MIME
        // type.
        assertTrue(r.waitFor(() -> r.others.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())
                && Uri.fromFile(f).equals(i.getData()) && "application/vnd.android.package-archive".equals(i.getType())), 10000));
        assertEquals(e.getString("packname"), r.app.getPackageManager().getPackageArchiveInfo(f.getPath(), 0).packageName);
        String seq = String.join(",", labels);
        // For example, the load text, then 12%, 60%, 100%, then the uninstall text; at least one
        // percentage is required.
        assertTrue(seq, seq.matches(a.getString(R.string.load) + "(,\\d+%)+," + a.getString(R.string.uninstall)));
        return f;
    }

    void send(String key, int status) {
        r.app.sendBroadcast(new Intent(ManageService.ACTION).putExtra("key", key).putExtra("status", status)
                .putExtra("total", 200L).putExtra("current", 50L));
        r.system();
    }

    @Test
    public void mainGridDownloadInstallOpen() throws Exception {
        MainActivity m = r.openMain();
        ViewHolder h = row(m, R.id.mainPage, 2);
        r.install(download(m, h, true));
        String star = m.getString(R.string.star);
        assertEquals(star, h.setting.getText().toString());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(m.getString(R.string.install_dialog_message), Shadows.shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        r.system();
        assertFalse(m.prefs.getBoolean("inslook", true));
        h.icon.performClick();
        r.system();
        assertEquals(entry(h.key).getString("packname"), r.others.get(r.others.size() - 1).getComponent().getPackageName());
        assertTrue(m.isDestroyed());
        ViewHolder again = row(r.current(), R.id.mainPage, 2);
        assertEquals(h.key, again.key);
        assertEquals(star, again.setting.getText().toString());
    }

    @Test
    public void pushGridDownloadInstall() throws Exception {
        GridView g = r.openMain().findViewById(R.id.mainPage);
        // Scrolls to the end, and the step lets layout run so the last cell exists as a child
        // before it is clicked.
        g.setSelection(g.getCount() - 1);
        r.step();
        ((ViewHolder) g.getChildAt(g.getChildCount() - 1).getTag()).icon.performClick();
        r.system();
        Activity p = r.current();
        ViewHolder h = row(p, R.id.pushPage, 0);
        // Uses the setting button here instead of the icon.
        r.install(download(p, h, false));
        assertEquals(p.getString(R.string.star), h.setting.getText().toString());
    }

    @Test
    public void missingUrlFails() {
        r.openMain();
        // A catalog with no aer entries and one picture entry pointing at no.apk; the fresh
        // MainActivity reads this stored copy.
        ApkFiles.save(r.app, "{'aer':[],'picture':[{'id':'9','name':'X','image':'','apk':'http://content-host.example/apk/no.apk',"
                + "'packname':'p.x','version':'1','versioncode':'1'}]}", "acer");
        MainActivity m = r.launch(MainActivity.class);
        row(m, R.id.mainPage, 1).icon.performClick();
        assertTrue(r.waitFor(() -> m.getString(R.string.faile_load).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A failed download must leave no file behind and send no installer intent.
        assertFalse(dl("wallpaper/no.apk").exists());
        assertTrue(r.others.isEmpty());
    }

    @Test
    public void statusBroadcastsSetLabels() {
        MainActivity m = r.openMain();
        Activity p = r.launch(PushActivity.class);
        ViewHolder[] hs = {row(m, R.id.mainPage, 2), row(p, R.id.pushPage, 1)};
        // Each pair is a status and the label expected on both screens: 1 gives load, 2 gives 25%,
        // 0 gives unload.
        Object[][] cases = {{1, m.getString(R.string.load)}, {2, "25%"}, {0, m.getString(R.string.unload)}};
        for (Object[] c : cases) {
            for (ViewHolder h : hs) send(h.key, (int) c[0]);
            for (ViewHolder h : hs) assertEquals(c[1], h.setting.getText().toString());
        }
        int n = ShadowToast.shownToastCount();
        send(hs[0].key, 5);
        // A single status-5 broadcast for one key must add exactly two toasts, the last one
        // showing the failure text.
        assertEquals(n + 2, ShadowToast.shownToastCount());
        assertEquals(m.getString(R.string.faile_load), ShadowToast.getTextOfLatestToast());
    }
}
