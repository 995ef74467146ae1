/*
 * Tests the Next 5 screen. Most tests save one favourite, launch the main activity and take the
 * top screen, then read its pager pages, disruption banner and per-line colour map. One test
 * counts the proxy lookups for GetAllLines requests by thread, and another watches java.util.Timer
 * threads across a recreate. The last adds Next5Fragment instances by hand, with built departures,
 * to check the filtering, the five-row limit and the disabled message.
 */
package com.torvonia.myline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonia.myline.XMLClasses.VLineNext5Journey;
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

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/** B2: next five services both ways for the selected favourite line, with its status banner. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyActivity.class, ShadowLegacyActivity.Group.class, ShadowLegacyActivity.Tabs.class,
        ShadowLegacyTabHost.class, ShadowLegacyTabHost.Spec.class, ShadowSdkSandboxActivityAuthority.class})
public class Next5Test {
    @Rule
    public final AppHost host = new AppHost();

    // Leaves Next 5 loaded for the given favourite and returns it as the top screen.
    private Next5 open(String favourite) throws Exception {
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        LegacyScreens.saveFavourites(context, 0, favourite);
        host.launch(new Intent(context, MainActivity.class));
        host.settle(15000);
        return (Next5) LegacyScreens.top(host);
    }

    /** The pages' lists by their station titles. */
    private static Map<String, ListView> pages(Next5 next5) {
        // Keyed by station title, so two pages with the same title would collapse into one entry.
        // Only pages the pager has already created as child views are seen.
        Map<String, ListView> pages = new HashMap<>();
        ViewPager pager = next5.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            pages.put(((TextView) page.findViewById(R.id.textStationTitle)).getText().toString(), page.findViewById(R.id.list_next_5));
        }
        return pages;
    }

    @Test
    public void showsTheNextFiveEachWayAndTheLineStatus() throws Exception {
        Next5 next5 = open("Ballarat|Ballarat|Melbourne, Southern Cross");

        Map<String, ListView> pages = pages(next5);
        assertEquals(2, pages.size());
        // Each page lists the trips leaving its titled station, so its first row's station is the
        // other end of the line.
        ListView outward = pages.get("Ballarat"), back = pages.get("Melbourne, Southern Cross");
        assertEquals(5, outward.getAdapter().getCount());
        assertEquals(5, back.getAdapter().getCount());
        assertEquals("Melbourne, Southern Cross", ((TextView) outward.getChildAt(0).findViewById(R.id.txt_station)).getText().toString());
        assertEquals("Ballarat", ((TextView) back.getChildAt(0).findViewById(R.id.txt_station)).getText().toString());
        // The stand-in has live delays on the Ballarat line.
        assertEquals(next5.getString(R.string.disruptionsFound), ((TextView) next5.findViewById(R.id.textViewDisruption)).getText().toString());
    }

    @Test
    public void aLineInGoodServiceShowsNoDisruptionWhileEveryLineKeepsItsColour() throws Exception {
        Next5 next5 = open("Geelong|Geelong|Melbourne, Southern Cross");

        assertEquals(next5.getString(R.string.noDisruptionsFound), ((TextView) next5.findViewById(R.id.textViewDisruption)).getText().toString());
        // dicLiveDisruptions keeps a colour for every line, not just the favourite: here Ballarat
        // is orange, Gippsland red and Geelong green.
        assertEquals(BaseActivity.TrafficLightColour.TRAFFICLIGHTCOLOUR_ORANGE, next5.dicLiveDisruptions.get("Ballarat"));
        assertEquals(BaseActivity.TrafficLightColour.TRAFFICLIGHTCOLOUR_RED, next5.dicLiveDisruptions.get("Gippsland"));
        assertEquals(BaseActivity.TrafficLightColour.TRAFFICLIGHTCOLOUR_GREEN, next5.dicLiveDisruptions.get("Geelong"));
    }

    /** The line status is fetched off the main thread, where a device refuses the network, at the first load and on a resume. */
    @Test
    public void theLineStatusIsFetchedOffTheMainThread() throws Exception {
        // Counts the GetAllLines requests made on the main looper thread and those made on any
        // other thread.
        AtomicInteger onMain = new AtomicInteger(), offMain = new AtomicInteger();
        ProxySelector platform = ProxySelector.getDefault();
        // A URL connection asks the default ProxySelector on the thread that opens it, so select
        // sees the calling thread. Returning NO_PROXY keeps every request direct.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only paths ending in GetAllLines are counted, so the other feeds the screen
                // loads are ignored.
                if (uri.getPath().endsWith("/GetAllLines")) (Looper.getMainLooper().isCurrentThread() ? onMain : offMain).incrementAndGet();
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            Next5 next5 = open("Ballarat|Ballarat|Melbourne, Southern Cross");
            // Pausing and then resuming the tab group's local activities gives the screen a resume
            // like the one it gets on coming back.
            LocalActivityManager tab = ((ActivityGroup) next5.getParent()).getLocalActivityManager();
            tab.dispatchPause(false);
            tab.dispatchResume();
            // Lets the second fetch finish before the banner is read.
            host.settle(5000);
            assertEquals(next5.getString(R.string.disruptionsFound), ((TextView) next5.findViewById(R.id.textViewDisruption)).getText().toString());
        } finally {
            // Restored in finally so that later tests get the platform selector back even if an
            // assert fails.
            ProxySelector.setDefault(platform);
        }
        // One fetch at the first load and one on the resume, both made off the main thread.
        assertEquals(0, onMain.get());
        assertEquals(2, offMain.get());
    }

    /** Made anew, as on a rotation, the screen gets its pages back from their saved state, and the old screen's minute timer ends. */
    @Test
    public void aRecreatedScreenKeepsItsPagesAndEndsTheOldTimer() throws Exception {
        AppHost.prepare();
        // Records the timer threads already running, so only the one this launch starts is
        // counted.
        Set<Thread> before = timerThreads();
        Context context = RuntimeEnvironment.getApplication();
        LegacyScreens.saveFavourites(context, 0, "Ballarat|Ballarat|Melbourne, Southern Cross");
        host.launch(new Intent(context, TabGroupActivityNext5.class));
        host.settle(15000);
        Set<Thread> started = timerThreads();
        started.removeAll(before);
        // After the earlier threads are removed, exactly one new timer thread must remain.
        assertEquals(1, started.size());

        // Rebuilds the activity as a configuration change would.
        host.recreate();
        host.settle(15000);
        assertEquals(2, pages((Next5) LegacyScreens.top(host)).size());
        Thread old = started.iterator().next();
        // Waits up to five seconds for the old screen's timer thread to end.
        old.join(5000);
        assertFalse(old.isAlive());
    }

    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A java.util.Timer created without a name runs on a TimerThread named "Timer-"
            // followed by a number.
            if (thread.getClass().getName().equals("java.util.TimerThread") && thread.getName().startsWith("Timer-")) timers.add(thread);
        }
        return timers;
    }

    @Test
    public void aPageListsOnlyServicesStillToLeaveAtMostFiveAndADisabledOneItsMessage() throws Exception {
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        // With an empty favourites list, Next5 has no line to load.
        UserSettings.getInstance().listService = new ArrayList<>();
        host.launch(new Intent(context, TabGroupActivityNext5.class));
        host.settle(5000);
        Next5 next5 = (Next5) LegacyScreens.top(host);
        // Started on its own, Next5 has no favourite and shows its set-up panel.
        assertEquals(View.VISIBLE, next5.findViewById(R.id.lay_setupNext5).getVisibility());

        ArrayList<VLineNext5Journey> services = new ArrayList<>();
        // Eight departures at -1 to +6 hours from now, each shifted one minute later. The first
        // left about 59 minutes ago and the other seven are still to leave.
        for (int hours = -1; hours <= 6; hours++) {
            VLineNext5Journey service = new VLineNext5Journey();
            // Formatted as local time with no zone.
            service.departureTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + hours * 3600000L + 60000));
            service.serviceType = "Train";
            services.add(service);
        }
        // Both fragments get the same list; the disabled one gets true and its own message.
        Next5Fragment open = Next5Fragment.newInstance(services, "Ballarat", "Melbourne, Southern Cross", false, "");
        Next5Fragment disabled = Next5Fragment.newInstance(services, "Ballarat", "Melbourne, Southern Cross", true, "No trains today");
        // commitNow attaches both fragments to the set-up panel at once, so their views exist
        // before the asserts read them.
        next5.getSupportFragmentManager().beginTransaction().add(R.id.lay_setupNext5, open).add(R.id.lay_setupNext5, disabled).commitNow();
        host.settle(3000);

        ListView list = open.getView().findViewById(R.id.list_next_5);
        // Of the seven departures still to leave, only five are listed. The first is
        // services.get(1), the one an hour ahead, because the one an hour back has already left.
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(((VLineNext5Journey) list.getAdapter().getItem(0)).departureTime.equals(services.get(1).departureTime));
        // The disabled fragment hides its list and shows its message in textViewEndOfServices
        // instead.
        assertEquals(View.GONE, disabled.getView().findViewById(R.id.list_next_5).getVisibility());
        assertEquals("No trains today", ((TextView) disabled.getView().findViewById(R.id.textViewEndOfServices)).getText().toString());
    }
}
