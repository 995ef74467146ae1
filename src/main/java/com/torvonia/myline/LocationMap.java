/*
 * Shows transport stops on a Google map and lets the user search them by name. Once Google Play
 * Services reports success, setupMap starts a worker thread that loads the stop list from a cached
 * file in app storage, or downloads and parses it as XML. Back on the UI thread it draws markers
 * for the chosen stop type and wires up the search field. The segmented control switches between
 * bus and station markers by clearing and redrawing the map, and picking a search result centres
 * the map on that stop. The camera moves to the user through location-change callbacks, and a
 * dialog ends the activity when no stops can be obtained.
 */
package com.torvonia.myline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.MapController;
import com.torvonia.myline.XMLClasses.VLineLocation;
import com.torvonia.myline.XMLClasses.VLineLocationsHandler;
import com.torvonia.myline.lazylist.ImageLoader;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Registers itself as the map's location-change listener in gotoUserLocation; onMyLocationChange
 * then moves the camera on the first fix after registration and unregisters on the next one.
 */
public class LocationMap extends FragmentActivity implements GoogleMap.OnMyLocationChangeListener {

	/**
	 * Set from getParent(), so it is the activity hosting this one; the dialogs, the progress
	 * dialog and the search adapter are built on it rather than on this activity.
	 */
	Context context;
	MapController mc;
	EditText edtxt_search_google_places;
	RelativeLayout header_search;
	ListView list_from_to;
	SearchAdapter searchAdapter;
	Double latPoint = -37.818262;
	Double lngPoint = 144.953460;
	
	protected Runnable viewOrders;
	protected ProgressDialog m_ProgressDialog = null;
	/**
	 * flag_search is 1 while the search header and result list are shown and 0 once they are
	 * hidden, and onBackPressed reads it to close the panel before leaving; textlength holds the
	 * length of the current query.
	 */
	int flag_search = 0, textlength = 0;
	/**
	 * Matches for the current query, rebuilt on every keystroke and shared with SearchAdapter and
	 * the item-click listener, so a clicked position indexes straight into it.
	 */
	ArrayList<VLineLocation> search_google_places_List = new ArrayList<VLineLocation>();
	/**
	 * Indexes in the match list where a new first letter begins; for example, the matches Ararat,
	 * Ardeer, Bendigo give 0 and 2.
	 */
	ArrayList<Integer> searchPos = new ArrayList<Integer>();
	/**
	 * Filled by findAndGetContentLocations on the worker thread and read only after the posted
	 * completion runnable runs on the UI thread; it stays null until then.
	 */
	private ArrayList<VLineLocation> locationList;
	ArrayList<String> types_List_search = new ArrayList<String>();
	
	/**
	 * Letter of the last section start. The six-character start value can never equal a
	 * one-character substring, so the first match of the first search always opens a section. It
	 * is not reset between keystrokes.
	 */
	String last_item = "xyzabc";
	
	/**
	 * isFirstTime makes onMyLocationChange move the camera once. The other flag stays true until
	 * setupMap runs, so onResume can set up the map when services become available after a failed
	 * check in onCreate.
	 */
	boolean isFirstTime=true, isFirstTimeAfterGooglePlayServicesInstallation=true;

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; errorMessage has to be set
	 * before showDialog, because the dialog reads it while being built and then clears it.
	 */
	protected static final int DIALOG_ERROR_MSG = 0;
	protected static final int DIALOG_NETWORK_ERROR_MSG = 1;
	protected String errorMessage = null;
	/**
	 * Chooses which markers setupLocations draws; setupMap starts it at STOPTYPE_STATION.
	 */
	StopType selectedStopType;
	
	enum StopType{
			STOPTYPE_BUS,
			STOPTYPE_STATION
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = getParent();
		setContentView(R.layout.location_map);

