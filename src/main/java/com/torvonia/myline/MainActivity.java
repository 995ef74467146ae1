/*
 * Builds the app's main tabbed screen and starts a Google account check. onCreate loads user
 * settings from the app's files directory and adds five tabs, each hosting its own activity: Next
 * 5, Timetables, Planner, Location and About. It then restyles the tab buttons and selects the
 * first tab. Before the tabs are built, a background thread is started that only posts
 * initUserAccount back to the UI thread. That method either opens the system add-account screens
 * or requests an auth token for the first account found. An analytics session is opened in onStart
 * and closed in onStop.
 */
package com.torvonia.myline;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class MainActivity extends TabActivity {

	/**
	 * Runs on the background thread started in onCreate, but its only work is to queue
	 * initUserAccount on the UI thread.
	 */
	protected Runnable m_ViewOrders = null;

	private static final String ACCOUNT_TYPE = "com.google";

	/**
	 * Static, so it is shared across instances of this activity. It is set lazily by
	 * userHasAccount, which is why initUserAccount checks it for null.
	 */
	private static AccountManager m_AccManager = null;

	@Override
	public void onStart() {

		super.onStart();

		// Each session started here is closed in onStop.
		FlurryAgent.onStartSession(this);

	}
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tabs);

		m_ViewOrders = new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {

						initUserAccount();
					}

				});

			}
		};
		// The thread starts before the tabs are built. Because the work is posted back with
		// runOnUiThread, the account calls wait on the UI thread's queue.
		Thread thread = new Thread(null, m_ViewOrders, "MagentoBackground");
		thread.start();

		TabHost tabHost = getTabHost();
		tabHost.setId(android.R.id.tabhost);

		// Load user settings
		UserSettings.getInstance();
		String defaultFilename = getResources().getString(
				R.string.filename_userSettings);
		String baseDirectoryForUserSettings = getFilesDir().toString();
		// Reads the settings file named by filename_userSettings from getFilesDir(). MyLines saves
		// to this same path.
		UserSettings.getInstance().load(baseDirectoryForUserSettings,
				defaultFilename);

		// Tab for Next 5 trains
		Intent intentNext5 = new Intent(this, TabGroupActivityNext5.class);
		TabHost.TabSpec tabSpecNext5 = tabHost.newTabSpec(getResources()
				.getString(R.string.next5));
		tabSpecNext5.setIndicator(getResources().getString(R.string.next5),
				getResources().getDrawable(R.drawable.ic_tab_next5));
		tabSpecNext5.setContent(intentNext5);

		// Tab for Timetables
		Intent intentTimetables = new Intent(this, TabGroupActivityTimetable.class);
		TabHost.TabSpec tabSpecTimetables = tabHost.newTabSpec(getResources()
				.getString(R.string.timetables));
		tabSpecTimetables.setIndicator(
				getResources().getString(R.string.timetables),
				getResources().getDrawable(R.drawable.ic_tab_timetable));
		tabSpecTimetables.setContent(intentTimetables);

		// Tab for planner
		Intent intentPlanner = new Intent(this, TabGroupActivityJourney.class);
		TabHost.TabSpec tabSpecPlanner = tabHost.newTabSpec(getResources()
				.getString(R.string.planner));
		tabSpecPlanner.setIndicator(getResources().getString(R.string.planner),
				getResources().getDrawable(R.drawable.ic_tab_journey));
		tabSpecPlanner.setContent(intentPlanner);

		// Tab for Station Location
		Intent intentLocation = new Intent(this,
				TabGroupActivityLocation.class);
		TabHost.TabSpec tabLocation = tabHost.newTabSpec(getResources()
				.getString(R.string.location));
		tabLocation.setIndicator(getResources().getString(R.string.location),
				getResources().getDrawable(R.drawable.ic_tab_location));
		tabLocation.setContent(intentLocation);

		// Tab for About
		Intent intentAbout = new Intent(this, TabGroupActivityAbout.class);
		TabHost.TabSpec tabAbout = tabHost.newTabSpec(getResources().getString(
				R.string.about_vline));
		tabAbout.setIndicator(
				getResources().getString(R.string.about_vline),
				getResources().getDrawable(R.drawable.ic_tab_about));
		tabAbout.setContent(intentAbout);

		// Adding all TabSpec to TabHost
		tabHost.addTab(tabSpecNext5);
		tabHost.addTab(tabSpecTimetables);
		tabHost.addTab(tabSpecPlanner);
		tabHost.addTab(tabLocation);
		tabHost.addTab(tabAbout);

		// Must follow the addTab calls, because it styles the TabWidget's child views, which exist
		// only once the tabs are added.
		initTabsAppearance(tabHost.getTabWidget());

		// Set Default Tab as Next5
		tabHost.setCurrentTab(0);
	}

	private void initUserAccount() {
		Account[] accounts = null;
		// Passing accounts does not fill it in. userHasAccount assigns only its own copy of the
		// reference, so accounts is still null afterwards.
		if (!userHasAccount(accounts)) {
			if (null != m_AccManager) {
				/* Turns on default account manager screens */
				m_AccManager.addAccount(ACCOUNT_TYPE, null, null, null, this,
						null, null);
			}
		}

		else {
			if (null != m_AccManager) {
				// The accounts are fetched again for that reason. This branch runs only when the
				// earlier query found at least one account, and index 0 is used.
				accounts = m_AccManager.getAccountsByType(ACCOUNT_TYPE);
				// Asks for a token of type "Android" for the first account. With no callback or
				// handler, the result is not read here.
				m_AccManager.getAuthToken(accounts[0], "Android", null, this,
						null, null);
			}
		}
	}

	/**
	 * Returns true only when an AccountManager is available and at least one account of
	 * ACCOUNT_TYPE exists. As a side effect, it sets m_AccManager on first use.
	 */
	private boolean userHasAccount(Account[] out_accounts) {
		boolean bResult = false;
		Context context = getApplicationContext();
		if (null == m_AccManager) {
			m_AccManager = AccountManager.get(context);
		}

		if (null != m_AccManager) {
			out_accounts = m_AccManager.getAccountsByType(ACCOUNT_TYPE);
			if (0 == out_accounts.length) {
				bResult = false;
			}

			else {

				bResult = true;
			}
		}

		else {
			/*
			 * An error occurred opening the accounts manager
			 */
			Log.d("Error", "Failed to init Account Manager object");
		}

		return bResult;
	}

	/**
	 * Paints the current tab with the vline_purple colour and every other tab black. It reads the
	 * selection when called, so it must run again after the tab changes.
	 */
	public void setTabColour(TabHost th) {

		int colour_selected = getResources().getColor(R.color.vline_purple);
		int selectedChild = th.getCurrentTab();
		for (int i = 0; i < th.getTabWidget().getChildCount(); i++) {
			if (i == selectedChild) {
				th.getTabWidget().getChildAt(i)
						.setBackgroundColor(colour_selected);
			} else {
				th.getTabWidget().getChildAt(i)
						.setBackgroundColor(Color.BLACK);
			}
		}

	}

	private void initTabsAppearance(TabWidget tab_widget) {
		for (int i = 0; i < tab_widget.getChildCount(); i++) {
			// Applies the tab_bg background resource to each tab button.
			tab_widget.getChildAt(i).setBackgroundResource(R.drawable.tab_bg); // selector
			TextView tv = (TextView) tab_widget.getChildAt(i).findViewById(
					android.R.id.title);
			tv.setTextColor(this.getResources().getColorStateList(
					R.color.tab_text));
			// Hides each tab's title text, so only the indicator icon remains visible.
			tv.setVisibility(View.GONE);

			final float scale = getResources().getDisplayMetrics().density;
			// The test is strictly greater than 1.5. For example, density 2.0 gives 100 and
			// density 1.5 gives 60. The heights are raw pixels set directly on the layout params.
			if (scale > 1.5) {

				tab_widget.getChildAt(i).getLayoutParams().height = 100;
			} else {
				tab_widget.getChildAt(i).getLayoutParams().height = 60;
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

}
