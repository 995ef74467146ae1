/*
 * Base activity for subclasses, holding process-wide static state and shared helpers. onCreate
 * builds the static AlarmsKeeper once per process and copies user coordinates from intent extras
 * into static fields, so the last reported location carries over to later activities. Errors flow
 * through errorMessage: a caller sets it and calls showDialog with one of the DIALOG_ ids, and
 * onCreateDialog puts the text into an alert and clears it. The other methods parse and format
 * dates and times, turn day and time lists into display text, measure the distance between
 * coordinates and swap special-case stop names.
 */
package com.torvonia.myline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class BaseActivity extends FragmentActivity 
{
	
	/**
	 * Dismissed in onDestroy when non-null.
	 */
	protected ProgressDialog m_ProgressDialog = null;  
    protected Runnable viewOrders;
    /**
     * Text for the next dialog built by onCreateDialog; it must be set before showDialog and is
     * reset to null once a dialog is built.
     */
    protected String errorMessage = null;
	/**
	 * Static, so one instance is shared by every activity in the process; the first onCreate that
	 * finds it null creates it.
	 */
	protected static AlarmsKeeper alarmsKeeper = null;
	/**
	 * Static coordinates that stay 0 until an intent carries userLocationLat or userLocationLng
	 * extras; an activity whose intent lacks them keeps the last values.
	 */
	protected static double userLocationLat = 0;
	protected static double userLocationLng = 0;
	
	protected static String destinationFrom = "";
	protected static String destinationTo = "";
	protected static boolean limitNext5 = true;
	
	public static boolean openLiveStatus = false;
	
	/**
	 * Ids for showDialog, handled in onCreateDialog; any other id yields a null dialog.
	 */
	protected static final int DIALOG_ERROR_MSG = 0;
	protected static final int DIALOG_ERROR_MSG_GOBACK = 1;
	protected static final int DIALOG_NETWORK_ERROR_MSG = 2;
	protected static final int DIALOG_WARNING_ERROR_MSG = 3;
	
	/**
	 * Keys that stringForDays looks for in its list; matching is exact and case-sensitive.
	 */
	public static final String DAYKEY_SUNDAY = "sunday";
	public static final String DAYKEY_MONDAY = "monday";
	public static final String DAYKEY_TUESDAY = "tuesday";
	public static final String DAYKEY_WEDNESDAY = "wednesday";
	public static final String DAYKEY_THURSDAY = "thursday";
	public static final String DAYKEY_FRIDAY = "friday";
	public static final String DAYKEY_SATURDAY = "saturday";
	
	/**
	 * Monday-first numbering from 0 to 6, unlike java.util.Calendar, where Sunday is 1 and
	 * Saturday is 7.
	 */
	public enum DayOfTheWeek 
	{		
		DAY_MONDAY(0),
		DAY_TUESDAY(1),
		DAY_WEDNESDAY(2),
		DAY_THURSDAY(3),
		DAY_FRIDAY(4),
		DAY_SATURDAY(5),
		DAY_SUNDAY(6);
		private final int index;
		
		DayOfTheWeek(int index) 
		{
			this.index = index;
		}

		public int index() 
		{
			return index;
		}
	}    
	
	/**
	 * index() equals the declaration position, from 0 for green up to 5 for yellow.
	 */
	public enum TrafficLightColour 
	{
		
		TRAFFICLIGHTCOLOUR_GREEN(0),
		TRAFFICLIGHTCOLOUR_ORANGE(1),
		TRAFFICLIGHTCOLOUR_RED(2),
		TRAFFICLIGHTCOLOUR_BLACK(3),
		TRAFFICLIGHTCOLOUR_BLUE(4),
		TRAFFICLIGHTCOLOUR_YELLOW(5);
		
		private final int index;
		
		TrafficLightColour(int index) 
		{
			this.index = index;
		}

		public int index() 
		{
			return index;
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        
        // onStop ends the session, so each start and stop pair brackets one session.
    	FlurryAgent.onStartSession(this); 
    }

    @Override
    protected void onStop() {
        super.onStop();

    	 FlurryAgent.onEndSession(this);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		
		// alarm keeper
		 
		if (alarmsKeeper == null)
		{
			String alarmsKeeperFileName = getResources().getString(R.string.filename_alarms);
			String filesDir = getFilesDir().toString();   
			alarmsKeeper = new AlarmsKeeper(alarmsKeeperFileName, filesDir,this);
			
			Log.i("alarms keeper", "count: " + alarmsKeeper.size());	 
		}
		
		// The null checks stop a start without these extras from overwriting the previous static
		// values with getDouble's default of 0.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get("userLocationLat") != null)
		{
			userLocationLat = getIntent().getExtras().getDouble("userLocationLat");
		}
		
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get("userLocationLng") != null)
		{
			userLocationLng = getIntent().getExtras().getDouble("userLocationLng");
		}
		
	}

     /**
      * Each call builds a new factory and parser with default settings, so every caller gets its
      * own reader.
      */
     protected XMLReader initializeReader() throws ParserConfigurationException, SAXException
     {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         SAXParser parser = factory.newSAXParser();
         XMLReader xmlreader = parser.getXMLReader();
         
         return xmlreader;
     }
     
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    
	    switch (id) 
	    {
	        // These alerts are built in getParent()'s context and are not cancelable, so the back
	        // key does not close them; only OK does.
	        case DIALOG_ERROR_MSG:
	        {
	    
	            AlertDialog.Builder builder = new AlertDialog.Builder(getParent()); 
	            builder.setMessage("Error:\n" + errorMessage)
	                   .setCancelable(false)
	                   .setNegativeButton("OK", new DialogInterface.OnClickListener() 
	                   {
	                       public void onClick(DialogInterface dialog, int which) {
	                           // showDialog caches one dialog per id; removing it makes the next
	                           // showDialog rebuild the dialog, so a newer errorMessage is shown.
	                           removeDialog(id);
	                       }
	                   });

	            // The message is already in the builder, so clearing it here keeps it from
	            // appearing in a later dialog.
	            errorMessage = null;
	            dialog = builder.create();
	            break;
	        }
	        case DIALOG_ERROR_MSG_GOBACK:
	        {
	    
	            AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
	            builder.setMessage("Error:\n" + errorMessage)
	                   .setCancelable(false)
	                   .setNegativeButton("OK", new DialogInterface.OnClickListener() 
	                   {
	                       public void onClick(DialogInterface dialog, int id) {
	                           removeDialog(id);
	                           
	                           // OK also finishes the activity, posted to the UI thread.
	                           runOnUiThread(new Runnable() {
	   							
	   							@Override
	   							public void run() {
	   								 finish();
	   							}
	   						});
	                          
	                       }
	                   });

	            errorMessage = null;
	            dialog = builder.create();
	            break;
	        }
	        case DIALOG_NETWORK_ERROR_MSG:
	        {
	    
	            AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
	            // OK behaves as in DIALOG_ERROR_MSG_GOBACK, so the activity finishes.
	            builder.setMessage("Error:\n" + errorMessage)
	                   .setCancelable(false)
	                   .setNegativeButton("OK", new DialogInterface.OnClickListener() 
	                   {
	                       public void onClick(DialogInterface dialog, int id) {
	                           removeDialog(id);
	                           
	                           runOnUiThread(new Runnable() {
	   							
	   							@Override
	   							public void run() {
	   								 finish();
	   							}
	   						});
	                          
	                       }
	                   });

	            errorMessage = null;
	            dialog = builder.create();
	            break;
	        }
	        case DIALOG_WARNING_ERROR_MSG:
	        {
	    
	            AlertDialog.Builder builder = new AlertDialog.Builder(getParent()); 
	            // Same as DIALOG_ERROR_MSG apart from the Warning heading.
	            builder.setMessage("Warning:\n" + errorMessage)
	                   .setCancelable(false)
	                   .setNegativeButton("OK", new DialogInterface.OnClickListener() 
	                   {
	                       public void onClick(DialogInterface dialog, int which) {
	                           removeDialog(id);
	                       }
	                   });

	            errorMessage = null;
	            dialog = builder.create();
	            break;
	        }
	        default:
	            break;
	    }
	    return dialog;
	}
	
	/**
	 * Parses the pattern yyyy-MM-dd'T'HH:mm:ss in the device's default time zone; on text that
	 * does not match it prints the trace and returns null.
	 */
	protected Date getDateFromString(String earliestTimeStr)
	{
		SimpleDateFormat dateFormatterIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		 Date converteddate = null;

		try 
		{
			converteddate = dateFormatterIn.parse(earliestTimeStr);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		
		return converteddate;
	}
	
	protected Date getDateFromTwitterString(String earliestTimeStr)
	{
		// "+0000" is matched literally, so only strings stamped with that offset parse, read in
		// UTC. Day and month names are English, whatever the device's locale.
		SimpleDateFormat dateFormatterIn = new SimpleDateFormat("EEE MMM dd HH:mm:ss +0000 yyyy", Locale.ENGLISH);
		dateFormatterIn.setTimeZone(TimeZone.getTimeZone("UTC"));

		 // Any parse failure, including a different offset, leaves this null.
		 Date converteddate = null;

		try 
		{
			converteddate = dateFormatterIn.parse(earliestTimeStr);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		
		return converteddate;
	}
	
	/**
	 * General form of the two parsers above: any SimpleDateFormat pattern, default zone and
	 * locale, and null on failure.
	 */
	protected Date getDateString(String dateString,String format)
	{
		SimpleDateFormat dateFormatterIn = new SimpleDateFormat(format);

		Date converteddate = null;

		try 
		{
			converteddate = dateFormatterIn.parse(dateString);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		
		return converteddate;
	}
	
	protected String getTimeStrFromDate(Date date)
	{
		// formats using the device's locale time format
		DateFormat tf = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
		// The output also follows the user's 12 or 24 hour setting.
		String timeStr = tf.format(date);
		
		return timeStr;
	}
	
	protected String getLongTimeDateFromDate(Date date)
	{
		DateFormat tf = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
		DateFormat df = android.text.format.DateFormat.getLongDateFormat(getApplicationContext());
		
		// Time comes first, then the long date, separated by one space.
		String longTimeDateStr = tf.format(date)  + " " +  df.format(date);
		
		return longTimeDateStr;
	}

	/**
	 * Exact sets map to one string: all seven days to everyDay, Monday to Friday to weekdays,
	 * Saturday and Sunday to weekends, and a single day to its every- string, while no days gives
	 * null. Any other mix lists short names in Monday-to-Sunday order whatever the list's order,
	 * so [wednesday, monday] gives the mon string then the wed string, joined by one space.
	 * Unknown keys and duplicates are ignored.
	 */
	protected String stringForDays(ArrayList<String> arrayForDays)
	{
		String daysText = null;

		boolean monday = arrayForDays.contains(DAYKEY_MONDAY);
		boolean tuesday = arrayForDays.contains(DAYKEY_TUESDAY);
		boolean wednesday = arrayForDays.contains(DAYKEY_WEDNESDAY);
		boolean thursday = arrayForDays.contains(DAYKEY_THURSDAY);
		boolean friday = arrayForDays.contains(DAYKEY_FRIDAY);
		boolean saturday = arrayForDays.contains(DAYKEY_SATURDAY);
		boolean sunday = arrayForDays.contains(DAYKEY_SUNDAY);

		if (monday && tuesday && wednesday && thursday && friday && saturday && sunday)
		{
			daysText = getResources().getString(R.string.everyDay);
		}
		else if (monday && tuesday && wednesday && thursday && friday && !saturday && !sunday)
		{
			daysText = getResources().getString(R.string.weekdays);
		}
		else if (!monday && !tuesday && !wednesday && !thursday && !friday && saturday && sunday)
		{
			daysText = getResources().getString(R.string.weekends);
		}
		else if (!monday && !tuesday && !wednesday && !thursday && !friday && !saturday && !sunday)
		{
			daysText = null;
		}
		else if (monday && !tuesday && !wednesday && !thursday && !friday && !saturday && !sunday)
		{
			daysText = getResources().getString(R.string.everyMonday);
		}
		else if (!monday && tuesday && !wednesday && !thursday && !friday && !saturday && !sunday)
		{
			daysText = getResources().getString(R.string.everyTuesday);
		}
		else if (!monday && !tuesday && wednesday && !thursday && !friday && !saturday && !sunday)
		{
			daysText = getResources().getString(R.string.everyWednesday);
		}
		else if (!monday && !tuesday && !wednesday && thursday && !friday && !saturday && !sunday)
		{
			daysText = getResources().getString(R.string.everyThursday);
		}
		else if (!monday && !tuesday && !wednesday && !thursday && friday && !saturday && !sunday)
		{
			daysText = getResources().getString(R.string.everyFriday);
		}
		else if (!monday && !tuesday && !wednesday && !thursday && !friday && saturday && !sunday)
		{
			daysText = getResources().getString(R.string.everySaturday);
		}
		else if (!monday && !tuesday && !wednesday && !thursday && !friday && !saturday && sunday)
		{
			daysText = getResources().getString(R.string.everySunday);
		}
		else
		{
			daysText = "";

			if (monday)
			{
				daysText += getResources().getString(R.string.mon) + " ";
			}
			if (tuesday)
			{
				daysText += getResources().getString(R.string.tue) + " ";
			}
			if (wednesday)
			{
				daysText += getResources().getString(R.string.wed) + " ";
			}
			if (thursday)
			{
				daysText += getResources().getString(R.string.thu) + " ";
			}
			if (friday)
			{
				daysText += getResources().getString(R.string.fri) + " ";
			}
			if (saturday)
			{
				daysText += getResources().getString(R.string.sat) + " ";
			}
			if (sunday)
			{
				daysText += getResources().getString(R.string.sun)+ " ";
			}
			// Drops the space added after the last name.
			daysText = daysText.trim();
		}

		return daysText;
	}
	
	/**
	 * Each entry must be HH:mm, one separator character, then HH:mm: for 07:30-09:15, substring(0,
	 * 5) gives 07:30 and substring(6) gives 09:15. Each entry becomes one line in the device's
	 * time style, with the two times joined by the to string; an empty list gives an empty string.
	 */
	protected String stringForTimes(ArrayList<String> timesArray)
	{
		String timesText = "";
		
		for (String timeStr : timesArray)
		{
			String timeFrom = timeStr.substring(0, 5); // HH:mm
			String timeTo = timeStr.substring(6); // HH:mm

			Date dateFrom = getDateString(timeFrom, "HH:mm");
			Date dateTo = getDateString(timeTo, "HH:mm");

			// Newlines go only between entries, never before the first or after the last.
			if (timesText.length() > 0)
				timesText += "\n";
			timesText += getTimeStrFromDate(dateFrom)  + " " + getResources().getString(R.string.to) + " "  + getTimeStrFromDate(dateTo); 
		}

		return timesText;
	}
	
	protected void showNetworkError()
	{
		// Posted to the UI thread so that worker threads can call it; errorMessage is set first
		// because onCreateDialog reads it when it builds the dialog.
		runOnUiThread(new Runnable() 
		{

			@Override
			public void run() 
			{
				errorMessage = getResources().getString(R.string.errorEmpty);
				showDialog(DIALOG_NETWORK_ERROR_MSG);
			}
		});
	}
	
	/**
	 * True when from contains any of eight station names as a case-sensitive substring; from must
	 * not be null.
	 */
	protected boolean checkRequireMikiStation(String from)
	{
		boolean mikiStation = from.contains("Melton Station") || from.contains("Rockbank Station") || from.contains("Deer Park Station") || from.contains("Ardeer Station") || from.contains("Diggers Rest Station") || from.contains("Sunbury Station") || from.contains("Craigieburn Station") || from.contains("Pakenham Station");
		
		return mikiStation;
	}
	
	/**
	 * Each hour becomes an H:00 string parsed as HH:mm and is then shown in the device's time
	 * style, so 7 and 9 give 7:00 and 9:00 in that style joined by the toLower string. Lenient
	 * parsing turns 24 into midnight.
	 */
	protected String getDisplayTextUsingFromHour(int fromHour, int toHour)
	{
		Date fromDate = getDateString(fromHour + ":00", "HH:mm");
		Date toDate = getDateString(toHour + ":00", "HH:mm");
		
		String fromTimeStr = getTimeStrFromDate(fromDate);
		String toTimeStr = getTimeStrFromDate(toDate);
		
		return fromTimeStr + " " + getResources().getString(R.string.toLower) + " " + toTimeStr;
	}
	
	/**
	 * True only when both the GPS and network providers are on; a check that throws counts as off.
	 */
	protected boolean isUserlocationEnabled()
	{
		LocationManager lm = null;
	    boolean gps_enabled = false;
	    boolean network_enabled = false;
	    
	    if (lm == null)
		{
	    	lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}

	    try {
	        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    } catch (Exception e) {}

	    try {
	        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	    } catch (Exception e) {}

	    return gps_enabled && network_enabled;
	}
	
	/**
	 * Great-circle distance on a sphere of radius 6371 km. Two points on the equator one degree of
	 * longitude apart give a cosine of about 0.99985, an angle of about 0.01745 radians and so
	 * about 111.2 km.
	 */
	protected double distanceInKms(double lat1, double lon1, double lat2, double lon2) 
	{
		  int EARTH_RADIUS_KM = 6371;

		  lat1 = Math.toRadians(lat1);
		  lat2 = Math.toRadians(lat2);

		  double deltaLon = Math.toRadians(lon2 - lon1);

		  // spherical law of cosines
		  // Rounding can take the cosine just above 1 for one point; it is capped there.
		  double dist = Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) +
		                          Math.cos(lat1) * Math.cos(lat2) *
		                          Math.cos(deltaLon))) * EARTH_RADIUS_KM;
		  return dist;
	}
	
    @Override
    public void onDestroy() {
        // Dismissing here keeps a progress dialog from outliving the activity's window.
        if (m_ProgressDialog != null) 
        {
            m_ProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    
    /**
     * On an outbound journey, an origin equal to the (From Adelaide) Crafers stop becomes the (To
     * Adelaide) stop, and a destination equal to the (To Adelaide) stop becomes the (From
     * Adelaide) one. A return journey reverses both mappings, and any other name comes back
     * unchanged.
     */
    protected String getSpecialCaseStationName(String stationTest, boolean isReturnJourney, boolean originStation)
    {
  
    		
    		if (isReturnJourney == false)
    		{
    			if (originStation == true && (stationTest.compareTo("Adelaide Hills: (From Adelaide) BP Service Station, Crafers (SA)") == 0))
    			{
    				return "Adelaide Hills: (To Adelaide) Stop 24 Adelaide Metro Crafers Ramp (SA)";
    			}
    			else if (originStation == false && (stationTest.compareTo("Adelaide Hills: (To Adelaide) Stop 24 Adelaide Metro Crafers Ramp (SA)") == 0))
    			{
    				return "Adelaide Hills: (From Adelaide) BP Service Station, Crafers (SA)";
    			}
    		}
    		else
    		{
    			if (originStation == true && (stationTest.compareTo("Adelaide Hills: (To Adelaide) Stop 24 Adelaide Metro Crafers Ramp (SA)") == 0))
    			{
    				return "Adelaide Hills: (From Adelaide) BP Service Station, Crafers (SA)";
    			}
    			else if (originStation == false && (stationTest.compareTo("Adelaide Hills: (From Adelaide) BP Service Station, Crafers (SA)") == 0))
    			{
    				return "Adelaide Hills: (To Adelaide) Stop 24 Adelaide Metro Crafers Ramp (SA)";
    			}
    		}

		return stationTest;
    }
}
