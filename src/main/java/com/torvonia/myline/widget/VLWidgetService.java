package com.torvonia.myline.widget;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.SpannableString;
import android.util.Pair;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.torvonia.data.StopRepository;
import com.torvonia.data.net.DownloadUtils;
import com.torvonia.data.net.UrlCreator;
import com.torvonia.data.net.parser.Next5Parser;
import com.torvonia.data.source.favourite.FavouriteDao;
import com.torvonia.data.source.favourite.FavouriteEntity;
import com.torvonia.data.source.next5.Next5Entity;
import com.torvonia.data.source.stop.StopEntity;
import com.torvonia.myline.R;
import com.torvonia.myline.model.Next5;
import com.torvonia.myline.utils.Application;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

public class VLWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        final Application app = (Application) getApplication();

        return new VLRemoteViewsFactory(getApplicationContext(), intent, app.getDatabase().favouriteDao(),
                app.getStopRepository(), app.isUat());
    }

    /**
     * Supplies one row per favourite marked for the widget, nearest first when a location is
     * known. Rows are built on demand, so each row makes its own Next5 download.
     */
    class VLRemoteViewsFactory implements RemoteViewsFactory {
        private Context context;

        private Location currentLocation;

        private final FavouriteDao favouriteDao;
        private final StopRepository stopRepository;
        private final boolean isUat;

        private List<FavouriteEntity> favs;

        VLRemoteViewsFactory(Context context, Intent intent, FavouriteDao favouriteDao,
                             StopRepository stopRepository, boolean isUat) {
            this.context = context;

            this.favouriteDao = favouriteDao;
            this.stopRepository = stopRepository;
            this.isUat = isUat;

            favs = new ArrayList<>();
        }

        /**
         * <p>
         * Called when your factory is first constructed. The same factory may be shared across
         * multiple RemoteViewAdapters depending on the intent passed.
         * </p>
         */
        @Override
        public void onCreate() {

            Timber.e("onCreate!");
        }

        /**
         * <p>
         * Called when notifyDataSetChanged() is triggered on the remote adapter. This allows a
         * RemoteViewsFactory to respond to data changes by updating any internal references.
         * </p>
         *
         * <p>
         * Note: expensive tasks can be safely performed synchronously within this method. In the
         * interim, the old data will be displayed within the widget.
         * </p>
         *
         * @see AppWidgetManager#notifyAppWidgetViewDataChanged(int[], int)
         */
        @Override
        public void onDataSetChanged() {

            Timber.e("onDataSetChanged!");

            // The location must be read before the favourites are loaded, because getFavsForWidget
            // sorts by this field. With a null location the favourites keep the order the DAO
            // returned.
            currentLocation = ((Application) getApplication()).getCurrentLocation();

            // Clearing and refilling the same list keeps getCount and getViewAt in step with the
            // latest query, including when it returns nothing.
            favs.clear();
            favs.addAll(getFavsForWidget());
        }

        /**
         * <p>
         * Called when the last RemoteViewsAdapter that is associated with this factory is
         * unbound.
         * </p>
         */
        @Override
        public void onDestroy() {

            Timber.e("onDestroy!");
            favs.clear();
        }

        /**
         * The number of rows to display.
         *
         * @return Current count of the data set.
         */
        @Override
        public int getCount() {

            return favs.size();
        }

        /**
         * Load the view.
         *
         * @param position Position of the view to be loaded.
         * @return The view at the position.
         */
        @Override
        public RemoteViews getViewAt(int position) {
            // The list can be emptied by onDestroy or shrink on a refresh while the host still
            // asks for an old position. Returning null here avoids indexing past the end.
            if (favs.isEmpty() || position >= favs.size()) { return null; }

            // This download runs on every bind of this row, not once per refresh. A null result
            // falls through to the no-service layout.
            Next5 next = downloadNext5(favs.get(position));

            RemoteViews remoteView =
                    new RemoteViews(context.getPackageName(), R.layout.listrow_widget_service);

            if (next != null && !next.getNext5Journey().isEmpty()) {
                remoteView.setViewVisibility(R.id.widget_service_container, View.VISIBLE);
                remoteView.setViewVisibility(R.id.widget_no_service, View.INVISIBLE);

                remoteView.setTextViewText(R.id.widget_next5_title, next.getLabelForWidget());
                remoteView
                        .setImageViewResource(R.id.widget_next5_type_icon, next.getServiceTypeResIdForWidget());

                // Platform and leaving time come from the first journey only. The emptiness check
                // above guarantees that it exists.
                SpannableString platform = next.getNext5Journey().get(0).getPlatformStr();
                if (platform != null && platform.length() >= 1) {
                    remoteView.setTextViewText(R.id.widget_next5_platform, platform);
                    remoteView.setViewVisibility(R.id.widget_next5_platform, View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the platform's space, so rows with and
                    // without a platform lay out the same.
                    remoteView.setViewVisibility(R.id.widget_next5_platform, View.INVISIBLE);
                }

                Pair<String, String> leavingTimeAndTimeUnit =
                        next.getNext5Journey().get(0).getLeavingTimeAndTimeUnit();
                remoteView.setTextViewText(R.id.widget_next5_time_text, leavingTimeAndTimeUnit.first);
                remoteView
                        .setTextViewText(R.id.widget_next5_time_unit_text, leavingTimeAndTimeUnit.second);

                Next5.WidgetDeparteureDetails details = next.getDepartureDetailForWidget(context);

                remoteView.setTextViewText(R.id.widget_current_details, details.current);

                // A code of 0 means there is no image resource, so the icon is removed with GONE
                // instead of being set.
                if (details.currentCode != 0) {
                    remoteView.setViewVisibility(R.id.widget_current_servicecode, View.VISIBLE);
                    remoteView.setImageViewResource(R.id.widget_current_servicecode, details.currentCode);
                } else {
                    remoteView.setViewVisibility(R.id.widget_current_servicecode, View.GONE);
                }

                if (details.next != null && !details.next.isEmpty()) {
                    remoteView.setViewVisibility(R.id.widget_next_details, View.VISIBLE);
                    remoteView.setTextViewText(R.id.widget_next_details, details.next);
                } else {
                    remoteView.setViewVisibility(R.id.widget_next_details, View.GONE);
                }

                if (details.nextCode != 0) {
                    remoteView.setViewVisibility(R.id.widget_next_servicecode, View.VISIBLE);
                    remoteView.setImageViewResource(R.id.widget_next_servicecode, details.nextCode);
                } else {
                    remoteView.setViewVisibility(R.id.widget_next_servicecode, View.GONE);
                }

            } else {
                remoteView.setViewVisibility(R.id.widget_service_container, View.INVISIBLE);
                remoteView.setViewVisibility(R.id.widget_no_service, View.VISIBLE);
            }

            // An empty fill-in intent adds no extras, so a tap on any row fires the list's click
            // template unchanged.
            remoteView.setOnClickFillInIntent(R.id.widget_list_row, new Intent());

            return remoteView;
        }

        /**
         * This allows for the use of a custom loading view which appears between the time that
         * {@link #getViewAt(int)} is called and returns. If null is returned, a default loading
         * view will be used.
         *
         * @return The RemoteViews representing the desired loading view.
         */
        @Override
        public RemoteViews getLoadingView() {
            return new RemoteViews(context.getPackageName(), R.layout.listrow_widget_loading);
        }

        /**
         * @param position The position of the item within the Adapter's data set whose row id we want.
         * @return The id of the item at the specified position.
         */
        @Override
        public long getItemId(int position) {
            // Ids are plain positions and hasStableIds returns false, so an id does not follow a
            // favourite across refreshes.
            return position;
        }

        /**
         * Query if the item id is stable. ListView base *most* of its functions on the position of items,
         * not on their ids (e.g. onItemClick), so these IDs can be anything you want. For safety, make
         * yours stable.
         *
         * @return True if the items identifier won't change, e.g. if you have the databases command's
         * id.
         * @see #getItemId(int)
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * @return The view type count, 1.
         */
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        private List<FavouriteEntity> getFavsForWidget() {
            List<FavouriteEntity> favs = favouriteDao.getAll();
            List<FavouriteEntity> favsForWidget = new ArrayList<>();
            if (favs != null && !favs.isEmpty()) {
                for (FavouriteEntity fav : favs) {
                    if (fav.isDisplayInWidget()) {
                        StopEntity stop = stopRepository.getStop(fav.getLineCode(), fav.getOrigin());
                        // A favourite whose stop is not found is still shown, but keeps whatever
                        // location it already had, which may be null.
                        if (stop != null) { fav.setLocation(stop.getLocation()); }
                        favsForWidget.add(fav);
                    }
                }
            }

            return sortFavsByDistance(currentLocation, favsForWidget);
        }

        /**
         * Insertion sort, in place, by ascending distance to currentLocation. Only a strictly
         * greater distance swaps, so equal distances keep their order. Example: distances 5, 3, 8
         * become 3, 5, 8 after one swap, and the 5 against 8 check then breaks. Returns the same
         * list it was given.
         */
        private List<FavouriteEntity> sortFavsByDistance(Location currentLocation,
                                                         List<FavouriteEntity> list) {
            if (currentLocation == null || list == null || list.isEmpty()) { return list; }

            FavouriteEntity temp;
            Location first;
            Location second;

            int len = list.size() - 1;

            for (int i = 0; i < len; i++) {
                // Each pass moves element i+1 left until the element before it is no farther away.
                for (int j = i + 1; j > 0; j--) {
                    first = list.get(j - 1).getLocation();
                    second = list.get(j).getLocation();

                    // Sorting stops at the first missing location, and the list is returned in
                    // whatever partly sorted order it has reached.
                    if (first == null || second == null) { return list; }
                    if (first.distanceTo(currentLocation) > second.distanceTo(currentLocation)) {
                        temp = list.get(j);
                        list.set(j, list.get(j - 1));
                        list.set(j - 1, temp);
                    } else {
                        break;
                    }
                }
            }

            return list;
        }

        /**
         * Returns null when either end is missing, the download yields nothing, or parsing fails.
         * Each of these leads to the no-service row.
         */
        private Next5 downloadNext5(FavouriteEntity fav) {
            if (fav.getOrigin() == null || fav.getDestination() == null) { return null; }

            // Names are percent-encoded as query values, a space as %20.
            String origin = Uri.encode(fav.getOrigin());
            String destination = Uri.encode(fav.getDestination());

            String url = UrlCreator.getUrl(UrlCreator.Method.GET_NEXT_5, isUat);
            // The format receives origin, destination and a boolean, in that order.
            String requestUrl = String.format(url, origin, destination, true);

            Timber.e(requestUrl);

            final String data = DownloadUtils.getDataFromUrl(requestUrl, null);

            if (data == null || data.isEmpty()) { return null; }

            Next5Entity entity;
            try {
                entity = Next5Parser.parse(data, fav.getOrigin(), fav.getDestination());
            } catch (IOException | XmlPullParserException exception) {
                entity = null;
            }

            // The favourite id is attached before mapping, so the resulting Next5 can be tied back
            // to its favourite.
            if (entity != null) { entity.setFavId(fav.getId()); }

            return entity != null ? Next5.map(entity, fav) : null;
        }
    }
}
