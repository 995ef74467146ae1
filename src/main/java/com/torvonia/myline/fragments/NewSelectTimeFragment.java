/*
 * Tracks the ticked time labels in a set seeded from the TIME_EXTRA argument list. Every entry of
 * the times_full array resource is shown as a checkable row, and labels already in the set are
 * pre-ticked. CheckedListAdapter callbacks add or remove labels while the user taps. Either header
 * button stores a result on the host activity and then finishes it.
 */
package com.torvonia.myline.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torvonia.myline.R;
import com.torvonia.myline.screens.FavouriteDetailActivity;
import com.torvonia.myline.utils.CheckedListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Lets the user tick times. The done button returns them as TIME_EXTRA with mode MODE_TIME; the
 * back button returns RESULT_CANCELED.
 */
public class NewSelectTimeFragment extends Fragment implements View.OnClickListener, CheckedListAdapter.ItemCheckedListener {
    /**
     * Holds time strings, not row indices. A seeded value absent from times_full is never shown
     * ticked but still comes back in the result.
     */
    private Set<String> selectedTime;

    public NewSelectTimeFragment() {
        // Required empty public constructor
    }

    public static NewSelectTimeFragment newInstance(Bundle bundle) {
        NewSelectTimeFragment fragment = new NewSelectTimeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs non-null arguments, as newInstance supplies; without a TIME_EXTRA list nothing
        // starts ticked. Duplicate labels collapse in the HashSet.
        ArrayList<String> times = getArguments().getStringArrayList(FavouriteDetailActivity.TIME_EXTRA);
        selectedTime = times != null ? new HashSet<>(times) : new HashSet<String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_times, container, false);

        ImageView cancelImageView = view.findViewById(R.id.commonheader_btn_left);
        cancelImageView.setImageResource(R.drawable.ic_back);
        cancelImageView.setOnClickListener(this);

        ImageView doneImageView = view.findViewById(R.id.commonheader_btn_right);
        doneImageView.setImageResource(R.drawable.select_station_ok);
        doneImageView.setOnClickListener(this);

        TextView headerTextView = view.findViewById(R.id.commonheader_text);
        headerTextView.setText(getString(R.string.select_times_header));

        ListView timesList = view.findViewById(R.id.select_times_lst_times);

        String[] timesArray = getResources().getStringArray(R.array.times_full);
        CheckedListAdapter listAdapter = new CheckedListAdapter(timesArray, this, getActivity());
        timesList.setAdapter(listAdapter);

        // Ticks row i exactly when its label is in the set, without changing the set.
        for (int i = 0; i < timesArray.length; i++) {
            boolean isSelected = selectedTime.contains(timesArray[i]);
            listAdapter.setChecked(i, isSelected);
        }
        // Redraws the rows so the preselected ticks appear.
        listAdapter.notifyDataSetChanged();

        return view;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        // Clicks arriving after detachment are dropped.
        if (activity == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.commonheader_btn_left:
                activity.setResult(Activity.RESULT_CANCELED);
                break;

            case R.id.commonheader_btn_right:
                Intent data = new Intent();
                data.putExtra(FavouriteDetailActivity.MODE_EXTRA, FavouriteDetailActivity.MODE_TIME);
                // Copying the set into a list gives HashSet iteration order, not the order of
                // times_full.
                data.putStringArrayListExtra(FavouriteDetailActivity.TIME_EXTRA, new ArrayList<>(selectedTime));
                activity.setResult(Activity.RESULT_OK, data);
                break;
            default:
                break;
        }

        // Runs for every click once an activity exists; an id with no case finishes without
        // setting a result here.
        activity.finish();
    }

    @Override
    public void onItemCheckedChanged(String time, boolean isChecked) {
        // Adding or removing an entry twice has no further effect, so repeated callbacks are
        // harmless.
        if (isChecked) {
            selectedTime.add(time);
        } else {
            selectedTime.remove(time);
        }
    }
}
