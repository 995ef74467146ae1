/*
 * Tests the Next 5 page, the first page of the drawer screen, under Robolectric, plus two checks
 * that need no screen. Screen tests start from DrawerScreen.open with one or two favourites. They
 * read the RecyclerPager's Next5RecyclerAdapter, the disruption banner and the latest dialog.
 * Refreshes are started by calling the SwipeRefreshLayout's listener through reflection, then
 * awaited with DrawerScreen.settleUntil. The presenter test swaps RxJava's error handler and
 * schedulers for its own run and builds the presenter from proxy fakes that record each call made
 * on them.
 */
package com.torvonia.myline.fragments.rxnext5s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torvonia.data.DisruptionRepository;
import com.torvonia.data.FavouriteRepository;
import com.torvonia.data.source.disruption.DisruptionEntity;
import com.torvonia.myline.R;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.DrawerScreen;
import com.torvonia.myline.model.Next5;
import com.torvonia.myline.screens.MainActivity;
import com.torvonia.myline.utils.Application;
import com.valrarix.utilities.widgets.RecyclerPager;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/** The drawer screen's first page: a Next 5 card per favourite, the line's disruption banner, service alerts. */
@RunWith(RobolectricTestRunner.class)
public class Next5sFragmentTest {
    /**
     * Each constant is one favourite as bar-separated fields. Passing several to DrawerScreen.open
     * sets up that many favourites.
     */
    private static final String BALLARAT = "Ballarat|Ballarat|Melbourne, Southern Cross";
    private static final String GEELONG = "Geelong|Geelong|Melbourne, Southern Cross";

    /** A3: each migrated favourite (both directions) gets a card with departures; the toggle shows the previous 5; refresh reloads. */
    @Test
    public void showsACardPerFavouriteWithDeparturesTogglesAndRefreshes() throws Exception {
        AppHost host = DrawerScreen.open(BALLARAT, GEELONG);
        RecyclerPager pager = DrawerScreen.page(host).getView().findViewById(R.id.next5_pager);
        Next5RecyclerAdapter cards = (Next5RecyclerAdapter) pager.getAdapter();
        // Two favourites give four cards because each appears in both directions. The origins
        // alternate between the line's end and Southern Cross in the order listed.
        assertEquals(4, cards.getItemCount());
        String[] origins = {"Ballarat", "Melbourne, Southern Cross", "Geelong", "Melbourne, Southern Cross"};
        for (int i = 0; i < 4; i++) {
            assertEquals(origins[i], cards.getDataForPosition(i).getOrigin());
            assertEquals(Next5.STATE_SUCCESS, cards.getDataForPosition(i).getState());
            assertEquals(5, cards.getDataForPosition(i).getNext5Journey().size());
        }
        View card = pager.getLayoutManager().findViewByPosition(0);
        assertEquals("Ballarat to Melbourne, Southern Cross", ((TextView) card.findViewById(R.id.service_title)).getText().toString());
        // The card's top must be below 35 dp converted to pixels, for example 70 px at density 2,
        // so it clears the pager's dots.
        assertTrue("the card starts below the page dots", card.getTop() > 35 * card.getResources().getDisplayMetrics().density);

        // Switching to the previous 5 shows that list and hides the refresh layout, and the switch
        // text now offers the way back.
        card.findViewById(R.id.service_switch_container).performClick();
        host.settle(10000);
        assertEquals("Show next 5 services", ((TextView) card.findViewById(R.id.service_switch_text)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.service_previous_5_list).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.service_refresh_layout).getVisibility());

