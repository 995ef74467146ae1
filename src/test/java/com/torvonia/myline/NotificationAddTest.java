/*
 * Drives the reminders feature through the app's screens. The first test adds a weekly reminder
 * from the settings screen, then checks the listed row, the scheduled alarm and the notification
 * that alarm raises, and finally deletes the reminder. The second test fills the add screen
 * directly, to check the empty-form error and the weekday arithmetic behind each alarm's time.
 * Both tests read the static BaseActivity.alarmsKeeper, which is reset before each test, and both
 * follow every tap with host.settle before reading the screen that tap leads to.
 */
package com.torvonia.myline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.LegacyScreens;
import com.torvonia.myline.host.ShadowLegacyActivity;
import com.torvonia.myline.host.ShadowLegacyTabHost;
import com.torvonia.myline.host.ShadowSdkSandboxActivityAuthority;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** B7: weekly departure reminders are added, listed, shown when due and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyActivity.class, ShadowLegacyActivity.Group.class, ShadowLegacyActivity.Tabs.class,
        ShadowLegacyTabHost.class, ShadowLegacyTabHost.Spec.class, ShadowSdkSandboxActivityAuthority.class})
public class NotificationAddTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void keepAlarmsInThisTestsFiles() {
        // The keeper is static, so it outlives a single test; clearing it means the sizes asserted
        // in the second test count only that test's alarms.
        BaseActivity.alarmsKeeper = null;
    }

    // Taps the journey field, then scans the station list for a row whose text equals station and
    // taps it. Rows are built through the adapter, so a station scrolled out of view is still
    // found; a station never offered ends in an AssertionError naming it.
    private void pick(int field, String station) throws Exception {
        LegacyScreens.top(host).findViewById(field).performClick();
        host.settle(10000);
        ListView list = LegacyScreens.top(host).findViewById(R.id.list_from_to);
        for (int i = 0; i < list.getCount(); i++) {
            if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_row_from_to_list)).getText().toString().equals(station)) {
                list.performItemClick(null, i, i);
                host.settle(5000);
                return;
            }
        }
        throw new AssertionError(station + " not offered");
    }

    @Test
    public void aReminderIsAddedListedShownWhenDueAndDeleted() throws Exception {
        AppHost.prepare();
        LegacyScreens.saveFavourites(context, 0);
        host.launch(new Intent(context, MainActivity.class));
        host.settle(15000);
        LegacyScreens.top(host).findViewById(R.id.btn_settings).performClick();
        host.settle(5000);
        // Item 1 of the settings list opens the reminders screen that is cast below.
        LegacyScreens.clickItem(LegacyScreens.top(host).findViewById(R.id.list_settings), 1);
        host.settle(5000);
        NotificatonsEdit reminders = (NotificatonsEdit) LegacyScreens.top(host);
        reminders.addButton.findViewById(R.id.lay_add).performClick();
        host.settle(5000);

        pick(R.id.lay_from_journey, "Geelong");
        pick(R.id.lay_to_journey, "Melbourne, Southern Cross");
        LegacyScreens.top(host).findViewById(R.id.lay_day).performClick();
        host.settle(3000);
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        // Day items run from Monday at 0, so item 2 is Wednesday, the weekday checked on the alarm
        // below.
        days.getListView().performItemClick(days.getListView().getChildAt(2), 2, 2);
        days.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LegacyScreens.top(host).findViewById(R.id.lay_time).performClick();
        host.settle(3000);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 45);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View notice = LegacyScreens.top(host).findViewById(R.id.radioOutward1);
        notice.performClick();
        // Taps the view that follows the notice radio button's group in the enclosing form; the
        // assertions below expect the reminder to have been added by that tap.
        ViewGroup form = (ViewGroup) notice.getParent().getParent();
        form.getChildAt(form.indexOfChild((View) notice.getParent()) + 1).performClick();
        host.settle(5000);

        ListView list = reminders.findViewById(R.id.list_alarms);
        assertEquals(1, list.getAdapter().getCount());
        String message = ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString();
        assertTrue(message, message.startsWith("Geelong to Melbourne, Southern Cross  leaving at: 7:45 AM"));
        // A weekly alarm an hour before the next Wednesday 7:45, on an immutable PendingIntent as API 31+ requires.
        AlarmManager alarms = (AlarmManager) reminders.getParent().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // 7 × 24 × 3600 × 1000 = 604,800,000 ms, so the alarm repeats once a week.
        assertEquals(7 * 24 * 3600 * 1000L, alarm.getIntervalMs());
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(Calendar.WEDNESDAY, due.get(Calendar.DAY_OF_WEEK));
        // Compares minutes past midnight: 6 × 60 + 45 = 405, which is 6:45.
        assertEquals(6 * 60 + 45, due.get(Calendar.HOUR_OF_DAY) * 60 + due.get(Calendar.MINUTE));
        assertTrue(shadowOf(alarm.operation).isImmutable());

        // Sending the alarm's PendingIntent does what the alarm going off would; the notification
        // it leads to must carry the same text as the list row.
        alarm.operation.send();
        host.settle(3000);
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(message, shadowOf(shown).getContentText().toString());

        // Delete asks for confirmation. After OK, the emptied list is hidden, the add button shows
        // again and no alarm remains scheduled.
        LegacyScreens.clickInRow(list, 0, R.id.buttonDelete);
        host.settle(3000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(3000);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, reminders.addButton.getVisibility());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void aReminderNeedsEveryFieldAndFallsOnTheNextChosenWeekday() throws Exception {
        AppHost.prepare();
        UserSettings.getInstance().listService.clear();
        TabGroupActivity group = (TabGroupActivity) host.launch(new Intent(context, TabGroupActivityNext5.class));
        host.settle(5000);
        group.startChildActivity("NotificationAdd", new Intent(group, NotificationAdd.class));
        host.settle(3000);
        NotificationAdd add = (NotificationAdd) LegacyScreens.top(host);

        // With no field filled in, activating shows the errorFillReminder dialog and keeps no
        // alarm.
        add.onClick_activate(null);
        host.settle(2000);
        TextView error = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("Error:\n" + context.getString(R.string.errorFillReminder), error.getText().toString());
        assertEquals(0, BaseActivity.alarmsKeeper.size());

        // Midnight today has passed, so today's weekday falls a week ahead; tomorrow's falls tomorrow.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Turns Calendar's Sunday-first 1..7 into a Monday-first 0..6 index, matching the picker's
        // day items: Monday (2) gives (2 + 5) % 7 = 0, and Sunday (1) gives 6.
        int today = (midnight.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        BaseActivity.destinationFrom = "Geelong";
        BaseActivity.destinationTo = "Lara";
        // Each of the four summary fields gets non-empty text, so the form passes the check that
        // refused it above; the journey itself is set through the statics and the day array around
        // this line.
        for (int id : new int[] {R.id.txt_from, R.id.txt_to, R.id.txt_day, R.id.txt_time}) ((TextView) add.findViewById(id)).setText("set");
        add._selectionsDays[today] = true;
        add._selectionsDays[(today + 1) % 7] = true;
        // A time of midnight with radioOutward0 gives the 30-minute notice used in the expected
        // times.
        NotificationAdd.selectedHourOfDay = 0;
        NotificationAdd.selectedMinute = 0;
        add.findViewById(R.id.radioOutward0).performClick();
        add.onClick_activate(null);

        assertEquals(2, BaseActivity.alarmsKeeper.size());
        long day = 24 * 3600 * 1000L, notice = 30 * 60 * 1000L;
        // For example, on a Tuesday: index 1 (today) is due at midnight next Tuesday less 30
        // minutes, which is 23:30 next Monday. Index 2 (tomorrow) is due at 23:30 tonight.
        long[] expected = {midnight.getTimeInMillis() + 7 * day - notice, midnight.getTimeInMillis() + day - notice};
        // Alarms are expected in weekday-index order. On a Sunday (6), tomorrow is Monday (0),
        // which comes first, so the pair is swapped.
        if (today == 6) expected = new long[] {expected[1], expected[0]};
        for (int i = 0; i < 2; i++) {
            long at = BaseActivity.alarmsKeeper.get(i).cal.getTimeInMillis();
            assertTrue(at + " vs " + expected[i], Math.abs(at - expected[i]) < 60000);
        }
    }
}
