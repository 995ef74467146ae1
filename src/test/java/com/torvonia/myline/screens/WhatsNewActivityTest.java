/*
 * Follows onboarding through three `AppHost` launches of the main screen. The first launch of a
 * new install shows getting started with the location prompt, and skipping it clears the
 * new-install flag. The second launch opens no tutorial, and the drawer's what's new item shows
 * the five-page pager and the prompt once more. The third launch checks that getting started opens
 * from the drawer in the same activity. Headers are read from the shared header text view.
 */
package com.torvonia.myline.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torvonia.myline.R;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.DrawerItems;
import com.torvonia.myline.utils.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A14: a new install shows getting started with the location prompt, once; what's new and getting started open from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewActivityTest {
    @Test
    public void newInstallShowsGettingStartedOnceAndBothOpenFromTheDrawer() throws Exception {
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost();
        // Starting the main screen directly, with no launcher step, still brings up getting
        // started on a new install.
        host.launch(new Intent(context, MainActivity.class));
        host.settle(10000);

        Activity tutorial = host.current();
        assertTrue(tutorial instanceof WhatsNewActivity);
        assertEquals(context.getString(R.string.getting_start_header), header(tutorial));
        assertTrue(host.describe().contains(context.getString(R.string.location_request_text)));
        // `button1` is the positive button of the location prompt, and pressing it leads to the
        // fine location permission request.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(tutorial).getLastRequestedPermission().requestedPermissions[0]);
        // The confirm area appears only after time passes on the main looper, so five seconds are
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.confirm_container).getVisibility());
        tutorial.findViewById(R.id.skip).performClick();
        assertTrue(tutorial.isFinishing());
        // Skipping both finishes the tutorial and clears the new-install flag.
        assertFalse(Application.get(context).isNewInstall());

        host = new AppHost();
        Activity main = host.launch(new Intent(context, MainActivity.class));
        host.settle(10000);
        // Only the main screen is started, showing that getting started appears once.
        assertEquals(1, host.launched.size());

        // Counts the dialogs already shown, so that only those opened by what's new are counted
        // below.
        int dialogs = ShadowDialog.getShownDialogs().size();
        DrawerItems.select(main, context.getString(R.string.whatsnew_header));
        host.settle(10000);
        assertEquals(context.getString(R.string.whatsnew_header), header(host.current()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size()); // the location prompt, once
        ViewPager pages = host.current().findViewById(R.id.whatsnew_pager);
        assertEquals(View.VISIBLE, pages.getVisibility());
        // What's new has five pages; the first page's text comes from the first entry of its
        // string array.
        assertEquals(5, pages.getAdapter().getCount());
        assertEquals(context.getResources().getStringArray(R.array.whatsnew_page_1)[0],
                ((TextView) pages.getChildAt(0).findViewById(R.id.whatsnew_pager_text1)).getText().toString());

        host = new AppHost();
        main = host.launch(new Intent(context, MainActivity.class));
        host.settle(10000);
        // A fresh host again, so getting started is opened from the drawer rather than by the
        // new-install path.
        DrawerItems.select(main, context.getString(R.string.getting_start_header));
        host.settle(10000);
        assertTrue(host.current() instanceof WhatsNewActivity);
        assertEquals(context.getString(R.string.getting_start_header), header(host.current()));
    }

    private static String header(Activity activity) {
        return ((TextView) activity.findViewById(R.id.commonheader_text)).getText().toString();
    }
}
