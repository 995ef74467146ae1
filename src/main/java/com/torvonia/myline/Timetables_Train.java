/*
 * Lists train timetable titles from one string-array resource and opens the matching PDF through a
 * web viewer when a row is tapped. onCreate builds both the title list and a title-to-URL map from
 * that same array. The adapter draws each title with a train icon, and the click handler maps the
 * tapped position back to a title and then to its URL.
 */
package com.torvonia.myline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Timetables_Train extends Activity{
	ListView list_from_to;
	SelectionAdapter selectionAdapter;
	private ArrayList<String> stringList;
	/**
	 * Maps each title to its PDF address. It is filled by fixed array index, so a title's URL
	 * depends on its position in the resource array.
	 */
	Map<String, String> urls;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timetables_train);
		context=this.getParent();
		
		String[] trainTimetablesArray = getResources().getStringArray(R.array.trainTimetables_array);
		List<String> stringListTemp =  new ArrayList<String>();
		stringListTemp = Arrays.asList(trainTimetablesArray);
		// Arrays.asList alone would give a fixed-size view over the array, so the titles are
		// copied into a resizable ArrayList.
		stringList = new ArrayList<String>(stringListTemp);
		
		urls = new HashMap<String, String>();
		// Indices 0 to 12 are used, so the resource array needs at least thirteen entries or
		// onCreate throws ArrayIndexOutOfBoundsException. Any entries past index 12 are still
		// listed but have no URL in the map.
		urls.put(trainTimetablesArray[0], "http://www.vline.com.au/pdf/timetables/geelong.pdf");
		urls.put(trainTimetablesArray[1], "http://www.vline.com.au/pdf/timetables/bendigo.pdf");
		urls.put(trainTimetablesArray[2], "http://www.vline.com.au/pdf/timetables/ballarat.pdf");
		urls.put(trainTimetablesArray[3], "http://www.vline.com.au/pdf/timetables/traralgon.pdf");
		urls.put(trainTimetablesArray[4], "http://www.vline.com.au/pdf/timetables/warrnambool.pdf");
		urls.put(trainTimetablesArray[5], "http://www.vline.com.au/pdf/timetables/bairnsdale.pdf");
		urls.put(trainTimetablesArray[6], "http://www.vline.com.au/pdf/timetables/albury.pdf");
		urls.put(trainTimetablesArray[7], "http://www.vline.com.au/pdf/timetables/ararat.pdf");
		urls.put(trainTimetablesArray[8], "http://www.vline.com.au/pdf/timetables/maryborough.pdf");
		urls.put(trainTimetablesArray[9], "http://www.vline.com.au/pdf/timetables/swanhill.pdf");
		urls.put(trainTimetablesArray[10], "http://www.vline.com.au/pdf/timetables/echuca.pdf");
		urls.put(trainTimetablesArray[11], "http://www.vline.com.au/pdf/timetables/shepparton.pdf");
		urls.put(trainTimetablesArray[12], "http://www.vline.com.au/pdf/timetables/seymour.pdf");
		
		// The adapter and the click handler read the same stringList, so a tapped position names
		// the title that row displays.
		selectionAdapter = new SelectionAdapter(getApplicationContext(), stringList);
		
		list_from_to = (ListView)findViewById(R.id.list_from_to);
		list_from_to.setAdapter( selectionAdapter );

		list_from_to.setOnItemClickListener( new AdapterView.OnItemClickListener() 
		{
			public void onItemClick( AdapterView<?> av, View v, int position, long id ) 
			{
				// open the timetable PDF in the Google Docs viewer
				String selection = stringList.get(position);
				// For example, tapping position 1 picks trainTimetablesArray[1] and returns the
				// URL stored for it at index 1.
				String url = urls.get(selection);
				// The PDF address is appended as the viewer's url parameter. ACTION_VIEW lets the
				// system pick an app for the resulting web link.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.google.com/viewer?url=" + url));
				startActivity(i);
				
			}
		});
		
	}
	
	/**
	 * Draws each title in a row_timetable row with a train icon, a hidden heading and an empty
	 * description.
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

				// A new row is inflated on every call, and convertView is not reused.
				row = inflater.inflate(R.layout.row_timetable, parent, false);

				TextView txt_head_list = (TextView)row.findViewById(R.id.txt_head_list);
				TextView txt_row_title = (TextView)row.findViewById(R.id.txt_row_title);
				TextView txt_row_description = (TextView)row.findViewById(R.id.txt_row_description);
				ImageView icon = (ImageView)row.findViewById(R.id.img_list);
				// Both branches set the same train icon, so every row looks alike whatever its
				// position.
				if (position==0){
				icon.setBackgroundResource(R.drawable.icon_train);
				}else {
					icon.setBackgroundResource(R.drawable.icon_train);
				}

				// Train rows never show a region heading, unlike the rows in the bus list that
				// share this layout.
				txt_head_list.setVisibility(View.GONE);
				txt_row_title.setText(types_google_places_List1.get(position)); 
				// The description is cleared, so the row shows only its title.
				txt_row_description.setText("");
				
					
			}catch(Exception e){}
			return row;
		}


	}

}
