/*
 * Lets the user pick a station from a list and returns the chosen name to the caller. onCreate
 * starts a background thread that loads the location list, either from a saved file or by
 * downloading and parsing XML, and then saves it. Back on the UI thread, setupContent builds the
 * list right away, or first tries a device location fix so the nearest station can be placed at
 * the top. Typing in the search field rebuilds the adapter from a case-insensitive substring
 * match. Tapping a row stores the name according to the screen title, sets a result and finishes.
 */
package com.torvonia.myline;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonia.myline.XMLClasses.VLineLocation;
import com.torvonia.myline.XMLClasses.VLineLocationsHandler;

import java.io.StringReader;
import java.util.ArrayList;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class StationSelect  extends BaseActivity {

	ListView list_from_to;
	SearchAdapter searchAdapter;
	ImageButton btn_search_from_to;
	EditText edtxt_search_google_places;
	RelativeLayout header_search;
	
	/**
	 * Indexes into search_google_places_List where a new first letter begins; SearchAdapter shows
	 * a letter header only at these rows of the filtered list.
	 */
	ArrayList<Integer> searchPos = new ArrayList<Integer>();
	/**
	 * Locations matching the current search text, rebuilt on every text change and read by the
	 * item click handler.
	 */
	ArrayList<VLineLocation> search_google_places_List = new ArrayList<VLineLocation>();
	ArrayList<String> types_List_search = new ArrayList<String>();
	
	/**
	 * Indexes into locationList where a new first letter begins, filled once in setupContent and
	 * used for the full list's letter headers.
	 */
	ArrayList<Integer> Pos = new ArrayList<Integer>();
	TextView textViewTitle;
	
	/**
	 * Length of the search text from the last change; it stays above zero after the search field
	 * is closed, so the click handler keeps reading the filtered list.
	 */
	int textlength=0;
	/**
	 * 1 while the search header is shown, 0 otherwise; back presses and getView check it.
	 */
	int flag_search=0;
	/**
	 * Start value that never matches a one-letter substring, so the first row always gets a
	 * header; it is reset before each rebuild of searchPos.
	 */
	String last_item="xyzabc";
	
	/**
	 * The station chosen as nearest to the user. It is set at most once, because
	 * setupContentAfterFindingUserLocation does nothing once it is non-null, and it makes row 0
	 * show the close-by header.
	 */
	VLineLocation closestLocation = null;
	public FavouriteLine favouriteLine = null;
	/**
	 * Optional line name passed in the Intent; when it is non-empty, only stations whose line
	 * contains it, or whose line is "all", are kept.
	 */
	public String lineNameFilter = null;
	
	/**
	 * Stations in display order. It is filled on the background thread before any UI setup, and
	 * may get the nearest station inserted at index 0.
	 */
	private ArrayList<VLineLocation> locationList;
	
	/**
	 * Holds the location timeout runnable; setupContent clears it so the list is never built a
	 * second time by a late timeout.
	 */
	private Handler handler = new Handler();
	
	@Override
	public void onBackPressed() {
	    // The first back press only hides the search header; a second one leaves the activity.
	    if (flag_search == 1)
	    {
	    	header_search.setVisibility(View.GONE);
			flag_search = 0;
	    }
	    else 
	    {
	    	super.onBackPressed();
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.station_select);
		
		textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		
		if (getIntent() != null && getIntent().getExtras() != null)
		{
			if (getIntent().getExtras().get("title") != null)
			{
				String textTitle = getIntent().getStringExtra("title");
				textViewTitle.setText(textTitle);
			}
		}
		
		if (getIntent() != null && getIntent().getExtras() != null)
		{
			if (getIntent().getExtras().get("favouriteLine") != null)
			{
				favouriteLine = (FavouriteLine)getIntent().getSerializableExtra("favouriteLine");
			}
		}
		
		if (getIntent() != null && getIntent().getExtras() != null)
		{
			if (getIntent().getExtras().get("lineNameFilter") != null)
			{
				lineNameFilter = getIntent().getStringExtra("lineNameFilter");
			}
		}

		// Loading runs off the UI thread. Only the UI-thread part dismisses the dialog and touches
		// views, and a failed load shows the network error instead of an empty list.
		viewOrders = new Runnable(){
			@Override
			public void run() {

				final boolean success = findAndGetContentLocations();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
	
						Log.v("getter", "Done!");
					 
					 	m_ProgressDialog.dismiss();
					 	
					 	if (success)
					 	{
					 		// With location enabled, list setup is put off until
					 		// getStartupLocation gets a fix or times out.
					 		if (isUserlocationEnabled())
					 		{
					 			getStartupLocation();
					 		}
					 		else
					 		{
					 			setupContent();
					 		}
					 	}
					 	else
					 	{
					 		showNetworkError();
					 	}
					}
				});
			}
		};
		Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
		thread.start();
		// The dialog uses the parent activity as its context and is shown after the thread starts;
		// the thread only dismisses it from a later UI-thread callback.
		m_ProgressDialog = ProgressDialog.show(
				this.getParent(), "Please wait...", "Retrieving data ...",
		true);
	}
	
	private void setupContent()
	{
		// Cancels the 3-second location timeout, so a fix that arrives first is not followed by a
		// second setupContent call.
		handler.removeCallbacksAndMessages(null);
		
		Log.v("stationSelect", "setting up content");
		
		edtxt_search_google_places = (EditText) findViewById(R.id.edtxt_search_google_places);
		header_search = (RelativeLayout) findViewById(R.id.header_search);
		btn_search_from_to = (ImageButton)findViewById(R.id.btn_search_from_to);
		list_from_to = (ListView)findViewById(R.id.list_from_to);
		
		// Records where the first letter changes, which assumes locationList is sorted by name and
		// every name is non-empty. For Ararat, Avenel, Bendigo, Pos becomes [0, 2].
		for (int i=0; i<locationList.size(); i++)
		{
			if (!last_item.equalsIgnoreCase(locationList.get(i).locationName.substring(0, 1)))
			{
				last_item=locationList.get(i).locationName.substring(0, 1);
				Pos.add(i);
			}
		}
		
		searchAdapter = new SearchAdapter(getApplicationContext(), locationList, Pos);
		list_from_to.setAdapter(searchAdapter);
		
		list_from_to.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				String locationName = null;
				String line = null;
				
				// Once a search text is typed, position indexes the filtered list, which stays shown
				// after back closes the search field. Positions past its end fall back to the full list.
				if (textlength > 0 && position < search_google_places_List.size()) 
				{
					locationName = search_google_places_List.get(position).locationName;
					line = search_google_places_List.get(position).line;
				}
				else
				{
					locationName = locationList.get(position).locationName;
					line = locationList.get(position).line;
				}
				
				Intent i = new Intent();
				i.putExtra("place", locationName);
				
				// Result code 222 with the "place" extra carries the chosen name back to the
				// caller, whatever the title is.
				setResult(222, i);
				// The title string set by the caller decides which field gets the chosen name:
				// from, to, home or destination.
				if (textViewTitle.getText().toString().compareTo(getResources().getString(R.string.from_txt)) == 0)
				{
					destinationFrom = locationName;
				}
				else if (textViewTitle.getText().toString().compareTo(getResources().getString(R.string.to_txt)) == 0)
				{
					destinationTo = locationName;
				}
				else if (textViewTitle.getText().toString().compareTo(getResources().getString(R.string.home)) == 0)
				{
					if (favouriteLine != null)
					{
						// Changing an existing home station to a different name resets the bound
						// direction; setting it for the first time, while it is still null, keeps
						// it.
						if (favouriteLine.homeStationName != null && favouriteLine.homeStationName.compareTo(locationName) != 0)
						{
							favouriteLine.boundType = FavouriteLine.BoudType.BOUND_UNKNOWN;
						}
						
						favouriteLine.homeStationName = locationName;
					}
				}
				else if (textViewTitle.getText().toString().compareTo(getResources().getString(R.string.destination)) == 0)
				{
					if (favouriteLine != null)
					{
						if (favouriteLine.destinationStationName != null && favouriteLine.destinationStationName.compareTo(locationName) != 0)
						{
							favouriteLine.boundType = FavouriteLine.BoudType.BOUND_UNKNOWN;
						}
						
						favouriteLine.destinationStationName = locationName;
					}
				}
				
				InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.hideSoftInputFromWindow(edtxt_search_google_places.getWindowToken(), 0);
				finish();
			}
		});

		edtxt_search_google_places.addTextChangedListener(new TextWatcher(){ 
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			// Each keystroke rebuilds the filtered list, its header indexes and a new adapter from
			// the full locationList.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				search_google_places_List.clear();
				searchPos.clear();
				types_List_search.clear();
	
				textlength = edtxt_search_google_places.getText().length();
				
				for (int i = 0; i < locationList.size(); i++){
					// Names shorter than the query can't contain it, so they are skipped before
					// the case-insensitive contains check; for example "ben" matches "Bendigo".
					if (textlength <= locationList.get(i).locationName.length())
					{
						String searchText = edtxt_search_google_places.getText().toString().toLowerCase();
						if (locationList.get(i).locationName.toLowerCase().contains(searchText))
						{
							search_google_places_List.add(locationList.get(i));
						}
					}
				}
				
				Log.v("StationSelect", "search items found: " + search_google_places_List.size());
				
				// Reset so header indexes are worked out again from the start of the filtered
				// list.
				last_item = "xyzabc";
				for (int i = 0; i < search_google_places_List.size(); i++)
				{
					if (!last_item.equalsIgnoreCase(search_google_places_List.get(i).locationName.substring(0, 1)))
					{
						last_item = search_google_places_List.get(i).locationName.substring(0, 1);
						searchPos.add(i);
					}
				}
				searchAdapter = new SearchAdapter(getApplicationContext(), search_google_places_List, searchPos);
				list_from_to.setAdapter(searchAdapter);
			}
		});
		
		btn_search_from_to.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openSearch();
			}
		});
	}
	
	/**
	 * Shows the search header, marks search mode and forces the soft keyboard open on the search
	 * field.
	 */
	protected void openSearch() {
		header_search.setVisibility(View.VISIBLE);
		flag_search = 1;
		edtxt_search_google_places.requestFocus();

		InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(edtxt_search_google_places, InputMethodManager.SHOW_FORCED);             
	}

	
	/**
	 * Shows one station per row, with a bus or train icon and an optional first-letter header
	 * taken from the header index list.
	 */
	class SearchAdapter extends ArrayAdapter<VLineLocation> {
		View row;
		Context contxt;
		ArrayList<VLineLocation> types_google_places_List1;
		ArrayList<Integer> headerPositions;
		
		public SearchAdapter(Context context,ArrayList<VLineLocation> types_List, ArrayList<Integer> pos ) {
			super(context, android.R.layout.simple_list_item_1, types_List);
			contxt = context;
			types_google_places_List1 = types_List;
			headerPositions = pos;
		}

		/**
		 * A new row is inflated on every call, ignoring convertView, and any exception still
		 * returns the row field as it is.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			try
			{
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.row_station_select, parent, false);
				
				TextView txt_head_list = (TextView)row.findViewById(R.id.txt_head_list);
				TextView txt_row_from_to_list = (TextView)row.findViewById(R.id.txt_row_from_to_list);
				ImageView icon = (ImageView)row.findViewById(R.id.img_list);
	
				VLineLocation location = types_google_places_List1.get(position);
				// "bus" or "coach", in any case, gets the bus icon, and any other non-empty type
				// gets the train icon; a null or empty type also gets the bus icon.
				if (location.stopType != null && location.stopType.length() != 0) 
				{
					if ((location.stopType.compareToIgnoreCase("bus") == 0) || (location.stopType.compareToIgnoreCase("coach") == 0))
					{
						icon.setBackgroundResource(R.drawable.icon_bus);
					}
					else
					{
						icon.setBackgroundResource(R.drawable.icon_train);
					}
				}
				else
				{
					icon.setBackgroundResource(R.drawable.icon_bus);
				}
				
				txt_row_from_to_list.setText(location.locationName);
			
				// Letter headers are hidden while a search query is non-empty.
				if (flag_search == 1 && textlength > 0)
				{
					txt_head_list.setVisibility(View.GONE);
				}
				else
				{
					// With a nearest station found, row 0 is that inserted copy and gets the
					// close-by header instead of a letter.
					if (closestLocation != null && position == 0)
					{
						txt_head_list.setText(getResources().getString(R.string.closeBy));
						txt_head_list.setVisibility(View.VISIBLE);
					}
					else
					{
						txt_head_list.setText(location.locationName.substring(0, 1));
						txt_head_list.setVisibility(View.GONE);
						
					
						// The header is shown only when this position is one of the first-letter
						// indexes.
						for (int i = 0; i < headerPositions.size(); i++) 
						{
							if (position == headerPositions.get(i))
							{
								txt_head_list.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				
			}
			return (row);
		}
	}
	
	@Override
	public boolean onSearchRequested() {
		openSearch();
		
	    // Returning false stops the system search UI from opening; the in-app search field is used
	    // instead.
	    return false; // don't start search
	    
	}
	
	private boolean findAndGetContentLocations()
	{
		RestClient client = new RestClient(getResources().getString(R.string.url_locations));
		String filename = getResources().getString(R.string.filename_locations);
		String filesDir = getFilesDir().toString();
		
		VLineLocationsHandler handler = new VLineLocationsHandler();
		
		// Tries the saved file first. A loaded but empty list counts as a failed load, so the list
		// is downloaded again.
		boolean didLoad = handler.load(filesDir, filename);
		
		if (handler.retrieveLocationList() != null && handler.retrieveLocationList().isEmpty())
		{
			didLoad = false;
		}
		
		if (didLoad)
		{
			Log.v("stationSelect", "did Load");
		}
		else
		{
			Log.v("stationSelect", "downloading...");
			
			// Any request error, or a null response, makes the load fail, and onCreate then shows
			// a network error.
			try {
				client.Execute(RestClient.RequestMethod.GET);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		
			String responseStr = client.getResponse();
			if (responseStr == null)
			{
				return false;
			}
			
			try{
				XMLReader xmlreader=initializeReader();
				xmlreader.setContentHandler(handler);
				xmlreader.parse(new InputSource(new StringReader( responseStr )));
				
				Log.v("stationSelect", "saving...");
				
				// The parsed list is saved under the same name that handler.load reads, so later
				// opens can skip the download.
				String path = filesDir + "/"+filename;
				handler.save(path);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	
		if (lineNameFilter != null && lineNameFilter.length() > 0)
		{
			ArrayList<VLineLocation> locationListAll = handler.retrieveLocationList();
			locationList = new ArrayList<VLineLocation>();
			
			for (VLineLocation loc : locationListAll)
			{
				// Case-insensitive match. With filter "Bendigo", a line "Bendigo/Echuca" is kept,
				// and so is "ALL"; other lines are dropped.
				if (loc.line.toLowerCase().contains(lineNameFilter.toLowerCase()) || (loc.line.toLowerCase().compareTo("all") == 0))
				{
					locationList.add(loc);
				}
			}
		}
		else
		{
			locationList = handler.retrieveLocationList();
		}

		// An empty result counts as a failure, so the user sees a network error rather than an
		// empty list.
		if (!locationList.isEmpty())
		{
			Log.v("stationSelect", "locations found: " + locationList.size());
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private void getStartupLocation()
	{
		 System.out.println("gotoStartupLocation()");
		 
         // Get the location manager
         LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
         // The listener ignores the Location it is given and reads the best coarse provider's last
         // known location instead; once one is found it unregisters and builds the list.
         LocationListener locationListener = new LocationListener(){

			@Override
			public void onLocationChanged(Location loc) {
				 Criteria criteria = new Criteria();
		         criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		         String provider = locationManager.getBestProvider(criteria, true);

		         if(provider == null)
		         {
		             Log.e("Home Activity","No location provider found!");
		         }
		         
		         Location lastLocation = provider != null ? locationManager.getLastKnownLocation(provider) : null;
		 		
		         if (lastLocation != null)
		         {
		         	double dLatitude = lastLocation.getLatitude();
		    		double dLongitude = lastLocation.getLongitude();
		    		
		    		locationManager.removeUpdates(this);
		    		
		    		// These micro-degree values are only printed.
		    		int latitudeMD = (int)(1000000 * dLatitude);
		    		int longitudeMD = (int)(1000000 * dLongitude);
		            System.out.println("onLocationChanged " + latitudeMD +  ", " + longitudeMD);
		            
		            setupContentAfterFindingUserLocation(dLatitude, dLongitude); 
		   	    }
		         else
		         {
		        	 Log.v("stationSelect", "didn't find last location");
		         }
			}

			@Override
			public void onProviderDisabled(String provider) {
                System.out.println("onProviderDisabled");
			}

			@Override
			public void onProviderEnabled(String provider) {
                System.out.println("onProviderEnabled");
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
                System.out.println("onStatusChanged: " + status);
			}
         };

         Criteria criteria = new Criteria();
         criteria.setAccuracy(Criteria.ACCURACY_COARSE);
         String provider = locationManager.getBestProvider(criteria, true);

         if(provider == null)
         {
             Log.e("Home Activity","No location provider found!");
         }
         else
         {
             // Zero minimum time and distance ask for updates as often as the provider gives them.
             locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
         }
         
         // A cached fix lets setup go ahead at once, and the listener is removed so it can't
         // trigger a second setup.
         Location lastLocation = provider != null ? locationManager.getLastKnownLocation(provider) : null;
         if (lastLocation != null)
         {
	         Double longitude = lastLocation.getLongitude();
	         Double latitude = lastLocation.getLatitude();
	         
	         locationManager.removeUpdates(locationListener);
	         
	         setupContentAfterFindingUserLocation(latitude, longitude);
         }
         else
         {
             // Fall back to the plain list, and stop listening, if no fix came in time
             handler.postDelayed(new Runnable() {
		        	 public void run() {
		        		 
		        		 Log.i("StationSelect", "user location time out");
		        		 locationManager.removeUpdates(locationListener);
		        		 if (closestLocation == null)
		        		 {
		        			 setupContent();
		        		 }
		         }
             }, 3000);
         }
 	}
	
	/**
	 * Picks the nearest station by squared difference in degrees, not by true distance, puts it at
	 * the front of locationList, then builds the list.
	 */
	private void setupContentAfterFindingUserLocation(double dLatitude, double dLongitude)
	{
		if (closestLocation == null)
 		{
 			// Starts above any real squared degree difference, so the first station with
 			// coordinates always wins the first comparison.
 			double closestDistanceSquared = Float.MAX_VALUE;
 			
 			// Users close to Southern Cross get that station as the closest one
 			double distanceSquared_User_SouthernCross = Math.pow(dLatitude - -37.81614685058594, 2) + Math.pow(dLongitude - 144.9526824951172, 2);
 			// The user is near when the squared distance is below half the sum of the two squared
 			// offsets; in that case distance search is skipped for stations with names.
 			boolean useSouthernCross = distanceSquared_User_SouthernCross < (Math.pow(-0.026641845703125, 2) + Math.pow(-0.0692901611328125, 2)) / 2;
 			
 			for (int i=0; i<locationList.size(); i++)
 			{
 				VLineLocation location = locationList.get(i);
 				
 				// In the near case, the first name containing "southern cross" is taken and the
 				// loop stops; if no name contains it, closestLocation stays null.
 				if (useSouthernCross && (location.locationName != null) && (location.locationName.length() > 0))
 				{
 					if (location.locationName.toLowerCase().contains("southern cross"))
 					{
 						closestLocation = location;
 						break;
 					}
 				}
 				else
 				{
	 				if ((location.gpsLatitude != null) && (location.gpsLatitude.length() > 0) &&
	 						(location.gpsLongitude != null) && (location.gpsLongitude.length() > 0))
	 				{
	 					double latCheck = Double.parseDouble(location.gpsLatitude);
	 					double lngCheck = Double.parseDouble(location.gpsLongitude);
	 					// Stations whose latitude or longitude is zero are skipped as having no
	 					// position.
	 					if ((latCheck != 0) && (lngCheck != 0))
	 					{
	 						double distanceSquared = Math.pow(dLatitude - latCheck, 2) + Math.pow(dLongitude - lngCheck, 2);
	 						if (closestLocation == null || (distanceSquared < closestDistanceSquared))
	 						{
	 							closestLocation = location;
	 							closestDistanceSquared = distanceSquared;
	 						}
	 					}
	 				}
 				}
 			}
 			
 			if (closestLocation != null)
 			{
 				Log.i("stationSelect user loc", "found Close: " + closestLocation.locationName);
 				
 				// The nearest station is added to the list a second time, at index 0, so it
 				// appears both under the close-by header and under its letter.
 				locationList.add(0, closestLocation);
 			}
 		}
		
		setupContent(); 
	}

}