        // The old Next5 is kept so the reload can be proven by identity: a refresh puts a new
        // object in the card's place.
        Next5 before = cards.getDataForPosition(0);
        pull(card.findViewById(R.id.service_refresh_layout));
        // settleUntil keeps the app running until all four cards report loaded again.
        DrawerScreen.settleUntil(host, () -> DrawerScreen.loaded(host, 4));
        assertNotSame(before, cards.getDataForPosition(0));
        assertEquals(Next5.STATE_SUCCESS, cards.getDataForPosition(0).getState());
    }

    /** A4: the banner shows the first unread disruption of the shown favourite's line; closing it marks it read. */
    @Test
    public void disruptionBannerShowsTheFirstUnreadOfTheLineAndCloseMarksItRead() throws Exception {
        AppHost host = DrawerScreen.open(BALLARAT);
        View page = DrawerScreen.page(host).getView();
        Application app = Application.get(host.current());
        TextView title = page.findViewById(R.id.disruption_title);
        assertEquals(View.VISIBLE, page.findViewById(R.id.disruption_container).getVisibility());
        // The DAO query runs on a separate thread and is awaited with get. The line has two
        // disruptions, and the banner may show either first.
        List<DisruptionEntity> ballarat = Executors.newSingleThreadExecutor().submit(() -> app.getDatabase().disruptionDao().getDisruptionByLineCode("BAL")).get();
        assertEquals(2, ballarat.size());
        String first = title.getText().toString();
        assertTrue(first.equals(ballarat.get(0).getTitle()) || first.equals(ballarat.get(1).getTitle()));

        // Closing marks only the shown title read, as the loop checks. The banner then stays up
        // with the other, still unread, disruption.
        page.findViewById(R.id.disruption_close).performClick();
        DrawerScreen.settleUntil(host, () -> page.findViewById(R.id.disruption_container).getVisibility() == View.VISIBLE);
        ballarat = Executors.newSingleThreadExecutor().submit(() -> app.getDatabase().disruptionDao().getDisruptionByLineCode("BAL")).get();
        for (DisruptionEntity disruption : ballarat) {
            assertEquals(disruption.getTitle().equals(first), disruption.isReadByUser());
        }
        assertEquals(View.VISIBLE, page.findViewById(R.id.disruption_container).getVisibility());
        assertNotEquals(first, title.getText().toString());

        // With both read, a second close leaves nothing to show and the banner hides.
        page.findViewById(R.id.disruption_close).performClick();
        host.settle(10000);
        assertEquals(View.GONE, page.findViewById(R.id.disruption_container).getVisibility());
    }

    /** A5: a journey's notification message pops up as a service alert once; it does not come back on refresh. */
    @Test
    public void serviceAlertShowsOnceFromTheNotificationMessages() throws Exception {
        AppHost host = DrawerScreen.open(BALLARAT);
        // The alert is up as soon as the screen opens, and message id 101 is then in the data
        // store's list of service message ids.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Car parking at Ballarat is limited this week.", ((TextView) alert.findViewById(R.id.txt_message)).getText().toString());
        assertTrue(Application.get(host.current()).getDataStore().getAllServiceMessageIds().contains(101));

        alert.findViewById(R.id.txt_ok).performClick();
        RecyclerPager pager = DrawerScreen.page(host).getView().findViewById(R.id.next5_pager);
        Next5 before = ((Next5RecyclerAdapter) pager.getAdapter()).getDataForPosition(0);
        // After a refresh finishes, the first alert is closed and the latest dialog is still that
        // same object, so no second alert was made.
        pull(pager.getLayoutManager().findViewByPosition(0).findViewById(R.id.service_refresh_layout));
        DrawerScreen.settleUntil(host, () -> ((Next5RecyclerAdapter) pager.getAdapter()).getDataForPosition(0) != before && DrawerScreen.loaded(host, 2));
        assertFalse(alert.isShowing());
        assertSame(alert, ShadowDialog.getLatestDialog());
    }

    /** A3: the pager adds its page dots when it is made, so it draws (no dots) before the cards' adapter is set. */
    @Test
    public void pagerDrawsBeforeItsAdapterIsSet() {
        // A bare pager with no adapter is laid out and drawn, and the test passes if nothing
        // throws.
        RecyclerPager pager = new RecyclerPager(RuntimeEnvironment.getApplication());
        pager.layout(0, 0, 400, 800);
        pager.draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));
    }

    /** A3: a tap on a journey row right after its list was given new data, before the list is laid out again, opens nothing. */
    @Test
    public void aTapBeforeTheRefreshedListIsLaidOutOpensNothing() throws Exception {
        AppHost host = DrawerScreen.open(BALLARAT);
        RecyclerPager pager = DrawerScreen.page(host).getView().findViewById(R.id.next5_pager);
        RecyclerView list = pager.getLayoutManager().findViewByPosition(0).findViewById(R.id.service_next_5_list);
        View row = list.getChildAt(0);
        ((JourneyAdapter) list.getAdapter()).setData(((Next5RecyclerAdapter) pager.getAdapter()).getDataForPosition(0).getNext5Journey());
        row.performClick();
        host.settle(3000);
        assertTrue(host.current() instanceof MainActivity);
    }

    /** A3/A4: a failed favourites query (push tags after a delete) or a failed mark-as-read reaches the view, not RxJava's global handler. */
    @Test
    public void failedTagQueryAndMarkAsReadReachTheViewNotTheGlobalHandler() {
        List<Throwable> unhandled = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        // Undeliverable RxJava errors are collected instead of thrown. Trampoline schedulers run
        // io and main-thread work in line, so each presenter call is finished before the next line
        // runs.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            // The favourites fake answers a Completable with success and a Single with a disk-full
            // error. The disruptions fake fails its Completable, and the view fake only records
            // method names.
            Next5sPresenter presenter = new Next5sPresenter(
                    fake(FavouriteRepository.class, new ArrayList<>(), Completable.complete(), Single.error(new IOException("disk full"))),
                    null, fake(DisruptionRepository.class, new ArrayList<>(), Completable.error(new IOException("disk full"))),
                    fake(Next5sContract.View.class, shown));
            // The recorded view calls must be removeNext5View then two showError calls, with
            // nothing in the unhandled list.
            presenter.deleteFav(3);
            presenter.markDisruptionAsRead("d1");
            assertEquals(Collections.emptyList(), unhandled);
            assertEquals(Arrays.asList("removeNext5View", "showError", "showError"), shown);
        } finally {
            // Reset runs in finally so the swapped handler and schedulers never reach other tests,
            // even after a failed assert.
            RxJavaPlugins.reset();
            RxAndroidPlugins.reset();
        }
    }

    /** An implementation of type that notes each method called and answers with the first answer of its return type. */
    private static <T> T fake(Class<T> type, List<String> calls, Object... answers) {
        // Answers are tried in the order given and the first whose class fits the method's return
        // type is returned. A method with no fitting answer, void ones included, gets null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            for (Object answer : answers) if (method.getReturnType().isInstance(answer)) return answer;
            return null;
        }));
    }

    /** Pulls the card down to refresh, as the swipe gesture does. */
    private static void pull(SwipeRefreshLayout refresh) throws Exception {
        // The listener sits in SwipeRefreshLayout's private mListener field. It is made
        // accessible, then its onRefresh is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }
}
