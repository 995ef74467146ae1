/*
 * Pins the exact strings of both DisruptionType constants, so a renamed constant cannot quietly
 * change the logged value.
 */
package com.torvonia.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** logDisruptionApiRequest logs the disruption type's text as disruption_type. */
public class FirebaseAnalyticsProviderTest {
    @Test
    public void disruptionTypesLogTheirLowerCaseLabels() {
        assertEquals("live", FirebaseAnalyticsProvider.DisruptionType.Live.toString());
        assertEquals("planned", FirebaseAnalyticsProvider.DisruptionType.Planned.toString());
    }
}
