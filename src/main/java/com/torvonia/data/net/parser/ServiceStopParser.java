package com.torvonia.data.net.parser;

import com.valrarix.utilities.XmlUtils;
import com.torvonia.data.FirebaseAnalyticsProvider;
import com.torvonia.data.source.serivceStop.ServiceStopEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a GetJourneyStops response into ServiceStopEntity objects, in document order. Element
 * names include the "a:" prefix literally.
 */
public class ServiceStopParser {
    // We do not use namespaces
    private final String TAG_RESPONSE = "GetJourneyStopsResponse";
    private final String TAG_RESULT = "GetJourneyStopsResult";
    private final String TAG_STOP = "a:Stop";
    private final String TAG_ARRIVAL_TIME = "a:ArrivalTime";
    private final String TAG_DEPARTURE_TIME = "a:DepartureTime";
    private final String TAG_LOCATION_ID = "a:LocationID";
    private final String TAG_LOCATION_NAME = "a:LocationName";
    private final String TAG_SERVICE_TYPE = "a:ServiceType";
    private final String TAG_SERVICE_IDENTIFIER = "a:ServiceIdentifier";

    private final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private FirebaseAnalyticsProvider firebaseAnalyticsProvider;

    /**
     * Never returns null. Text that is not XML gives an empty list; an error part way through is
     * logged and the stops read before it are returned.
     */
    public static List<ServiceStopEntity> parse(String xml, FirebaseAnalyticsProvider firebaseAnalyticsProvider) {
        return new ServiceStopParser(firebaseAnalyticsProvider).parseStops(xml);
    }

    private ServiceStopParser(FirebaseAnalyticsProvider firebaseAnalyticsProvider) {
        this.firebaseAnalyticsProvider = firebaseAnalyticsProvider;
    }

    private List<ServiceStopEntity> parseStops(String xml) {
        List<ServiceStopEntity> stops = new ArrayList<>();

        try {
            XmlPullParser parser = XmlUtils.getXmlParser(xml);
            if (parser == null) {
                firebaseAnalyticsProvider.logJourneyStopsParsingError("Response is not XML");
                return stops;
            }

            int eventType;
            while ((eventType = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    parser.next();
                } else if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if (tagName.equals(TAG_RESPONSE)) {
                        readResponse(parser, stops);
                    } else {
                        XmlUtils.skip(parser);
                    }
                } else {
                    // END_TAG, or text after the document element
                    parser.next();
                }
            }
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            // RuntimeException covers NullPointerException and the date parser's rethrown
            // NumberFormatException, so nothing escapes to the caller's background task.
            firebaseAnalyticsProvider.logJourneyStopsParsingError(e.toString());
            e.printStackTrace();
        }

        return stops;
    }

    private void readResponse(XmlPullParser parser, List<ServiceStopEntity> stops) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, TAG_RESPONSE);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals(TAG_RESULT)) {
                readResult(parser, stops);
            } else {
                XmlUtils.skip(parser);
            }
        }
    }

    private void readResult(XmlPullParser parser, List<ServiceStopEntity> stops) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, TAG_RESULT);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals(TAG_STOP)) {
                stops.add(readStop(parser));
            } else {
                XmlUtils.skip(parser);
            }
        }
    }

    /**
     * Missing text fields stay "". An empty or i:nil time stays null: the screen then shows the
     * other time (a first stop its departure, a last stop its arrival).
     */
    private ServiceStopEntity readStop(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, TAG_STOP);
        Date arrivalTime = null;
        Date departureTime = null;
        String locationId = "";
        String locationName = "";
        String serviceType = "";
        String serviceIdentifier = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tag = parser.getName();

            if (TAG_ARRIVAL_TIME.equals(tag)) {
                arrivalTime = XmlUtils.readDateTag(parser, tag, DATE_FORMAT);
            } else if (TAG_DEPARTURE_TIME.equals(tag)) {
                departureTime = XmlUtils.readDateTag(parser, tag, DATE_FORMAT);
            } else if (TAG_LOCATION_ID.equals(tag)) {
                locationId = XmlUtils.readStringTag(parser, tag);
            } else if (TAG_LOCATION_NAME.equals(tag)) {
                locationName = XmlUtils.readStringTag(parser, tag);
            } else if (TAG_SERVICE_TYPE.equals(tag)) {
                serviceType = XmlUtils.readStringTag(parser, tag);
            } else if (TAG_SERVICE_IDENTIFIER.equals(tag)) {
                serviceIdentifier = XmlUtils.readStringTag(parser, tag);
            } else {
                XmlUtils.skip(parser);
            }
        }

        // The type is kept as sent (Train, Coach, ...); the screen maps it with ServiceType.FromString.
        return new ServiceStopEntity(arrivalTime, departureTime, locationId, locationName, serviceType, serviceIdentifier);
    }
}
