/*
 * Shows the upcoming departures between two stations for one journey page. newInstance packs the
 * services, station names, disabled flag and notification message into the fragment arguments, and
 * onCreate reads them back into fields. onCreateView drops departures that have already left, caps
 * the list at MAX_ROWS when BaseActivity.limitNext5 is set, and then picks one of three displays:
 * the notification message, the list, or the end-of-services text. Next5Adapter draws each kept
 * departure with a coloured countdown, and tapping a row opens StoppingPattern through the parent
 * TabGroupActivity.
 */
package com.torvonia.myline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonia.myline.XMLClasses.VLineNext5Journey;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class Next5Fragment extends Fragment
{  
	private String fromStation;
	private String toStation;
    /**
     * The full list handed in through the arguments; onCreateView builds a filtered copy and
     * leaves this list unchanged.
     */
    private ArrayList<VLineNext5Journey> serviceList;
    /**
     * The row cap is applied only while BaseActivity.limitNext5 is true.
     */
    private final int MAX_ROWS = 5;
    Next5Adapter next5Adapter;
    /**
     * Set in onCreateView to the hosting activity's parent, and used by the adapter for inflating,
     * for the time format and as a TabGroupActivity for navigation, so it must be set before any
     * row is drawn.
     */
    Context context;
    boolean isNext5Disabled;
    String notificationMessage;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given services and
     * stations, kept in its arguments so that a fragment the system recreates has them too.
     */
    public static Next5Fragment newInstance(ArrayList<VLineNext5Journey> outwardServices, String fromStation, String toStation, boolean isNext5Disabled, String notificationMessage) 
    {
    	Next5Fragment fragment = new Next5Fragment();
    	Bundle args = new Bundle();
    	
    	args.putSerializable("serviceList", outwardServices);
    	args.putString("fromStation", fromStation);
    	args.putString("toStation", toStation);
    	args.putBoolean("isNext5Disabled", isNext5Disabled);
    	args.putString("notificationMessage", notificationMessage);
    	fragment.setArguments(args);

        return fragment;
    }
    
    /**
     * Restored from saved state in onCreate and written back in onSaveInstanceState under
     * KEY_CONTENT; nothing else here reads it.
     */
    private String mContent = "???";
    private static final String KEY_CONTENT = "TestFragment:Content";
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // newInstance always sets the arguments, so getArguments() is non-null for fragments built
        // that way, and the cast matches the ArrayList stored with putSerializable.
        serviceList = (ArrayList<VLineNext5Journey>) getArguments().getSerializable("serviceList");
        fromStation = getArguments().getString("fromStation");
        toStation = getArguments().getString("toStation");
        isNext5Disabled = getArguments().getBoolean("isNext5Disabled");
        notificationMessage = getArguments().getString("notificationMessage");
        
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
        

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	View v = inflater.inflate(R.layout.page_next5, container, false);
    	
    	// Save off the context of the parent
    	context = this.getActivity().getParent();

    	// Setup the station title
        TextView textStationTitle = (TextView)v.findViewById(R.id.textStationTitle);
        textStationTitle.setText(fromStation);
        
        // Get the ListView
        ListView list_next_5 = (ListView)v.findViewById(R.id.list_next_5);
        
        // Get the 'end of services' text view
        TextView textViewEndOfServices = (TextView)v.findViewById(R.id.textViewEndOfServices);
    	
        // Clean up the services list so that we only include services from the current time
        ArrayList<VLineNext5Journey> serviceListFirst = new ArrayList<VLineNext5Journey>();
        // Only kept departures are counted, so the cap applies to future ones: with 8 services of
        // which 2 have left, the first 5 future ones are kept.
        int count = 0;
        for (VLineNext5Journey service : serviceList)
        {
            // The current time is read again for each service; a departure exactly at now is kept,
            // because only strictly earlier ones are skipped.
            Date currentDate = new Date();
            Date departDate = getDateFromString(service.departureTime);
            
        	if (departDate.getTime() < currentDate.getTime()) continue;
        	
        	serviceListFirst.add(service);

        	// With the pre-increment, count reaches 5 on the fifth add and the loop stops; without
        	// limitNext5, every future departure is kept.
        	if ((++count >= MAX_ROWS) && (BaseActivity.limitNext5)) break;
        }

        // See if the next 5 list is disabled
        if (isNext5Disabled)
        {
        	// Just show the notification message
    		list_next_5.setVisibility(ListView.GONE);
    		// The disabled flag wins even when future departures exist; the message replaces the
    		// end-of-services text.
    		textViewEndOfServices.setVisibility(View.VISIBLE);
    		textViewEndOfServices.setText(notificationMessage);
        }
        else if (serviceListFirst.size() > 0)
        {
        	// Show the services
    		list_next_5.setVisibility(ListView.VISIBLE);
    		textViewEndOfServices.setVisibility(View.GONE);
            next5Adapter = new Next5Adapter(context, serviceListFirst);
            list_next_5.setAdapter(next5Adapter);
        }
        else
        {
        	// No more services for this journey, just show the end message
    		list_next_5.setVisibility(ListView.GONE);
    		// No setText here, so the view keeps the text its layout gives it.
    		textViewEndOfServices.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }
    
    /**
     * The adapter covers the kept departures; services is the same list handed to ArrayAdapter, so
     * a position indexes both.
     */
    class Next5Adapter extends ArrayAdapter<VLineNext5Journey> 
    {
    	View row;
        Context context;
        ArrayList<VLineNext5Journey> services;

        public Next5Adapter(Context context, ArrayList<VLineNext5Journey> types_List)
        {
            super(context, android.R.layout.simple_list_item_1, types_List);
            this.context = context;
            this.services = types_List;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	try
        	{
        		final VLineNext5Journey service;
	
	            // Inflate a view layout and set the text to the list name
	            LayoutInflater inflater = (LayoutInflater)context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // A new row is inflated on every call and convertView is not used, so the coach
	            // and train icons always start from their layout visibility.
	            row = inflater.inflate(R.layout.row_next5, parent, false);
	            
	            TextView txt_timeremaining = (TextView)row.findViewById(R.id.txt_timeremaining);
	            TextView txt_time = (TextView)row.findViewById(R.id.txt_time);
	            TextView txt_station = (TextView)row.findViewById(R.id.txt_station);
	            RelativeLayout lay_home = (RelativeLayout)row.findViewById(R.id.lay_home);
	            ImageView img_coach = (ImageView)row.findViewById(R.id.coach);
	            ImageView img_train = (ImageView)row.findViewById(R.id.train);
	    		
	   	        service = services.get(position);

	            Date currentDate = new Date();
	            Date departDate = getDateFromString(service.departureTime);
	            
	            String departTimeStr = getTimeStrFromDate(departDate);
	            
	            String serviceTypeStr = service.serviceType;
	            // Matching is case-sensitive, and both icons show if the service type contains
	            // both words.
	            if (serviceTypeStr != null && serviceTypeStr.contains("Coach"))
	            {
	            	img_coach.setVisibility(View.VISIBLE);
	            }
	            if (serviceTypeStr != null && serviceTypeStr.contains("Train"))
	            {
	            	img_train.setVisibility(View.VISIBLE);
	            }
	            
	            long diffInMs = departDate.getTime() - currentDate.getTime();
	            // Minutes come from whole seconds by integer division, which truncates. For
	            // example, 5,400,000 ms → 5400 s → 90 min → 1 h, shown as "1h 30"; 599,999 ms →
	            // 599 s → 9, shown as "9min".
	            long diffInMin = TimeUnit.MILLISECONDS.toSeconds(diffInMs) / 60;
	            long diffInHour = diffInMin / 60;
	            String timeRemaining;
	            if (diffInHour > 0)
	            {
	            	timeRemaining = diffInHour + "h " + (diffInMin - (diffInHour * 60));
	            }
	            else
	            {
	            	timeRemaining = diffInMin + "min";
	            }
	            
	            txt_timeremaining.setText(timeRemaining);
	            txt_time.setText(departTimeStr);
	            txt_station.setText(toStation);

	            // Colour bands: an hour or more is grey1, 11 to 59 minutes is tab_purple, and 10
	            // minutes or less is red.
	            if (diffInHour > 0)
	            {
	            	txt_timeremaining.setTextColor(getResources().getColor(R.color.grey1));
	            }
	            else if (diffInMin > 10)
	            {
	            	txt_timeremaining.setTextColor(getResources().getColor(R.color.tab_purple));
	            }
	            else
	            {
	            	txt_timeremaining.setTextColor(getResources().getColor(R.color.red));
	            }
		            
                // service is final, so each listener holds its own row's departure and passes it
                // to StoppingPattern as the extra "VLineService".
                lay_home.setOnClickListener(new View.OnClickListener() 
                {
                    public void onClick(View v) 
                    {
                        Intent i = new Intent(context, StoppingPattern.class);
                        i.putExtra("VLineService", service);

                        TabGroupActivity activity = ((TabGroupActivity)context);
                        activity.startChildActivity("StoppingPattern", i);
                    }
                });
        	} 
        	catch (Exception e) 
        	{

        	}

            return row;
        }
    }
    
    protected Date getDateFromString(String dateString)
    {
        // Parses timestamps of the form yyyy-MM-dd'T'HH:mm:ss with no zone, in the device's
        // default time zone; on a ParseException it prints the trace and returns null.
        SimpleDateFormat dateFormatterIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        
        Date parsedDate = null;
        try 
        {
			parsedDate = dateFormatterIn.parse(dateString);
		} 
        catch (ParseException e) 
        {
			e.printStackTrace();
		}
        
        return parsedDate;
    }
    
    protected String getTimeStrFromDate(Date date)
    {
    	// Follows the system 12- or 24-hour setting for the given context, so the same Date can
    	// print differently on different devices.
    	DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);
    	return tf.format(date);
    }
}
