/*
 * Builds one flat list of bus timetables from six regional pairs of string-array resources, a
 * title array and a matching description array for each region, and opens the chosen timetable's
 * PDF through a web viewer. onCreate fills three maps that the adapter and the click handler
 * share: urls and descriptions are keyed by title, and headings is keyed by title plus description
 * for the first entry of each region. The adapter uses headings to show a region label above the
 * first row of each region, so the list reads as sections without separate header rows. Regions
 * are appended in this order: western, northern, north-eastern, eastern, south-western,
 * interstate.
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
import java.util.HashMap;
import java.util.Map;

public class Timetables_Bus extends Activity{
	ListView list_from_to;
	SelectionAdapter selectionAdapter;
	private ArrayList<String> stringList;
	/**
	 * Maps each title to its PDF address. Because titles are the keys, a title that appears again
	 * in a later region keeps the address stored last.
	 */
	Map<String, String> urls;
	/**
	 * Maps each title to its description. A title listed again by a later region is overwritten
	 * the same way as in urls.
	 */
	Map<String, String> descriptions;
	/**
	 * Maps the concatenated title+description of each region's first entry to that region's name.
	 * For example, title "X" with description "Y" gives the key "XY".
	 */
	Map<String, String> headings;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timetables_bus);
		context=this.getParent();
		stringList = new ArrayList<String>();
		urls = new HashMap<String, String>();
		descriptions = new HashMap<String, String>();
		headings = new HashMap<String, String>();
		
		
		// The title and description arrays are read at the same index. The description array
		// therefore needs at least as many entries as the title array. The title array needs at
		// least seven entries here, for the fixed indices used below.
		String[] busTimetablesArray = getResources().getStringArray(R.array.busWesternTimetables_array);
		String[] busTimetablesDescriptionArray = getResources().getStringArray(R.array.busWesternTimetablesDescription_array);

		// the first entry of each region carries the region heading, keyed by title + description
		headings.put(busTimetablesArray[0]+busTimetablesDescriptionArray[0], getResources().getString(R.string.westernVictoria));
		// Addresses are bound by fixed index, so reordering a resource array changes which title
		// opens which PDF.
		urls.put(busTimetablesArray[0], "http://www.vline.com.au/pdf/timetables/ararat-warrnambool.pdf");
		urls.put(busTimetablesArray[1], "http://www.vline.com.au/pdf/timetables/mildura-ballarat.pdf");
		urls.put(busTimetablesArray[2], "http://www.vline.com.au/pdf/timetables/warrnambool_ballarat.pdf");
		urls.put(busTimetablesArray[3], "http://www.vline.com.au/pdf/timetables/hallsgap.pdf");
		urls.put(busTimetablesArray[4], "http://www.vline.com.au/pdf/timetables/mtgambier_via_casterton.pdf");
		urls.put(busTimetablesArray[5], "http://www.vline.com.au/pdf/timetables/nhill.pdf");
		urls.put(busTimetablesArray[6], "http://www.vline.com.au/pdf/timetables/ouyen.pdf");

		// Appending here fixes the list order. Every later region follows this one, and the click
		// handler maps a list position back to its title through stringList.
		for(int i=0; i< busTimetablesArray.length; i++){
			stringList.add(busTimetablesArray[i]);
			descriptions.put(busTimetablesArray[i], busTimetablesDescriptionArray[i]);
		}

		// The two local arrays are reused for the next region. Entries already in the maps stay,
		// because the maps hold the strings, not the arrays.
		busTimetablesArray = getResources().getStringArray(R.array.busNorthernTimetables_array);
		busTimetablesDescriptionArray = getResources().getStringArray(R.array.busNorthernTimetablesDescription_array);

		// The northern title array needs at least nineteen entries for indices 0 to 18.
		headings.put(busTimetablesArray[0]+busTimetablesDescriptionArray[0], getResources().getString(R.string.northernVictoria));
		urls.put(busTimetablesArray[0], "http://www.vline.com.au/pdf/timetables/barham.pdf");
		urls.put(busTimetablesArray[1], "http://www.vline.com.au/pdf/timetables/barham-heathcote.pdf");
		urls.put(busTimetablesArray[2], "http://www.vline.com.au/pdf/timetables/barham-bendigo.pdf");
		urls.put(busTimetablesArray[3], "http://www.vline.com.au/pdf/timetables/barmah.pdf");
		urls.put(busTimetablesArray[4], "http://www.vline.com.au/pdf/timetables/albury-bendigo.pdf");
		urls.put(busTimetablesArray[5], "http://www.vline.com.au/pdf/timetables/daylesford.pdf");
		urls.put(busTimetablesArray[6], "http://www.vline.com.au/pdf/timetables/deniliquin.pdf");
		urls.put(busTimetablesArray[7], "http://www.vline.com.au/pdf/timetables/donald.pdf");
		urls.put(busTimetablesArray[8], "http://www.vline.com.au/pdf/timetables/lancefield.pdf");
		urls.put(busTimetablesArray[9], "http://www.vline.com.au/pdf/timetables/maryborough.pdf");
		urls.put(busTimetablesArray[10], "http://www.vline.com.au/pdf/timetables/maryborough_bendigo.pdf");
		urls.put(busTimetablesArray[11], "http://www.vline.com.au/pdf/timetables/albury-mildura.pdf");
		urls.put(busTimetablesArray[12], "http://www.vline.com.au/pdf/timetables/mildura-ballarat.pdf");
		urls.put(busTimetablesArray[13], "http://www.vline.com.au/pdf/timetables/mildura_via_donald.pdf");
		urls.put(busTimetablesArray[14], "http://www.vline.com.au/pdf/timetables/mildura_via_geelong.pdf");
		urls.put(busTimetablesArray[15], "http://www.vline.com.au/pdf/timetables/mildura.pdf");
		urls.put(busTimetablesArray[16], "http://www.vline.com.au/pdf/timetables/sealake.pdf");
		urls.put(busTimetablesArray[17], "http://www.vline.com.au/pdf/timetables/swanhill.pdf");
		urls.put(busTimetablesArray[18], "http://www.vline.com.au/pdf/timetables/swanhill_via_wedderburn.pdf");

		// Northern titles land after all western ones. For example, if the western array holds
		// seven titles, the first northern row is at position 7.
		for(int i=0; i< busTimetablesArray.length; i++){
			stringList.add(busTimetablesArray[i]);
			descriptions.put(busTimetablesArray[i], busTimetablesDescriptionArray[i]);
		}

		// The north-eastern title array needs at least ten entries for the indices below.
		busTimetablesArray = getResources().getStringArray(R.array.busNorthEasternTimetables_array);
		busTimetablesDescriptionArray = getResources().getStringArray(R.array.busNorthEasternTimetablesDescription_array);

		headings.put(busTimetablesArray[0]+busTimetablesDescriptionArray[0], getResources().getString(R.string.northEasternVictoria));
		urls.put(busTimetablesArray[0], "http://www.vline.com.au/pdf/timetables/albury-mildura.pdf");
		urls.put(busTimetablesArray[1], "http://www.vline.com.au/pdf/timetables/albury-bendigo.pdf");
		urls.put(busTimetablesArray[2], "http://www.vline.com.au/pdf/timetables/canberra.pdf");
		urls.put(busTimetablesArray[3], "http://www.vline.com.au/pdf/timetables/corowa.pdf");
		urls.put(busTimetablesArray[4], "http://www.vline.com.au/pdf/timetables/shepparton.pdf");
		urls.put(busTimetablesArray[5], "http://www.vline.com.au/pdf/timetables/mansfield.pdf");
		urls.put(busTimetablesArray[6], "http://www.vline.com.au/pdf/timetables/bright.pdf");
		urls.put(busTimetablesArray[7], "http://www.vline.com.au/pdf/timetables/mtbuller_mansfield_melbourne.pdf");
		urls.put(busTimetablesArray[8], "http://www.vline.com.au/pdf/timetables/mulwala.pdf");
		urls.put(busTimetablesArray[9], "http://www.vline.com.au/pdf/timetables/shepparton-sydney.pdf");

		for(int i=0; i< busTimetablesArray.length; i++){
			stringList.add(busTimetablesArray[i]);
			descriptions.put(busTimetablesArray[i], busTimetablesDescriptionArray[i]);
		}

		// The eastern title array needs at least seven entries for the indices below.
		busTimetablesArray = getResources().getStringArray(R.array.busEasternTimetables_array);
		busTimetablesDescriptionArray = getResources().getStringArray(R.array.busEasternTimetablesDescription_array);

		headings.put(busTimetablesArray[0]+busTimetablesDescriptionArray[0], getResources().getString(R.string.easternVictoria));
		urls.put(busTimetablesArray[0], "http://www.vline.com.au/pdf/timetables/batemansbay.pdf");
		urls.put(busTimetablesArray[1], "http://www.vline.com.au/pdf/timetables/canberra_via_sale.pdf");
		urls.put(busTimetablesArray[2], "http://www.vline.com.au/pdf/timetables/inverloch.pdf");
		urls.put(busTimetablesArray[3], "http://www.vline.com.au/pdf/timetables/lakesentrance.pdf");
		urls.put(busTimetablesArray[4], "http://www.vline.com.au/pdf/timetables/paynesville.pdf");
		urls.put(busTimetablesArray[5], "http://www.vline.com.au/pdf/timetables/maffra.pdf");
		urls.put(busTimetablesArray[6], "http://www.vline.com.au/pdf/timetables/yarram.pdf");

		for(int i=0; i< busTimetablesArray.length; i++){
			stringList.add(busTimetablesArray[i]);
			descriptions.put(busTimetablesArray[i], busTimetablesDescriptionArray[i]);
		}

		// The south-western title array needs at least nine entries. Several of its addresses
		// repeat ones already stored for other regions.
		busTimetablesArray = getResources().getStringArray(R.array.busSouthWesternTimetables_array);
		busTimetablesDescriptionArray = getResources().getStringArray(R.array.busSouthWesternTimetablesDescription_array);

		headings.put(busTimetablesArray[0]+busTimetablesDescriptionArray[0], getResources().getString(R.string.southWesternVictoria));
		urls.put(busTimetablesArray[0], "http://www.vline.com.au/pdf/timetables/apollobay.pdf");
		urls.put(busTimetablesArray[1], "http://www.vline.com.au/pdf/timetables/geelong_ballarat.pdf");
		urls.put(busTimetablesArray[2], "http://www.vline.com.au/pdf/timetables/adelaide_ballarat_geelong.pdf");
		urls.put(busTimetablesArray[3], "http://www.vline.com.au/pdf/timetables/casterton.pdf");
		urls.put(busTimetablesArray[4], "http://www.vline.com.au/pdf/timetables/mildura_via_geelong.pdf");
		urls.put(busTimetablesArray[5], "http://www.vline.com.au/pdf/timetables/mtgambier.pdf");
		urls.put(busTimetablesArray[6], "http://www.vline.com.au/pdf/timetables/apollobay.pdf");
		urls.put(busTimetablesArray[7], "http://www.vline.com.au/pdf/timetables/ararat-warrnambool.pdf");
		urls.put(busTimetablesArray[8], "http://www.vline.com.au/pdf/timetables/warrnambool_ballarat.pdf");

		for(int i=0; i< busTimetablesArray.length; i++){
			stringList.add(busTimetablesArray[i]);
			descriptions.put(busTimetablesArray[i], busTimetablesDescriptionArray[i]);
		}

		// The interstate title array needs at least eleven entries. Its heading key is built
		// exactly as for the earlier regions.
		busTimetablesArray = getResources().getStringArray(R.array.busInterstateTimetables_array);
		busTimetablesDescriptionArray = getResources().getStringArray(R.array.busInterstateTimetablesDescription_array);

		headings.put(busTimetablesArray[0]+busTimetablesDescriptionArray[0], getResources().getString(R.string.interstateTimetables));
		urls.put(busTimetablesArray[0], "http://www.vline.com.au/pdf/timetables/adelaide-melbourne.pdf");
		urls.put(busTimetablesArray[1], "http://www.vline.com.au/pdf/timetables/syd_adel_speedlink.pdf");
		urls.put(busTimetablesArray[2], "http://www.vline.com.au/pdf/timetables/batemansbay.pdf");
		urls.put(busTimetablesArray[3], "http://www.vline.com.au/pdf/timetables/canberra.pdf");
		urls.put(busTimetablesArray[4], "http://www.vline.com.au/pdf/timetables/canberra_via_sale.pdf");
		urls.put(busTimetablesArray[5], "http://www.vline.com.au/pdf/timetables/deniliquin.pdf");
		urls.put(busTimetablesArray[6], "http://www.vline.com.au/pdf/timetables/shepparton.pdf");
		urls.put(busTimetablesArray[7], "http://www.vline.com.au/pdf/timetables/mtgambier.pdf");
		urls.put(busTimetablesArray[8], "http://www.vline.com.au/pdf/timetables/mtgambier_via_casterton.pdf");
		urls.put(busTimetablesArray[9], "http://www.vline.com.au/pdf/timetables/syd_adel_speedlink.pdf");
		urls.put(busTimetablesArray[10], "http://www.vline.com.au/pdf/timetables/shepparton-sydney.pdf");
		
		// Interstate titles are appended last and close the list.
		for(int i=0; i< busTimetablesArray.length; i++){
			stringList.add(busTimetablesArray[i]);
			descriptions.put(busTimetablesArray[i], busTimetablesDescriptionArray[i]);
		}
		
		// The adapter and the click handler read the same stringList, so a tapped position always
		// names the title that row shows.
		selectionAdapter = new SelectionAdapter(getApplicationContext(), stringList);
		
		
		list_from_to = (ListView)findViewById(R.id.list_from_to);
		list_from_to.setAdapter( selectionAdapter );

		list_from_to.setOnItemClickListener( new AdapterView.OnItemClickListener() 
		{
			public void onItemClick( AdapterView<?> av, View v, int position, long id ) 
			{
				// open the timetable PDF in the Google Docs viewer
				String selection = stringList.get(position);
				// Goes from position to title to URL. A title listed in two regions resolves to
				// the URL stored for it last.
				String url = urls.get(selection);
				// The PDF address becomes the url query parameter of the viewer link. ACTION_VIEW
				// lets the system choose an app for that web link, and it is started from this
				// activity rather than through the tab group.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.google.com/viewer?url=" + url));
				startActivity(i);
			}
		});
		
	}
	
	/**
	 * Renders each bus title as a row_timetable row with a bus icon, title, description and, where
	 * one applies, a region heading.
	 */
	class SelectionAdapter extends ArrayAdapter<String> {

		/**
		 * This is the same list object as stringList, so adapter positions line up with the click
		 * handler's lookups.
		 */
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
				
				String title="";
				String description="";

				// A fresh row is inflated for each position, and convertView is ignored.
				row = inflater.inflate(R.layout.row_timetable, parent, false);

				TextView txt_head_list = (TextView)row.findViewById(R.id.txt_head_list);
				TextView txt_row_title = (TextView)row.findViewById(R.id.txt_row_title);
				TextView txt_row_description = (TextView)row.findViewById(R.id.txt_row_description);
				ImageView icon = (ImageView)row.findViewById(R.id.img_list);
				icon.setBackgroundResource(R.drawable.icon_bus);
				
				title=types_google_places_List1.get(position);
				// The description comes from the shared map, not the resource arrays. A title
				// listed in two regions therefore shows the description stored last.
				description = descriptions.get(types_google_places_List1.get(position));
				// The heading is shown only when this row's title+description matches a region's
				// first entry. For example, the first western row matches its key and shows the
				// western region name, while the second western row has no key and its heading is
				// set to GONE.
				if (headings.containsKey(title+description)){
					String heading = headings.get(title+description);
					txt_head_list.setText(heading);
					txt_head_list.setVisibility(View.VISIBLE);
				}else{
					txt_head_list.setVisibility(View.GONE);
				}
				
				
				  txt_row_title.setText(title); txt_row_description.setText(description);


			}catch(Exception e){}
			return row;
		}


	}

}
