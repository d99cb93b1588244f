/*
 * Sets up a device-like environment, then stands in for the system while a test drives the app.
 * start() routes HTTP through the local ContentServer and sets storage, network and ANDROID_ID;
 * stop() undoes the proxy, so the two bracket each test. launch() and openMain() push activity
 * controllers on a stack. system() repeatedly drains the main looper and the shadow application's
 * queues of started activities and of started and stopped services, moving own-package intents to
 * controllers and all others into the others list. step(), settle() and waitFor() let real threads
 * and the shadow clock advance, while fetch() and install() reproduce downloading and installing a
 * package.
 */
package com.fendetra.element;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendetra.stub.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

// Runs the app under Robolectric (call it from a RobolectricTestRunner test, paused looper) the
// way a phone would: the stand-in server behind the HTTP proxy settings, mounted storage, a
// connected network, an ANDROID_ID; it plays the system's part (starts the activities and
// services the app asks for, lets time pass) and keeps intents meant for other apps in others.
public class AppRunner {
    static final long STEP = 50; // ms of real and of device time per waiting step
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Intents whose component is missing or belongs to another package, in arrival order; tests
     * read the last one to see what the app handed off.
     */
    public final List<Intent> others = new ArrayList<Intent>();
    /**
     * Head is the current activity; push and peek both work on the head.
     */
    final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Controllers paused and stopped because another activity was pushed over them, so
     * activities() neither stops them twice nor forgets to restart them.
     */
    final Set<ActivityController<?>> stopped = new HashSet<>();
    /**
     * Keyed by String.valueOf of the component, one controller per service, so repeat starts reuse
     * the created service.
     */
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    ContentServer server;
    /**
     * Incremented before each startCommand, so ids begin at 1 and never repeat within a runner.
     */
    int startId;

    public AppRunner start() throws Exception {
        return start(new File("stubs/catalog.json"));
    }

    public AppRunner start(File catalog) throws Exception {
        // the screens an earlier test left open are not this test's to refresh
        java.lang.reflect.Field screens = com.fendetra.element.ui.AppInitializer.class.getDeclaredField("instance");
        screens.setAccessible(true);
        screens.set(null, null);
        // Must start before the proxy properties point at its port.
        server = new ContentServer(catalog);
        server.start();
        // These standard Java proxy properties send plain http requests for any host to the local
        // server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Mounted storage makes ImageLoader and the download code use their external-storage
        // files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network for code that checks connectivity before downloading.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d2b7e4a61");
        return this;
    }

