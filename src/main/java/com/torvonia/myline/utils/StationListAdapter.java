/*
 * Shows a sorted list of station names in groups, with a one-character header row before the first
 * station of each starting character. generateData builds the displayed list from a source list
 * and records which entries are headers, and getItemViewType uses that record to pick between the
 * two row layouts. Filtering keeps stations that contain the typed text, ignoring case, and feeds
 * them back through generateData, so headers are rebuilt for only the groups that still have
 * matches.
 */
package com.torvonia.myline.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torvonia.myline.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StationListAdapter extends BaseAdapter implements Filterable {

    /**
     * These values are also the indexes returned by getItemViewType, so they must stay below
     * getViewTypeCount.
     */
    public static final int HEADER_VIEW_TYPE = 0;
    public static final int STATION_VIEW_TYPE = 1;

    private List<String> stationList;
    /**
     * Full sorted station list from construction; the filter takes its source data from here.
     */
    private List<String> originalStations;
    /**
     * First characters inserted as header rows; a displayed entry counts as a header when it
     * equals one of these.
     */
    private Set<String> headers;
    private StationFilter filter;
    private Context context;

    public StationListAdapter(Context context, List<String> stations) {
        this.context = context;
        headers = new HashSet<>();
        originalStations = new ArrayList<>(stations);
        // String.compareTo is case-sensitive, so names starting in uppercase sort before lowercase
        // ones, and their headers follow that order.
        Collections.sort(originalStations, (item1, item2) -> item1.compareTo(item2));
        stationList = new ArrayList<>();
        generateData(originalStations);
    }

    @Override
    public int getCount() {
        return stationList.size();
    }

    @Override
    public Object getItem(int position) {
        return stationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        String station = stationList.get(position);

        // The framework only passes back a convertView inflated for the same view type, so the tag
        // cast in each branch matches its holder.
        if (getItemViewType(position) == HEADER_VIEW_TYPE) {
            HeaderHolder headerHolder;
            if (view == null) {
                headerHolder = new HeaderHolder();
                view = LayoutInflater.from(context).inflate(R.layout.listrow_header, null);
                headerHolder.header = view.findViewById(R.id.station_header);
                view.setTag(headerHolder);
            } else {
                headerHolder = (HeaderHolder) view.getTag();
            }
            headerHolder.header.setText(station);
        } else {
            StationHolder stationHolder;
            if (convertView == null) {
                stationHolder = new StationHolder();
                view = LayoutInflater.from(context).inflate(R.layout.listrow_station, null);
                stationHolder.station = view.findViewById(R.id.station_name);
                view.setTag(stationHolder);
            } else {
                stationHolder = (StationHolder) view.getTag();
            }
            stationHolder.station.setText(station);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isGroupHeader(position) ? HEADER_VIEW_TYPE : STATION_VIEW_TYPE;
    }

    /**
     * Example: sorted input Albury, Ararat, Bendigo becomes A, Albury, Ararat, B, Bendigo with
     * headers A and B.
     */
    private void generateData(List<String> data) {
        stationList.clear();
        stationList.addAll(data);

        headers.clear();

        // Insert a header entry (the first letter) before the first station of each letter group
        for (String station : new ArrayList<>(stationList)) {
            String initial = station.substring(0, 1);
            if (!headers.contains(initial)) {
                headers.add(initial);
                // stationList is changed here while the loop walks a copy, which avoids a
                // concurrent modification error; indexOf finds the station's position after
                // earlier insertions, and inserting there pushes the station down one place.
                stationList.add(stationList.indexOf(station), initial);
            }
        }
    }

    private boolean isGroupHeader(int position) {
        String station = stationList.get(position);
        return headers.contains(station);
    }

    static class HeaderHolder {
        TextView header;
    }

    static class StationHolder {
        TextView station;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new StationFilter();
        }
        return filter;
    }

    private class StationFilter extends Filter {

        private List<String> originalData;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // The source is copied once, on the first filtering pass, from the sorted full list.
            if (originalData == null) {
                originalData = new ArrayList<>(originalStations);
            }
            // An empty or null constraint restores every station.
            if (constraint == null || constraint.length() == 0) {
                List<String> list = new ArrayList<>(originalData);
                results.values = list;
                results.count = list.size();
            } else {
                // Substring match with both sides lowercased, so a constraint of RAT keeps Ararat.
                String filter = constraint.toString().toLowerCase();

                List<String> matches = new ArrayList<>();
                for (String str : originalData) {
                    if (str.toLowerCase().contains(filter)) {
                        matches.add(str);
                    }
                }
                results.values = matches;
                results.count = matches.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Rebuilds rows and headers from the results before the adapter notifies its views.
            generateData((List<String>) results.values);
            // With no matches the adapter reports its data invalidated instead of changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
