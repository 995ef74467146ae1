/*
 * Wraps a FirebaseAnalytics instance and turns each API request or parsing failure into one logged
 * event carrying a Bundle of parameters. The nested Events, Keys and Values objects hold every
 * event name, parameter key and fixed value the log methods use. Each method builds a fresh
 * Bundle, fills it and passes it to logEvent. Free-text error strings and routes go through
 * splitLongStrings, so they appear under numbered keys rather than the bare key.
 */
package com.torvonia.data

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.valrarix.utilities.DateUtils

import java.util.Date

class FirebaseAnalyticsProvider(private val firebaseAnalytics: FirebaseAnalytics) {
    companion object {
        /**
         * Event names passed as the first argument of logEvent; each log method uses exactly one
         * of them.
         */
        object Events {
            const val NEXT5_API_REQUEST = "api_nextprev5journey_request"
            const val NEXT5_XML_PARSE_ERROR = "error_nextprev5_xmlparser"
            const val EMPTY_NEXT5_JOURNEYS = "empty_nextprev5_nextjourneys"
            const val JOURNEY_LEG_INIT_FAILED = "init_failed_nextprev5_journeyleg"
            const val JOURNEY_STOPS_API_REQUEST = "api_next5stops_request"
            const val JOURNEY_STOPS_XML_PARSE_ERROR = "error_next5stops_xmlparser"
            const val PLATFORM_SERVICES_XML_PARSE_ERROR = "error_platformservices_xmlparser"
            const val GET_ALL_LOCATIONS_XML_PARSE_ERROR = "error_getalllocations_xmlparser"
            const val DISRUPTION_API_REQUEST = "api_disruption_request"
            const val DISRUPTION_XML_PARSE_ERROR = "error_disruption_xmlparser"
            const val NETWORK_ERROR = "network_error"
        }

        object Values {
            const val ERROR_PARSING_DATE = "error parsing date"
            const val DEPARTURES = "departures"
            const val ARRIVALS = "arrivals"
        }

        /**
         * PARSED_ERROR and API_ROUTE are only ever used as prefixes, because splitLongStrings
         * appends 0, 1 or 2 to them.
         */
        object Keys {
            const val PARSED_ERROR = "parsed_error"
            const val ORIGIN = "origin"
            const val DESTINATION = "destination"
            const val HAS_PREVIOUS = "has_previous"
            const val DEPARTURE_DATE = "departure_date"
            const val ARRIVAL_DATE = "arrival_date"
            const val SERVICE_ID = "service_id"
            const val OTHER_ERROR = "other_error"
            const val LINE_CODE = "line_code"
            const val DISRUPTION_TYPE = "disruption_type"
            const val API_ROUTE = "api_route"
            const val STATUS_CODE = "status_code"
            const val SCHEDULE_TYPE = "schedule_type"
        }
    }

    /**
     * The label, not the enum name, becomes the disruption_type value, so Planned is logged as
     * planned.
     */
    enum class DisruptionType(private val label: String) {
        Live("live"),
        Planned("planned");

        override fun toString() = label
    }

    /**
     * The route is chunked, so a 130-character route is logged as api_route0 (100 characters) and
     * api_route1 (30 characters).
     */
    fun logNetworkError(apiRoute: String, statusCode: Int) {
        val bundle = Bundle()
        bundle.splitLongStrings(Keys.API_ROUTE, apiRoute)
        bundle.putInt(Keys.STATUS_CODE, statusCode)
        firebaseAnalytics.logEvent(Events.NETWORK_ERROR, bundle)
    }

    fun logNext5ApiRequest(origin: String, destination: String, hasPrevious: Boolean) {
        val bundle = Bundle()
        bundle.putString(Keys.ORIGIN, origin)
        bundle.putString(Keys.DESTINATION, destination)
        bundle.putBoolean(Keys.HAS_PREVIOUS, hasPrevious)
        firebaseAnalytics.logEvent(Events.NEXT5_API_REQUEST, bundle)
    }

    fun logNext5ParsingError(parsedError: String) {
        val bundle = Bundle()
        bundle.splitLongStrings(Keys.PARSED_ERROR, parsedError)
        firebaseAnalytics.logEvent(Events.NEXT5_XML_PARSE_ERROR, bundle)
    }

    fun logNext5EntityWithEmptyJourneys(origin: String, destination: String) {
        val bundle = Bundle()
        bundle.putString(Keys.ORIGIN, origin)
        bundle.putString(Keys.DESTINATION, destination)
        firebaseAnalytics.logEvent(Events.EMPTY_NEXT5_JOURNEYS, bundle)
    }

