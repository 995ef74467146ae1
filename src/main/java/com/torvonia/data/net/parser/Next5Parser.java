/*
 * Turns an XML journey response string into a Next5Entity by walking an XmlPullParser down a fixed
 * nesting: response, result, journeys, journey, legs and leg, with notification messages,
 * per-journey and per-leg service messages, and campaign blocks read along the way. Each reader
 * requires its own start tag, loops until its matching end tag, and hands any child it does not
 * know to XmlUtils.skip. The static parse entry stores the requested origin and destination in
 * static fields for one call, so readJourneys can report an empty result to analytics, then clears
 * them. Journey, legs, leg and campaign readers catch parse errors, log them through the static
 * analytics provider and return null, so one bad item is dropped instead of failing the whole
 * response.
 */
package com.torvonia.data.net.parser;

import com.valrarix.utilities.XmlUtils;
import com.torvonia.data.FirebaseAnalyticsProvider;
import com.torvonia.data.source.next5.CampaignEntity;
import com.torvonia.data.source.next5.JourneyEntity;
import com.torvonia.data.source.next5.LegEntity;
import com.torvonia.data.source.next5.Next5Entity;
import com.torvonia.data.source.next5.NotificationMessage;
import com.torvonia.data.source.next5.ServiceMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

public class Next5Parser {

    /**
     * Shared by all calls and set only through setFirebaseAnalyticsProvider; the readers call it
     * without a null check, so it must be set before parse is used.
     */
    private static FirebaseAnalyticsProvider mFirebaseAnalyticsProvider;

    /**
     * Every tag constant is compared with parser.getName(), so matching depends on the parser
     * reporting names with their "a:" prefix intact.
     */
    private final String TAG_RESPONSE = "GetNextPrevious5JourneysResponse";
    private final String TAG_RESULT = "GetNextPrevious5JourneysResult";
    private final String TAG_JOURNEYS = "a:Journeys";
    private final String TAG_JOURNEY = "a:Journey";
    private final String TAG_LEGS = "a:Legs";
    private final String TAG_LEG = "a:Leg";
    private final String TAG_ARRIVAL_TIME = "a:ArrivalTime";
    private final String TAG_DEPARTURE_TIME = "a:DepartureTime";
    private final String TAG_DESTINATION = "a:Destination";
    private final String TAG_DESTINATION_ID = "a:DestinationID";
    private final String TAG_OPERATOR_NAME = "a:OperatorName";
    private final String TAG_ORIGIN = "a:Origin";
    private final String TAG_ORIGIN_ID = "a:OriginID";
    private final String TAG_SERVICE_DIRECTION = "a:ServiceDirection";
    private final String TAG_SERVICE_IDENTIFIER = "a:ServiceIdentifier";
    private final String TAG_SERVICE_TYPE= "a:ServiceType";
    private final String TAG_SESSION_TRIP_ID= "a:SessionTripID";
    private final String TAG_PLATFORM = "a:Platform";
    private final String TAG_SERVICE_IS_ACTIVE = "a:ServiceIsActive";

    private final String TAG_SERVICE_DESTINATION = "a:ServiceDestination";
    private final String TAG_SERVICE_DESTINATION_CODE = "a:ServiceDestinationVnetCode";

    /**
     * JpMessage elements appear both under NotificationMessages and under service Messages, and
     * are read into different types depending on which parent is being read.
     */
    private final String TAG_NOTIFICATION_MESSAGES = "a:NotificationMessages";
    private final String TAG_JP_MESSAGE = "a:JpMessage";
    private final String TAG_NMESSAGE = "a:Message";
    private final String TAG_NID = "a:Id";
    private final String TAG_NCODE = "a:Code";
    private final String TAG_NSEVERITY_ID= "a:SeverityLevelId";
    private final String TAG_NMSG_URL = "a:MessageURL";
    private final String TAG_SHOW_IN_APP = "a:ShowInMobileApp";
    private final String TAG_SERVICE_MESSAGES = "a:Messages";

