/*
 * Shows the stops of one service passed in the Intent under "VLineService". onCreate starts a
 * background thread that requests the stop list with four query values taken from that service and
 * parses the XML reply into serviceStops. Back on the UI thread it dismisses the progress dialog
 * and either binds StoppingPatternAdapter or shows a network error. Each row shows the stop name,
 * its arrival time or, when there is none, its departure time, and coach or train icons.
 */
package com.torvonia.myline;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonia.myline.XMLClasses.VLineNext5Journey;
import com.torvonia.myline.XMLClasses.VLineServiceStop;
import com.torvonia.myline.XMLClasses.VLineServiceStopsHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class StoppingPattern extends BaseActivity {
	
	/**
	 * Must be set from the Intent before the background thread runs, because
	 * findAndGetStoppingPattern reads its fields directly.
	 */
	private VLineNext5Journey service = null;
	ArrayList<VLineServiceStop> serviceStops;
	
	ListView list_stops;
	StoppingPatternAdapter searchAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.stopping_pattern);
		
		if (getIntent() != null && getIntent().getExtras() != null)
		{
			if (getIntent().getExtras().get("VLineService") != null)
			{
				service = (VLineNext5Journey)getIntent().getSerializableExtra("VLineService");
			}
		}
		
		viewOrders = new Runnable(){
			@Override
			public void run() {
				
				// Runs off the UI thread; only the inner runnable touches the dialog and views.
				final boolean success = findAndGetStoppingPattern();
					
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
	
						Log.v("getter", "Done!");
					 
					 	m_ProgressDialog.dismiss();
					 	
					 	if (success)
					 	{
					 		setupContent();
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
		m_ProgressDialog = ProgressDialog.show(
				this.getParent(), "Please wait...", "Retrieving data ...",
		true);
	}
	
	private boolean findAndGetStoppingPattern()
	{
		RestClient client = new RestClient(getResources().getString(R.string.url_journeyStops));

		Log.i("StoppingPattern", "serviceIdentifier: " + service.serviceIdentifier);
		
		// The origin service identifier, origin name, destination name and departure time of the
		// passed service are sent as the request's parameters.
		client.AddParam("originServiceIdentifier", service.serviceIdentifier);
		client.AddParam("LocationName", service.origin);
		client.AddParam("DestinationName", service.destination);
		client.AddParam("originDepartureTime", service.departureTime);
		
		VLineServiceStopsHandler handler = new VLineServiceStopsHandler();
		
		Log.v("JourneyResults", "downloading...");
		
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
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		serviceStops = handler.retrieveServiceStopList();
		
		// A null list shows a toast and fails, so the network error also appears. An empty list
		// only shows the toast and still returns true, so an empty list is shown.
		if (serviceStops == null)
		{
			 // Toasts must be shown on the UI thread because this method runs on the background
			 // thread.
			 runOnUiThread(new Runnable() {
                 public void run() {
                	 Toast.makeText(getApplicationContext(), "Sorry, data is not available at this time.", Toast.LENGTH_LONG).show();
                 }
             });
			
			return false;
		}
		else if (serviceStops.size() == 0)
		{
			runOnUiThread(new Runnable() {
                public void run() {
               	 Toast.makeText(getApplicationContext(), "Sorry, data is not available at this time.", Toast.LENGTH_LONG).show();
                }
            });
		}
		
		Log.v("stationSelect", "locations found: " + serviceStops.size());
		return true;
	}
	
	private void setupContent()
	{
		list_stops = (ListView)findViewById(R.id.list_stops);
		list_stops.setItemsCanFocus(false);
		
		searchAdapter = new StoppingPatternAdapter(getApplicationContext(), serviceStops);
		list_stops.setAdapter(searchAdapter);
	}
	
	/**
	 * Builds one row per stop with its name, time and service-type icons.
	 */
	class StoppingPatternAdapter extends ArrayAdapter<VLineServiceStop> {
		View row;
		Context contxt;
		ArrayList<VLineServiceStop> types_google_places_List1;
		
		public StoppingPatternAdapter(Context context,ArrayList<VLineServiceStop> types_List ) {
			super(context, android.R.layout.simple_list_item_1, types_List);
			contxt = context;
			types_google_places_List1 = types_List;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			try
			{
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.row_stopping_pattern, parent, false);
				
				TextView textStopName = (TextView) row.findViewById(R.id.textStopName);
				TextView textTime = (TextView) row.findViewById(R.id.textTime);
				
				ImageView img_coach = (ImageView)row.findViewById(R.id.coach);
				ImageView img_train = (ImageView)row.findViewById(R.id.train);
	
				VLineServiceStop serviceStop = types_google_places_List1.get(position);
				
				String serviceTypeStr = serviceStop.serviceType;
				// Case-sensitive checks; a type containing both words shows both icons.
				if (serviceTypeStr.contains("Coach")) img_coach.setVisibility(View.VISIBLE);
				if (serviceTypeStr.contains("Train")) img_train.setVisibility(View.VISIBLE);
				
				String timeStr;
				
				// This placeholder arrival value means the stop has no arrival, so the departure
				// time is shown with the departure abbreviation instead.
				if (serviceStop.arrivalTime.equalsIgnoreCase("0001-01-01T00:00:00"))
				{
					Date departureDate = getDateFromString(serviceStop.departureTime);
					timeStr = getTimeStrFromDate(departureDate) + " " + getResources().getString(R.string.departureAbbreviation);
				}
				else
				{
					Date arrivalDate = getDateFromString(serviceStop.arrivalTime);
					timeStr = getTimeStrFromDate(arrivalDate) + " " + getResources().getString(R.string.arrivalAbbreviation);
				}
				
				textStopName.setText(serviceStop.locationName);
				textTime.setText(timeStr);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return row;
		}

	}

}
