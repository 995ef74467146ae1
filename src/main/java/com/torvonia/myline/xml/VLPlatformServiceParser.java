/*
 * Turns a platform departures or arrivals XML response into a list of PlatformService objects by
 * walking the pull-parser stream one nesting level at a time. getServices builds the parser and
 * calls parseServices, which looks for a response element and passes it to readResponse.
 * readResponse finds the result element and hands it to readResult, which reads each service
 * element through readPlatformService. Each reader begins with require on the start tag it was
 * given, so calls must follow this nesting. A parse or I/O failure is logged through the analytics
 * provider and gives an empty list.
 */
package com.torvonia.myline.xml;

import com.valrarix.utilities.DateUtils;
import com.valrarix.utilities.XmlUtils;
import com.torvonia.data.FirebaseAnalyticsProvider;
import com.torvonia.myline.model.PlatformService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class parses platform departure and arrival XML responses.
 *
 * Given a XML string, it will return a list of services fit
 * for platform listing
 */
public class VLPlatformServiceParser {
    // Root Tag
    private final String TAG_RESPONSE_DEPT    = "GetPlatformDeparturesResponse";
    private final String TAG_RESPONSE_ARRIVAL = "GetPlatformArrivalsResponse";
    private final String TAG_RESULT_DEPT     = "GetPlatformDeparturesResult";
    private final String TAG_RESULT_ARRIVAL  = "GetPlatformArrivalsResult";

    // Service Tag
    private final String TAG_PLATFORM_SERVICE   = "a:PlatformService";

    // Sub level tag
    private final String TAG_ORIGIN              = "a:Origin";
    /**
     * Each name is a compile-time constant, which the switch in readPlatformService needs for its
     * case labels; it is compared with getName exactly, so case and the a: prefix must match the
     * XML.
     */
    private final String TAG_DESTINATION         = "a:Destination";
    private final String TAG_DIRECTION           = "a:Direction";
    private final String TAG_PLATFORM            = "a:Platform";
    private final String TAG_DEPARTURE           = "a:ScheduledDepartureTime";
    private final String TAG_ARRIVAL_ACTUAL      = "a:ActualDestinationArrivalTime";
    private final String TAG_ARRIVAL_SCHEDULED   = "a:ScheduledDestinationArrivalTime";
    private final String TAG_STATUS              = "a:ServiceStatus";
    private final String TAG_ID                  = "a:ServiceIdentifier";

    /**
     *
     * This static method takes in a string of XML
     * @param xmlString  string of XML
     * @return A list of service objects
     */
    public static List<? extends PlatformService> getServices( String xmlString,
                                                               FirebaseAnalyticsProvider fbProvider,
                                                               Boolean useUAT) {
        // useUAT only reaches the analytics log call, and fbProvider is used only when parsing
        // fails.
        XmlPullParser parser = XmlUtils.getXmlParser(xmlString);
        VLPlatformServiceParser serviceParser = new VLPlatformServiceParser();
        try {
            return serviceParser.parseServices(parser);

        }catch (XmlPullParserException | IOException exception) {
            fbProvider.logPlatformServiceParsingError(exception.toString(), useUAT);
            exception.printStackTrace();
            // Failure returns an empty list rather than null, and any services read before the
            // error are dropped.
            return Collections.emptyList();
        }
    }

    /** Private constructor */
    private VLPlatformServiceParser() {}

