package com.torvonia.data.source.favourite;

import static com.torvonia.myline.host.Until.until;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.torvonia.data.FavouriteRepository;
import com.torvonia.data.source.stop.StopEntity;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.utils.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/** The stop codes and names a favourite is stored with, and the callback reads of favourites and tags. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteDataRepositoryTest {
    @Test
    public void addStoresTheStopCodesAndUpdateKeepsNamesNoCodeGives() throws Exception {
        Application app = Application.get(RuntimeEnvironment.getApplication());
        app.getStopRepository().cacheStops(asList(
                new StopEntity("SSS", "Melbourne, Southern Cross", "Station", -37.8184, 144.9525, "Ballarat"),
                new StopEntity("", "Bacchus Marsh", "Station", -37.6858, 144.4367, "Ballarat"),
                new StopEntity("", "Ballan", "Station", -37.6011, 144.2264, "Ballarat"),
                new StopEntity("BAT", "Ballarat", "Station", -37.5587, 143.8597, "Ballarat")));
        FavouriteRepository favourites = app.getFavouriteRepository();
        ExecutorService db = Executors.newSingleThreadExecutor(); // Room refuses the main thread

        // The Rx add, the one the Next 5 screen uses.
        int id = db.submit(() -> favourites.addFavourite(favourite("ballarat", "Melbourne, Southern Cross")).blockingGet().getId()).get();
        FavouriteEntity stored = db.submit(() -> favourites.getFavouriteById(id).blockingGet()).get();
        assertEquals("Ballarat(BAT) -> Melbourne, Southern Cross(SSS)", stored.getOrigin() + "(" + stored.getOriginStopCode() + ") -> "
                + stored.getDestination() + "(" + stored.getDestStopCode() + ")");

        // A station without a code, and one the stop cache does not hold, keep their names.
        FavouriteEntity edited = favourite("Ballan", "Ballarat East");
        edited.setId(id);
        db.submit(() -> favourites.updateFavourite(edited).blockingAwait()).get();
        stored = db.submit(() -> favourites.getFavouriteById(id).blockingGet()).get();
        assertEquals("Ballan -> Ballarat East", stored.getOrigin() + " -> " + stored.getDestination());
    }

    @Test
    public void aMissingFavouriteAndAllTagsReachTheirCallbacksOnTheMainThread() throws Exception {
        AppHost.prepare(); // the start-up's push registration, run with the main looper, reads Firebase
        Application app = Application.get(RuntimeEnvironment.getApplication());

        // An id with no stored row: the local source answers a list holding one null.
        AtomicReference<List<FavouriteEntity>> favourites = new AtomicReference<>();
        app.getFavouriteRepository().getFavouriteById(99, favourites::set);
        until(() -> favourites.get() != null);
        assertEquals(singletonList(null), favourites.get());

        AtomicReference<Thread> tagsThread = new AtomicReference<>();
        app.getTagRepository().getAllTags(tags -> tagsThread.set(Thread.currentThread()));
        until(() -> tagsThread.get() != null);
        assertEquals(Looper.getMainLooper().getThread(), tagsThread.get());
    }

    private static FavouriteEntity favourite(String origin, String destination) {
        FavouriteEntity favourite = new FavouriteEntity();
        favourite.setLineCode("BAL");
        favourite.setOrigin(origin);
        favourite.setDestination(destination);
        return favourite;
    }
}
