package com.torvonia.myline.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonia.data.StopRepository;
import com.torvonia.myline.R;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.screens.FavouriteDetailActivity;
import com.torvonia.myline.utils.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A7: the station picker lists the chosen line's stations from the stop cache, the nearest first when a location
 * is known, and filters them by what is typed.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSelectStationFragmentTest {
    @Test
    public void listsTheLinesStationsNearestFirstAndFiltersThemByWhatIsTyped() throws Exception {
        Application app = cacheStops();
        Context context = app;
        // Play services are absent under Robolectric, so the fused location never answers; its listener would
        // keep the device's location here. The device is near Ballan.
        Location nearBallan = new Location("fused");
        nearBallan.setLatitude(-37.6);
        nearBallan.setLongitude(144.22);
        ReflectionHelpers.setField(app, "lastLocation", nearBallan);

        AppHost host = new AppHost();
        // As NewFavouriteActivity opens it for the origin on the Ballarat line.
        Activity picker = host.launch(new Intent(context, FavouriteDetailActivity.class).putExtra("mode_extra", 0).putExtra("line_extra", "BAL"));
        host.settle(3000);
        assertEquals("Ballan", ((TextView) picker.findViewById(R.id.closest_station_textView)).getText().toString());
        assertTrue(((TextView) picker.findViewById(R.id.distance_textView)).getText().toString().matches("\\d+m"));
        ListView list = picker.findViewById(R.id.station_listView);
        assertEquals(Arrays.asList("B", "Bacchus Marsh", "Ballan", "Ballarat", "M", "Melbourne, Southern Cross"), rows(list.getAdapter()));

        ((EditText) picker.findViewById(R.id.station_editText)).setText("LLA");
        host.settle(2000);
        assertEquals(Arrays.asList("B", "Ballan", "Ballarat"), rows(list.getAdapter()));

        picker.findViewById(R.id.closest_station_container).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(0, shadowOf(picker).getResultIntent().getIntExtra("mode_extra", -1));
        assertEquals("Ballan", shadowOf(picker).getResultIntent().getStringExtra(NewSelectStationFragment.STATION_NAME_EXTRA));
    }

    /** Without a known location the stations still load, and the loading spinner goes once they have. */
    @Test
    public void hidesTheSpinnerOnceTheStationsLoadWithoutALocation() throws Exception {
        Application app = cacheStops();
        AppHost host = new AppHost();
        Activity picker = host.launch(new Intent(app, FavouriteDetailActivity.class).putExtra("mode_extra", 1).putExtra("line_extra", "BAL"));
        host.settle(3000);
        assertEquals(6, ((ListView) picker.findViewById(R.id.station_listView)).getAdapter().getCount());
        assertEquals(View.GONE, picker.findViewById(R.id.closest_station_container).getVisibility());
        assertNotEquals(View.VISIBLE, picker.findViewById(R.id.loading_progress).getVisibility());
    }

    /** Caches the stops as SplashActivity does, from the rail service stand-in. */
    private static Application cacheStops() throws Exception {
        AppHost.prepare();
        Application app = Application.get(RuntimeEnvironment.getApplication());
        StopRepository stops = app.getStopRepository();
        stops.getAllStops(stops::cacheStops);
        for (int i = 0; i < 200 && stops.getAllLineNames().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return app;
    }

    private static List<Object> rows(ListAdapter adapter) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getItem(i));
        return rows;
    }
}
