/*
 * Tests that DataStore's diagnostics lists keep only the 30 newest entries, newest first. The
 * lists covered are push successes, push failures and received notifications. Saving 35 of each
 * shows the 5 oldest being dropped.
 */
package com.torvonia.data.util;

import static org.junit.Assert.assertEquals;

import com.torvonia.myline.utils.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The diagnostics lists keep the newest 30 entries. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
    @Test
    public void diagnosticsListsKeepTheNewestThirty() {
        DataStore dataStore = Application.get(RuntimeEnvironment.getApplication()).getDataStore();
        // 35 entries per list, five more than the cap.
        for (int i = 1; i <= 35; i++) {
            dataStore.saveLastPushSuccess("success " + i);
            dataStore.saveLastPushFail("fail " + i);
            dataStore.addReceivedNotification("when " + i, "message " + i);
        }
        assertEquals(30, dataStore.getLastPushSucessDates().size());
        // Newest first: index 0 is entry 35 and index 29 is entry 6, so entries 1 to 5 are gone.
        assertEquals("success 35", dataStore.getLastPushSucessDates().get(0));
        assertEquals("success 6", dataStore.getLastPushSucessDates().get(29));
        assertEquals(30, dataStore.getLastPushFailDates().size());
        assertEquals(30, dataStore.getReceivedNotifications().size());
        // Received notifications are also newest first and expose their text in the message field.
        assertEquals("message 35", dataStore.getReceivedNotifications().get(0).message);
    }
}
