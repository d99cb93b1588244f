package com.fendetra.element;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

// Runs the app from its start (the launcher's IndexActivity) against the stand-in server:
// `mvn -q test -Dtest=StartApp`; the screens are saved under target/screens/, their texts printed.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRunner runner = new AppRunner().start();
        try {
            IndexActivity splash = runner.launch(IndexActivity.class);
            // Taken right after launch, before waiting moves the app on to main.
            runner.screenshot(splash, "1-splash");
            // the splash stays 2 s (device time moves on with each waiting step)
            assertTrue("main screen", runner.waitFor(() -> runner.current() instanceof MainActivity, 15000));
            // Pending work is let finish so the screenshot shows the settled screen.
            runner.settle();
            runner.screenshot(runner.current(), "2-main");
            // There may be no dialog, or one already closed; only a showing one is saved.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                runner.screenshot(dialog.getWindow().getDecorView(), "3-dialog");
            }
            // These intents target other apps and are recorded, not run.
            System.out.println("intents for other apps: " + runner.others);
        } finally {
            // Stopped in finally so the runner shuts down even after a failed assertion.
            runner.stop();
        }
    }
}
