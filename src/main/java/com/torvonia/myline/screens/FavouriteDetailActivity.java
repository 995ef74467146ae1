/*
 * Reads a mode number from the launching Intent and shows one of three selection fragments in
 * fragment_container. The extras that fragment needs are copied into a fresh Bundle under the same
 * keys. A missing or unknown mode finishes the activity with RESULT_CANCELED and shows nothing.
 */
package com.torvonia.myline.screens;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torvonia.myline.R;
import com.torvonia.myline.fragments.NewSelectDaysFragment;
import com.torvonia.myline.fragments.NewSelectStationFragment;
import com.torvonia.myline.fragments.NewSelectTimeFragment;

public class FavouriteDetailActivity extends FragmentActivity {

    /**
     * These keys serve both as Intent extras from the caller and as keys in the Bundle handed to
     * the fragment.
     */
    public static final String MODE_EXTRA = "mode_extra";
    public static final String LINE_EXTRA = "line_extra";
    public static final String DAYS_EXTRA = "days_extra";
    public static final String TIME_EXTRA = "time_extra";

    /**
     * FROM and TO share the station fragment, which receives the mode so it can tell the two
     * apart.
     */
    public static final int MODE_FROM = 0;
    public static final int MODE_TO = 1;
    public static final int MODE_DAYS = 2;
    public static final int MODE_TIME = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_detail);

        Intent intent = getIntent();
        // The -1 default for a missing extra matches no case and reaches the default branch.
        int mode_extra = intent.getIntExtra(MODE_EXTRA, -1);
        Bundle extras = new Bundle();

        // Based on the mode constant we need to load fragment
        Fragment fragment = null;
        switch(mode_extra){
            case MODE_FROM:
            case MODE_TO:
                // Pass the mode extra and line extras to the fragment
                extras.putInt(MODE_EXTRA, mode_extra);
                // If the caller sent no line, a null string is stored and the fragment must cope
                // with it.
                extras.putString(LINE_EXTRA, intent.getStringExtra(LINE_EXTRA));
                fragment = NewSelectStationFragment.newInstance(extras);
                break;
            case MODE_DAYS:
                // pass the day extras around.
                extras.putStringArrayList(DAYS_EXTRA, intent.getStringArrayListExtra(DAYS_EXTRA));
                fragment = NewSelectDaysFragment.newInstance(extras);
                break;
            case MODE_TIME:
                // Time choices travel as a list of strings, in the same way as days.
                extras.putStringArrayList(TIME_EXTRA, intent.getStringArrayListExtra(TIME_EXTRA));
                fragment = NewSelectTimeFragment.newInstance(extras);
                break;
            // finish() does not end onCreate, so fragment stays null and the check below skips the
            // transaction.
            default:
                // There was an error, so set canceled
                setResult(RESULT_CANCELED);
                finish();
        }

        if(fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
