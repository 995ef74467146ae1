/*
 * Checks MainActivity's navigation drawer under Robolectric. One test opens the drawer from the
 * header button and compares its item titles with the ten expected pages. It then clicks each
 * item: web pages, the Southern Cross board and Next 5 must replace the container fragment. What's
 * New and Getting Started must start WhatsNewActivity in their own mode, and Display Settings must
 * show a dialog. Another test recreates the activity and counts the fragments left in the
 * container. The select and slide helpers bundle the click-then-settle and advance-then-draw steps
 * the first test repeats.
 */
package com.torvonia.myline.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.torvonia.myline.R;
import com.torvonia.myline.fragments.rxnext5s.Next5sFragment;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.DrawerScreen;
import com.torvonia.myline.screens.MainActivity;
import com.torvonia.myline.screens.WhatsNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A2: the header button opens the drawer, which lists one item per MainActivity page; each item opens its page. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {
    @Test
    public void drawerHasAnItemPerPageAndEachOpensIt() throws Exception {
        // The bar-separated string describes the single favourite the drawer screen is opened
        // with.
        AppHost host = DrawerScreen.open("Ballarat|Ballarat|Melbourne, Southern Cross");
        MainActivity main = (MainActivity) host.current();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens by animation, so it only reports open after slide has let time pass and
        // drawn a frame.
        main.findViewById(R.id.commonheader_btn_left).performClick();
        slide(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The drawer fragment's root view is the ListView itself, so titles are read from it by
        // position.
        ListView items = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        String[] titles = new String[items.getCount()];
        for (int page = 0; page < titles.length; page++) titles[page] = (String) items.getItemAtPosition(page);
        assertArrayEquals(new String[]{"My Next 5", "Line Status", "Timetables", "Journey Planner", "Contact Us", "Privacy Policy",
                "Southern Cross", "What's New", "Getting Started", "Display Settings"}, titles);

        // The page constants are item positions. Every page from Line Status to Privacy Policy is
        // a WebFragment that reports the position it was opened for.
        for (int page = MainActivity.PAGE_LINE_STATUS; page <= MainActivity.PAGE_PRIVACY_POLICY; page++) {
            select(host, items, page);
            assertEquals(page, ((WebFragment) DrawerScreen.page(host)).getFragmentId());
        }
        // Selecting pages has closed the drawer, and after one more slide it must report closed.
        slide(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        select(host, items, MainActivity.PAGE_SOUTHERN_CROSS);
        assertTrue(DrawerScreen.page(host) instanceof DeptArrivalFragment);
        select(host, items, MainActivity.PAGE_NEXT_5);
        assertTrue(DrawerScreen.page(host) instanceof Next5sFragment);
        // These two adjacent positions start WhatsNewActivity instead of swapping the fragment.
        // The pager-mode extra tells them apart, and -1 stands for a missing extra.
        for (int page = MainActivity.PAGE_WHATSNEW_TUTORIAL; page <= MainActivity.PAGE_GETTING_STARTED; page++) {
            items.performItemClick(null, page, page);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(WhatsNewActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(page == MainActivity.PAGE_WHATSNEW_TUTORIAL ? WhatsNewActivity.MODE_WHATS_NEW : WhatsNewActivity.MODE_GETTING_STARTED,
                    started.getIntExtra(WhatsNewActivity.EXTRA_PAGER_MODE, -1));
        }
        // The 12-hour button being found in the latest dialog shows the display settings layout is
        // what opened.
        items.performItemClick(null, MainActivity.PAGE_DISPLAY_SETTINGS, MainActivity.PAGE_DISPLAY_SETTINGS);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_12_hour));
    }

    @Test
    public void recreatedScreenKeepsOnePage() throws Exception {
        AppHost.prepare();
        // setup brings the activity to resumed and recreate destroys and rebuilds it. A count of
        // exactly one fragment in the container means the rebuild did not stack a second page on
        // the restored one.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.container).count());
        screen.pause();
    }

    private static void select(AppHost host, ListView items, int page) throws Exception {
        // The position is passed as both position and id, then settle lets the new page attach
        // before it is checked.
        items.performItemClick(null, page, page);
        host.settle(15000);
    }

    /** Lets the drawer's slide run: time passes, then a frame is drawn (the drawer moves as it is drawn). */
    private static void slide(Activity activity) {
        // A one-pixel bitmap is enough for draw to run the drawer's per-frame movement, and the
        // last idle runs whatever that frame posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
