/*
 * Checks the live status screen that is reached from Next 5. Both tests save one favourite line,
 * launch the main activity and press the status button, then read whatever screen
 * LegacyScreens.top reports. The first test reads group titles, expansion state, child rows and
 * the traffic light image through the expandable list's adapter. The second points the
 * railservice.url system property at a loopback port and expects the error dialog.
 */
package com.torvonia.myline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.LegacyScreens;
import com.torvonia.myline.host.ShadowLegacyActivity;
import com.torvonia.myline.host.ShadowLegacyTabHost;
import com.torvonia.myline.host.ShadowSdkSandboxActivityAuthority;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** B5: live status of all lines from the RSS feeds, opened from the Next 5 status button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyActivity.class, ShadowLegacyActivity.Group.class, ShadowLegacyActivity.Tabs.class,
        ShadowLegacyTabHost.class, ShadowLegacyTabHost.Spec.class, ShadowSdkSandboxActivityAuthority.class})
public class LiveStatusScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    // As a JUnit rule, the host is applied around every test in this class.
    @Rule
    public final AppHost host = new AppHost();

    private void openNext5() throws Exception {
        AppHost.prepare();
        // Saved before launch, so the main activity finds this favourite when it starts.
        LegacyScreens.saveFavourites(context, 0, "Ballarat|Ballarat|Melbourne, Southern Cross");
        host.launch(new Intent(context, MainActivity.class));
        host.settle(15000);
    }

    @Test
    public void listsEveryLineWithItsColourAndOpensTheFavouritesDisruptions() throws Exception {
        openNext5();
        LegacyScreens.top(host).findViewById(R.id.btnStatus).performClick();
        // The status screen is given a longer, paced settle than the launch was before it is read.
        LegacyScreens.settlePaced(host, 20000);

        LiveStatusScreen screen = (LiveStatusScreen) LegacyScreens.top(host);
        ExpandableListView lines = screen.findViewById(R.id.expandable_lines);
        ExpandableListAdapter adapter = lines.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        // Each group view is built from the adapter with no recycled view, so every group is read
        // even if the list has not laid it out.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            names.add(((TextView) adapter.getGroupView(i, false, null, lines).findViewById(R.id.lineTitle)).getText().toString());
        }
        assertEquals(List.of("Ballarat", "Bendigo", "Geelong", "Gippsland", "Seymour"), names);
        // Only the first group starts expanded; Gippsland at index 3 stays collapsed.
        assertTrue(lines.isGroupExpanded(0));
        assertFalse(lines.isGroupExpanded(3));
        // Ballarat's live delay and its planned works, from its two feeds.
        assertEquals(2, adapter.getChildrenCount(0));
        // Child row 0 of group 0 must be the live delay entry.
        assertEquals("Ballarat line delays", ((TextView) adapter.getChildView(0, 0, false, null, lines).findViewById(R.id.disruptionTitle)).getText().toString());
        // The colours come from the line status Next 5 read: Gippsland is red.
        ImageView light = adapter.getGroupView(3, false, null, lines).findViewById(R.id.trafficLight);
        // getCreatedFromResId tells which drawable resource the light image was built from.
        assertEquals(R.drawable.live_status_red, shadowOf(light.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFeedThatCannotBeReadShowsTheNetworkError() throws Exception {
        openNext5();
        // Saved so the finally block can put the old value back for later tests.
        String service = System.getProperty("railservice.url");
        // A loopback address on port 9, where the test expects nothing to answer, so the feed
        // requests fail.
        System.setProperty("railservice.url", "http://127.0.0.1:9");
        try {
            LegacyScreens.top(host).findViewById(R.id.btnStatus).performClick();
            LegacyScreens.settlePaced(host, 20000);
        } finally {
            System.setProperty("railservice.url", service);
        }

        // Looks up the managed dialog on the top screen through its shadow, by the screen's
        // DIALOG_ERROR_MSG id.
        Dialog error = shadowOf(LegacyScreens.top(host)).getDialogById(LiveStatusScreen.DIALOG_ERROR_MSG);
        assertTrue(error.isShowing());
        // The message is "Error:\n" followed by the errorEmpty string.
        assertEquals("Error:\n" + context.getString(R.string.errorEmpty), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
    }
}
