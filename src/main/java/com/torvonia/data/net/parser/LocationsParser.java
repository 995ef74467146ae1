/*
 * Turns a locations XML response into a list of StopEntity stops with a pull parser, descending
 * from the response element through the result element to one location element at a time. Each
 * level calls require to confirm it starts on its expected tag, loops until its own END_TAG and
 * skips unknown elements with their subtrees. The analytics provider is passed per call and held
 * by the instance, and it receives only per-location failures.
 */
package com.torvonia.data.net.parser;

import com.valrarix.utilities.XmlUtils;
import com.torvonia.data.FirebaseAnalyticsProvider;
import com.torvonia.data.source.stop.StopEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LocationsParser {
    // We do not use namespaces
    private final String TAG_RESPONSE = "GetAllLocationsResponse";
    private final String TAG_RESULT = "GetAllLocationsResult";
    private final String TAG_LOCATION = "a:Location";
    private final String TAG_LATITUDE = "a:GPSLatitude";
    private final String TAG_LONGITUDE = "a:GPSLongitude";
    private final String TAG_LINE = "a:Line";
    private final String TAG_NAME = "a:LocationName";
    private final String TAG_TYPE = "a:StopType";
    private final String TAG_CODE = "a:VNetStopCode";

    private FirebaseAnalyticsProvider firebaseAnalyticsProvider;

    /**
     * Builds a fresh instance per call, so the provider given here is used only for this parse.
     */
    public static List<StopEntity> parse(String xml, FirebaseAnalyticsProvider firebaseAnalyticsProvider) {
        XmlPullParser parser = XmlUtils.getXmlParser(xml);
        return new LocationsParser(firebaseAnalyticsProvider).parseLocations(parser);
    }

    private LocationsParser(FirebaseAnalyticsProvider firebaseAnalyticsProvider) {
        this.firebaseAnalyticsProvider = firebaseAnalyticsProvider;
    }

    /**
     * START_DOCUMENT and END_TAG advance, the response element goes to readResponse, and other
     * elements are skipped. A parser exception ends the walk and is only printed, not logged to
     * analytics, but the stops collected until then are still returned.
     */
    private List<StopEntity> parseLocations(XmlPullParser parser){
        List<StopEntity> locations = new ArrayList<>();

        try {
            int eventType;
            while ((eventType = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    parser.next();
                } else if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if (tagName.equals(TAG_RESPONSE)) {
                        readResponse(parser, locations);
                    } else {
                        XmlUtils.skip(parser);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    parser.next();
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  locations;
    }

    private void readResponse(XmlPullParser parser, List<StopEntity> locations) throws IOException, XmlPullParserException {
        // Throws XmlPullParserException unless the parser sits on the response start tag, which
        // parseLocations ensures by matching the name first.
        parser.require(XmlPullParser.START_TAG, null, TAG_RESPONSE);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals(TAG_RESULT)) {
                readResult(parser, locations);
            } else {
                XmlUtils.skip(parser);
            }
        }
    }

    private void readResult(XmlPullParser parser, List<StopEntity> locations) throws IOException, XmlPullParserException {
        // This check sits outside any try here, so a failure propagates up to parseLocations and
        // ends the whole parse.
        parser.require(XmlPullParser.START_TAG, null, TAG_RESULT);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals(TAG_LOCATION)) {
                StopEntity location = readLocation(parser);
                if (location != null) locations.add(location);
            } else {
                XmlUtils.skip(parser);
            }
        }
    }

    /**
     * Reads the fields in any order, leaving absent coordinates at 0.0 and absent text fields
     * empty. A stop is built only when both a:Line and a:StopType are non-empty, while code and
     * name may stay empty. For example, a location with line "L1", type "Bus" and no GPS tags
     * yields a stop at 0.0, 0.0.
     */
    private StopEntity readLocation(XmlPullParser parser) {
        StopEntity location = null;
        try {
            parser.require(XmlPullParser.START_TAG, null, TAG_LOCATION);
            String code = "";
            String name = "";
            String type = "";
            String line = "";
            double latitude = 0.0;
            double longitude = 0.0;

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String tag = parser.getName();

                if (TAG_LATITUDE.equals(tag)) {
                    latitude = XmlUtils.readDoubleTag(parser, tag);
                } else if (TAG_LONGITUDE.equals(tag)) {
                    longitude = XmlUtils.readDoubleTag(parser, tag);
                } else if (TAG_LINE.equals(tag)) {
                    line = XmlUtils.readStringTag(parser, tag);
                } else if (TAG_NAME.equals(tag)) {
                    name = XmlUtils.readStringTag(parser, tag);
                } else if (TAG_TYPE.equals(tag)) {
                    type = XmlUtils.readStringTag(parser, tag);
                } else if (TAG_CODE.equals(tag)) {
                    code = XmlUtils.readStringTag(parser, tag);
                } else {
                    XmlUtils.skip(parser);
                }
            }

            if (!line.equals("") && !type.equals("")) {
                location = new StopEntity(code, name, type, latitude, longitude, line);
            }
        } catch (XmlPullParserException | IOException |  NullPointerException  e) {
            // The error text is logged and the method returns null, which readResult drops before
            // it moves on to the next element.
            firebaseAnalyticsProvider.logGetAllLocationsParsingError(e.toString());
            e.printStackTrace();
        }

        return location;
    }
}
