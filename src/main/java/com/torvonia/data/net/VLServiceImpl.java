/*
 * Fetches transit data as XML from URLs built by UrlCreator, for locations, line disruptions and
 * the next five departures between two stops. Two calling styles sit side by side: the callback
 * methods start AsyncTask subclasses, while the Single and Flowable methods wrap the same blocking
 * DownloadUtils calls for RxJava and do nothing until subscribed. Every request passes the static
 * IS_UAT flag to UrlCreator.getUrl, and each disruption or next-5 request is logged to
 * FirebaseAnalyticsProvider before it is sent. Failed next-5 lookups become placeholder
 * Next5Entity objects tagged with the favourite id, so a result can still be matched to its
 * favourite.
 */
package com.torvonia.data.net;

import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.torvonia.data.FirebaseAnalyticsProvider;
import com.torvonia.data.net.parser.DisruptionParser;
import com.torvonia.data.net.parser.Next5Parser;
import com.torvonia.data.source.disruption.DisruptionEntity;
import com.torvonia.data.source.favourite.FavouriteEntity;
import com.torvonia.data.source.next5.Next5Entity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParserException;

public class VLServiceImpl implements VLService {

    /**
     * Static so the static nested tasks can read it without an outer instance; each constructor
     * call overwrites it for every instance, so the last instance built decides which flag all
     * later requests pass to UrlCreator.getUrl.
     */
    private static boolean IS_UAT;

    private AssetManager assets;
    private FirebaseAnalyticsProvider firebaseAnalyticsProvider;

    public VLServiceImpl(boolean isUat, AssetManager assets, FirebaseAnalyticsProvider firebaseAnalyticsProvider) {
        IS_UAT = isUat;
        this.assets = assets;
        this.firebaseAnalyticsProvider = firebaseAnalyticsProvider;
    }

    @Override
    public void getAllLocations(GetAllLocationsCallback getAllLocationsCallback) {
        // The raw XML, which may be null, reaches the callback through onPostExecute.
        new GetAllLocations(getAllLocationsCallback).execute();
    }

    @Override
    public void getDisruptions(String lineCode, GetDisruptionsCallback getDisruptionsCallback) {
        // The line code travels as the execute argument and is read back as params[0].
        new GetDisruptions(getDisruptionsCallback, firebaseAnalyticsProvider).execute(lineCode);
    }

    @Override
    public Single<List<DisruptionEntity>> getDisruptions(final String lineCode) {
        // Runs only when the Single is subscribed, on the subscribing thread; live disruptions are
        // downloaded first, then planned, each logged just before its download.
        Callable<List<DisruptionEntity>> getLineDisruptions = () -> {
            String liveUrl = String.format(UrlCreator.getUrl(UrlCreator.Method.GET_LIVE_DISRUPTIONS, IS_UAT), lineCode);
            firebaseAnalyticsProvider.logDisruptionApiRequest(lineCode, FirebaseAnalyticsProvider.DisruptionType.Live);
            String liveXml = DownloadUtils.getDataFromUrl(liveUrl, null);

            String plannedUrl = String.format(UrlCreator.getUrl(UrlCreator.Method.GET_PLANNED_DISRUPTIONS, IS_UAT), lineCode);
            firebaseAnalyticsProvider.logDisruptionApiRequest(lineCode, FirebaseAnalyticsProvider.DisruptionType.Planned);
            String plannedXml = DownloadUtils.getDataFromUrl(plannedUrl, null);

            // If either response is null or empty, neither is parsed and the callable returns
            // null, which RxJava 2 reports as a NullPointerException error instead of a value.
            if (liveXml == null || liveXml.isEmpty() || plannedXml == null || plannedXml.isEmpty()) {
                return null;
            }

            List<DisruptionEntity> disruptions = new ArrayList<>();
            List<DisruptionEntity> liveDisruptions = DisruptionParser.parse(liveXml);
            List<DisruptionEntity> plannedDisruptions = DisruptionParser.parse(plannedXml);

            // Live disruptions come first in the result, then planned ones, each in parser order.
            disruptions.addAll(liveDisruptions);
            disruptions.addAll(plannedDisruptions);

            return disruptions;
        };
        return Single.fromCallable(getLineDisruptions);
    }

