/*
 * Keeps the ticked day names in a set seeded from the DAYS_EXTRA argument list. Every entry of the
 * days_full array resource is rendered as a checkable row, and the seeded ones are ticked. The set
 * is updated as CheckedListAdapter reports changes. Either header button sets the host activity's
 * result and then finishes it.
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
 * Lets the user tick days. The done button returns them as DAYS_EXTRA with mode MODE_DAYS; the
 * back button returns RESULT_CANCELED.
 */
public class NewSelectDaysFragment extends Fragment implements View.OnClickListener, CheckedListAdapter.ItemCheckedListener {

    /**
     * Holds day strings, not row indices. Matching against days_full is by exact string, so an
     * argument value missing from the array is never shown ticked but is still returned.
     */
    private Set<String> selectedDays;

    public NewSelectDaysFragment() {
        // Required empty public constructor
    }

    public static NewSelectDaysFragment newInstance(Bundle bundle) {
        NewSelectDaysFragment fragment = new NewSelectDaysFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be non-null, as newInstance provides; a missing list starts with nothing
        // ticked. The HashSet drops duplicate days.
        ArrayList<String> days = getArguments().getStringArrayList(FavouriteDetailActivity.DAYS_EXTRA);
        selectedDays = days != null ? new HashSet<>(days) : new HashSet<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_days, container, false);

        ImageView cancelImageView = view.findViewById(R.id.commonheader_btn_left);
        cancelImageView.setImageResource(R.drawable.ic_back);
        cancelImageView.setOnClickListener(this);

        ImageView doneImageView = view.findViewById(R.id.commonheader_btn_right);
        doneImageView.setImageResource(R.drawable.select_station_ok);
        doneImageView.setOnClickListener(this);

        TextView headerTextView = view.findViewById(R.id.commonheader_text);
        headerTextView.setText(R.string.select_days_header);

        ListView daysList = view.findViewById(R.id.select_days_lst_days);

        String[] daysArray = getResources().getStringArray(R.array.days_full);
        CheckedListAdapter listAdapter = new CheckedListAdapter(daysArray, this, getActivity());
        daysList.setAdapter(listAdapter);

        //preselect days
        for (int i = 0; i < daysArray.length; i++) {
            // Row i is ticked exactly when its text is in the set; the set itself is not changed
            // here.
            boolean isSelected = selectedDays.contains(daysArray[i]);
            listAdapter.setChecked(i, isSelected);
        }
        // Redraws the rows so the ticks set above become visible.
        listAdapter.notifyDataSetChanged();

        return view;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        // A click after the fragment is detached is ignored.
        if (activity == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.commonheader_btn_left:
                activity.setResult(Activity.RESULT_CANCELED);
                break;

            case R.id.commonheader_btn_right:
                Intent data = new Intent();
                data.putExtra(FavouriteDetailActivity.MODE_EXTRA, FavouriteDetailActivity.MODE_DAYS);
                // The set is copied into a list, so the order follows HashSet iteration, not the
                // order of days_full.
                data.putStringArrayListExtra(FavouriteDetailActivity.DAYS_EXTRA, new ArrayList<>(selectedDays));
                activity.setResult(Activity.RESULT_OK, data);
                break;

            default:
                break;
        }

        // Reached for every click once an activity exists. For an id with no case, it finishes
        // without setting a result here.
        activity.finish();
    }

    @Override
    public void onItemCheckedChanged(String day, boolean isChecked) {
        // Set semantics make repeated ticks or unticks of the same day harmless.
        if (isChecked) {
            selectedDays.add(day);
        } else {
            selectedDays.remove(day);
        }
    }
}