    private List<? extends PlatformService> parseServices(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        List<PlatformService> services = new ArrayList<>();

        // The loop only leaves through END_DOCUMENT. A top-level tag that is neither response name
        // is skipped whole, so unrelated elements around the response do not stop parsing.
        while (true) {
            int eventType = parser.getEventType();

            if (eventType == XmlPullParser.START_DOCUMENT){
                parser.next();
            }else if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals(TAG_RESPONSE_DEPT) || name.equals(TAG_RESPONSE_ARRIVAL)) {
                    // Both departure and arrival responses feed the same list, so a document
                    // holding both yields their services together.
                    services.addAll(readResponse(parser, name));
                } else {
                    XmlUtils.skip(parser);
                }
            } else if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.TEXT) {
                // readResponse leaves the parser on an end tag, so this step moves past it, and
                // past any text between tags, before the loop checks again.
                parser.next();

            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                return services;
            }
        }
    }

    private List<PlatformService> readResponse(XmlPullParser parser, String expectedTag)
            throws IOException, XmlPullParserException {
        // require throws XmlPullParserException unless the parser sits on this start tag, and
        // getServices turns that into an empty list.
        parser.require(XmlPullParser.START_TAG, null, expectedTag);
        String name;

        // The loop stops at the first END_TAG at this level, which is the response's own closing
        // tag if no result element came before it.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            name = parser.getName();
            if (name.equals(TAG_RESULT_DEPT) || name.equals(TAG_RESULT_ARRIVAL)) {
                // Only the first result element is read. readResponse returns as soon as
                // readResult does, so any later result inside the same response is never visited.
                return readResult(parser, name);
            } else {
                XmlUtils.skip(parser);
            }
        }
        // A response that closes without a result element gives an empty list rather than an
        // error.
        return Collections.emptyList();
    }

    private List<PlatformService> readResult(XmlPullParser parser, String expectedTag)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, expectedTag);
        List<PlatformService> platformServices = new ArrayList<>();
        PlatformService service;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(TAG_PLATFORM_SERVICE)) {
                service = readPlatformService(parser);
                // A service with no ServiceIdentifier is dropped. For example, a result holding
                // two services where only one has an id yields a one-entry list.
                if (service != null && service.getId() != null) {
                    platformServices.add(service);
                }
            } else {
                XmlUtils.skip(parser);
            }
        }

        return platformServices;
    }

    /**
     * Parse a service tag.  It should be surrounded by <a:PlatformService> </a:PlatformService>
     * If it is not, parser.require throws.
     * @param parser An instance of XmlPullParser
     * @return A service object built from the child tags of <a:PlatformService></a:PlatformService>.
     * @throws IOException If anything goes wrong.
     * @throws XmlPullParserException -
     */
    private PlatformService readPlatformService(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, TAG_PLATFORM_SERVICE);

        PlatformService service = new PlatformService();
        String name;

        // The loop depends on every branch of the switch consuming its child through that child's
        // end tag. If a branch stopped early, the loop would end at that child's end tag instead
        // of the service's closing tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            //It should be one of below
            name = parser.getName();
            switch (name) {
                case TAG_DIRECTION:
                    // Gives true only when the text equals UP ignoring case, so "Up" gives true
                    // while "DOWN" or any other value gives false.
                    service.setUp(XmlUtils.readStringTag(parser, name).equalsIgnoreCase("UP"));
                    break;
                case TAG_PLATFORM:
                    service.setPlatform(XmlUtils.readStringTag(parser, name));
                    break;
                case TAG_DEPARTURE:
                    // Departure and both arrival times are parsed with the same ISO formatter.
                    service.setDeptTime(XmlUtils.readDateTag(parser, name, DateUtils.FORMATTER_ISO));
                    break;
                case TAG_ARRIVAL_ACTUAL:
                    service.setArrivalTime(XmlUtils.readDateTag(parser, name, DateUtils.FORMATTER_ISO));
                    break;
                case TAG_ARRIVAL_SCHEDULED:
                    service.setScheduledArrivalTime(XmlUtils.readDateTag(parser, name, DateUtils.FORMATTER_ISO));
                    break;
                case TAG_ID:
                    service.setId(XmlUtils.readStringTag(parser, name));
                    break;
                case TAG_ORIGIN:
                    service.setOrigin(XmlUtils.readStringTag(parser, name));
                    break;
                case TAG_DESTINATION:
                    service.setDestination(XmlUtils.readStringTag(parser, name));
                    break;
                case TAG_STATUS:
                    service.setStatus(XmlUtils.readStringTag(parser, name));
                    break;
                // Child tags not listed above are skipped whole, so extra elements in a service do
                // not break parsing.
                default:
                    XmlUtils.skip(parser);
                    break;
            }
        }

        return service;
    }
}