    @Override
    public void getAllDisruptions(List<String> lineCodes, GetAllDisruptionsCallback getAllDisruptionsCallback) {
        // The task copies lineCodes in its constructor, so later changes to the caller's list do
        // not alter which lines are fetched.
        new GetAllDisruptions(lineCodes, getAllDisruptionsCallback, firebaseAnalyticsProvider).execute();
    }

    @Override
    public void getNext5(String origin, String destination, GetNext5Callback getNext5Callback) {
        // Logged on the calling thread before the task starts, with the names as given, before
        // GetNext5 encodes them.
        firebaseAnalyticsProvider.logNext5ApiRequest(origin, destination, true);
        new GetNext5(origin, destination, getNext5Callback).execute();
    }

    @Override
    public Single<Next5Entity> getNext5(final FavouriteEntity favouriteEntity) {
        // Names are percent-encoded as query values. For example, "Glen Ross" becomes
        // "Glen%20Ross".
        final String origin = Uri.encode(favouriteEntity.getOrigin());
        final String destination = Uri.encode(favouriteEntity.getDestination());
        // Always true; it fills the third placeholder of the next-5 URL template.
        final Boolean includeTimetabledForToday = true;

        Callable<Next5Entity> getSingleFavourite = () -> {
            // The template is filled with origin, destination and the flag, in that order.
            String next5Url = String.format(UrlCreator.getUrl(UrlCreator.Method.GET_NEXT_5, IS_UAT),
                    origin,
                    destination,
                    includeTimetabledForToday);

            // Analytics gets the raw names, not the encoded forms used in the URL.
            firebaseAnalyticsProvider.logNext5ApiRequest(favouriteEntity.getOrigin(), favouriteEntity.getDestination(), includeTimetabledForToday);
            String next5Xml = DownloadUtils.getDataFromUrl(next5Url, null);

            // A null or empty response is not parsed; the else branch returns a placeholder
            // instead.
            if (next5Xml != null && !next5Xml.isEmpty()) {
                Next5Entity next5Entity;

                try {
                    next5Entity = Next5Parser.parse(next5Xml, favouriteEntity.getOrigin(), favouriteEntity.getDestination());
                } catch (IOException | XmlPullParserException e) {
                    // A parse failure gives the same placeholder and message as an empty download.
                    next5Entity = generateNext5WithError(favouriteEntity.getId(), "Network connection timeout.");
                    return next5Entity;
                }

                // A null parse result is returned as is, and becomes an error on the Single.
                if (next5Entity != null) {
                    //Connect next5entity with FavouriteEntity id
                    next5Entity.setFavId(favouriteEntity.getId());
                }
                return next5Entity;
            } else {
                return generateNext5WithError(favouriteEntity.getId(), "Network connection timeout.");
            }
        };

        return Single.fromCallable(getSingleFavourite);
    }

