package com.torvonia.myline;

import static com.torvonia.myline.host.LegacyViews.child;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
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
        assertTrue(map(), map().contains("\n- Ballarat @ -37.55870,143.85970"));

        // The rail service lists stations only, so the coach stops show none of them.
        ((RadioButton) child(host).findViewById(R.id.button_two)).setChecked(true);
        assertTrue(map(), map().contains("\n0 markers"));
        ((RadioButton) child(host).findViewById(R.id.button_one)).setChecked(true);
        assertTrue(map(), map().contains("\n- Ballarat @ -37.55870,143.85970"));

        host.current().onSearchRequested();
        ((EditText) child(host).findViewById(R.id.edtxt_search_google_places)).setText("BAL");
        ListView results = child(host).findViewById(R.id.list_from_to);
        assertEquals("Ballan", ((VLineLocation) results.getAdapter().getItem(0)).locationName);
        assertEquals("Ballarat", ((VLineLocation) results.getAdapter().getItem(1)).locationName);
        assertEquals(2, results.getAdapter().getCount());
        results.performItemClick(null, 1, 1);
        host.settle(3000);
        assertEquals(View.GONE, child(host).findViewById(R.id.header_search).getVisibility());
        assertTrue(map(), map().contains("centre -37.55870,143.85970, zoom 15.0"));
    }

    /** What the maps stand-in shows: its type, camera and markers, as text. */
    private String map() {
        return ((TextView) ((ViewGroup) child(host).findViewById(R.id.mapView)).getChildAt(0)).getText().toString();
    }
}
