/*
 * Drives the about tab group under Robolectric, with shadows for the legacy activity group and tab
 * host. After launch, the test lets the host settle so the news feed can load. It then checks that
 * the carousel has three pages and shows one news item's title and body. Clicking the fares entry
 * should bring up a WebViewLocal child whose title bar shows the about string. Its web view should
 * have loaded the bundled faresAndTickets.html asset, which must exist and hold at least one byte.
 */
package com.torvonia.myline;

import static com.torvonia.myline.host.LegacyViews.child;
import static com.torvonia.myline.host.LegacyViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.ShadowLegacyActivity;
import com.torvonia.myline.host.ShadowLegacyTabHost;
import com.torvonia.myline.host.ShadowSdkSandboxActivityAuthority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;

/** B12: the about tab shows the news carousel from the rail service's feed and opens the info pages kept in the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyActivity.class, ShadowLegacyActivity.Group.class, ShadowLegacyActivity.Tabs.class,
        ShadowLegacyTabHost.class, ShadowLegacyTabHost.Spec.class, ShadowSdkSandboxActivityAuthority.class})
public class AboutTest {
    @Test
    public void showsTheNewsAndOpensAnInfoPage() throws Exception {
        // Prepares the application host before the activity starts.
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost();
        host.launch(new Intent(context, TabGroupActivityAbout.class));
        // Gives the feed request and layout time to finish before the views are read.
        host.settle(10000);

        // child(host) is the activity currently shown inside the tab group.
        ViewPager pager = child(host).findViewById(R.id.pager);
        // Three pages in the news carousel.
        assertEquals(3, pager.getAdapter().getCount());
        // Title and body of one news item from the feed.
        assertNotNull(withText(host, "New timetable from Sunday"));
        assertNotNull(withText(host, "A new timetable starts on Sunday with extra Geelong services."));

        // Opening an info page replaces the about screen with the local web view screen.
        withText(host, "Fares and tickets").performClick();
        host.settle(3000);
        assertTrue(child(host) instanceof WebViewLocal);
        // The page's title bar, then its web view.
        ViewGroup screen = (ViewGroup) ((ViewGroup) child(host).findViewById(android.R.id.content)).getChildAt(0);
        // The title bar shows the about string.
        assertNotNull(withText(host, context.getString(R.string.about_vline)));
        // The web view is the second child of the content's first view, after the title bar.
        WebView page = (WebView) screen.getChildAt(1);
        // The page comes from the app's assets, not from the network.
        assertEquals("file:///android_asset/faresAndTickets.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream asset = context.getAssets().open("faresAndTickets.html")) {
            // read() returns -1 only at end of stream, so this proves the asset holds at least one
            // byte.
            assertTrue(asset.read() >= 0);
        }
    }
}