    /**
     * Null or empty text arguments are logged as nil, so the three text keys are always present.
     * Both dates share one try block: if formatting the arrival date throws, departure_date is
     * already in the bundle and other_error is added beside it; if the departure date throws,
     * neither date is logged. The event is logged either way.
     */
    fun logFailedJourneyLegInit(origin: String?, destination: String?, serviceId: String?, departureDate: Date?, arrivalDate: Date?) {
        val bundle = Bundle()
        bundle.putString(Keys.ORIGIN, emptyOrNullToNil(origin))
        bundle.putString(Keys.DESTINATION, emptyOrNullToNil(destination))
        bundle.putString(Keys.SERVICE_ID, emptyOrNullToNil(serviceId))
        try {
            bundle.putString(Keys.DEPARTURE_DATE, DateUtils.ToString(departureDate, "dd-MMM-yyyy hh:mm:ss a"))
            bundle.putString(Keys.ARRIVAL_DATE, DateUtils.ToString(arrivalDate, "dd-MMM-yyyy hh:mm:ss a"))
        } catch (e: Exception) {
            bundle.putString(Keys.OTHER_ERROR, Values.ERROR_PARSING_DATE)
        }
        firebaseAnalytics.logEvent(Events.JOURNEY_LEG_INIT_FAILED, bundle)
    }

    fun logDisruptionApiRequest(lineCode: String, disruptionType: DisruptionType) {
        val bundle = Bundle()
        bundle.putString(Keys.LINE_CODE, lineCode)
        bundle.putString(Keys.DISRUPTION_TYPE, disruptionType.toString())
        firebaseAnalytics.logEvent(Events.DISRUPTION_API_REQUEST, bundle)
    }

    fun logDisruptionXmlParsingError(parsedError: String) {
        val bundle = Bundle()
        bundle.splitLongStrings(Keys.PARSED_ERROR, parsedError)
        firebaseAnalytics.logEvent(Events.DISRUPTION_XML_PARSE_ERROR, bundle)
    }

    fun logJourneyStopsRequest(requestOrigin: String, requestDestination: String, serviceId: String) {
        val bundle = Bundle()
        bundle.putString(Keys.ORIGIN, requestOrigin)
        bundle.putString(Keys.DESTINATION, requestDestination)
        bundle.putString(Keys.SERVICE_ID, serviceId)
        firebaseAnalytics.logEvent(Events.JOURNEY_STOPS_API_REQUEST, bundle)
    }

    fun logJourneyStopsParsingError(parsedError: String) {
        val bundle = Bundle()
        bundle.splitLongStrings(Keys.PARSED_ERROR, parsedError)
        firebaseAnalytics.logEvent(Events.JOURNEY_STOPS_XML_PARSE_ERROR, bundle)
    }

    /**
     * isDeparture only chooses the schedule_type value: true gives departures, false gives
     * arrivals.
     */
    fun logPlatformServiceParsingError(parsedError: String, isDeparture: Boolean) {
        val bundle = Bundle()
        bundle.splitLongStrings(Keys.PARSED_ERROR, parsedError)
        bundle.putString(Keys.SCHEDULE_TYPE, if (isDeparture) Values.DEPARTURES else Values.ARRIVALS)
        firebaseAnalytics.logEvent(Events.PLATFORM_SERVICES_XML_PARSE_ERROR, bundle)
    }

    fun logGetAllLocationsParsingError(parsedError: String) {
        val bundle = Bundle()
        bundle.splitLongStrings(Keys.PARSED_ERROR, parsedError)
        firebaseAnalytics.logEvent(Events.GET_ALL_LOCATIONS_XML_PARSE_ERROR, bundle)
    }

    /**
     * Only null or "" become "nil"; a blank string such as " " passes through unchanged.
     */
    private fun emptyOrNullToNil(str: String?): String? {
        if (str.isNullOrEmpty()) {
            return "nil"
        }
        return str
    }

    // Stores up to three 100-character chunks under eventKey0, eventKey1, eventKey2
    private fun Bundle.splitLongStrings(eventKey: String, string: String): Bundle {
        // A 250-character string gives eventKey0 and eventKey1 with 100 characters each and
        // eventKey2 with 50; a 350-character string loses its last 50 characters, and an empty
        // string adds no key at all.
        string.chunked(100).take(3).forEachIndexed { index, value ->
            this.putString("$eventKey$index", value)
        }
        return this
    }
}