		// On SUCCESS the map is set up; every other listed status only shows a toast and leaves
		// the map unset, so onResume can try again.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()); 
		if(status == ConnectionResult.SUCCESS)
        {
			setupMap();
        }
		else if(status == ConnectionResult.DEVELOPER_ERROR)
		{
			Toast.makeText(getBaseContext(), "Developer Error. The application is misconfigured. Please contact the app developer.", Toast.LENGTH_LONG).show();
		}
		else if(status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
		{
			Toast.makeText(getBaseContext(), "Service Version Update Required. Please update your operation system.", Toast.LENGTH_LONG).show();
		}
		else if(status == ConnectionResult.INTERNAL_ERROR)
		{
			Toast.makeText(getBaseContext(), "Internal Error. Please contact the app developer.", Toast.LENGTH_LONG).show();
		}
		else if(status == ConnectionResult.INVALID_ACCOUNT)
		{
			Toast.makeText(getBaseContext(), "Invalid Account. Please try again.", Toast.LENGTH_LONG).show();
		}
		else if(status == ConnectionResult.SERVICE_MISSING)
		{
			Toast.makeText(getBaseContext(), "Service Missing. Please update your operation system.", Toast.LENGTH_LONG).show();
		}
		else if(status == ConnectionResult.NETWORK_ERROR)
		{
			Toast.makeText(getBaseContext(), "Network Error. Please check your network connectivity.", Toast.LENGTH_LONG).show();
		}
		else if(status == ConnectionResult.RESOLUTION_REQUIRED)
		{
			Toast.makeText(getBaseContext(), "Resolution Required. Please check your account.", Toast.LENGTH_LONG).show();
		}
		else if(status == ConnectionResult.SERVICE_DISABLED)
		{
			Toast.makeText(getBaseContext(), "Service Disabled. Please enable Google Play Services.", Toast.LENGTH_LONG).show();
		}
		else if(status == ConnectionResult.SERVICE_INVALID)
		{
			Toast.makeText(getBaseContext(), "Service Invalid. Please update your operation system.", Toast.LENGTH_LONG).show();
		}
		else if(status == ConnectionResult.SIGN_IN_REQUIRED)
		{
			Toast.makeText(getBaseContext(), "Sign In Required. Please sign in.", Toast.LENGTH_LONG).show();
		}
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The near-me button is hidden on every resume, whether or not the map is ready.
		ImageButton imageViewNearMe = (ImageButton)findViewById(R.id.imageViewNearMe);
		imageViewNearMe.setVisibility(View.GONE);
		
		
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()); 
		if(status == ConnectionResult.SUCCESS)
        {
			// setupMap clears this flag, so the map is built here only when onCreate could not
			// build it, for example after services were installed and the user came back.
			if(isFirstTimeAfterGooglePlayServicesInstallation)
				setupMap();
        }
		else if(status == ConnectionResult.DEVELOPER_ERROR)
		{
			Toast.makeText(getBaseContext(), "Developer Error. The application is misconfigured. Please contact the app developer.", Toast.LENGTH_LONG).show();
		}
		else if(status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
		{
			Toast.makeText(getBaseContext(), "Service Version Update Required. Please update your operation system.", Toast.LENGTH_LONG).show();
		}
		else if(status == ConnectionResult.INTERNAL_ERROR)
		{
			Toast.makeText(getBaseContext(), "Internal Error. Please contact the app developer.", Toast.LENGTH_LONG).show();
		}
		else if(status == ConnectionResult.INVALID_ACCOUNT)
		{
			Toast.makeText(getBaseContext(), "Invalid Account. Please try again.", Toast.LENGTH_LONG).show();
		}
		else if(status == ConnectionResult.SERVICE_MISSING)
		{
			Toast.makeText(getBaseContext(), "Service Missing. Please update your operation system.", Toast.LENGTH_LONG).show();
		}
		else if(status == ConnectionResult.NETWORK_ERROR)
		{
			Toast.makeText(getBaseContext(), "Network Error. Please check your network connectivity.", Toast.LENGTH_LONG).show();
		}
		else if(status == ConnectionResult.RESOLUTION_REQUIRED)
		{
			Toast.makeText(getBaseContext(), "Resolution Required. Please check your account.", Toast.LENGTH_LONG).show();
		}
		else if(status == ConnectionResult.SERVICE_DISABLED)
		{
			Toast.makeText(getBaseContext(), "Service Disabled. Please enable Google Play Services.", Toast.LENGTH_LONG).show();
		}
		else if(status == ConnectionResult.SERVICE_INVALID)
		{
			Toast.makeText(getBaseContext(), "Service Invalid. Please update your operation system.", Toast.LENGTH_LONG).show();
		}
		else if(status == ConnectionResult.SIGN_IN_REQUIRED)
		{
			Toast.makeText(getBaseContext(), "Sign In Required. Please sign in.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Configures the map and views, starts the stop download, and registers the stop-type and
	 * keyboard listeners. It runs at most once per activity, because it clears
	 * isFirstTimeAfterGooglePlayServicesInstallation and onResume checks that flag.
	 */
	private void setupMap()
	{
		isFirstTimeAfterGooglePlayServicesInstallation=false;
		GoogleMap gMap=((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapView)).getMap();
		
		gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// Turns on the my-location layer, which supplies the fixes passed to onMyLocationChange.
		gMap.setMyLocationEnabled(true);
		
		header_search = (RelativeLayout) findViewById(R.id.header_search);
		edtxt_search_google_places = (EditText) findViewById(R.id.edtxt_search_google_places);

		list_from_to = (ListView) findViewById(R.id.list_from_to);

		selectedStopType = StopType.STOPTYPE_STATION;
		// If GPS is off, a dialog offers the location settings and the camera is not moved to the
		// user.
		if (checkUserLocationEnabled())
		gotoUserLocation();
		
		viewOrders = new Runnable(){
            public void run() {
                // Runs on the worker thread, so the file read, the network request and the XML
                // parsing stay off the UI thread.
                final boolean success = findAndGetContentLocations();
                // Drawing markers and touching views must happen on the UI thread, so the result
                // is handed back here.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.v("getter", "Done!");
                        // m_ProgressDialog is assigned further down on the UI thread during this
                        // same setupMap call, before this posted runnable can run, so it is
                        // already set here.
                        m_ProgressDialog.dismiss();
                        if (success == true)
                        {
                        	setupLocations();
                        	setupSearch();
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
        // Starting the worker before showing the progress dialog works because the completion
        // runnable waits in the UI queue until setupMap returns.
        thread.start();
        m_ProgressDialog = ProgressDialog.show(context, "Please wait...", "Retrieving data ...", true);
		
		SegmentedRadioGroup segment_text = (SegmentedRadioGroup)findViewById(R.id.segment_text);
		segment_text.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// button_one selects stations and button_two buses; any other id keeps the current
				// type, and the map is cleared and redrawn either way.
				if (checkedId == R.id.button_one)
				{
					if (selectedStopType != StopType.STOPTYPE_STATION)
					{
						selectedStopType = StopType.STOPTYPE_STATION;
					}					
				}
				else if (checkedId == R.id.button_two)
				{
					if (selectedStopType != StopType.STOPTYPE_BUS)
					{
						selectedStopType = StopType.STOPTYPE_BUS;
					}					
				}
				
				// Every marker is removed, including one added by gotoDetails, before markers for
				// the new type are drawn.
				clearOverlays();
				setupLocations();
				setupSearch();
			}
		});
		
		final View activityRootView = findViewById(R.id.activityRoot);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		    	View optionsBar = findViewById(R.id.optionsBar);
		        // Height taken by the soft keyboard: the root view's height minus this layout's
		        // height. With a 1920 px root and a 1100 px layout the gap is 820, so the options
		        // bar hides; a 50 px gap leaves it visible.
		        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
		        if (heightDiff > 150) { // if more than 150 pixels, its probably a keyboard...
		        	optionsBar.setVisibility(View.GONE);
		        }
		        else
		        {
		        	optionsBar.setVisibility(View.VISIBLE);
		        }
		     }
		});
	}
	
