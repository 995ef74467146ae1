/*
 * Shows a list of timetable categories read from a string-array resource. Tapping a row pushes
 * either the train or the bus timetable screen into the enclosing tab group. Position 0 counts as
 * train, for both its icon and its target, and every other position counts as bus.
 */
package com.torvonia.myline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Timetables extends Activity{
	ListView list_from_to;
	SelectionAdapter selectionAdapter;
	private ArrayList<String> stringList;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timetables);
		// This screen must be hosted inside a TabGroupActivity, because the click handler casts
		// this parent to that type. Any other host fails with a ClassCastException, and with no
		// host the call on null fails.
		context=this.getParent();
		
		String[] timetablesArray = getResources().getStringArray(R.array.timetables_array);
		List<String> stringListTemp =  new ArrayList<String>();
		stringListTemp = Arrays.asList(timetablesArray);
		// Arrays.asList returns a fixed-size view over the array, so copying into a new ArrayList
		// gives the adapter a list it can resize.
		stringList = new ArrayList<String>(stringListTemp);
		
		// The application context is handed to the adapter, but getView inflates rows with this
		// activity's own layout inflater.
		selectionAdapter = new SelectionAdapter(getApplicationContext(), stringList);
		
		
		list_from_to = (ListView)findViewById(R.id.list_from_to);
		list_from_to.setAdapter( selectionAdapter );

		list_from_to.setOnItemClickListener( new AdapterView.OnItemClickListener() 
		{
			public void onItemClick( AdapterView<?> av, View v, int position, long id ) 
			{
				// first row opens train timetables, every other row bus timetables
				if (position == 0){
					// The train screen is started through the tab group, so it stays inside this
					// tab instead of replacing the whole window.
					Intent intent = new Intent(context, Timetables_Train.class );

	        		((TabGroupActivity)context).startChildActivity("Timetables_Train", intent);
				}else {
					Intent intent = new Intent(context, Timetables_Bus.class );

	        		((TabGroupActivity)context).startChildActivity("Timetables_Bus", intent);
				}
				
				
			}
		});
		
	}
	
	/**
	 * Draws each category as a row_station_select row with an icon and a label. The heading view
	 * in that layout is always hidden here.
	 */
	class SelectionAdapter extends ArrayAdapter<String> {

		ArrayList<String> types_google_places_List1;
		View row;
		Context contxt;

		public SelectionAdapter(Context context, ArrayList<String> types_List) {
			super(context, android.R.layout.simple_list_item_1, types_List);


			contxt=context;
			types_google_places_List1=types_List;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent){


			try {					
				LayoutInflater inflater = getLayoutInflater();

				// A fresh row is inflated on every call, and convertView is never reused.
				row = inflater.inflate(R.layout.row_station_select, parent, false);

				TextView txt_head_list = (TextView)row.findViewById(R.id.txt_head_list);
				TextView txt_row_from_to_list = (TextView)row.findViewById(R.id.txt_row_from_to_list);
				ImageView icon = (ImageView)row.findViewById(R.id.img_list);
				// Follows the same position rule as the click handler: row 0 gets the train icon
				// and all other rows get the bus icon.
				if (position==0){
				icon.setBackgroundResource(R.drawable.icon_train);
				}else {
					icon.setBackgroundResource(R.drawable.icon_bus);
				}

				txt_head_list.setVisibility(View.GONE);
				txt_row_from_to_list.setText(types_google_places_List1.get(position));


			}catch(Exception e){}
			return row;
		}


	}

}
