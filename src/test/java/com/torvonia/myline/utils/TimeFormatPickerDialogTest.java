/*
 * Opens the drawer screen for the Geelong to Southern Cross favourite, where the Next 5 list shows
 * 24-hour times and no AM/PM label. It then picks 12-hour in the display settings dialog. Once a
 * new page fragment has loaded, the stored setting must be off, and times must be at most 12 hours
 * with a visible AM or PM.
 */
package com.torvonia.myline.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonia.myline.R;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.DrawerScreen;
import com.torvonia.myline.screens.MainActivity;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A15: the drawer's display settings item picks 12- or 24-hour times, and the page is rebuilt in the chosen format. */
@RunWith(RobolectricTestRunner.class)
public class TimeFormatPickerDialogTest {
    @Test
    public void choosingTwelveHourRebuildsThePageWithTwelveHourTimes() throws Exception {
        AppHost host = DrawerScreen.open("Geelong|Geelong|Melbourne, Southern Cross");
        MainActivity main = (MainActivity) host.current();
        Fragment before = DrawerScreen.page(host);
        View next5 = before.getView().findViewById(R.id.service_next_5_list);
        assertTrue(((TextView) next5.findViewById(R.id.journey_dep_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals(View.GONE, next5.findViewById(R.id.dep_am).getVisibility());
        ListView items = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // The drawer item is clicked by its position constant, which is passed as both the
        // position and the id.
        items.performItemClick(null, MainActivity.PAGE_DISPLAY_SETTINGS, MainActivity.PAGE_DISPLAY_SETTINGS);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The 24-hour tick is visible, so 24-hour is the setting at the start.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.img_24_hour).getVisibility());

        picker.findViewById(R.id.btn_12_hour).performClick();
        // The page counts as rebuilt only when it is a different fragment object from before and
        // has loaded.
        DrawerScreen.settleUntil(host, () -> DrawerScreen.page(host) != before && DrawerScreen.loaded(host, 2));
        assertFalse(picker.isShowing());
        assertFalse(Application.get(main).getDataStore().is24HourTimeFormat());
        Fragment after = DrawerScreen.page(host);
        assertNotSame(before, after);
        next5 = after.getView().findViewById(R.id.service_next_5_list);
        String time = ((TextView) next5.findViewById(R.id.journey_dep_time)).getText().toString();
        // One or two hour digits and an hour no greater than 12 rule out a 24-hour time such as
        // 13:05.
        assertTrue(time.matches("\\d{1,2}:\\d\\d") && Integer.parseInt(time.split(":")[0]) <= 12);
        TextView amPm = next5.findViewById(R.id.dep_am);
        assertEquals(View.VISIBLE, amPm.getVisibility());
        assertTrue(amPm.getText().toString().matches("AM|PM"));
    }
}
