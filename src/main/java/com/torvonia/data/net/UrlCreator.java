/*
 * Builds service request urls from a Method and an environment flag. Disruption methods get the
 * admin base url with no credentials. Every other method gets the main base url followed by a
 * CallerID parameter and an AccessToken computed by HMAC from the caller id and the method key.
 * Each base url goes through applyServiceHost, so a system property can send requests to another
 * host.
 */
package com.torvonia.data.net;

import com.valrarix.utilities.CryptUtils;

public class UrlCreator {
    private static final boolean USE_AWS = true;
    private static final String BASE_ADMIN_URL = "https://api-servicestatus.railservice.example/Service";
    private static final String BASE_ADMIN_URL_UAT = "https://aws-uat-api-servicestatus.railservice.example/Service";
    private static final String BASE_URL = "https://api-jp.railservice.example/Service";
    private static final String BASE_URL_UAT = "https://aws-uat-api-jp.railservice.example/Service";

    private static final String SIGNATURE = "YOUR_SIGNATURE";
    private static final String SIGNATURE_UAT = "YOUR_SIGNATURE_UAT";
    private static final String CALLER_ID = "YOUR_CALLER_ID";
    private static final String CALLER_ID_UAT = "YOUR_CALLER_ID_UAT";

    /**
     * Query parameter prefixes that getUrl appends to non-disruption urls.
     */
    private static final String CALLER_ID_NAME = "CallerID=";
    private static final String ACCESS_TOKEN_NAME = "AccessToken=";

    /**
     * Each constant pairs a key, used both as HMAC input and to choose the disruption branch in
     * getUrl, with a path relative to the base url. getUrl leaves the %s and %b specifiers in
     * these paths unfilled.
     */
    public enum Method {
        GET_ALL_LOCATIONS("JP_GETLOCATIONS", "/VLineLocations.svc/web/GetAllLocations"),
        GET_NEXT_5("JP_GETNEXTPREVIOUS5JOURNEYS", "/VLineServices.svc/web/GetNextPrevious5Journeys?LocationName=%s&DestinationName=%s&hasPrevious=%b"),
        GET_JOURNEY_STOPS("JP_GETJOURNEYSTOPS", "/VLineServices.svc/web/GetJourneyStops?LocationName=%s&DestinationName=%s&originDepartureTime=%s&originServiceIdentifier=%s"),
        GET_PLATFORM_DEPART("JP_GETPLATFORMDEPARTURES", "/VLinePlatformServices.svc/web/GetPlatformDepartures?LocationName=Melbourne,%20Southern%20Cross&Direction=D&minutes=30"),
        GET_PLATFORM_ARRIVAL("JP_GETPLATFORMARRIVALS", "/VLinePlatformServices.svc/web/GetPlatformArrivals?LocationName=Melbourne,%20Southern%20Cross&Direction=U&minutes=30"),
        GET_LIVE_DISRUPTIONS("JP_GETLIVEDISRUPTIONS", "/VLineService.svc/web/GetPublishedLiveDisruptions?LineCode=%s"),
        GET_PLANNED_DISRUPTIONS("JP_GETPLANNEDDISRUPTIONS", "/VLineService.svc/web/GetPublishedPlannedDisruptions?LineCode=%s&MaximumDays=14&IncludeProposed=true");

        private String key;
        private String url;

        Method(String key, String url) {
            this.key = key;
            this.url = url;
        }
    }

    /**
     * useUat chooses between the UAT and production base url, caller id and signature.
     */
    public static String getUrl(Method method, boolean useUat) {
        String baseAdminUrl = applyServiceHost(useUat ? BASE_ADMIN_URL_UAT : BASE_ADMIN_URL);
        // Disruption urls are just the admin base plus the path, with no caller id or access
        // token.
        if (method.key.equals(Method.GET_LIVE_DISRUPTIONS.key) || method.key.equals(Method.GET_PLANNED_DISRUPTIONS.key)) {
            return baseAdminUrl + method.url;
        }

        String baseUrl = applyServiceHost(useUat ? BASE_URL_UAT : BASE_URL);
        String callerId = useUat ? CALLER_ID_UAT : CALLER_ID;
        String signature = useUat ? SIGNATURE_UAT : SIGNATURE;

        // CryptUtils.getMacHash receives the algorithm name HmacSHA1, the caller id followed by
        // the method key, and the signature, so the token differs for each method and each
        // environment.
        String accessToken = CryptUtils.getMacHash("HmacSHA1", callerId + method.key, signature);

        // only the locations url has no query string of its own
        char glue = method == Method.GET_ALL_LOCATIONS ? '?' : '&';

        // For GET_NEXT_5 this gives base + path + "&CallerID=" + caller id + "&AccessToken=" +
        // token, following the path's own query.
        return baseUrl + method.url + glue + CALLER_ID_NAME + callerId + '&' + ACCESS_TOKEN_NAME + accessToken;
    }

    /**
     * With the system property railservice.url set (e.g. http://127.0.0.1:8099, the local rail
     * service stand-in), returns url with that value in place of its scheme and host. Unset or
     * empty, url is returned unchanged.
     */
    public static String applyServiceHost(String url) {
        String serviceUrl = System.getProperty("railservice.url");
        return serviceUrl == null || serviceUrl.isEmpty() ? url : serviceUrl.replaceAll("/+$", "") + url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]*", "");
    }
}
