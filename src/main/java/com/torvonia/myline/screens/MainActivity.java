/*
 * Hosts the navigation drawer and the main content container. Drawer choices arrive as page
 * constants and become a Next5s, WebFragment or DeptArrival fragment in the container, or a launch
 * of WhatsNewActivity. mCurrentFragment tracks what the container holds and drives back handling,
 * permission results, skipping a repeated selection, and the display settings reload. onResume
 * handles any pending page, then forces the getting-started tutorial on a new install or the
 * what's-new screen once. An analytics session runs from onStart to onStop.
 */
package com.torvonia.myline.screens;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;

import androidx.annotation.IntDef;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.flurry.android.FlurryAgent;
import com.torvonia.data.util.Constants;
import com.torvonia.myline.R;
import com.torvonia.myline.fragments.DeptArrivalFragment;
import com.torvonia.myline.fragments.NavigationDrawerFragment;
import com.torvonia.myline.fragments.WebFragment;
import com.torvonia.myline.fragments.rxnext5s.Next5sFragment;
import com.torvonia.myline.utils.Application;
import com.torvonia.myline.utils.DrawerButtonListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import timber.log.Timber;

public class MainActivity extends FragmentActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, DrawerButtonListener {

    /**
     * Lint restricts annotated ints to these constants; SOURCE retention means no runtime check,
     * and PAGE_COUNT is outside the set.
     */
    @IntDef({
            PAGE_NEXT_5,
            PAGE_LINE_STATUS,
            PAGE_TIMETABLES,
            PAGE_JOURNEY_PLANNER,
            PAGE_CONTACT_US,
            PAGE_PRIVACY_POLICY,
            PAGE_SOUTHERN_CROSS,
            PAGE_WHATSNEW_TUTORIAL,
            PAGE_GETTING_STARTED,
            PAGE_DISPLAY_SETTINGS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NavigationPage{}

    /**
     * Pages are numbered 0 to 9 with no gaps; PAGE_COUNT is the exclusive bound used by
     * getPageFromInt, so a new page needs both this count and the IntDef list updated.
     */
    public static final int PAGE_NEXT_5 = 0;
    public static final int PAGE_LINE_STATUS = 1;
    public static final int PAGE_TIMETABLES = 2;
    public static final int PAGE_JOURNEY_PLANNER = 3;
    public static final int PAGE_CONTACT_US = 4;
    public static final int PAGE_PRIVACY_POLICY = 5;
    public static final int PAGE_SOUTHERN_CROSS = 6; //Dept/arrival
    public static final int PAGE_WHATSNEW_TUTORIAL = 7;
    public static final int PAGE_GETTING_STARTED = 8;
    public static final int PAGE_DISPLAY_SETTINGS = 9;
    public static final int PAGE_COUNT = 10;

    private static final String TAG = "MainActivity";
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Page to navigate to on the next resume, or -1 for none.
     */
    private @NavigationPage int mPageChanged = -1;
    /**
     * Replaced by onNavigationDrawerItemSelected and onBackPressed, which keep it matching the
     * container's contents.
     */
    private Fragment mCurrentFragment = null;
    private DrawerLayout mDrawerLayout;

    @Override
    public void openDrawerLayout() {
        // Valid only after onCreate has assigned mDrawerLayout; earlier calls would throw
        // NullPointerException.
        mDrawerLayout.openDrawer(Gravity.START|Gravity.LEFT);
    }

    @Override
    public void closeDrawerLayout() {
        mDrawerLayout.closeDrawer(Gravity.START|Gravity.LEFT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(mCurrentFragment instanceof WebFragment){
            // Only the storage permission request is handled, and only while a WebFragment is
            // showing. An empty grantResults array does nothing.
            if (requestCode == Constants.PERMISSION_ID_STORAGE && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ((WebFragment) mCurrentFragment).createDiagnostics();
            }
            else if  (requestCode == Constants.PERMISSION_ID_STORAGE && grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED){
                // A denied storage permission only explains the requirement; nothing is retried.
                new AlertDialog.Builder(this).setTitle("Permission Error")
                        .setMessage(getString(R.string.app_name) + " requires access to your external storage to compile and send the diagnosis report. Please try again and grant permission.")
                        .setPositiveButton("OK", null)
                        .create().show();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The layout must declare this drawer fragment, since the result is cast and used without
        // a null check.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                findViewById(R.id.drawer_layout));
        // mCurrentFragment must be set here. onResume and onBackPressed use it without a null
        // check. A recreated activity keeps the page restored into the container.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.container);
        if (page == null) {
            page = Next5sFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.container, page).commit();
        }
        mCurrentFragment = page;
        // Must be assigned before the closeDrawerLayout call at the end of onCreate.
        mDrawerLayout = findViewById(R.id.drawer_layout);

        //Handle Push notification Start open message
        String message = getIntent().getStringExtra(SplashActivity.PUSHWOOSH_LAUNCH_DATA);
        // Runs on every onCreate, and a recreated activity keeps its launch intent, so the same
        // alert shows again after recreation.
        if(message != null){
            new AlertDialog.Builder(this)
                    .setTitle("Alert")
                    .setMessage(message)
                    .setNeutralButton("OK", null)
                    .create().show();
        }

        // Starts with the drawer closed.
        closeDrawerLayout();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the activity from a web page: it either navigates inside the page or
        // swaps in Next5s.
        if(mCurrentFragment instanceof WebFragment){
            //The Web fragment should go back
            if(!((WebFragment) mCurrentFragment).goBack()){
                mCurrentFragment = Next5sFragment.newInstance();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, mCurrentFragment).commit();
            }
        }
        else {
            // No transaction in this class is added to the back stack, so back here follows the
            // default activity handling.
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop so each visible period counts as one session.
        FlurryAgent.onStartSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The request is handled at most once because it is reset to -1 straight after;
        // getPageFromInt clamps stray values to PAGE_NEXT_5.
        if(mPageChanged >= 0){
            onNavigationDrawerItemSelected(getPageFromInt(mPageChanged));
        }
        mPageChanged = -1;

        // Force show the tutorial
        if(Application.get(this).isNewInstall()){
            Intent intent = new Intent(mCurrentFragment.getContext(), WhatsNewActivity.class);
            intent.putExtra(WhatsNewActivity.EXTRA_PAGER_MODE, WhatsNewActivity.MODE_GETTING_STARTED);
            // Started through the fragment, so the result comes back to that fragment rather than
            // to this activity.
            mCurrentFragment.startActivityForResult(intent, Constants.REQUEST_GET_START);
        }
        else if(!Application.get(this).isWhatsNewShown()){
            Intent i = new Intent(this, WhatsNewActivity.class);
            i.putExtra(WhatsNewActivity.EXTRA_PAGER_MODE, WhatsNewActivity.MODE_WHATS_NEW);
            startActivity(i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs every result at error level before the default dispatch to fragments.
        Timber.e("onActivityResult: %s, %s", requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True only for a showing WebFragment with the same id. Example: choosing Line Status while
     * WebFragment id 1 shows returns true and nothing reloads. Choosing Next5s again is never
     * suppressed and builds a new instance.
     */
    private boolean isSameFragmentSelected(@NavigationPage int position){
        if(mCurrentFragment != null && mCurrentFragment instanceof WebFragment
                && position == ((WebFragment) mCurrentFragment).getFragmentId()){
            return true;
        }
        else return false;
    }

    @Override
    public void onNavigationDrawerItemSelected(@NavigationPage int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = null;
        Bundle args;
        // Returns before any fragment is built, so the current page keeps its state.
        if(isSameFragmentSelected(position)) return;

        switch(position){
            case PAGE_NEXT_5:
                fragment = Next5sFragment.newInstance();
                break;
            case PAGE_LINE_STATUS:
            case PAGE_TIMETABLES:
            case PAGE_JOURNEY_PLANNER:
            case PAGE_CONTACT_US:
            case PAGE_PRIVACY_POLICY:
                // Five pages share WebFragment and are told apart by KEY_ID, which holds the page
                // number.
                fragment = new WebFragment();
                args = new Bundle();
                args.putInt(WebFragment.KEY_ID,position);
                fragment.setArguments(args);
                break;
            case PAGE_SOUTHERN_CROSS:
                fragment = new DeptArrivalFragment();
                break;
            case PAGE_WHATSNEW_TUTORIAL:
                // Launching an activity leaves fragment null, so neither the container nor
                // mCurrentFragment changes.
                Intent whatsNewIntent = new Intent(this, WhatsNewActivity.class);
                whatsNewIntent.putExtra(WhatsNewActivity.EXTRA_PAGER_MODE, WhatsNewActivity.MODE_WHATS_NEW);
                startActivity(whatsNewIntent);
                break;
            case PAGE_GETTING_STARTED:
                Intent i = new Intent(this, WhatsNewActivity.class);
                i.putExtra(WhatsNewActivity.EXTRA_PAGER_MODE, WhatsNewActivity.MODE_GETTING_STARTED);
                startActivity(i);
                break;
            case PAGE_DISPLAY_SETTINGS:
                // Settings are applied by recreating the fragment type on screen so it reloads.
                if(mCurrentFragment instanceof Next5sFragment){
                    fragment = Next5sFragment.newInstance();
                }
                else if(mCurrentFragment instanceof DeptArrivalFragment){
                    fragment = new DeptArrivalFragment();
                }
                else return; //There are only 2 fragments with settings
                break;
            // Unknown positions leave fragment null and do nothing.
            default: break;
        }

        if(fragment != null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
            // Updated only when a replacement really happened, so it never points at a fragment
            // that was not committed.
            mCurrentFragment = fragment;
        }
    }

    /**
     * Ensures that the page number is not out of bounds
     */
    public static @NavigationPage int getPageFromInt(int page){
        // Example: -1 or 10 returns PAGE_NEXT_5, while 3 is returned unchanged.
        if(page < 0 || page >= PAGE_COUNT) return PAGE_NEXT_5;
        return page;
    }
}
