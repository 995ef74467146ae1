/*
 * Shows the service names from listService_array and, on a tap, writes the tag at the same index
 * in tagService_array into favouriteLine, then finishes. The intent may carry a "title" extra for
 * the header and a "favouriteLine" extra, and a tap relies on favouriteLine having been set from
 * it. Picking a line other than the stored one clears its stations, bound type, days and times.
 * Back first closes the search header if flag_search is 1.
 */
package com.torvonia.myline;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonia.myline.XMLClasses.VLineLocation;

import java.util.ArrayList;
import java.util.Arrays;

public class ServiceSelect extends BaseActivity{

	RelativeLayout header_search;
	TextView textViewTitle;
	ImageButton btn_search_from_to;
	EditText edtxt_search_google_places;
	ListView list_from_to;

	ArrayList<Integer> searchPos = new ArrayList<Integer>();
	ArrayList<VLineLocation> search_google_places_List = new ArrayList<VLineLocation>();
	ArrayList<String> types_List_search = new ArrayList<String>();
	ArrayList<Integer> Pos = new ArrayList<Integer>();
	int textlength = 0;
	int flag_search = 0;
	String last_item = "xyzabc";
	ServiceAdapter serviceAdapter;
	VLineLocation closestLocation = null;

	public FavouriteLine favouriteLine = null;
	/**
	 * Main-thread handler; setupContent clears anything still queued on it before rebuilding.
	 */
	private Handler handler = new Handler();
	@Override
	public void onBackPressed() {
		// Back closes the search header and resets the flag; only when the header is not open does
		// the activity handle back normally.
		if(flag_search ==1){
			header_search.setVisibility(View.GONE);
			flag_search = 0;
		}else{
			super.onBackPressed();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_select);

		textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		// Each extra is checked through getExtras, so a missing bundle or key leaves the layout's
		// title and a null favouriteLine.
		if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().get("title")!=null){
			String textTitle = getIntent().getStringExtra("title");
			textViewTitle.setText(textTitle);
		}

		if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().get("favouriteLine")!=null){
			favouriteLine = (FavouriteLine) getIntent().getSerializableExtra("favouriteLine");
		}
		setupContent();
	}

	private void setupContent() {
		// Passing null removes every pending callback and message on this handler.
		handler.removeCallbacksAndMessages(null);
		Log.v("stationSelect", "setting up content");
		edtxt_search_google_places = (EditText)findViewById(R.id.edtxt_search_google_places);
		header_search = (RelativeLayout)findViewById(R.id.header_search);
		btn_search_from_to = (ImageButton)findViewById(R.id.btn_search_from_to);
		list_from_to = (ListView) findViewById(R.id.list_from_to);
		btn_search_from_to.setVisibility(View.GONE);

		String listService[] = getResources().getStringArray(R.array.listService_array);

		ArrayList<String>services = new ArrayList<String>(Arrays.asList(listService));

		// Pos stays empty here, and getView hides the header text on every row.
		serviceAdapter = new ServiceAdapter(getApplicationContext(), services, Pos);
		list_from_to.setAdapter(serviceAdapter);

		list_from_to.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The two arrays are matched by index: tapping the third service name stores
				// tagService[2], so both arrays must keep the same order and length.
				String tagService[] = getResources().getStringArray(R.array.tagService_array);
				String line = tagService[position];
				// Choosing a different line resets the line-specific settings
				if(favouriteLine.lineName==null || favouriteLine.lineName.compareTo(line)!=0){
					favouriteLine.homeStationName = null;
					favouriteLine.destinationStationName = null;
					favouriteLine.boundType = FavouriteLine.BoudType.BOUND_UNKNOWN;
					favouriteLine.travelDays.clear();
					favouriteLine.travelTimes.clear();
				}
				// The same line keeps its settings, since compareTo returns 0 only for equal
				// strings.
				favouriteLine.lineName = line;
				finish();
			}
		});
	}

	/**
	 * Builds each row from row_station_select with the service name and a train icon.
	 */
	class ServiceAdapter extends ArrayAdapter<String> {
		Context contxt;
		View row;
		ArrayList<String> types_google_places_List1 ;
		ArrayList<Integer> headerPositions;

		public ServiceAdapter(Context context, ArrayList<String> types_List, ArrayList<Integer> pos) {
			super(context, android.R.layout.simple_list_item_1, types_List);
			contxt = context;
			types_google_places_List1 = types_List;
			headerPositions = pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			try {
				// A new row is inflated on every call; convertView is not reused.
				row = getLayoutInflater().inflate(R.layout.row_station_select, parent, false);
				TextView txt_head_list = (TextView) row.findViewById(R.id.txt_head_list);
				TextView txt_row_from_to_list = (TextView) row.findViewById(R.id.txt_row_from_to_list);
				ImageView icon = (ImageView)row.findViewById(R.id.img_list);
				String service = types_google_places_List1.get(position);

				txt_row_from_to_list.setText(service);
				icon.setBackgroundResource(R.drawable.icon_train);
				txt_head_list.setVisibility(View.GONE);
			} catch (Exception e) {
			}
			return row;
		}
	}
}
