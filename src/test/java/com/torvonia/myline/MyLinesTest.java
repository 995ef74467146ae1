/*
 * Saves two favourite lines and opens Next 5 on the first, then goes to My Lines and checks that
 * the first row is ticked. It taps the second row and checks that both the saved setting and the
 * Next 5 title follow that choice.
 */
package com.torvonia.myline;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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

/** B3: choosing the current favourite line. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyActivity.class, ShadowLegacyActivity.Group.class, ShadowLegacyActivity.Tabs.class,
        ShadowLegacyTabHost.class, ShadowLegacyTabHost.Spec.class, ShadowSdkSandboxActivityAuthority.class})
public class MyLinesTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void choosingALineSavesItAndNext5ShowsIt() throws Exception {
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        // Saved with 0 as the starting choice; after the tap, the test expects 1, the Geelong
        // entry.
        LegacyScreens.saveFavourites(context, 0, "Ballarat|Ballarat|Melbourne, Southern Cross", "Geelong|Geelong|Melbourne, Southern Cross");
        host.launch(new Intent(context, MainActivity.class));
        host.settle(15000);
        // The My Lines button must be visible on Next 5 before it is clicked.
        View myLines = LegacyScreens.top(host).findViewById(R.id.btn_myLines);
        assertEquals(View.VISIBLE, myLines.getVisibility());
        myLines.performClick();
        host.settle(5000);

        ListView lines = LegacyScreens.top(host).findViewById(R.id.list_lines);
        // The tick on row 0 marks the line chosen at the start.
        assertEquals(View.VISIBLE, lines.getChildAt(0).findViewById(R.id.imageTick).getVisibility());
        // clickInRow clicks the lay_home view inside row 1, the Geelong line.
        LegacyScreens.clickInRow(lines, 1, R.id.lay_home);
        host.settle(15000);

        Next5 next5 = (Next5) LegacyScreens.top(host);
        // Loads the settings file from the app's files directory into the singleton, so the value
        // checked is the one read back from storage.
        UserSettings.getInstance().load(context.getFilesDir().toString(), context.getString(R.string.filename_userSettings));
        assertEquals(1, UserSettings.getInstance().selectedListService);
        TextView title = next5.findViewById(R.id.textStationTitle);
        assertEquals("Geelong", title.getText().toString());
    }
}