    @Override
    public Flowable<Next5Entity> getNext5s(List<FavouriteEntity> favouriteDbList) {
        // The whole loop runs inside subscribe, downloading one favourite at a time in list order;
        // each favourite that completes without a thrown exception emits one entity, real or
        // placeholder, before the next starts.
        return Flowable.fromPublisher(subscriber -> {
            Next5Entity next5Entity;

            for (FavouriteEntity favouriteEntity: favouriteDbList) {
                // A favourite without an origin or destination gets a placeholder at once, with no
                // request and no analytics event.
                if (favouriteEntity.getOrigin() == null || favouriteEntity.getDestination() == null) {
                    next5Entity = generateNext5WithError(favouriteEntity.getId(), "Network connection timeout.");
                    subscriber.onNext(next5Entity);
                    continue;
                }

                String origin = Uri.encode(favouriteEntity.getOrigin());
                String destination = Uri.encode(favouriteEntity.getDestination());
                Boolean includeTimetabledForToday = true;

                // Rebuilt for each favourite, so a constructor call that changes IS_UAT mid-loop
                // affects later favourites.
                String next5Url = UrlCreator.getUrl(UrlCreator.Method.GET_NEXT_5, IS_UAT);
                next5Url = String.format(next5Url, origin, destination, includeTimetabledForToday);

                firebaseAnalyticsProvider.logNext5ApiRequest(favouriteEntity.getOrigin(), favouriteEntity.getDestination(), includeTimetabledForToday);
                String next5Xml = DownloadUtils.getDataFromUrl(next5Url, null);

                if (next5Xml != null && !next5Xml.isEmpty()) {
                    try {
                        next5Entity = Next5Parser.parse(next5Xml, favouriteEntity.getOrigin(), favouriteEntity.getDestination());
                    } catch (IOException | XmlPullParserException e) {
                        next5Entity = generateNext5WithError(favouriteEntity.getId(), "Network connection timeout.");
                        subscriber.onNext(next5Entity);
                        continue;
                    }

                    // Unlike the Single version, a null parse result is swapped for a placeholder,
                    // so onNext never receives null.
                    if (next5Entity != null) {
                        //Connect next5entity with FavouriteEntity id
                        next5Entity.setFavId(favouriteEntity.getId());
                    } else {
                        next5Entity = generateNext5WithError(favouriteEntity.getId(), "Network connection timeout.");
                    }
                } else {
                    next5Entity = generateNext5WithError(favouriteEntity.getId(), "Network connection timeout.");
                }

                subscriber.onNext(next5Entity);
            }

            // Completion is signalled only after every favourite has been emitted.
            subscriber.onComplete();
        });
    }

    /**
     * Builds an empty Next5Entity carrying only the favourite id; subscribers match it to its
     * favourite by that id.
     */
    private Next5Entity generateNext5WithError(int id, String errText) {
        Next5Entity next5Entity = new Next5Entity();
        next5Entity.setFavId(id);
        return next5Entity;
    }

    /**
     * Reads the asset fake_data.xml as UTF-8 and joins its lines with no separator, so line breaks
     * are dropped; on an IOException the stack trace is printed and whatever was read so far is
     * returned.
     */
    private String readFromAssets() {
        StringBuilder body = new StringBuilder();
        try {
            InputStream inputStream = assets.open("fake_data.xml");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream, StandardCharsets.UTF_8));