    public void stop() {
        // Calling stop without a prior start throws NullPointerException, because server is still
        // null.
        server.stop();
        // Cleared so later tests in the same JVM do not proxy through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public <T extends Activity> T launch(Class<T> cls) {
        // setup() runs create, start and resume; the system() call then handles whatever the new
        // activity started.
        ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(app, cls)).setup();
        stack.push(c);
        system();
        return c.get();
    }

    // The way a person gets to the main grid: the splash registers, fetches the catalog, opens it.
    public MainActivity openMain() {
        launch(IndexActivity.class);
        // Up to 15 s for the splash to hand over; then settle() lets icon loads and refreshes
        // finish.
        if (!waitFor(() -> current() instanceof MainActivity, 15000)) throw new AssertionError("no main screen");
        settle();
        return (MainActivity) current();
    }

    public Activity current() {
        // Null when no activity is open.
        return stack.isEmpty() ? null : stack.peek().get();
    }

    // Runs what is due on the main looper and starts what the app asked for, until nothing is left.
    public boolean system() {
        boolean any = false;
        // Capped at 100 rounds so a handler that reposts itself forever cannot hang the test.
        for (int round = 0; round < 100; round++) {
            // A non-idle looper counts as work, so a round that only ran posted messages still
            // loops again.
            boolean acted = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            // Non-short-circuit | so the activity queue is drained even when services() acted.
            acted |= services() | activities();
            if (!acted) break;
            any = true;
        }
        return any;
    }

    // One waiting step: background threads get STEP ms, the device clock moves on as much.
    public boolean step() {
        try {
            // Real sleep gives background threads, such as ImageLoader's worker, time to run.
            Thread.sleep(STEP);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Moving the shadow clock makes delayed posts fall due, and system() then runs them.
        ShadowSystemClock.advanceBy(Duration.ofMillis(STEP));
        return system();
    }

    // Waits until a few steps pass with nothing to do (at most 5 s).
    public void settle() {
        long end = System.currentTimeMillis() + 5000;
        // Any step that acted resets the count, so it exits after 6 quiet steps in a row (about
        // 300 ms) or at the 5 s deadline.
        for (int quiet = 0; quiet < 6 && System.currentTimeMillis() < end; ) quiet = step() ? 0 : quiet + 1;
    }

    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The first system() pass lets a condition that is already true return without stepping.
        system();
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each step, so a false result comes at most one step
            // after it passes.
            if (System.currentTimeMillis() > end) return false;
            step();
        }
        return true;
    }

    private boolean own(Intent i) {
        // Implicit intents such as ACTION_VIEW have no component and therefore count as others.
        return i.getComponent() != null && app.getPackageName().equals(i.getComponent().getPackageName());
    }

    private static <T> Class<? extends T> type(Intent i, Class<T> base) {
        try {
            // An unknown class becomes IllegalStateException; asSubclass throws ClassCastException
            // if it is not a base subtype.
            return Class.forName(i.getComponent().getClassName()).asSubclass(base);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean services() {
        boolean acted = false;
        // Stops come first, so a stop then start of the same component creates a fresh service;
        // acted is set in the loop update, which runs after each item.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; acted = true) {
            ServiceController<? extends Service> s = services.remove(String.valueOf(i.getComponent()));
            // A stop for a service that was never started is ignored.
            if (s != null) s.destroy();
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; acted = true) {
            if (!own(i)) {
                // continue still goes through the update, so an intent handed to another app
                // counts as work too.
                others.add(i);
                continue;
            }
            ServiceController<? extends Service> s = services.get(String.valueOf(i.getComponent()));
            // A service is created once on its first start; later starts only deliver another
            // startCommand with flags 0.
            if (s == null) services.put(String.valueOf(i.getComponent()), s = Robolectric.buildService(type(i, Service.class), i).create());
            s.withIntent(i).startCommand(0, ++startId);
        }
        return acted;
    }

    private boolean activities() {
        boolean acted = false;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; acted = true) {
            if (!own(i)) {
                others.add(i);
                continue;
            }
            ActivityController<? extends Activity> top = stack.peek();
            // A top that is already stopped is left as is.
            boolean pause = top != null && !stopped.contains(top);
            // Pausing before the new activity is created and stopping after it resumes follows the
            // order Android uses.
            if (pause) top.pause();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type(i, Activity.class), i).setup();
            // stop() returns the controller itself, which is what gets recorded.
            if (pause) stopped.add(top.stop());
            stack.push(c);
        }
        // Finishing activities are swept from anywhere in the stack, not just the top.
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (!c.get().isFinishing()) continue;
            boolean top = c == stack.peek();
            // A controller not in stopped was still resumed, so it is paused and stopped before
            // destroy.
            if (!stopped.remove(c)) c.pause().stop();
            c.destroy();
            it.remove();
            acted = true;
            // Only when the removed one was on top does the activity now on top get restarted;
            // remove(null) on an empty stack is simply false.
            if (top && stopped.remove(stack.peek())) stack.peek().restart().resume();
        }
        return acted;
    }

    // Downloads a catalog APK from the stand-in server into dir.
    public File fetch(String name, File dir) throws IOException {
        File f = new File(dir, name);
        dir.mkdirs();
        // Fetched through the proxy from the local server; an existing file of the same name is
        // replaced.
        try (java.io.InputStream in = new java.net.URL("http://content-host.example/apk/" + name).openStream()) {
            java.nio.file.Files.copy(in, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }

    // What the package installer does once the user confirms: install, then ACTION_PACKAGE_ADDED.
    public String install(File apk) {
        PackageManager pm = app.getPackageManager();
        // An archive that cannot be parsed gives null info, and the next line then throws
        // NullPointerException.
        PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_ACTIVITIES);
        shadowOf(pm).installPackage(info);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = info.packageName;
        ri.activityInfo.applicationInfo = info.applicationInfo;
        // The first declared activity, or packageName plus ".MainActivity" when the archive
        // declares none.
        ri.activityInfo.name = info.activities != null && info.activities.length > 0
                ? info.activities[0].name : info.packageName + ".MainActivity";
        // This resolve entry lets the package manager find a launch activity for the package,
        // which FileUtil.applyWallpaper needs.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(info.packageName), ri);
        // Delivered by the following system() call to any receiver the app registered for package
        // additions.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", info.packageName, null)));
        system();
        return info.packageName;
    }

    public File screenshot(Activity activity, String name) throws IOException {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    // Saves target/screens/<name>.png of the view (needs @GraphicsMode(NATIVE)) and prints its texts.
    public File screenshot(View view, String name) throws IOException {
        // The step lets a layout pass run; a view still at width 0 is then measured and laid out
        // at full screen size.
        step(); // lets a frame (layout) run
        if (view.getWidth() == 0) {
            DisplayMetrics dm = app.getResources().getDisplayMetrics();
            view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + file + "): " + texts(view));
        return file;
    }

    // The texts of the visible TextViews (buttons included), in view-tree order.
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // An INVISIBLE or GONE view drops its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth-first, parent before children, matching the on-screen top-to-bottom order only
            // as far as the view tree does.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
