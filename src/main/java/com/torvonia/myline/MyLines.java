/*
 * Lists the favourite lines stored in the UserSettings singleton's listService and lets the user
 * choose one. Each row shows the line name, home station and destination. A tick appears only on
 * the row whose position equals selectedListService. Tapping a row stores that position, saves the
 * settings file and closes the screen.
 */
package com.torvonia.myline;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 Activity to show users their favourite lines
 */

public class MyLines extends BaseActivity {
	LineAdapter lineAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_lines);

		final ListView list_lines = (ListView) findViewById(R.id.list_lines);

		// The adapter gets the same listService object from the singleton. Row positions are
		// therefore indexes into that list.
		lineAdapter = new LineAdapter(getApplicationContext(),
				(UserSettings.getInstance()).listService);
		list_lines.setAdapter(lineAdapter);

	}

	class LineAdapter extends ArrayAdapter<FavouriteLine> {
		View row;
		Context contxt;
		ArrayList<FavouriteLine> favouriteLines;

		public LineAdapter(Context context,
				ArrayList<FavouriteLine> lines) {
			super(context, android.R.layout.simple_list_item_1,
					lines);
			contxt = context;
			favouriteLines = lines;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			try {
				// A new row is inflated on every call and convertView is not reused. The result is
				// kept in the row field, which getView returns.
				row = getLayoutInflater().inflate(R.layout.row_mylines, parent,
						false);

				TextView txt_line = (TextView) row.findViewById(R.id.txt_line);
				TextView txt_start = (TextView) row
						.findViewById(R.id.txt_start);
				TextView txt_destination = (TextView) row
						.findViewById(R.id.txt_destination);
				ImageView imageTick = (ImageView) row
						.findViewById(R.id.imageTick);
				RelativeLayout lay_home = (RelativeLayout) row
						.findViewById(R.id.lay_home);

				final FavouriteLine service = favouriteLines
						.get(position);

				txt_line.setText(service.lineName);
				txt_start.setText(" - " + service.homeStationName);
				txt_destination.setText(" - " + service.destinationStationName);

				// selectedListService is a list index. If it is 2, only the third row shows the
				// tick and every other row hides it.
				if (position == (UserSettings.getInstance()).selectedListService) {
					imageTick.setVisibility(View.VISIBLE);
				}
				else {
					imageTick.setVisibility(View.GONE);
				}

				lay_home.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Save the selection and close this screen
						(UserSettings.getInstance()).selectedListService = position;

						Log.i("SettingsScreen", "Saving user settings...");
						String baseDirectoryForUserSettings = getFilesDir()
								.toString();
						String defaultFilename = getResources().getString(
								R.string.filename_userSettings);
						// Joins the files directory and the filename_userSettings name with "/".
						// MainActivity passes these same two parts separately to load.
						String fullPathToFile = baseDirectoryForUserSettings
								+ "/" + defaultFilename;
						(UserSettings.getInstance()).save(fullPathToFile);
						// Called after save, so the screen closes only once the new selection has
						// been written.
						finish();

					}
				});

			}

			catch (Exception E) {

			}
			return row;

		}
	}
}