	/**
	 * Returns true when locationList ends up non-empty. It tries the cached file first; a failed
	 * or empty load triggers a download, which is parsed into the same handler and saved back to
	 * the file for the next start.
	 */
	private boolean findAndGetContentLocations()
	{
		RestClient client = new RestClient(getResources().getString(R.string.url_locations));
		
		String file  = getResources().getString(R.string.filename_locations);
        String path = getFilesDir().toString();
		
		VLineLocationsHandler handler = new VLineLocationsHandler();
		boolean ok = handler.load(path, file);
		// A list that loaded but holds no entries is treated like a missing file, so it is
		// downloaded again.
		if (handler.retrieveLocationList() != null && handler.retrieveLocationList().isEmpty())
    		ok = false;
	
		if (ok)
    	{
    		Log.v("stationSelect", "did Load");
    	}
    	else
    	{   //download
    		
    		Log.v("stationSelect", "downloading...");
    		
    		
    		try {
				// Any request failure returns false, which leads to the network error dialog.
				client.Execute(RestClient.RequestMethod.GET);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
    		
    		String responseStr = client.getResponse();
    		// A null body counts as a failure, with nothing parsed or saved.
    		if (responseStr == null)
    			return false;
    		
			try{
	    		XMLReader xmlreader = initializeReader();
	    		xmlreader.setContentHandler(handler);
				xmlreader.parse(new InputSource(new StringReader(responseStr)));
	            
	            Log.v("stationSelect", "saving...");
	            
	            // Saving happens only after a successful parse, so a response that fails to parse
	            // never reaches the file.
	            handler.save(path + "/" + file);
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
    	}
		
		// Read from the handler on both paths, whether it was filled from the file or from the
		// download.
		locationList = handler.retrieveLocationList();
		if (!locationList.isEmpty())
		{
			Log.v("stationSelect", "locations found: "+locationList.size());
	        
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Each call builds a new SAX reader; the caller attaches the content handler before parsing.
	 */
	protected XMLReader initializeReader() throws ParserConfigurationException, SAXException
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader xmlreader = parser.getXMLReader();
        // keep external entities out where the parser supports switching them off
        try {
            xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
        }
        return xmlreader;
    }
	
	/**
	 * Adds one marker for each location of the selected stop type that has both coordinates. A
	 * null, empty, bus or coach type (in any case) counts as bus and anything else as station, so
	 * a Coach stop is skipped while stations are selected and a Train stop while buses are
	 * selected.
	 */
	private void setupLocations()
	{
		GoogleMap gMap=((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapView)).getMap();
		
		for(int x=0;x<locationList.size();x++)
    	{			
    		VLineLocation location = locationList.get(x);
    		if ((location.stopType == null || location.stopType.length()==0 || location.stopType.compareToIgnoreCase("bus")==0 || location.stopType.compareToIgnoreCase("coach")==0)?
					selectedStopType != StopType.STOPTYPE_BUS : selectedStopType != StopType.STOPTYPE_STATION)
    			continue;
    		
    		// Locations missing either coordinate are left off the map.
    		if (location.gpsLatitude != null && location.gpsLatitude.length()>0 && location.gpsLongitude != null && location.gpsLongitude.length()>0)
    		{
    			 // add marker icon
    			gMap.addMarker(new MarkerOptions()
                .position(new LatLng(Double.parseDouble(location.gpsLatitude), Double.parseDouble(location.gpsLongitude)))
                .title(location.locationName)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_train)));
    		}
    	}
	}
	
	/**
	 * Attaches a watcher to the search field that rebuilds the result list on every text change.
	 */
	private void setupSearch()
	{
		// SET ADAPTER CALL BACK
		
		edtxt_search_google_places.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// All three lists are cleared first, so results never mix with the previous query.
				search_google_places_List.clear();
				searchPos.clear();
				types_List_search.clear();

				textlength = edtxt_search_google_places.getText().length();

				// Every loaded location is searched whatever the selected stop type. The match is
				// a case-insensitive substring, so the query "ball" matches "Ballarat".
				for (int i = 0; i < locationList.size(); i++) {

					// A name shorter than the query cannot contain it, so the contains check is
					// skipped for it.
					if (textlength <= locationList.get(i).locationName.length()) {
						String searchText = edtxt_search_google_places.getText().toString().toLowerCase();
						if (locationList
								.get(i)
								.locationName
								.toLowerCase()
								.contains(searchText))
							search_google_places_List.add(locationList.get(i));
					}
				}

				Log.v("StationSelect", "search items found: "+search_google_places_List.size());
				
				for (int i = 0; i < search_google_places_List.size(); i++) {

					// A section start is recorded whenever the first letter differs, ignoring
					// case, from the letter of the previous start.
					if(!last_item.equalsIgnoreCase(search_google_places_List.get(i).locationName.substring(0, 1))) {
						last_item = search_google_places_List.get(i).locationName.substring(0, 1);

						searchPos.add(i);
					}

				}

				// A new adapter is built on each keystroke over the shared match list and the
				// section indexes.
				searchAdapter = new SearchAdapter(context,
						search_google_places_List, searchPos);
				list_from_to.setAdapter(searchAdapter);
				
				list_from_to.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent,
							View v, int position, long id) {
						// Ignores positions outside the current matches.
						if (position >= 0 && position < search_google_places_List.size())
						{
							VLineLocation location = search_google_places_List.get(position);
							gotoDetails(location);
						}
					}
				});
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	protected boolean isRouteDisplayed() {
		return false;
		}
	
