/*
 * Turns a live or planned disruptions XML response into a list of DisruptionEntity objects with a
 * pull parser. parse wraps the string in a parser and a fresh instance, whose parseDisruptions
 * walks the top level and descends from the response to the result to one disruption element per
 * readDisruption call, skipping every other element whole. Each level loops until its own END_TAG,
 * so each child handler must leave the parser on that child's end tag. The analytics provider is
 * static and shared by all instances, and it must be set through setFirebaseAnalyticsProvider
 * before parsing, since both error paths call it.
 */
package com.torvonia.data.net.parser;

import com.valrarix.utilities.CryptUtils;
import com.valrarix.utilities.DateUtils;
import com.valrarix.utilities.XmlUtils;
import com.torvonia.data.FirebaseAnalyticsProvider;
import com.torvonia.data.source.disruption.DisruptionEntity;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DisruptionParser {
    // We do not use namespaces
    private static final String TAG_PUBLISHED_LIVE_RESPONSE = "GetPublishedLiveDisruptionsResponse";
    private static final String TAG_PUBLISHED_PLANNED_RESPONSE = "GetPublishedPlannedDisruptionsResponse";
    private static final String TAG_PUBLISHED_LIVE_RESULT = "GetPublishedLiveDisruptionsResult";
    private static final String TAG_PUBLISHED_PLANNED_RESULT = "GetPublishedPlannedDisruptionsResult";
    private static final String TAG_LIVE = "a:LiveDisruption";
    private static final String TAG_PLANNED = "a:PlannedDisruption";
    private static final String TAG_TITLE = "a:Title";
    private static final String TAG_LINK = "a:Link";
    private static final String TAG_SUMMARY = "a:Summary";
    private static final String TAG_DETAILS = "a:Details";
    private static final String TAG_LIVE_DESCRIPTION = "a:Description";
    private static final String TAG_SCHEDULEDEND = "a:ScheduledEndUtc";

    /**
     * Shared by every parse call, and it receives the text of each parsing exception.
     */
    private static FirebaseAnalyticsProvider mFirebaseAnalyticsProvider;

    /**
     * Stays null for the one-argument parse; when it is non-empty it is set on every entity this
     * instance builds.
     */
    private String lineCode;

    public static void setFirebaseAnalyticsProvider(FirebaseAnalyticsProvider firebaseAnalyticsProvider) {
        mFirebaseAnalyticsProvider = firebaseAnalyticsProvider;
    }

    /**
     * Unlike the two-argument overload, the string goes straight to the parser with no null or
     * empty check, and the entities get no line code.
     */
    public static List<DisruptionEntity> parse(String xml) {
        XmlPullParser parser = XmlUtils.getXmlParser(xml);
        return new DisruptionParser().parseDisruptions(parser);
    }

    /**
     * Null or empty xml gives an empty list here, as does a document with no usable disruptions.
     */
    public static List<DisruptionEntity> parse(String xml, String issueLineCode) {
        if (xml == null || xml.isEmpty()) return Collections.emptyList();

        XmlPullParser parser = XmlUtils.getXmlParser(xml);
        return new DisruptionParser(issueLineCode).parseDisruptions(parser);
    }

    private DisruptionParser() {
    }

    private DisruptionParser(String issueLineCode) {
        this.lineCode = issueLineCode;
    }

    /**
     * START_DOCUMENT and END_TAG just advance, a recognised response element goes to readResponse,
     * and any other element is skipped with its subtree. An exception stops the walk, but after
     * the error text is logged, the entities collected so far are still returned.
     */
    private List<DisruptionEntity> parseDisruptions(XmlPullParser parser) {
        List<DisruptionEntity> disruptions = new LinkedList<>();

        try {
            int eventType;
            while ((eventType = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    parser.next();
                } else if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if (tagName.equals(TAG_PUBLISHED_LIVE_RESPONSE)
                            || tagName.equals(TAG_PUBLISHED_PLANNED_RESPONSE)) {
                        // readResponse returns on the response's END_TAG, and the END_TAG branch
                        // below then steps past it.
                        readResponse(parser, disruptions);
                    } else {
                        XmlUtils.skip(parser);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    //Skip end tags
                    parser.next();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            mFirebaseAnalyticsProvider.logDisruptionXmlParsingError(e.toString());
        }

        return disruptions;
    }

    /**
     * Entered on the response START_TAG, and each pass handles one child. The loop ends on the
     * response's own END_TAG because result elements and skipped elements are both consumed to
     * their ends.
     */
    private void readResponse(XmlPullParser parser, List<DisruptionEntity> disruptions) throws IOException, XmlPullParserException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals(TAG_PUBLISHED_LIVE_RESULT) || name.equals(TAG_PUBLISHED_PLANNED_RESULT)) {
                readResult(parser, disruptions);
            } else {
                XmlUtils.skip(parser);
            }
        }
    }

    /**
     * Same pattern one level down: each live or planned child yields at most one entity, and null
     * results from readDisruption are dropped.
     */
    private void readResult(XmlPullParser parser, List<DisruptionEntity> disruptions) throws IOException, XmlPullParserException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals(TAG_LIVE) || name.equals(TAG_PLANNED)) {
                DisruptionEntity disruption = readDisruption(parser);
                if (disruption != null) disruptions.add(disruption);
            } else {
                XmlUtils.skip(parser);
            }
        }
    }

    /**
     * title and link default to empty so the hash input and the prefix check never see null.
     * summary, details and description stay null so the fallback can tell when they are absent.
     */
    private DisruptionEntity readDisruption(XmlPullParser parser) {
        DisruptionEntity disruption = null;
        String title = "";
        String link = "";
        String summary = null;
        String details = null;
        String description = null;
        boolean expired = false;

        try {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                if (TAG_TITLE.equals(name)) {
                    title = XmlUtils.readStringTag(parser, name);
                } else if (TAG_LINK.equals(name)) {
                    link = XmlUtils.readStringTag(parser, name);
                } else if (TAG_SUMMARY.equals(name)) {
                    summary = XmlUtils.readStringTag(parser, name);
                } else if (TAG_DETAILS.equals(name)) {
                    details = XmlUtils.readStringTag(parser, name);
                } else if (TAG_LIVE_DESCRIPTION.equals(name)) {
                    description = XmlUtils.readStringTag(parser, name);
                }
                // Ignore any planned disruptions with an a:ScheduledEndUtc in
                // the past; the element is still read to its end tag
                else if (TAG_SCHEDULEDEND.equals(name)) {
                    String scheduledEnd = XmlUtils.readStringTag(parser, name);
                    Calendar scheduledEndDate = DateUtils.DateToCalendar(scheduledEnd);

                    Calendar currentTime = Calendar.getInstance();
                    // Expired means the end lies strictly before now: an end one minute ago gives
                    // a negative difference and the entity is dropped, while a null calendar keeps
                    // it.
                    if (scheduledEndDate != null
                            && scheduledEndDate.getTimeInMillis()
                            - currentTime.getTimeInMillis() < 0)
                        expired = true;
                } else {
                    XmlUtils.skip(parser);
                }
            }

            // This is checked only after the loop so the whole element is consumed even when the
            // entity is dropped, leaving the parser on its END_TAG for readResult.
            if (expired) return null;

            //Choose summary description if not available
            if (summary == null) {
                // With no a:Summary, a:Description wins over a:Details: description "Delays" and
                // details "Works" give summary "Delays", and with neither present it stays null.
                summary = (description != null) ? description : details;
            }

            //If still not available return null disruption
            if (summary == null || summary.isEmpty()) return disruption;

            String id = CryptUtils.getMacHash("HmacSHA1", title + summary + link, "10972faa-58a4-4416-99a5-63069ea68771");

            //Link malformed
            if (link.startsWith("www.")) link = "http://" + link;

            disruption = new DisruptionEntity(id, title, summary, link);

            //Add line code if existent
            if (lineCode != null && !lineCode.isEmpty()) {
                disruption.setLineCode(lineCode);
            }
        } catch (XmlPullParserException | IOException |  NullPointerException  e) {
            // Any failure, including a NullPointerException raised inside, is logged and printed.
            // The method then returns disruption, which is null unless the entity was already
            // built.
            mFirebaseAnalyticsProvider.logDisruptionXmlParsingError(e.toString());
            e.printStackTrace();
        }

        return disruption;
    }
}
