/*
 * Tests how DisruptionRemoteDataSource fetches a line's disruptions through VLServiceImpl. It
 * checks both the Rx form and the callback form. For line "GEE", which has no live disruption,
 * both forms return the single planned disruption with the same id. When the service URL points at
 * a port that refuses the connection, the callback receives null instead of a list. Futures with a
 * 30-second limit turn a callback that never fires into a test failure rather than a hang.
 */
package com.torvonia.data.source.disruption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.torvonia.data.net.VLServiceImpl;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.utils.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * A line's disruptions from the service: a line with no live disruption still gets its planned ones, and a failed
 * request gives no list.
 */
@RunWith(RobolectricTestRunner.class)
public class DisruptionRemoteDataSourceTest {
    @Test
    public void aLineWithoutLiveDisruptionsGetsItsPlannedOnes() throws Exception {
        // Prepares the application host before the service is built.
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        DisruptionRemoteDataSource remote = new DisruptionRemoteDataSource(
                new VLServiceImpl(false, context.getAssets(), Application.get(context).getFirebaseAnalyticsProvider()));

        // blockingGet waits for the Rx result on this thread.
        List<DisruptionEntity> rx = remote.getDisruptionsByLineCode("GEE").blockingGet();
        assertEquals(1, rx.size());
        assertEquals("Proposed works at Lara", rx.get(0).getTitle());

        // The callback completes this future, so the test can wait for an answer delivered on
        // another thread.
        CompletableFuture<List<DisruptionEntity>> called = new CompletableFuture<>();
        remote.getDisruptionsByLineCode("GEE", called::complete);
        List<DisruptionEntity> callback = called.get(30, TimeUnit.SECONDS);
        assertEquals(1, callback.size());
        // Both forms produce the same disruption, so they must share its id.
        assertEquals(rx.get(0).getId(), callback.get(0).getId());
    }

    @Test
    public void aFailedRequestGivesTheCallbackNoList() throws Exception {
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        DisruptionRemoteDataSource remote = new DisruptionRemoteDataSource(
                new VLServiceImpl(false, context.getAssets(), Application.get(context).getFirebaseAnalyticsProvider()));
        // Kept so the finally block can restore it for later tests.
        String url = System.getProperty("railservice.url");
        // Port 1 on the loopback address, so the request fails.
        System.setProperty("railservice.url", "http://127.0.0.1:1");
        try {
            CompletableFuture<List<DisruptionEntity>> failed = new CompletableFuture<>();
            remote.getDisruptionsByLineCode("GEE", failed::complete);
            // A failed request calls back with null, not an empty list.
            assertNull(failed.get(30, TimeUnit.SECONDS));
        } finally {
            // Restores the URL even if the assertion fails.
            System.setProperty("railservice.url", url);
        }
    }
}