    private final String TAG_SERVICE_STATUS = "a:ServiceStatus";

    private final String TAG_CONSIST_TYPE = "a:ConsistType";
    private final String TAG_CONSIST_COUNT = "a:ConsistCount";
    private final String TAG_CONSIST_VEHICLES = "a:ConsistVehicles";
    private final String TAG_CONSIST_ISLIVE = "a:IsLiveConsistInfo";

    private final String TAG_ACCESSIBILITY_COUNT = "a:DesignatedAccessibilitySpaceCount";
    private final String TAG_BIKE_SPACE_COUNT = "a:DesignatedBikeSpaceCount";
    private final String TAG_IS_ACCESSIBILITY_AVAILABLE = "a:IsAccessibleAvailable";
    private final String TAG_IS_BIKE_SPACES_AVAILABLE = "a:IsBikeAvailable";


    private final String TAG_CAMPAIGN = "a:ConsistCampaign";
    private final String TAG_CAMP_DESCRIPTION = "a:Description";
    private final String TAG_CAMP_IMAGE = "a:Image";
    private final String TAG_CAMP_NAME = "a:Name";
    private final String TAG_CAMP_INFO_URL = "a:InformationUrl";

    /**
     * Used in readLeg with getAttributeValue("", ATTR_NIL) so consist elements marked nil are
     * skipped and their defaults kept.
     */
    private final String ATTR_NIL = "i:nil";

    /**
     * Non-null only while a parse call is running; readJourneys uses them only when both are set.
     */
    private static String mRequestOrigin;
    private static String mRequestDestination;

    /**
     * Instances are only created inside parse, one per call, and hold no state of their own apart
     * from the constant tag names.
     */
    private Next5Parser(){}

    /**
     * Stores the provider in a static field, so one setting serves every later parse call.
     */
    public static void setFirebaseAnalyticsProvider(FirebaseAnalyticsProvider firebaseAnalyticsProvider){
        mFirebaseAnalyticsProvider = firebaseAnalyticsProvider;
    }

