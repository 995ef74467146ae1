/*
 * Stand-in for the Google Maps API's SupportMapFragment with the old getMap(), on support-v4
 * (every served play-services-maps has an androidx fragment and no getMap()). Its view is a
 * text summary of the map state, not a rendered map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        map.attach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Runnable refresh = () -> text.setText(map.describe());
        map.setOnChange(refresh);
        refresh.run();
        return frame;
    }

    @Override
    public void onDestroyView() {
        map.setOnChange(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        map.attach(null);
        super.onDetach();
    }
}
