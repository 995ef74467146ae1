/*
 * Both tests build the service from the Robolectric application's assets and analytics provider,
 * after AppHost.prepare, and steer where it connects through the railservice.url system property.
 * Each change of that property is undone in a finally block, so a failing assertion does not leave
 * later tests pointed at a dead host.
 */
package com.torvonia.data.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torvonia.data.source.favourite.FavouriteEntity;
import com.torvonia.data.source.next5.Next5Entity;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.utils.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.schedulers.Schedulers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Next 5 answers for the favourites: one result per favourite, in order, whatever the service answers, and a
 * service that never answers gives up after the time limit.
 */
@RunWith(RobolectricTestRunner.class)
public class VLServiceImplTest {
    @Test
    public void anEmptyOrFailedAnswerGivesThatFavouriteAnInactiveResult() throws Exception {
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        VLServiceImpl service = new VLServiceImpl(false, context.getAssets(), Application.get(context).getFirebaseAnalyticsProvider());
        List<FavouriteEntity> favourites = Arrays.asList(favourite(1, "Nowhere"), favourite(2, "Ballarat"));

        // toList keeps emission order, so index 0 must be favourite 1 and index 1 favourite 2; the
        // asserts check that pairing and each one's state.
        List<Next5Entity> answers = service.getNext5s(favourites).toList().blockingGet();
        assertEquals(2, answers.size());
        assertEquals(1, answers.get(0).getFavId());
        assertFalse(answers.get(0).isActive());
        assertEquals(2, answers.get(1).getFavId());
        assertTrue(answers.get(1).isActive());
        assertFalse(answers.get(1).getJourneys().isEmpty());

        String url = System.getProperty("railservice.url");
        // Port 1 of the loopback address: the second favourite, active before, must now come back
        // inactive with no journeys, while the list still holds both entries.
        System.setProperty("railservice.url", "http://127.0.0.1:1");
        try {
            answers = service.getNext5s(favourites).toList().blockingGet();
        } finally {
            System.setProperty("railservice.url", url);
        }
        assertEquals(2, answers.size());
        assertEquals(2, answers.get(1).getFavId());
        assertFalse(answers.get(1).isActive());
        assertTrue(answers.get(1).getJourneys().isEmpty());
    }

    @Test
    public void aServiceThatNeverAnswersGivesAnInactiveResult() throws Exception {
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        VLServiceImpl service = new VLServiceImpl(false, context.getAssets(), Application.get(context).getFirebaseAnalyticsProvider());
        String url = System.getProperty("railservice.url");
        // Accepts connections (in its backlog) and never answers; the requests give up after 45 s.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("railservice.url", "http://127.0.0.1:" + silent.getLocalPort());
            Next5Entity answer = service.getNext5(favourite(2, "Ballarat"))
                    .subscribeOn(Schedulers.io()).timeout(60, TimeUnit.SECONDS).blockingGet();
            assertEquals(2, answer.getFavId());
            assertFalse(answer.isActive());
        } finally {
            System.setProperty("railservice.url", url);
        }
    }

    /**
     * Only id and origin vary between calls; every favourite has the same destination.
     */
    private static FavouriteEntity favourite(int id, String origin) {
        FavouriteEntity favourite = new FavouriteEntity();
        favourite.setId(id);
        favourite.setOrigin(origin);
        favourite.setDestination("Melbourne, Southern Cross");
        return favourite;
    }
}
