/*
 * Tests how DisruptionParser turns a planned-disruptions answer into entities. It keeps only
 * disruptions that have text and have not ended, unescapes the description, adds a scheme to a
 * bare link, and sets the line code only when one is passed. A second test checks that the two
 * date helpers in DateUtils read the same ISO time to the same millisecond.
 */
package com.torvonia.data.net.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvonia.data.source.disruption.DisruptionEntity;
import com.valrarix.utilities.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Live and planned disruption answers. */
@RunWith(RobolectricTestRunner.class)
public class DisruptionParserTest {
    @Test
    public void readsUsableDisruptionsAndDropsExpiredAndEmptyOnes() {
        // Three disruptions: one that ends far in the future and has a description, one whose end
        // has passed, and one whose only text is an empty summary.
        String planned = "<GetPublishedPlannedDisruptionsResponse xmlns=\"http://tempuri.org/\"><GetPublishedPlannedDisruptionsResult xmlns:a=\"urn:x\">"
                + "<a:PlannedDisruption><a:Title>Coaches replace trains</a:Title><a:Description>&lt;p&gt;Coaches Ballarat - Bacchus Marsh&lt;/p&gt;</a:Description><a:Link>www.example.org/p/1</a:Link><a:ScheduledEndUtc>2099-12-31T23:59:00</a:ScheduledEndUtc></a:PlannedDisruption>"
                + "<a:PlannedDisruption><a:Title>Finished works</a:Title><a:Summary>Done.</a:Summary><a:ScheduledEndUtc>2001-01-01T00:00:00</a:ScheduledEndUtc></a:PlannedDisruption>"
                + "<a:PlannedDisruption><a:Title>No text</a:Title><a:Summary></a:Summary></a:PlannedDisruption>"
                + "</GetPublishedPlannedDisruptionsResult></GetPublishedPlannedDisruptionsResponse>";
        List<DisruptionEntity> disruptions = DisruptionParser.parse(planned, "BAL");
        assertEquals(1, disruptions.size());
        DisruptionEntity disruption = disruptions.get(0);
        // The escaped markup in the description comes back as real tags.
        assertEquals("<p>Coaches Ballarat - Bacchus Marsh</p>", disruption.getDescription());
        assertEquals("http://www.example.org/p/1", disruption.getLink());
        assertEquals("BAL", disruption.getLineCode());
        // The id is the same whether or not a line code is passed, so the line code plays no part
        // in it.
        assertEquals(disruption.getId(), DisruptionParser.parse(planned).get(0).getId());
        // The one-argument parse leaves the line code null.
        assertNull(DisruptionParser.parse(planned).get(0).getLineCode());
    }

    /** A planned disruption's end is read to the whole second, the same at every reading. */
    @Test
    public void readsTheScheduledEndToTheWholeSecond() {
        // Both helpers must give the same instant for the same text, so a stored end time compares
        // equal however it was read.
        assertEquals(DateUtils.ParseDate("2030-06-01T08:15:00", DateUtils.FORMATTER_ISO).getTime(),
                DateUtils.DateToCalendar("2030-06-01T08:15:00").getTimeInMillis());
    }
}