	/**
	 * Checks only the GPS provider. When it is off, this shows a dialog whose positive button
	 * opens the location settings, and returns false without waiting for the user's answer.
	 */
	protected boolean checkUserLocationEnabled()
	{
		LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
		if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    builder.setTitle(R.string.gps_not_found_title);
		    builder.setMessage(R.string.gps_not_found_message);
		    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialogInterface, int i) {
		                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		            }
		    });
		    // The negative button only dismisses the dialog.
		    builder.setNegativeButton(R.string.no, null);
		    builder.create().show();
		    return false;
		}
		
		return true;
	}

	@Override
	public void onMyLocationChange(Location lastKnownLocation) {
		
		Log.d("LocationMap","Changing!!!");
		
		if (isFirstTime)
		{
			Log.d("LocationMap","Move It!!!");
			changeMapLocation(lastKnownLocation);
			isFirstTime = false;
		}
		else
		{
			Log.d("LocationMap","NOT Moving!!!");
			GoogleMap gMap=((SupportMapFragment) getSupportFragmentManager()
	                .findFragmentById(R.id.mapView)).getMap();
			
			gMap.setOnMyLocationChangeListener(null);
		}
	}
	
	/**
	 * Centres on the point without animation, then animates the zoom to level 15 around it.
	 */
	private void changeMapLocation(Location location)
	{
		GoogleMap gMap=((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapView)).getMap();
		
		CameraUpdate cu = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
		CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

		gMap.moveCamera(cu);
		gMap.animateCamera(zoom);
	}
	
	private void gotoUserLocation()
	{
		GoogleMap gMap=((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapView)).getMap();
		
		// The next fix moves the camera again, also after an earlier fix has moved it.
		isFirstTime = true;
		// Registering the listener starts the move-once cycle handled in onMyLocationChange.
		gMap.setOnMyLocationChangeListener(this);
	}
	
	/**
	 * Does nothing for a location missing either coordinate. Otherwise it centres on the stop,
	 * closes the search panel and keyboard, and adds a marker that stays until the next
	 * clearOverlays.
	 */
	protected void gotoDetails(VLineLocation location) {

		if (location.gpsLatitude != null && location.gpsLatitude.length()>0 && location.gpsLongitude != null && location.gpsLongitude.length()>0)
		{
			Location stopLocation = new Location("LOCALSTOP");
			stopLocation.setLatitude(Double.parseDouble(location.gpsLatitude));
			stopLocation.setLongitude(Double.parseDouble(location.gpsLongitude));
			changeMapLocation(stopLocation);
			
			header_search.setVisibility(View.GONE);
			flag_search = 0;
			list_from_to.setVisibility(View.GONE);
			
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtxt_search_google_places.getWindowToken(), 0);
				
			GoogleMap gMap=((SupportMapFragment) getSupportFragmentManager()
	                .findFragmentById(R.id.mapView)).getMap();
			
			 // add marker icon
			gMap.addMarker(new MarkerOptions()
            .position(new LatLng(Double.parseDouble(location.gpsLatitude), Double.parseDouble(location.gpsLongitude)))
            .title(location.locationName)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_train)));
		}
	}
	
	//OnClick GPS
	public void onClick_userLocation(View v) {
		TextView textViewFindUserLocation = (TextView)findViewById(R.id.textViewFindUserLocation);
		textViewFindUserLocation.setVisibility(View.VISIBLE);
		
		// The worker thread only posts gotoUserLocation back to the UI thread, where the map
		// listener is registered.
		viewOrders = new Runnable(){
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                    	gotoUserLocation();
                    }
                });
            }
        };
        Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
        thread.start();
		
	}

	// OnClick Search
	public void onClick_search(View v) {
		openSearch();
	}

	/**
	 * Shows the search header and list, marks the panel as open for onBackPressed, and forces the
	 * keyboard up for the focused field.
	 */
	protected void openSearch() {
		header_search.setVisibility(View.VISIBLE);
		list_from_to.setVisibility(View.VISIBLE);
		flag_search = 1;
		edtxt_search_google_places.requestFocus();
		
		InputMethodManager keyboard = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(edtxt_search_google_places, InputMethodManager.SHOW_FORCED);
	}
	
	@Override
	public void onBackPressed() {
		
		// While search is open, Back closes it instead of leaving the activity.
		if(flag_search == 1) {
			header_search.setVisibility(View.GONE);
			flag_search = 0;
			list_from_to.setVisibility(View.GONE);

		} else {
			super.onBackPressed();
		}
	}

	// SEARCH ADAPTER
	class SearchAdapter extends ArrayAdapter<VLineLocation> {

		View row;
		Context contxt;
		ArrayList<VLineLocation> types_google_places_List1;
		ArrayList<Integer> Posi;
		public ImageLoader imageLoader; //Lazy Load

		/**
		 * The match list is kept by reference, so the rows and the click listener use the same
		 * positions.
		 */
		public SearchAdapter(Context context,
				ArrayList<VLineLocation> types_List, ArrayList<Integer> pos) {

			super(context, android.R.layout.simple_list_item_1, types_List);

			contxt = context;
			types_google_places_List1 = types_List;
			Posi = pos;
			imageLoader=new ImageLoader(context.getApplicationContext()); //Lazy Load
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			try {
				row = getLayoutInflater().inflate(R.layout.row_station_select,
						parent, false);
				TextView txt_head_list = (TextView) row
						.findViewById(R.id.txt_head_list);
				TextView txt_row_from_to_list = (TextView) row
						.findViewById(R.id.txt_row_from_to_list);
				
				ImageView icon = (ImageView) row.findViewById(R.id.img_list);

				VLineLocation location = types_google_places_List1.get(position);
				if (location.stopType == null || location.stopType.length()==0 || location.stopType.compareToIgnoreCase("bus")==0 || location.stopType.compareToIgnoreCase("coach")==0)
					icon.setBackgroundResource(R.drawable.icon_bus);
				else
					icon.setBackgroundResource(R.drawable.icon_train);
				
				txt_row_from_to_list.setText(location.locationName); 
				txt_head_list.setVisibility(View.GONE);

			} catch (Exception e) {
			}

			return row;

		}
	}
	
	@Override
	public boolean onSearchRequested() {
		// Opens the in-app search panel whenever the device search key is pressed.
		openSearch();
        return false; // don't go ahead and show the search box
    }
	
	/**
	 * Returns true only when both the GPS and network providers are enabled; a provider whose
	 * check throws counts as disabled.
	 */
	protected boolean isUserlocationEnabled() {
		LocationManager lm = null;
		boolean gps_enabled = false, network_enabled = false;
		if (lm == null)
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			gps_enabled = lm
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		if (gps_enabled == true && network_enabled == true)
			return true; // both location providers enabled
		else
			return false;
	}
	
	protected void showNetworkError()
	{
		runOnUiThread(new Runnable(){
			public void run()
			{
				// The message is set before showDialog because onCreateDialog reads errorMessage
				// while building the dialog.
				errorMessage = getResources().getString(R.string.errorEmpty);
				showDialog(DIALOG_NETWORK_ERROR_MSG);
			}
		});
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
            Dialog dialog = null;
            switch (id) {
            case DIALOG_ERROR_MSG:
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Error:\n" + errorMessage).setCancelable(false)
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                    removeDialog(DIALOG_ERROR_MSG);
                                            }
                                    });
                    errorMessage = null;
                    dialog = builder.create();
                    break;
            // OK on the network error dialog finishes the activity, since there are no stops to
            // show.
            case DIALOG_NETWORK_ERROR_MSG:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                builder2.setMessage("Error:\n" + errorMessage).setCancelable(false)
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                                removeDialog(DIALOG_ERROR_MSG);
                                                runOnUiThread(new Runnable(){
                                            			public void run()
                                            			{
                                            				finish();
                                            			}
                                                });
                                        }
                                });
                errorMessage = null;
                dialog = builder2.create();
                break;
            default:
                    break;
            }
            return dialog;
    }
	
	private void clearOverlays()
	{
		GoogleMap gMap=((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapView)).getMap();
		
		// Removes every marker from the map so setupLocations can redraw from scratch.
		gMap.clear();
	}
}
