/*
 * Walks the timetables tab group: menu row 0 opens the train list and row 1 the coach list.
 * Tapping a timetable row starts a view intent, whose address is read from the child screen's
 * shadow. The helpers always read the list of the current child screen, so each acts on whichever
 * screen is in front at that moment.
 */
package com.torvonia.myline;

import static com.torvonia.myline.host.LegacyViews.child;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.ShadowLegacyActivity;
import com.torvonia.myline.host.ShadowLegacyTabHost;
import com.torvonia.myline.host.ShadowSdkSandboxActivityAuthority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** B10: the timetables tab lists train and coach timetables by line and route and opens the chosen one's address. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyActivity.class, ShadowLegacyActivity.Group.class, ShadowLegacyActivity.Tabs.class,
        ShadowLegacyTabHost.class, ShadowLegacyTabHost.Spec.class, ShadowSdkSandboxActivityAuthority.class})
public class TimetablesTest {
    private AppHost host;

    @Test
    public void opensTheChosenTrainAndCoachTimetables() throws Exception {
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        // Here the host is built inside the test after AppHost.prepare, not as a rule field.
        host = new AppHost();
        host.launch(new Intent(context, TabGroupActivityTimetable.class));
        host.settle(3000);

        choose(0);
        assertTrue(child(host) instanceof Timetables_Train);
        // Row 2 of the train list is Ballarat.
        assertEquals("Ballarat", title(2));
        String address = opened(2);
        // The address is a document-viewer link that wraps the line's PDF.
        assertTrue(address, address.startsWith("http://docs.google.com/viewer?url=http") && address.endsWith("/ballarat.pdf"));

        // Back returns to the menu so that row 1 can be chosen.
        child(host).onBackPressed();
        host.settle(3000);
        choose(1);
        assertTrue(child(host) instanceof Timetables_Bus);
        // Rows run on across the regions: the south-western list starts after 7 western, 19 northern, 10 north-eastern
        // and 7 eastern routes.
        assertEquals("Apollo Bay", title(43));
        address = opened(43);
        assertTrue(address, address.startsWith("http://docs.google.com/viewer?url=http") && address.endsWith("/apollobay.pdf"));
    }

    private ListView list() {
        return child(host).findViewById(R.id.list_from_to);
    }

    private void choose(int row) throws Exception {
        list().performItemClick(null, row, row);
        host.settle(3000);
    }

    private String title(int row) {
        return ((TextView) list().getAdapter().getView(row, null, list()).findViewById(R.id.txt_row_title)).getText().toString();
    }

    /** The address the list opens for a row (outside the tab group, in whatever app shows it). */
    private String opened(int row) {
        // No settle is needed here: the tap records the started intent, which is read straight
        // from the child's shadow.
        list().performItemClick(null, row, row);
        Intent view = shadowOf(child(host)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }
}
