package com.torvonia.myline.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.torvonia.myline.R;
import com.torvonia.myline.screens.MainActivity;
import com.torvonia.myline.utils.Application;
import com.torvonia.myline.utils.TimeFormatPickerDialog;

import kotlin.Unit;

/**
 * Lists one item per MainActivity page, the list position being the page constant. Selecting an
 * item closes the drawer and hands the position to the host activity. The display settings item
 * first shows the time format picker, and the page is rebuilt once a format is chosen.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    public NavigationDrawerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView drawerList = new ListView(getContext());

        // The drawer covers the page, so it takes the theme's background, against which the
        // theme's text colour is readable.
        TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        drawerList.setBackgroundColor(a.getColor(0, Color.WHITE));
        a.recycle();

        drawerList.setAdapter(new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, getItemTitles()));
        drawerList.setOnItemClickListener((parent, view, position, id) -> selectItem(position));
        return drawerList;
    }

    /**
     * Must be called by the activity once its layout is set.
     *
     * @param fragmentId   the android:id of this fragment in the activity's layout
     * @param drawerLayout the DrawerLayout containing this fragment's UI
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    /**
     * Index i holds the title of page i. The web pages take their titles from the same array
     * WebFragment uses, where page id 1 is element 0.
     */
    private String[] getItemTitles() {
        String[] webTitles = getResources().getStringArray(R.array.web_fragment_titles);
        String[] titles = new String[MainActivity.PAGE_DISPLAY_SETTINGS + 1];
        titles[MainActivity.PAGE_NEXT_5] = getString(R.string.drawer_next_5);
        for (int page = MainActivity.PAGE_LINE_STATUS; page <= MainActivity.PAGE_PRIVACY_POLICY; page++) {
            titles[page] = webTitles[page - 1];
        }
        titles[MainActivity.PAGE_SOUTHERN_CROSS] = getString(R.string.drawer_southerncross);
        titles[MainActivity.PAGE_WHATSNEW_TUTORIAL] = getString(R.string.whatsnew_header);
        titles[MainActivity.PAGE_GETTING_STARTED] = getString(R.string.getting_start_header);
        titles[MainActivity.PAGE_DISPLAY_SETTINGS] = getString(R.string.drawer_display_settings);
        return titles;
    }

    private void selectItem(int position) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }

        if (position == MainActivity.PAGE_DISPLAY_SETTINGS) {
            // The activity rebuilds the showing page only after the new format is saved.
            new TimeFormatPickerDialog().showDialog(Application.get(getActivity()).getDataStore(),
                    getActivity(), () -> {
                        if (mCallbacks != null) {
                            mCallbacks.onNavigationDrawerItemSelected(position);
                        }
                        return Unit.INSTANCE;
                    });
        } else if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }
}
