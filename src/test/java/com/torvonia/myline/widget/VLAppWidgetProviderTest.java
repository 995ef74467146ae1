/*
 * Drives the home-screen widget through Robolectric's widget and alarm shadows. Each test inserts
 * favourites straight into the database and creates a widget. It then reads the widget's rows,
 * layout, alarms and controls back through WidgetHost and the shadow manager. The cases are: the
 * listed favourites with their departures, the layout chosen by height, one alarm per widget, a
 * refresh after a favourite is deleted on the drawer screen, the empty view, and nearest-first
 * ordering once a location is known. setUp runs before each test, so each test fetches the
 * Application and widget shadow anew.
 */
package com.torvonia.myline.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torvonia.data.source.favourite.FavouriteEntity;
import com.torvonia.myline.R;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.WidgetHost;
import com.torvonia.myline.screens.MainActivity;
import com.torvonia.myline.screens.SplashActivity;
import com.torvonia.myline.utils.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;

/** A16: the home-screen widget lists the widget favourites with their next departure from the rail service. */
@RunWith(RobolectricTestRunner.class)
public class VLAppWidgetProviderTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        app = Application.get((Context) RuntimeEnvironment.getApplication());
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @Test
    public void widgetListsEachWidgetFavouriteWithItsNextDepartureAndItsAlarmRefreshesIt() throws Exception {
        // The expected titles show the label where one is set, and otherwise "Train to" plus the
        // destination. The hidden Bendigo favourite must not appear.
        store(favourite("BAL", "Ballarat", "Work"), favourite("GEE", "Geelong", null), hidden(favourite("BEN", "Bendigo", null)));

        int id = widgets.createWidget(VLAppWidgetProvider.class, R.layout.layout_app_widget_default);

        List<View> rows = WidgetHost.rows(app, id);
        assertEquals(Arrays.asList("Work", "Train to Melbourne, Southern Cross"), titles(rows));
        for (View row : rows) {
            // The visibility must be INVISIBLE exactly, not GONE.
            assertEquals(View.INVISIBLE, row.findViewById(R.id.widget_no_service).getVisibility());
            // The minutes text may carry a leading minus sign, and the details line must start
            // with "Dep".
            assertTrue(text(row, R.id.widget_next5_time_text).matches("-?\\d+"));
            assertTrue(text(row, R.id.widget_current_details).startsWith("Dep "));
        }

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Creating the widget must already have scheduled an alarm, and that alarm's saved intent
        // must carry the REFRESH_WIDGET action.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Intent refresh = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(VLAppWidgetProvider.REFRESH_WIDGET, refresh.getAction());
        // From here on, every update makes a new View, so the identity check after the alarm fires
        // shows whether the alarm refreshed the widget.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        View before = widgets.getViewFor(id);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, widgets.getViewFor(id));
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_refresh_button).getVisibility());
    }

    @Test
    public void rowCountFromTheWidgetHeightPicksTheLayout() {
        int id = widgets.createWidget(VLAppWidgetProvider.class, R.layout.layout_app_widget_default);
        assertEquals(R.layout.layout_app_widget_default, WidgetHost.views(app, id).getLayoutId());

        // A height of 305 gives three rows, 575 gives five and 124 gives the default. The options
        // change on the same widget each time, so the last call also checks that it switches back
        // from five rows.
        assertEquals(R.layout.layout_app_widget_3_rows, layoutAtHeight(id, 305));
        assertEquals(R.layout.layout_app_widget_5_rows, layoutAtHeight(id, 575));
        assertEquals(R.layout.layout_app_widget_default, layoutAtHeight(id, 124));
    }

    @Test
    public void eachWidgetHasItsOwnAlarmAndItsRefreshControlRefreshesThatWidget() {
        // Each alarm's saved intent carries a widget id. Taken as a set, those ids must be exactly
        // the two new ids.
        int[] ids = widgets.createWidgets(VLAppWidgetProvider.class, R.layout.layout_app_widget_default, 2);

        List<Integer> alarmed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            alarmed.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        }
        assertEquals(new HashSet<>(Arrays.asList(ids[0], ids[1])), new HashSet<>(alarmed));

        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        View first = widgets.getViewFor(ids[0]);
        View second = widgets.getViewFor(ids[1]);
        // Clicking the first widget's refresh button must rebuild only that widget, and the second
        // widget keeps the same View object.
        first.findViewById(R.id.widget_refresh_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, widgets.getViewFor(ids[0]));
        assertSame(second, widgets.getViewFor(ids[1]));
    }

    @Test
    public void deletingAFavouriteOnTheDrawerScreenRefreshesTheWidget() throws Exception {
        // The labels equal the origin names, so the titles are plain station names.
        store(favourite("BAL", "Ballarat", "Ballarat"), favourite("GEE", "Geelong", "Geelong"));
        int id = widgets.createWidget(VLAppWidgetProvider.class, R.layout.layout_app_widget_default);
        app.setGettingStartedShown();
        app.setWhatsNewShown();
        AppHost host = new AppHost();
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        host.settle(20000);
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        View before = widgets.getViewFor(id);

        // The result the favourite screen gives back when its delete is confirmed.
        Fragment next5s = ((MainActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.container);
        // Favourite id 1 is expected to be Ballarat, the first one inserted, since only Geelong
        // must remain afterwards.
        next5s.onActivityResult(1989, Activity.RESULT_OK, new Intent().putExtra("extra_favourite_id", 1).putExtra("extra_favourite_delete", true));
        host.settle(20000);

        assertNotSame(before, widgets.getViewFor(id));
        assertEquals(Arrays.asList("Geelong"), titles(WidgetHost.rows(app, id)));
    }

    @Test
    public void emptyWidgetListShowsTheEmptyViewWhoseTapOpensTheApp() throws Exception {
        // The only favourite is hidden from the widget, so the list has no rows.
        store(hidden(favourite("BAL", "Ballarat", null)));

        int id = widgets.createWidget(VLAppWidgetProvider.class, R.layout.layout_app_widget_default);

        assertTrue(WidgetHost.rows(app, id).isEmpty());
        View widget = widgets.getViewFor(id);
        View empty = widget.findViewById(R.id.empty_view);
        // The ListView's empty view must be the same object as empty_view in the layout.
        assertSame(empty, ((ListView) widget.findViewById(R.id.widget_service_listView)).getEmptyView());
        empty.performClick();
        // Tapping the empty view must start SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nearestWidgetFavouriteComesFirstOnceALocationIsKnown() throws Exception {
        store(favourite("BEN", "Bendigo", "Bendigo"), favourite("BAL", "Ballarat", "Ballarat"), favourite("GEE", "Geelong", "Geelong"));
        // Stops are loaded and cached first, polling up to 400 rounds of 50 ms for line names. The
        // stored favourites carry only station names, not positions.
        app.getStopRepository().getAllStops(loaded -> app.getStopRepository().cacheStops(loaded));
        for (int i = 0; i < 400 && app.getStopRepository().getAllLineNames().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Location nearGeelong = new Location("fused");
        nearGeelong.setLatitude(-38.15);
        nearGeelong.setLongitude(144.36);
        // lastLocation is written into the application by reflection. The point -38.15, 144.36
        // lies next to Geelong, and Ballarat is nearer to it than Bendigo, which gives the order
        // Geelong, Ballarat, Bendigo.
        ReflectionHelpers.setField(app, "lastLocation", nearGeelong);

        int id = widgets.createWidget(VLAppWidgetProvider.class, R.layout.layout_app_widget_default);

        assertEquals(Arrays.asList("Geelong", "Ballarat", "Bendigo"), titles(WidgetHost.rows(app, id)));
    }

    /**
     * Only the max height is set in the options. The layout is then read from the RemoteViews that
     * WidgetHost returns for the widget after the update.
     */
    private int layoutAtHeight(int id, int maxHeight) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxHeight);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
        return WidgetHost.views(app, id).getLayoutId();
    }

    /**
     * Inserts through the DAO on a worker thread rather than through the repository, and get()
     * waits for the insert to finish.
     */
    private static void store(FavouriteEntity... favourites) throws Exception {
        Application app = Application.get((Context) RuntimeEnvironment.getApplication());
        Executors.newSingleThreadExecutor().submit(() -> app.getDatabase().favouriteDao().insert(favourites)).get();
    }

    /**
     * Each favourite made here is shown in the widget, ends at Southern Cross and has one Monday
     * 7am to 9am slot. A null label is allowed.
     */
    private static FavouriteEntity favourite(String line, String origin, String label) {
        FavouriteEntity favourite = new FavouriteEntity();
        favourite.setLineCode(line);
        favourite.setOrigin(origin);
        favourite.setDestination("Melbourne, Southern Cross");
        favourite.setLabel(label);
        favourite.setDays(Arrays.asList("Mon"));
        favourite.setTimes(Arrays.asList("7am to 9am"));
        favourite.setDisplayInWidget(true);
        return favourite;
    }

    /**
     * Turns off widget display on the given favourite and returns the same object.
     */
    private static FavouriteEntity hidden(FavouriteEntity favourite) {
        favourite.setDisplayInWidget(false);
        return favourite;
    }

    private static List<String> titles(List<View> rows) {
        List<String> titles = new ArrayList<>();
        for (View row : rows) titles.add(text(row, R.id.widget_next5_title));
        return titles;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
