/*
 * Runs the launcher through `AppHost` and checks two jobs done on start: turning favourites kept
 * in old preference keys into stored favourites, and syncing disruptions with the service. Each
 * test launches once, edits or reads the Room tables, then launches a fresh host and checks that a
 * second start changes nothing it should not. Every Room call goes through `off`, which runs the
 * query on its own single thread and waits for it.
 */
package com.torvonia.myline.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.torvonia.data.source.disruption.DisruptionDao;
import com.torvonia.data.source.disruption.DisruptionEntity;
import com.torvonia.data.source.favourite.FavouriteEntity;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.DrawerScreen;
import com.torvonia.myline.utils.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** What the splash does at each start besides loading the stops: migrating old favourites, syncing disruptions. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The launch intent is the launcher's own entry, so each launch starts at the splash.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

    @Test
    public void migratesOldFavouriteLinesInBothDirectionsOnce() throws Exception {
        AppHost.prepare();
        // Seeds two old favourites by count and indexed keys. `commit` writes synchronously, so
        // they are present before the splash reads them.
        context.getSharedPreferences("DEFAULT", 0).edit().putInt("NUM_FAVS", 2)
                .putString("FAV_LINE_0", "Ballarat").putString("FAV_ORIGIN_0", "Ballarat").putString("FAV_DESTINATION_0", "Melbourne, Southern Cross")
                .putString("FAV_LINE_1", "Geelong").putString("FAV_ORIGIN_1", "Geelong").putString("FAV_DESTINATION_1", "Melbourne, Southern Cross")
                .commit();
        AppHost host = new AppHost();
        host.launch(launcher);
        // Old favourites make this look like an updated install, so the launch ends on what's new.
        DrawerScreen.settleUntil(host, () -> host.current() instanceof WhatsNewActivity);

        // An updated install sees what's new, not getting started.
        assertEquals(Arrays.asList(SplashActivity.class.getName(), MainActivity.class.getName(), WhatsNewActivity.class.getName()), host.launched);
        // The mode extra defaults to -1, so a missing extra fails this check.
        assertEquals(WhatsNewActivity.MODE_WHATS_NEW, host.current().getIntent().getIntExtra(WhatsNewActivity.EXTRA_PAGER_MODE, -1));
        Application app = Application.get(context);
        List<FavouriteEntity> favourites = off(() -> app.getDatabase().favouriteDao().getAll());
        // Each of the two old lines becomes two favourites, one per direction: 2 × 2 = 4.
        assertEquals(4, favourites.size());
        // Expected in stored order: each old line's forward trip comes before its reverse, and
        // both share the line's code.
        String[][] expected = {{"BAL", "Ballarat", "Melbourne, Southern Cross"}, {"BAL", "Melbourne, Southern Cross", "Ballarat"},
                {"GEE", "Geelong", "Melbourne, Southern Cross"}, {"GEE", "Melbourne, Southern Cross", "Geelong"}};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i][0], favourites.get(i).getLineCode());
            assertEquals(expected[i][1], favourites.get(i).getOrigin());
            assertEquals(expected[i][2], favourites.get(i).getDestination());
            assertTrue(favourites.get(i).isDisplayInWidget());
        }

        AppHost again = new AppHost();
        again.launch(launcher);
        DrawerScreen.settleUntil(again, () -> again.current() instanceof MainActivity);
        // A second start must not migrate again, so the count stays at 4.
        assertEquals(4, off(() -> app.getDatabase().favouriteDao().getAll()).size());
    }

    @Test
    public void disruptionSyncKeepsReadStateAndDropsWhatTheServiceNoLongerHas() throws Exception {
        AppHost.prepare();
        AppHost host = new AppHost();
        host.launch(launcher);
        DrawerScreen.settleUntil(host, () -> host.current() instanceof WhatsNewActivity);
        DisruptionDao dao = Application.get(context).getDatabase().disruptionDao();
        // The first start has already filled the table from the service.
        List<DisruptionEntity> synced = off(dao::getAll);
        assertFalse(synced.isEmpty());
        DisruptionEntity read = synced.get(0);
        read.setReadByUser(true);
        // A row that the service does not return, tagged with a line code so it is like a synced
        // row.
        DisruptionEntity gone = new DisruptionEntity("gone", "Old works", "Finished.", "");
        gone.setLineCode("BAL");
        off(() -> {
            dao.update(read);
            dao.insertAll(Collections.singletonList(gone));
            return null;
        });

        AppHost again = new AppHost();
        again.launch(launcher);
        DrawerScreen.settleUntil(again, () -> again.current() instanceof MainActivity);
        // After the second sync, the extra row is gone and the count is back to what the service
        // returned.
        assertEquals(synced.size(), off(dao::getAll).size());
        // Re-syncing a disruption that the service still has must keep its read flag.
        assertTrue(off(() -> dao.getDisruptionById(read.getId())).isReadByUser());
        assertNull(off(() -> dao.getDisruptionById("gone")));
    }

    /** Room refuses queries on the main thread. */
    private static <T> T off(Callable<T> query) throws Exception {
        // Blocks until the query finishes. A failure in the query surfaces as an
        // `ExecutionException`.
        return Executors.newSingleThreadExecutor().submit(query).get();
    }
}