    /**
     *
     * @param input the String to be parse to Next5Entity
     * @return if parsing successful, the Next5Entity built from the String, null otherwise
     *
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static Next5Entity parse(String input, String requestOrigin, String requestDestination) throws IOException, XmlPullParserException {

        //persist the requested origin and destination to do analytics when journeys are empty
        mRequestOrigin = requestOrigin;
        mRequestDestination = requestDestination;

        // When XmlUtils gives no parser, parsing is skipped and the method returns null.
        XmlPullParser xmlPullParser = XmlUtils.getXmlParser(input);
        Next5Entity next5Entity = null;

        if(xmlPullParser != null) {
            // A fresh instance is used per call, while the request fields it reads are static and
            // shared by all calls.
            next5Entity = new Next5Parser().parseNext5(xmlPullParser);
        }

        // Reached only when parsing does not throw; an exception leaves the request fields set
        // until the next call overwrites them.
        mRequestOrigin = null;
        mRequestDestination = null;

        return next5Entity;
    }

    /**
     * Top-level event loop; it advances past the document start and any end tags, reads the
     * response element, skips any other element, and returns the entity once the document end is
     * reached, even if no response element appeared.
     */
    private Next5Entity parseNext5(XmlPullParser parser) throws XmlPullParserException, IOException {
        Next5Entity next5Entity = new Next5Entity();

        while(true) {

            switch (parser.getEventType()) {
                case XmlPullParser.START_DOCUMENT:
                    parser.next();
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();

                    // After readResponse or skip the parser rests on an end tag, which the END_TAG
                    // case then steps past on the next turn of the loop.
                    if(name.equals(TAG_RESPONSE)) {
                        readResponse(parser, next5Entity);
                    }else{
                        XmlUtils.skip(parser);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    parser.next();
                    break;
                case XmlPullParser.END_DOCUMENT:
                    return next5Entity;
            }
        }

    }


    private void readResponse(XmlPullParser parser, Next5Entity next5Entity) throws IOException, XmlPullParserException {
        // Throws XmlPullParserException if the parser is not on the response start tag, which
        // propagates out of parse.
        parser.require(XmlPullParser.START_TAG, null, TAG_RESPONSE);

        // Each child is consumed fully by a reader or by skip, leaving the parser on that child's
        // end tag, so the first END_TAG this loop meets is the response's own.
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }

            String name = parser.getName();

            if(name.equals(TAG_RESULT)){
                readResult(parser, next5Entity);
            }else{
                XmlUtils.skip(parser);
            }
        }

    }

    private void readResult(XmlPullParser parser, Next5Entity next5Entity) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, TAG_RESULT);

        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }

            String name = parser.getName();
            System.out.println("tag: " + name);
            // Unknown result children are skipped whole; repeated Journeys elements add to the
            // same entity, while a repeated NotificationMessages element replaces the earlier
            // list.
            switch (name){
                case TAG_JOURNEYS:
                    readJourneys(parser, next5Entity);
                    break;

                case TAG_NOTIFICATION_MESSAGES:
                    readNotificationMessages(parser, next5Entity);
                    break;

                case TAG_SERVICE_IS_ACTIVE:
                    // ServiceIsActive is read straight into the entity as a boolean; if the tag is
                    // absent the entity keeps its own default.
                    next5Entity.setActive(XmlUtils.readBooleanTag(parser, name));
                    break;

                default:
                    XmlUtils.skip(parser);
            }
        }
    }


    /**
     * Collects each journey that readJourney returns non-null; a journey whose legs were all
     * invalid, or whose legs element is missing, is dropped silently here.
     */
    private void readJourneys(XmlPullParser parser, Next5Entity result) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, TAG_JOURNEYS);

        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }

            String name = parser.getName();

            if(name.equals(TAG_JOURNEY)) {
                JourneyEntity journeyEntity = readJourney(parser);

                if (journeyEntity != null) {
                    result.addJourney(journeyEntity);
                }
            }else{
                XmlUtils.skip(parser);
            }
        }

        //log event to analytics if journeys are empty
        if(mRequestOrigin != null && mRequestDestination != null){
            if(result.getJourneys().isEmpty()){
                mFirebaseAnalyticsProvider.logNext5EntityWithEmptyJourneys(mRequestOrigin, mRequestDestination);
            }
        }
    }

    /**
     * Keeps every JpMessage in the order given, with no ShowInMobileApp filtering; an empty
     * element still sets an empty list on the entity.
     */
    private void readNotificationMessages(XmlPullParser parser, Next5Entity result) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, TAG_NOTIFICATION_MESSAGES);

        List<NotificationMessage> notificationMessages = new ArrayList<>();

        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }

            String name = parser.getName();

            if(name.equals(TAG_JP_MESSAGE)){
                notificationMessages.add(readNotificationMessage(parser));
            }else{
                XmlUtils.skip(parser);
            }
        }

        result.setNotificationMessages(notificationMessages);
    }

    /**
     * Unlike notification messages, only messages whose isShowInApp is true are kept, so a message
     * without a ShowInMobileApp child keeps whatever ServiceMessage defaults to.
     */
    private List<ServiceMessage> readServiceMessages(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, TAG_SERVICE_MESSAGES);

        List<ServiceMessage> result = new ArrayList<>();

        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }

            String name = parser.getName();
            if(name.equals(TAG_JP_MESSAGE)){
                ServiceMessage serviceMessage = readServiceMessage(parser);
                if(serviceMessage.isShowInApp()){
                    result.add(serviceMessage);
                }
            }else{
                XmlUtils.skip(parser);
            }
        }

        return result;
    }

    /**
     * Called while the parser is on a JpMessage start tag, without a require check; children not
     * read here, such as Code, are skipped, and absent ones leave NotificationMessage defaults.
     */
    private NotificationMessage readNotificationMessage(XmlPullParser parser) throws IOException, XmlPullParserException {
        NotificationMessage notificationMessage = new NotificationMessage();

        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }

            String name = parser.getName();

            if(name.equals(TAG_NMESSAGE)){
                String message = XmlUtils.readStringTag(parser, TAG_NMESSAGE);
                notificationMessage.setMessage(message);

            }else if(name.equals(TAG_NID)){
                int id = XmlUtils.readIntTag(parser, TAG_NID);
                notificationMessage.setId(id);

            }else if(name.equals(TAG_NSEVERITY_ID)){
                int severity = XmlUtils.readIntTag(parser, TAG_NSEVERITY_ID);
                notificationMessage.setSeverity(severity);

            }else if(name.equals(TAG_NMSG_URL)){
                String url = XmlUtils.readStringTag(parser, TAG_NMSG_URL);
                notificationMessage.setUrl(url);

            }
            else{
                XmlUtils.skip(parser);
            }
        }

        return notificationMessage;
    }

    /**
     * Same walk as readNotificationMessage but fills a ServiceMessage; SeverityLevelId goes into
     * the severity code and the Id and URL children are skipped.
     */
    private ServiceMessage readServiceMessage(XmlPullParser parser) throws IOException, XmlPullParserException{
        ServiceMessage serviceMessage = new ServiceMessage();

        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }

            String name = parser.getName();

            if(name.equals(TAG_NMESSAGE)){
                String message = XmlUtils.readStringTag(parser, TAG_NMESSAGE);
                serviceMessage.setText(message);

            }
            else if(name.equals(TAG_SHOW_IN_APP)){
                boolean showInApp = XmlUtils.readBooleanTag(parser, TAG_SHOW_IN_APP);
                serviceMessage.setShowInApp(showInApp);
            }

            else if(name.equals(TAG_NSEVERITY_ID)){
                int code = XmlUtils.readIntTag(parser, TAG_NSEVERITY_ID);
                serviceMessage.setSeverityCode(code);
            }
            else{
                XmlUtils.skip(parser);
            }
        }

        return serviceMessage;
    }

    /**
     * Reads one journey's legs and service messages; on a parse error it logs and still returns
     * whatever journey was built before the error, with the messages gathered so far.
     */
    private JourneyEntity readJourney(XmlPullParser parser){
        JourneyEntity journeyEntity = null;
        List<ServiceMessage> serviceMessages = new ArrayList<>();

        try {
            parser.require(XmlPullParser.START_TAG, null, TAG_JOURNEY);

            while(parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();

                // If a journey held two Legs elements, the later one would replace the journey
                // built from the first.
                if (name.equals(TAG_LEGS)) {
                    journeyEntity = readLegs(parser);
                } else if (name.equals(TAG_SERVICE_MESSAGES)){
                    serviceMessages.addAll(readServiceMessages(parser));
                } else {
                    XmlUtils.skip(parser);
                }
            }
        }catch(IOException | XmlPullParserException exception){
            mFirebaseAnalyticsProvider.logNext5ParsingError(exception.toString());
            exception.printStackTrace();
        }

        // Messages are attached only when legs produced a journey; otherwise the null result makes
        // readJourneys drop this journey and its messages together.
        if (journeyEntity != null) {
            journeyEntity.setServiceMessages(serviceMessages);
        }

        return journeyEntity;
    }

    /**
     * The first non-null leg creates the journey through its constructor and later ones are
     * appended, so for legs [invalid, A, B] the result is a journey built from A with B added;
     * with no valid leg it returns null.
     */
    private JourneyEntity readLegs(XmlPullParser parser){
        JourneyEntity journeyEntity = null;
        try {

            parser.require(XmlPullParser.START_TAG, null, TAG_LEGS);

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();

                if (name.equals(TAG_LEG)) {
                    LegEntity legEntity = readLeg(parser);

                    // The else branch still checks for null, because when journeyEntity already
                    // exists a null leg must be skipped rather than added.
                    if (journeyEntity == null && legEntity != null) {
                        journeyEntity = new JourneyEntity(legEntity);
                    } else {
                        if(legEntity != null) {
                            journeyEntity.addLeg(legEntity);
                        }
                    }
                } else {
                    XmlUtils.skip(parser);
                }
            }
        }catch(IOException | XmlPullParserException exception){
            mFirebaseAnalyticsProvider.logNext5ParsingError(exception.toString());
            exception.printStackTrace();
        }

        return journeyEntity;
    }

    /**
     * Builds one leg from its child tags with empty-string, zero and false defaults; it returns
     * null on a failed validation or any caught error, both logged to analytics.
     */
    private LegEntity readLeg(XmlPullParser parser){
        try {
            parser.require(XmlPullParser.START_TAG, null, TAG_LEG);

            String origin = "";
            String destination = "";
            String serviceIdentifier = "";
            String serviceType = "";
            String serviceDirection = "";
            String platform = "";
            String serviceDestination = "";
            String serviceDestinationCode = "";
            String serviceStatus = "";

            String consistType = "";
            String consistVehicles = "";
            int consistCount = 0;
            boolean isLiveConsistInfo = false;

            boolean isAccesibilityAvailable = false;
            int accessibilityCount =0;

            boolean isBikeSpacesAvailable = false;
            int bikeSpaceCount = 0;

            // Stays null rather than empty when the leg has no Messages child, and is passed to
            // LegEntity as is.
            List<ServiceMessage> serviceMessages = null;

            // Default to the current time, so a leg missing either time tag still gets a date
            // instead of null.
            Date arrivalTime = new Date();
            Date departureTime = new Date();

            CampaignEntity campaignEntity = null;

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();

                if (TAG_ARRIVAL_TIME.equals(name)) {
                    // Both time tags use the same pattern with no zone part, so interpretation of
                    // the zone is left to XmlUtils.readDateTag.
                    arrivalTime = XmlUtils.readDateTag(parser, name, "yyyy-MM-dd'T'HH:mm:ss");

                } else if (TAG_DEPARTURE_TIME.equals(name)) {
                    departureTime = XmlUtils.readDateTag(parser, name, "yyyy-MM-dd'T'HH:mm:ss");

                } else if (TAG_ORIGIN.equals(name)) {
                    origin = XmlUtils.readStringTag(parser, name);

                } else if (TAG_DESTINATION.equals(name)) {
                    destination = XmlUtils.readStringTag(parser, name);

                } else if (TAG_SERVICE_IDENTIFIER.equals(name)) {
                    serviceIdentifier = XmlUtils.readStringTag(parser, name);

                } else if (TAG_SERVICE_TYPE.equals(name)) {
                    serviceType = XmlUtils.readStringTag(parser, name);

                } else if (TAG_SERVICE_DIRECTION.equals(name)) {
                    serviceDirection = XmlUtils.readStringTag(parser, name);

                } else if (TAG_PLATFORM.equals(name)) {
                    platform = XmlUtils.readStringTag(parser, name);

                } else if (TAG_SERVICE_DESTINATION.equals(name)) {
                    serviceDestination = XmlUtils.readStringTag(parser, name);

                } else if (TAG_SERVICE_DESTINATION_CODE.equals(name)) {
                    serviceDestinationCode = XmlUtils.readStringTag(parser, name);

                } else if (TAG_SERVICE_STATUS.equals(name)) {
                    serviceStatus = XmlUtils.readStringTag(parser, name);

                } else if (TAG_SERVICE_MESSAGES.equals(name)) {
                    serviceMessages = readServiceMessages(parser);

                } else if (TAG_CONSIST_COUNT.equals(name) && parser.getAttributeValue("", ATTR_NIL) == null) {
                    consistCount = XmlUtils.readIntTag(parser, TAG_CONSIST_COUNT);

                } else if (TAG_CONSIST_TYPE.equals(name) && parser.getAttributeValue("", ATTR_NIL) == null) {
                    consistType = XmlUtils.readStringTag(parser, TAG_CONSIST_TYPE);

                } else if (TAG_CONSIST_VEHICLES.equals(name) && parser.getAttributeValue("", ATTR_NIL) == null) {
                    consistVehicles = XmlUtils.readStringTag(parser, TAG_CONSIST_VEHICLES);

                } else if (TAG_CONSIST_ISLIVE.equals(name)) {
                    isLiveConsistInfo = XmlUtils.readBooleanTag(parser, TAG_CONSIST_ISLIVE);

                } else if (TAG_ACCESSIBILITY_COUNT.equals(name)) {
                    accessibilityCount = XmlUtils.readIntTag(parser, name);

                } else if (TAG_BIKE_SPACE_COUNT.equals(name)) {
                    bikeSpaceCount = XmlUtils.readIntTag(parser, name);

                } else if (TAG_IS_ACCESSIBILITY_AVAILABLE.equals(name)) {
                    isAccesibilityAvailable = XmlUtils.readBooleanTag(parser, name);

                } else if (TAG_IS_BIKE_SPACES_AVAILABLE.equals(name)) {
                    isBikeSpacesAvailable = XmlUtils.readBooleanTag(parser, name);

                }else if(TAG_CAMPAIGN.equals(name)){
                    campaignEntity = readCampaignEntity(parser);
                }
                else {
                    XmlUtils.skip(parser);
                }
            }

            // Origin, destination and service type must all be non-empty for a leg to be built; if
            // serviceType were null the equals call would throw, which the catch below logs and
            // turns into a null leg.
            if(!"".equals(origin) && !"".equals(destination) && !serviceType.equals("")) {
                // The direction flag is true only for the exact text "Up"; any other value,
                // including an empty one, gives false.
                return new LegEntity(serviceIdentifier, departureTime, arrivalTime, origin, destination, serviceType, platform, serviceDirection.equals("Up"), serviceDestination, serviceDestinationCode, serviceMessages, serviceStatus, consistType, consistVehicles, consistCount, isLiveConsistInfo, isAccesibilityAvailable, accessibilityCount, isBikeSpacesAvailable, bikeSpaceCount, campaignEntity);
            }else{
                // The failed leg is reported with the fields read so far, and the method falls
                // through to return null.
                mFirebaseAnalyticsProvider.logFailedJourneyLegInit(origin, destination, serviceIdentifier, departureTime, arrivalTime);
            }
        }catch(XmlPullParserException | IOException |  NullPointerException exception){
            mFirebaseAnalyticsProvider.logNext5ParsingError(exception.toString());
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * Missing campaign children stay empty strings; on an error the exception is logged both to
     * analytics and through Timber, and null is returned.
     */
    private CampaignEntity readCampaignEntity(XmlPullParser parser) {

        CampaignEntity campaignEntity = null;

        try {
            parser.require(XmlPullParser.START_TAG, null, TAG_CAMPAIGN);

            String desc = "";
            String image = "";
            String url = "";
            String name = "";

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String tagName = parser.getName();

                if (TAG_CAMP_DESCRIPTION.equals(tagName)) {
                    desc = XmlUtils.readStringTag(parser, TAG_CAMP_DESCRIPTION);

                } else if (TAG_CAMP_IMAGE.equals(tagName)) {
                    image = XmlUtils.readStringTag(parser, TAG_CAMP_IMAGE);

                } else if (TAG_CAMP_INFO_URL.equals(tagName)) {
                    url = XmlUtils.readStringTag(parser, TAG_CAMP_INFO_URL);

                } else if (TAG_CAMP_NAME.equals(tagName)) {
                    name = XmlUtils.readStringTag(parser, TAG_CAMP_NAME);

                } else {
                    XmlUtils.skip(parser);
                }
            }

            // The constructor takes its values in the order description, image, url, name, which
            // differs from the order the tags are checked in.
            campaignEntity = new CampaignEntity(desc, image, url, name);

        }catch (XmlPullParserException | IOException | NullPointerException exception){
            mFirebaseAnalyticsProvider.logNext5ParsingError(exception.toString());
            Timber.e(exception, "Error when paring campaign entity");
        }

        return campaignEntity;
    }
}
