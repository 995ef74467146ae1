/*
 * Shows the train and coach services for one leg of a journey and lets the user pick one. onCreate
 * reads the JourneyInfo and leg flag from the intent to fill the header. It then starts a
 * background thread that queries the services URL, parses the XML reply and groups the services
 * into journeys in serviceList. Back on the UI thread, setupContent builds one tappable block per
 * journey, or shows an error. Tapping a block stores the chosen service in journeyInfo and opens
 * either the return leg in a new JourneyResults or the JourneyCost screen, both through the
 * hosting TabGroupActivity.
 */
package com.torvonia.myline;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonia.myline.XMLClasses.VLineService;
import com.torvonia.myline.XMLClasses.VLineServicesHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class JourneyResults extends BaseActivity {
	
	/**
	 * Parent activity, used as the owner of the progress dialog and to start the next screen; the
	 * click handler casts it to TabGroupActivity.
	 */
	Context context;
	
	private JourneyInfo journeyInfo;
	/**
	 * True for the outward leg; on the return leg origin and destination are swapped and the
	 * return date is used. Stays false when the intent carries no isFirstLeg extra.
	 */
	private boolean isFirstLeg;
	
	/**
	 * One inner list per journey, each a run of connecting services; it stays null when the
	 * download or parse fails, so setupContent then draws nothing.
	 */
	private ArrayList<ArrayList<VLineService>> serviceList = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.journey_results);
        
        context = this.getParent();
        
        // Setup header info
        setupHeaderInfo();
        
		// Download the services for this leg in the background
		viewOrders = new Runnable(){
			public void run(){
				
				// Runs on the background thread; serviceList is written here and only read after
				// the hand-off to the UI thread below.
				final boolean success = findAndGetContentLocations();
				// Need the following 'runOnUiThread' bit to run the ProgressDialog.dismiss() line
				// on the same thread that created it (the original UI thread)
				runOnUiThread(new Runnable(){
					public void run(){
						Log.v("getter", "Done!");
						m_ProgressDialog.dismiss();
						if(success){
							setupContent();
						} else {
							showNetworkError();
						}
					}
				});
					
			}
		};
        Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
        thread.start();
        m_ProgressDialog = ProgressDialog.show(context,    
                "Please wait...", "Retrieving data ...", true);
        
    }

    private void setupHeaderInfo()
    {
    	journeyInfo = null;
    	if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get("journeyInfo") != null)
    	{
    		journeyInfo =  (JourneyInfo) getIntent().getExtras().get("journeyInfo");
    	}
    	
    	TextView textViewFrom = (TextView) findViewById(R.id.textViewFrom);
		TextView textViewTo = (TextView) findViewById(R.id.textViewTo);
		
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get("isFirstLeg") !=  null)
		{
			isFirstLeg = getIntent().getExtras().getBoolean("isFirstLeg", true);
		}
		
		if(isFirstLeg){
			
			textViewFrom.setText(getResources().getString(R.string.fromColon) + " " + journeyInfo.serviceOrigin);
			textViewTo.setText(getResources().getString(R.string.toColon) + " " + journeyInfo.serviceDestination);
			
			TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
			textViewTitle.setText(getResources().getString(R.string.outwardJourney));
		} else {
			
			// Reverse stations 
			textViewFrom.setText(getResources().getString(R.string.fromColon) + " " + getSpecialCaseStationName(journeyInfo.serviceDestination, true, true));
			textViewTo.setText(getResources().getString(R.string.toColon) + " " + getSpecialCaseStationName(journeyInfo.serviceOrigin, true, false));
			
			TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
			textViewTitle.setText(getResources().getString(R.string.returnJourney));
		}
		
		if (journeyInfo.serviceDepartureDate != null)
		{
			String[] departureDateParts;
			
			if (isFirstLeg) {
				departureDateParts = journeyInfo.serviceDepartureDate.split("-");
			} else {
				departureDateParts = journeyInfo.serviceReturnDate.split("-");
			}
			
		    TextView textViewDate = (TextView) findViewById(R.id.textViewDate);
		    // Setup date
		    Calendar cal = Calendar.getInstance();
		    
		    int year = -1;
	        int month = -1;
	        int day = -1;
	        
	        try{
        		year = Integer.parseInt(departureDateParts[0]);
        		// Parts are year, month and day in that order; month is lowered by one because
        		// Calendar months count from zero, so a month part of 03 becomes 2.
        		month = Integer.parseInt(departureDateParts[1]) - 1;
        		day = Integer.parseInt(departureDateParts[2]);
        	} catch (NumberFormatException nfe) {  
				
        		System.out.println("Could not parse " + nfe);  
        		  
        	}
	        
	        // A part that failed to parse stays -1, and the date text is then left as laid out.
	        if (year >= 0 && month >= 0 && day >= 0)
	        {
				cal.set(year, month, day);
				
				int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
				
				// Built as weekday name, day number, month name and year, with the month passed as
				// the zero-based index.
				String dateLongStr = CalendarDatesStatic.getDayOfWeekForInt(dayOfWeek) + " " + day + " " + CalendarDatesStatic.getMonthForInt(month) + " " + year;  
				// Set date string
				textViewDate.setText(dateLongStr);
	        }
		}
    }
    
    private boolean findAndGetContentLocations()
    {
    	// Query parameters mirror the header: on the return leg origin and destination are swapped
    	// and the return date is sent.
    	RestClient client = new RestClient(getResources().getString(R.string.url_services));
    	
		if(isFirstLeg){
			client.AddParam("ServiceOrigin", journeyInfo.serviceOrigin);
			client.AddParam("ServiceDestination", journeyInfo.serviceDestination);
			client.AddParam("ServiceDepartureDate", journeyInfo.serviceDepartureDate);
					
			Log.i("JourneyCost", "ServiceOrigin&=" + journeyInfo.serviceOrigin);
			Log.i("JourneyCost", "ServiceDestination&=" + journeyInfo.serviceDestination);
			Log.i("JourneyCost", "ServiceDepartureDate&=" + journeyInfo.serviceDepartureDate);
		
		} else {
			
			client.AddParam("ServiceOrigin", getSpecialCaseStationName(journeyInfo.serviceDestination, true, true));
			client.AddParam("ServiceDestination",  getSpecialCaseStationName(journeyInfo.serviceOrigin, true, false));
			client.AddParam("ServiceDepartureDate", journeyInfo.serviceReturnDate);
			Log.i("JourneyCost", "ServiceOrigin&=" + journeyInfo.serviceDestination);
			Log.i("JourneyCost", "ServiceDestination&=" + journeyInfo.serviceOrigin);
			Log.i("JourneyCost", "ServiceDepartureDate&=" + journeyInfo.serviceReturnDate);
		}
		
			VLineServicesHandler handler = new VLineServicesHandler();
			
			Log.v("JourneyResults", "downloading...");
			
			try {
				// Any exception from the request ends the attempt with false, which makes the UI
				// thread show the network error.
				client.Execute(RestClient.RequestMethod.GET);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			String responseStr = client.getResponse();
			// A null response falls through to return false below.
			if (responseStr != null) {

				try {
					
					XMLReader xmlreader = initializeReader();
					xmlreader.setContentHandler(handler);
					xmlreader.parse(new InputSource(new StringReader(responseStr)));
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				
				ArrayList<VLineService> serviceListAll = handler.retrieveServiceList();
				
				serviceList = new ArrayList<ArrayList<VLineService>>();
				
				// Group services into journeys: a service starting where the previous one ended joins its journey
				
				VLineService previousService = null;
				// Trip ID of a skipped journey start; while it is 0 or more, each follow-on
				// service is dropped too, because the follow-on branch does not reset it.
				int missedSessionTripId = -1;
				for(VLineService service : serviceListAll) {
					
					boolean followOn = false;
					
					if(previousService != null) {
						
						// compareTo returning 0 means the two station names are exactly equal,
						// including case.
						if(previousService.destination.compareTo(service.origin) == 0) {
							// This is a follow on
							followOn = true;
							
						} else {
							followOn = false;
						}
					}
					
					// Example: A→B at 9:00 starts a group; B→C follows on and joins it; D→E,
					// already departed, is not a follow-on, so it sets missedSessionTripId and is
					// dropped, along with a later E→F that follows on from it.
					if(!followOn || previousService == null) { 
						
						missedSessionTripId = -1;
						
						// Check the current time and see if it's after this time - if it is, then exclude this listing completely
						
						Date departDate = getDateFromString(service.departureTime);
						// Create calendar from date
						Calendar calDepartureTime = Calendar.getInstance();
					    // Set calendar time using date
						calDepartureTime.setTime(departDate);
						
						// Get the current time
					    Calendar calNow = Calendar.getInstance();
					    
					    // Only a journey whose first service departs now or later, and whose type
					    // is not XPT, opens a new group; its follow-on services are kept without
					    // their own time check.
					    if(calDepartureTime.getTimeInMillis() >= calNow.getTimeInMillis() && !"XPT".equals(service.serviceType)) {
					    	
					    	// Add new arraylist because we need to start a new session
					    	serviceList.add(new ArrayList<VLineService>());
					    } else {
					    	// Skip this service and its follow-ons
					    	missedSessionTripId = Integer.parseInt(service.sessionTripID);
					    }
					}
					
					if(missedSessionTripId < 0) {
						// Appends to the newest group, which was started by this service or by the
						// journey it follows on from.
						serviceList.get(serviceList.size() - 1).add(service);
						}
					previousService = service;
				}
				
				return true;
				
			}


		return false;
    }
    
    private void setupContent()
    {
    	if(serviceList != null) {
    		
    		Log.v("JourneyResults", "services found: " + serviceList.size());
    		
	    	// No journeys left after filtering gives an error dialog that goes back.
	    	if(serviceList.size() == 0) {
	    		errorMessage = getResources().getString(R.string.errorNoServices);
	    		showDialog(DIALOG_ERROR_MSG_GOBACK);
	    	} else {
	    	
		    	// Setup services rows
		    	LinearLayout scrollViewLinearLayout = (LinearLayout) findViewById(R.id.scrollViewLinearLayout);
		    	
		    	for(ArrayList<VLineService> serviceJourneyList : serviceList) {
		    		
		    		
		    		LinearLayout linearLayout = new LinearLayout(JourneyResults.this);
		    		
		    		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    		// 10 pixels above and below each block separates the journeys in the scroll
		    		// list.
		    		layoutParams.setMargins(0, 10, 0, 10);
		    		
		    		linearLayout.setLayoutParams(layoutParams);
		    		
		    		linearLayout.setOrientation(LinearLayout.VERTICAL);
		    		
		    		linearLayout.setBackgroundResource(R.drawable.bg_journey_results);
		        	
		    		int j=0; // The (fragment) item number
			    	for(VLineService service: serviceJourneyList) 
			    	{
			    		
				        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				        View cellView = inflater.inflate(R.layout.cell_service_simple_1, null);
				    	
				    	LinearLayout linearLayoutTopBar = (LinearLayout) cellView.findViewById(R.id.linearLayoutTopBar);
				    	
				    	// Only the first cell of a journey keeps its top bar, so a journey of
				    	// several services reads as one block.
				    	if(j != 0) { 
				    		// Remove the top bar
				    		linearLayoutTopBar.setVisibility(View.GONE);
				    	}
				    	
				    	TextView textViewDepart = (TextView) cellView.findViewById(R.id.textViewDepart);
				    	Date departDate = getDateFromString(service.departureTime);
						String departTimeStr = getTimeStrFromDate(departDate);
						// "Depart: ..."
						textViewDepart.setText(getResources().getString(R.string.departColon) + departTimeStr + "\n" + service.origin);
				    	
				    	TextView textViewArrival = (TextView) cellView.findViewById(R.id.textViewArrival);
				    	Date arrivalDate = getDateFromString(service.arrivalTime);
				    	String arrivalTimeStr = getTimeStrFromDate(arrivalDate);
						// "Arrival: ..."
						textViewArrival.setText(getResources().getString(R.string.arrivalColon) + arrivalTimeStr + "\n" + service.destination);
						
						ImageView imageViewServiceType = (ImageView) cellView.findViewById(R.id.imageViewServiceType);
						ImageView imageViewServiceText = (ImageView) cellView.findViewById(R.id.imageViewServiceText);
						// Type text containing Intercity gets the train and intercity images,
						// Coach gets the coach images, and anything else, including null, gets the
						// plain train images.
						if(service.serviceType != null && service.serviceType.contains("Intercity")) { 
							imageViewServiceType.setImageResource(R.drawable.result_train);
							imageViewServiceText.setImageResource(R.drawable.result_intercity_text);
						} else if(service.serviceType != null && service.serviceType.contains("Coach")) { 
							imageViewServiceType.setImageResource(R.drawable.result_coach);
							imageViewServiceText.setImageResource(R.drawable.result_coach_text);
						} else {
							imageViewServiceType.setImageResource(R.drawable.result_train);
							imageViewServiceText.setImageResource(R.drawable.result_train_text);
						}
			    	
			    	
				    	linearLayout.addView(cellView);
				    	j++;
			    	
			    	}
			    	
		    		// Get first of service list (for the ID etc.)
			    	final VLineService service = serviceJourneyList.get(0);
			    	
			    	linearLayout.setClickable(true);
		    		linearLayout.setOnClickListener(new View.OnClickListener()
		            {
		                @Override
		                public void onClick(View v)
		                {
		                	// Return trip, outward leg: keep this service and open this screen
		                	// again for the return leg; return leg: keep it and go to costs;
		                	// one-way: keep it as outward and go to costs.
		                	if(!journeyInfo.isOneway && isFirstLeg){
		                		
		                		// Set the outward service
		                		journeyInfo.outwardService = service;
		            			
		                		Intent i = new Intent(context, JourneyResults.class);
		                		i.putExtra("journeyInfo", journeyInfo);
		                		// Marks the new screen as the return leg, so it swaps stations and
		                		// uses the return date.
		                		i.putExtra("isFirstLeg", false);
		                		((TabGroupActivity) context).startChildActivity("JourneyResultsReturn", i);
		                		
		                	} else if(!journeyInfo.isOneway && !isFirstLeg) {
		                		
		                		// Set the return service
		                		journeyInfo.returnService = service;
		                		
		                		Intent i = new Intent(context, JourneyCost.class);
		            			i.putExtra("journeyInfo", journeyInfo);
		                		((TabGroupActivity) context).startChildActivity("JourneyCost", i);
		                	
		                	} else if(journeyInfo.isOneway) {
		                		
		                		// It must be a one-way journey, so set the current service as the outward service
		                		journeyInfo.outwardService = service;
		                		
		                		Intent i = new Intent(context, JourneyCost.class);
		            			i.putExtra("journeyInfo", journeyInfo);
		                		((TabGroupActivity) context).startChildActivity("JourneyCost", i);
		                		
		                	}
		                }
		            });
			    	
			    	scrollViewLinearLayout.addView(linearLayout);
			    	
		    	}
	    	
	    	}
    	}
    }
}