            String nextLine;
            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
            }

            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return body.toString();
    }

    /**
     * Downloads the locations XML on a worker thread and passes the raw text, possibly null, to
     * the callback on the main thread.
     */
    private static class GetAllLocations extends AsyncTask<Void, Void, String> {
        private GetAllLocationsCallback callback;

        GetAllLocations(GetAllLocationsCallback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = UrlCreator.getUrl(UrlCreator.Method.GET_ALL_LOCATIONS, IS_UAT);
            return DownloadUtils.getDataFromUrl(url, null);
        }

        @Override
        protected void onPostExecute(String locationsXml) {
            callback.gotLocations(locationsXml);
            // Dropped after delivery so the finished task holds no reference to the listener.
            callback = null;
        }
    }

    /**
     * Unlike GetAllLocations, the callback is called inside doInBackground, so gotDisruptions runs
     * on the worker thread with raw, unparsed XML strings that may be null.
     */
    private static class GetDisruptions extends AsyncTask<String, Void, Void> {
        private GetDisruptionsCallback callback;
        private String lineCode;

        private FirebaseAnalyticsProvider firebaseAnalyticsProvider;

        GetDisruptions(GetDisruptionsCallback callback, FirebaseAnalyticsProvider firebaseAnalyticsProvider) {
            this.callback = callback;
            this.firebaseAnalyticsProvider = firebaseAnalyticsProvider;
        }

        @Override
        protected Void doInBackground(String... params) {
            lineCode = params[0];

            String liveUrl = UrlCreator.getUrl(UrlCreator.Method.GET_LIVE_DISRUPTIONS, IS_UAT);
            liveUrl = String.format(liveUrl, lineCode);
            firebaseAnalyticsProvider.logDisruptionApiRequest(lineCode, FirebaseAnalyticsProvider.DisruptionType.Live);
            String liveXml = DownloadUtils.getDataFromUrl(liveUrl, null);

            String plannedUrl = UrlCreator.getUrl(UrlCreator.Method.GET_PLANNED_DISRUPTIONS, IS_UAT);
            plannedUrl = String.format(plannedUrl, lineCode);
            firebaseAnalyticsProvider.logDisruptionApiRequest(lineCode, FirebaseAnalyticsProvider.DisruptionType.Planned);
            String plannedXml = DownloadUtils.getDataFromUrl(plannedUrl, null);

            // Called once, after both downloads have finished, with both responses.
            callback.gotDisruptions(lineCode, liveXml, plannedXml);
            callback = null;
            return null;
        }
    }

    /**
     * For each line in order, fetches live then planned disruptions, parses them with the line
     * code, and hands one combined list, possibly empty, to the callback on the worker thread.
     */
    private static class GetAllDisruptions extends AsyncTask<Void, Void, Void> {
        private GetAllDisruptionsCallback callback;
        private List<String> lineCodes;

        private FirebaseAnalyticsProvider firebaseAnalyticsProvider;

        GetAllDisruptions(List<String> lineCodes, GetAllDisruptionsCallback callback, FirebaseAnalyticsProvider firebaseAnalyticsProvider) {
            // Copied so the task reads its own list in the background.
            this.lineCodes = new ArrayList<>(lineCodes);
            this.callback = callback;
            this.firebaseAnalyticsProvider = firebaseAnalyticsProvider;
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<DisruptionEntity> disruptions = new ArrayList<>();
            for (String lineCode : lineCodes) {
                String liveUrl = UrlCreator.getUrl(UrlCreator.Method.GET_LIVE_DISRUPTIONS, IS_UAT);
                liveUrl = String.format(liveUrl, lineCode);
                firebaseAnalyticsProvider.logDisruptionApiRequest(lineCode, FirebaseAnalyticsProvider.DisruptionType.Live);
                String liveXml = DownloadUtils.getDataFromUrl(liveUrl, null);
                List<DisruptionEntity> liveDisruptions = DisruptionParser.parse(liveXml, lineCode);
                // Null or empty parse results add nothing; for two lines where only the second has
                // live items, the list holds just those items, followed by any planned ones for
                // that line.
                if (liveDisruptions != null && !liveDisruptions.isEmpty()) {
                    disruptions.addAll(DisruptionParser.parse(liveXml, lineCode));
                }


                String plannedUrl = UrlCreator.getUrl(UrlCreator.Method.GET_PLANNED_DISRUPTIONS, IS_UAT);
                plannedUrl = String.format(plannedUrl, lineCode);
                firebaseAnalyticsProvider.logDisruptionApiRequest(lineCode, FirebaseAnalyticsProvider.DisruptionType.Planned);
                String plannedXml = DownloadUtils.getDataFromUrl(plannedUrl, null);

                // The planned response is parsed only when non-null.
                if (plannedXml != null) {
                    List<DisruptionEntity> plannedDisruptions = DisruptionParser.parse(plannedXml, lineCode);
                    if (plannedDisruptions != null && !plannedDisruptions.isEmpty()) {
                        disruptions.addAll(DisruptionParser.parse(plannedXml, lineCode));
                    }
                }
            }
            // Called once, after every line has been fetched, and the callback field is kept
            // afterwards.
            callback.gotDisruptions(disruptions);
            return null;
        }
    }

    /**
     * Encodes both names once in its constructor, downloads on a worker thread, and delivers the
     * raw XML, possibly null, to the callback on the main thread.
     */
    private static class GetNext5 extends AsyncTask<Void, Void, String> {
        private GetNext5Callback callback;
        private String origin, destination;

        GetNext5(String origin, String destination, GetNext5Callback callback) {
            // Percent-encoded as query values, as elsewhere.
            this.origin = Uri.encode(origin);
            this.destination = Uri.encode(destination);
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = UrlCreator.getUrl(UrlCreator.Method.GET_NEXT_5, IS_UAT);

            // Always true, matching the RxJava variants, so every next-5 path requests today's
            // timetabled services.
            boolean includeTimetabledForToday = true;

            // Filled in the same order as elsewhere: origin, destination, flag.
            url = String.format(url, origin, destination, includeTimetabledForToday);

            return DownloadUtils.getDataFromUrl(url, null);
        }

        @Override
        protected void onPostExecute(String next5Xml) {
            callback.gotNext5(next5Xml);
        }
    }
}
