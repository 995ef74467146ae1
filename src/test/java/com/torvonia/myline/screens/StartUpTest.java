/*
 * Launches the app from the launcher intent through `AppHost` and settles until the what's new
 * screen is on top. It then checks the order of the screens started, that Ballarat is among the
 * loaded line names, and that the disruption table is not empty.
 */
package com.torvonia.myline.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.DrawerScreen;
import com.torvonia.myline.utils.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Executors;

/** A1: the launcher loads the stops from the rail service, syncs disruptions and opens the drawer screen. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Test
    public void launcherLoadsStopsAndDisruptionsThenOpensTheDrawerScreen() throws Exception {
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost();
        host.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        DrawerScreen.settleUntil(host, () -> host.current() instanceof WhatsNewActivity);

        // The splash hands over to the main screen, which opens what's new on top.
        assertEquals(Arrays.asList(SplashActivity.class.getName(), MainActivity.class.getName(), WhatsNewActivity.class.getName()), host.launched);
        Application app = Application.get(context);
        assertTrue(app.getStopRepository().getAllLineNames().contains("Ballarat"));
        // The disruption query runs on a worker thread, since Room refuses main-thread queries.
        assertFalse(Executors.newSingleThreadExecutor().submit(() -> app.getDatabase().disruptionDao().getAll()).get().isEmpty());
    }
}
