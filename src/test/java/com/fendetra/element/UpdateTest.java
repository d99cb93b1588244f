package com.fendetra.element;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.widget.ProgressBar;

import com.fendetra.element.ui.Config;
import com.fendetra.fb20160803.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UpdateTest {
    AppRunner r;

    @Before
    public void up() throws Exception {
        r = new AppRunner().start();
    }

    @After
    public void down() {
        r.stop();
    }

    Dialog confirmDialog() {
        r.openMain();
        assertTrue(r.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void confirmDownloadsRejectsUnsignedFileAndToasts() {
        confirmDialog().findViewById(R.id.del_dialog_confirm).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ProgressBar bar = progress.findViewById(R.id.updateProgress);
        String fail = r.app.getString(R.string.faile_load);
        assertTrue(r.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(100, bar.getProgress());
        assertFalse(progress.isShowing());
        File dir = new File(Environment.getExternalStorageDirectory() + Config.updateDir);
        assertTrue(dir.isDirectory());
        assertEquals(0, dir.list().length);
    }

    @Test
    public void cancelClosesAndNoNewerBuildShowsNothing() {
        Dialog d = confirmDialog();
        d.findViewById(R.id.del_dialog_cancel).performClick();
        r.settle();
        assertFalse(d.isShowing());
        assertSame(d, ShadowDialog.getLatestDialog());
        shadowOf(r.app.getPackageManager()).getInternalMutablePackageInfo(r.app.getPackageName()).versionCode = 2;
        r.launch(MainActivity.class);
        r.settle();
        assertSame(d, ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
    }
}
