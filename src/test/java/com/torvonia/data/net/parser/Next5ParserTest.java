/*
 * Tests how Next5Parser reads a GetNextPrevious5Journeys answer. The parser is given the origin
 * and destination names, and returns an entity holding the active flag, the journeys and the
 * notification messages. The helpers leg and answer build the XML, so each test only chooses the
 * legs, messages and activity. The checks cover three rules: a journey whose leg has no Origin is
 * dropped, only journey messages marked for the mobile app are kept, and a notification message
 * yields its id, severity and the URL inside its escaped anchor.
 */
package com.torvonia.data.net.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvonia.data.source.next5.JourneyEntity;
import com.torvonia.data.source.next5.Next5Entity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GetNextPrevious5Journeys answers: journeys, their messages and the notification messages behind the service alerts. */
@RunWith(RobolectricTestRunner.class)
public class Next5ParserTest {
    /**
     * Builds one leg whose arrival time equals its departure, running Up to Southern Cross. A null
     * origin leaves the Origin element out entirely.
     */
    static String leg(String departure, String origin) {
        return "<a:Leg><a:DepartureTime>" + departure + "</a:DepartureTime><a:ArrivalTime>" + departure + "</a:ArrivalTime>"
                + (origin == null ? "" : "<a:Origin>" + origin + "</a:Origin>")
                + "<a:Destination>Melbourne, Southern Cross</a:Destination><a:ServiceIdentifier>8012</a:ServiceIdentifier><a:ServiceType>Train</a:ServiceType>"
                + "<a:ServiceDirection>Up</a:ServiceDirection><a:ServiceStatus>Running</a:ServiceStatus><a:ServiceDestination>Melbourne, Southern Cross</a:ServiceDestination></a:Leg>";
    }

    /**
     * Wraps journeys and notification messages in the response envelope. The boolean is written by
     * string concatenation, so it appears as "true" or "false".
     */
    static String answer(String journeys, String notes, boolean active) {
        return "<GetNextPrevious5JourneysResponse xmlns=\"http://tempuri.org/\"><GetNextPrevious5JourneysResult xmlns:a=\"urn:x\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<a:Journeys>" + journeys + "</a:Journeys><a:NotificationMessages>" + notes + "</a:NotificationMessages>"
                + "<a:ServiceIsActive>" + active + "</a:ServiceIsActive></GetNextPrevious5JourneysResult></GetNextPrevious5JourneysResponse>";
    }

    @Test
    public void readsJourneysAndNotificationMessagesAndDropsLegsWithoutOrigin() throws Exception {
        // The first journey has a leg with an origin and two messages: one shown in the app, one
        // not. The second journey's leg has no origin.
        String journeys = "<a:Journey><a:Legs>" + leg("2030-06-01T08:15:00", "Ballarat") + "</a:Legs><a:Messages><a:JpMessage>"
                + "<a:Message>Minor delays &lt;a href=\"https://www.example.org/m\"&gt;more&lt;/a&gt;</a:Message><a:SeverityLevelId>2</a:SeverityLevelId><a:ShowInMobileApp>true</a:ShowInMobileApp>"
                + "</a:JpMessage><a:JpMessage><a:Message>Staff only</a:Message><a:SeverityLevelId>1</a:SeverityLevelId><a:ShowInMobileApp>false</a:ShowInMobileApp></a:JpMessage></a:Messages></a:Journey>"
                + "<a:Journey><a:Legs>" + leg("2030-06-01T08:45:00", null) + "</a:Legs></a:Journey>";
        // One notification message whose text holds an escaped anchor; its href is what the parser
        // should extract.
        String notes = "<a:JpMessage><a:Id>101</a:Id><a:Message>Works this weekend &lt;a href=\"https://www.example.org/w\"&gt;details&lt;/a&gt;</a:Message><a:SeverityLevelId>3</a:SeverityLevelId></a:JpMessage>";
        Next5Entity next5 = Next5Parser.parse(answer(journeys, notes, true), "Ballarat", "Melbourne, Southern Cross");

        assertTrue(next5.isActive());
        // The second journey is gone because its only leg lacks an Origin.
        assertEquals(1, next5.getJourneys().size());
        JourneyEntity journey = next5.getJourneys().get(0);
        assertEquals("Ballarat", journey.getOrigin());
        // ServiceDirection "Up" makes the journey count as up.
        assertTrue(journey.isServiceUp());
        // The message with ShowInMobileApp false is dropped, leaving one of two.
        assertEquals(1, journey.getServiceMessages().size());
        assertEquals(101, next5.getNotificationMessages().get(0).getId());
        assertEquals(3, next5.getNotificationMessages().get(0).getSeverity());
        // The embedded URL comes from the href of the anchor after the text is unescaped.
        assertEquals("https://www.example.org/w", next5.getNotificationMessages().get(0).getMessageEmbeddedUrl());
    }

    @Test
    public void anInactiveAnswerHasNoJourneys() throws Exception {
        // An inactive answer with empty lists gives empty lists, not null.
        Next5Entity next5 = Next5Parser.parse(answer("", "", false), "Nowhere", "Melbourne, Southern Cross");
        assertFalse(next5.isActive());
        assertTrue(next5.getJourneys().isEmpty());
        assertTrue(next5.getNotificationMessages().isEmpty());
    }
}
