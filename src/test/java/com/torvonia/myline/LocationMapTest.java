/*
 * Exercises the location tab's map under Robolectric, with an extra shadow for the Play services
 * check. The map view's first child is a TextView whose text lists the map type, camera and
 * markers; map() reads it so the tests can assert on substrings. The first test switches between
 * station and coach markers and searches by name. The second grants location permissions, feeds
 * GPS fixes through the shadow location manager and checks that the camera follows them.
 */
package com.torvonia.myline;

import static com.torvonia.myline.host.LegacyViews.child;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvonia.myline.XMLClasses.VLineLocation;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.ShadowGooglePlayServicesUtil;
import com.torvonia.myline.host.ShadowLegacyActivity;
import com.torvonia.myline.host.ShadowLegacyTabHost;
import com.torvonia.myline.host.ShadowSdkSandboxActivityAuthority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

/** B11: the location tab shows the stations (or the coach stops) on the map and finds one by search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyActivity.class, ShadowLegacyActivity.Group.class, ShadowLegacyActivity.Tabs.class,
        ShadowLegacyTabHost.class, ShadowLegacyTabHost.Spec.class, ShadowSdkSandboxActivityAuthority.class,
        ShadowGooglePlayServicesUtil.class})
public class LocationMapTest {
    private AppHost host;

    @Test
    public void showsTheStationsAndFindsOneBySearch() throws Exception {
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        host = new AppHost();
        host.launch(new Intent(context, TabGroupActivityLocation.class));
        host.settle(10000);
        // Marker lines start with "- " and give latitude and longitude to five decimals. The whole
        // text is passed as the failure message, so a failure shows what the map held.
        assertTrue(map(), map().contains("\n- Ballarat @ -37.55870,143.85970"));

        // The rail service lists stations only, so the coach stops show none of them.
        ((RadioButton) child(host).findViewById(R.id.button_two)).setChecked(true);
        // The text is read right after setChecked with no settle in between.
        assertTrue(map(), map().contains("\n0 markers"));
        ((RadioButton) child(host).findViewById(R.id.button_one)).setChecked(true);
        // Switching back must restore the same station markers.
        assertTrue(map(), map().contains("\n- Ballarat @ -37.55870,143.85970"));

        // Opens the search header as the search key would; the results list then filters on the
        // typed text.
        host.current().onSearchRequested();
        ((EditText) child(host).findViewById(R.id.edtxt_search_google_places)).setText("BAL");
        // "BAL" leaves exactly Ballan and then Ballarat, so the match ignores case.
        ListView results = child(host).findViewById(R.id.list_from_to);
        assertEquals("Ballan", ((VLineLocation) results.getAdapter().getItem(0)).locationName);
        assertEquals("Ballarat", ((VLineLocation) results.getAdapter().getItem(1)).locationName);
        assertEquals(2, results.getAdapter().getCount());
        // Position 1 is Ballarat. Selecting it hides the search header and centres the camera on
        // its coordinates at zoom 15.
        results.performItemClick(null, 1, 1);
        host.settle(3000);
        assertEquals(View.GONE, child(host).findViewById(R.id.header_search).getVisibility());
        assertTrue(map(), map().contains("centre -37.55870,143.85970, zoom 15.0"));
    }

    /** After the first fix has moved the map to the user, the my-location button moves it to the user's next fix. */
    @Test
    public void myLocationFollowsTheUserAgain() throws Exception {
        AppHost.prepare();
        Application context = RuntimeEnvironment.getApplication();
        // Both location permissions are granted on the shadow application before launch, so the
        // screen's location requests are allowed.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host = new AppHost();
        host.launch(new Intent(context, TabGroupActivityLocation.class));
        host.settle(10000);
        // The location service of the screen, which the map asks for fixes.
        LocationManager locations = (LocationManager) child(host).getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation delivers the fix to listeners registered on this manager. The first fix
        // alone must move the camera onto it.
        shadowOf(locations).simulateLocation(fix(-37.9, 145.1));
        host.settle(3000);
        assertTrue(map(), map().contains("centre -37.90000,145.10000"));

        ArrayList<View> buttons = new ArrayList<>();
        // The button is found by its "Near me" content description, searched through the whole
        // decor view of the window.
        child(host).getWindow().getDecorView().findViewsWithText(buttons, "Near me", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        host.settle(3000);
        // A second, different fix after the click; the centre must move to it.
        shadowOf(locations).simulateLocation(fix(-37.8, 145.0));
        host.settle(3000);
        assertTrue(map(), map().contains("centre -37.80000,145.00000"));
    }

    private static Location fix(double latitude, double longitude) {
        // Advances the main looper's clock by two seconds before each fix, so every fix's
        // elapsed-realtime stamp is later than the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The accuracy, wall time and elapsed-realtime stamp are all set so the fix is complete.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** What the maps stand-in shows: its type, camera and markers, as text. */
    private String map() {
        // Assumes that mapView is a ViewGroup whose first child is a TextView; any other layout
        // makes a cast throw.
        return ((TextView) ((ViewGroup) child(host).findViewById(R.id.mapView)).getChildAt(0)).getText().toString();
    }
}
