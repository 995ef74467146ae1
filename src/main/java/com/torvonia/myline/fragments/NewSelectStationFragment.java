/*
 * Asks the StopRepository for the stops of the given line. In onStopsLoaded it builds a list of
 * unique names for a filterable StationListAdapter and finds the stop nearest to the current
 * location. Typing in the search field filters the adapter once it exists. Choosing a list row or
 * the closest-station banner hands the name and mode to returnStationResult, which sets RESULT_OK
 * and finishes the host activity. The cancel button finishes with RESULT_CANCELED.
 */
package com.torvonia.myline.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torvonia.data.StopRepository;
import com.torvonia.data.source.stop.StopEntity;
import com.torvonia.myline.R;
import com.torvonia.myline.screens.FavouriteDetailActivity;
import com.torvonia.myline.utils.Application;
import com.torvonia.myline.utils.StationListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a station on lineCode's line. MODE_FROM means origin and any other value means destination.
 * The mode is echoed back with the chosen name.
 */
public class NewSelectStationFragment extends Fragment implements View.OnClickListener, StopRepository.LoadStopsCallback {

    /**
     * Result-intent key for the chosen station name.
     */
    public static final String STATION_NAME_EXTRA = "station_name_extra";

    private int mode;
    private String lineCode;

    private EditText station;
    private ListView stationList;
    private RelativeLayout closestStationContainer;
    private TextView closestStationText;
    private TextView closestDistanceText;
    private ProgressBar progress;

    /**
     * Unique stop names in the order the repository first returned them.
     */
    private List<String> stationNames;
    /**
     * Taken once when the view is created; if it is null, no distance is computed and the
     * closest-station banner stays in its layout state.
     */
    private Location currentLocation;
    private StationListAdapter adapter;

    public NewSelectStationFragment() {
        // Required empty public constructor
    }

    public static NewSelectStationFragment newInstance(Bundle bundle) {
        NewSelectStationFragment fragment = new NewSelectStationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be non-null. A missing MODE_EXTRA reads as 0, which is MODE_FROM.
        mode = getArguments().getInt(FavouriteDetailActivity.MODE_EXTRA);
        lineCode = getArguments().getString(FavouriteDetailActivity.LINE_EXTRA);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_select_station, container, false);

        TextView headerTextView = view.findViewById(R.id.commonheader_text);
        headerTextView.setText(R.string.select_station_header);

        ImageView cancelImageView = view.findViewById(R.id.commonheader_btn_left);
        cancelImageView.setImageResource(R.drawable.select_station_cancel);
        cancelImageView.setOnClickListener(this);

        station = view.findViewById(R.id.station_editText);
        String hintText = mode == FavouriteDetailActivity.MODE_FROM ?
                getString(R.string.select_station_origin) : getString(R.string.select_station_destination);
        station.setHint(hintText);
        station.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering waits for the adapter; text typed before the stops load is not applied
                // when the adapter is created.
                if(adapter != null) {
                    adapter.getFilter().filter(station.getText().toString());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        progress = view.findViewById(R.id.loading_progress);

        closestStationContainer = view.findViewById(R.id.closest_station_container);
        closestStationText = view.findViewById(R.id.closest_station_textView);
        closestDistanceText = view.findViewById(R.id.distance_textView);

        stationList = view.findViewById(R.id.station_listView);

        // Read before the stops request so onStopsLoaded can compare distances against it.
        currentLocation = Application.get(getActivity()).getCurrentLocation();
        // The repository answers through onStopsLoaded, which updates views, so the callback has
        // to arrive on the main thread after this method has set the view fields.
        Application.get(getActivity()).getStopRepository().getStopsByLineCode(lineCode, this);

        return view;
    }

    @Override
    public void onStopsLoaded(List<StopEntity> stopEntities) {
        stationNames = new ArrayList<>();
        //get latitude and longitude info from each stations
        String closestStation = null;
        // Meaningful only once closestStation is set; the null test in the loop makes the first
        // stop the initial candidate.
        float closestDistance = 0;

        for(StopEntity stopEntity: stopEntities) {
            if (currentLocation != null) {
                Location stopLocation = stopEntity.getLocation();
                // Straight-line distance in metres.
                float distance = stopLocation.distanceTo(currentLocation);

                if (closestStation == null || distance < closestDistance) {
                    closestStation = stopEntity.getName();
                    closestDistance = distance;

                }
            }

            String name = stopEntity.getName();
            // A name shared by several stops is listed once, at its first position.
            if (!stationNames.contains(name)) {
                stationNames.add(stopEntity.getName());
            }
        }

        String closestString = null;

        if (closestStation != null) {
            // Formats with the default locale. Over 1 km and under 10 km gets one decimal (2400 m
            // gives 2.4km), and over 10 km gets whole kilometres (12500 m gives 12km). Everything
            // else is whole metres, including exactly 1000 and 10000 (10000 m gives 10000m).
            if (closestDistance > 1000 && closestDistance < 10000) {
                closestString =  String.format("%1.1fkm", closestDistance/1000);

            } else if (closestDistance > 10000) {
                closestString =  String.format("%dkm", (int)(closestDistance/1000));

            } else {
                closestString =  String.format("%dm", (int)closestDistance);
            }

            closestStationText.setText(closestStation);
            closestDistanceText.setText(closestString);
            closestStationContainer.setVisibility(View.VISIBLE);
            // The banner becomes visible and clickable only when a nearest stop was found.
            closestStationContainer.setOnClickListener(this);
        }

        progress.setVisibility(View.INVISIBLE);
        adapter = new StationListAdapter(getActivity(), stationNames);
        stationList.setAdapter(adapter);
        // Only rows of STATION_VIEW_TYPE return a result; taps on other view types do nothing.
        stationList.setOnItemClickListener((parent, view, position, id) -> {
            // get the selected station
            if(adapter.getItemViewType(position) == StationListAdapter.STATION_VIEW_TYPE) {
                returnStationResult((String) adapter.getItem(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closest_station_container:
                // The banner text is the nearest stop's name, so it is returned like a list
                // choice.
                returnStationResult(closestStationText.getText().toString());
                break;

            case R.id.commonheader_btn_left:
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;
        }
    }

    private void returnStationResult(String stationName) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent result = new Intent();
        // The mode is echoed back so the caller can tell whether origin or destination was picked.
        result.putExtra(FavouriteDetailActivity.MODE_EXTRA, mode);
        result.putExtra(STATION_NAME_EXTRA, stationName);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

}
