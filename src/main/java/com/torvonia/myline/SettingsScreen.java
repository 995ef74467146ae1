/*
 * Edits the user's favourite lines held in UserSettings, shown as a list of line rows followed by
 * two fixed action rows. When favourites exist, each resume first runs a background lookup that
 * makes two REST requests per line whose direction is still unknown, then builds the list; with no
 * favourites the list is built at once. Row taps open child activities through the parent
 * TabGroupActivity, or open day and time multi-choice dialogs that write the chosen keys back into
 * the line held in selectedFavouriteLine. Saving, from the Save button or back, drops lines that
 * lack either station, writes the settings file and rebuilds the push tags from each line's
 * station code, bound, days and times.
 */
package com.torvonia.myline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.bytecode.opencsv.CSVReader;
import com.urbanairship.push.PushManager;
import com.torvonia.myline.FavouriteLine.BoudType;
import com.torvonia.myline.RestClient.RequestMethod;
import com.torvonia.myline.XMLClasses.VLineService;
import com.torvonia.myline.XMLClasses.VLineServiceStop;
import com.torvonia.myline.XMLClasses.VLineServiceStopsHandler;
import com.torvonia.myline.XMLClasses.VLineServicesHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SettingsScreen extends BaseActivity
{
	private static final String TAG = "SettingsScreen";
	
	SettingsAdapter settingsAdapter;
	
    /**
     * Parent activity, not this one: onCreate sets it from getParent(). The progress dialog and
     * both pickers are built with it, and the station-code resource is read through it.
     */
    Context context;
    
    /**
     * Backing list for the adapter: every favourite line in listService order, then the strings
     * "add" and "reminders" as the last two entries. A line's position here equals its index in
     * listService, which removeFavouriteLine relies on.
     */
    ArrayList<Object> objectList;
    
    /**
     * Cache of the station-code CSV rows. It is null until the first code lookup fills it, and
     * each onCreate resets it to null.
     */
    protected ArrayList<StationCodeInfo> stationCodes;
    
    /**
     * The background bound lookup does its work only while this is null.
     */
    protected FavouriteLine favouriteLineForCheckingBound = null;
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_screen);
		
		context = getParent();
		
		stationCodes = null;
		
	    // Day labels in Monday-to-Sunday order. Each index must equal DayOfTheWeek's index() and
	    // ordinal, because setupDialogData and the OK handler map between them by position.
	    _optionsDays = new CharSequence[7];
	    _optionsDays[0] = getResources().getString(R.string.everyMonday);
	    _optionsDays[1] = getResources().getString(R.string.everyTuesday);
	    _optionsDays[2] = getResources().getString(R.string.everyWednesday);
	    _optionsDays[3] = getResources().getString(R.string.everyThursday);
	    _optionsDays[4] = getResources().getString(R.string.everyFriday);
	    _optionsDays[5] = getResources().getString(R.string.everySaturday);
	    _optionsDays[6] = getResources().getString(R.string.everySunday);
	    
        // Checked flags shared with the day picker; the dialog toggles entries in this array
        // directly and the OK handler reads them.
        _selectionsDays = new boolean[_optionsDays.length];

	    // Twelve two-hour slots covering a whole day from 01:00: row 0 runs from 1 to 3, and row
	    // 11 wraps from 23 to 1.
	    _optionsTimes = new CharSequence[12];
        for (int i = 0; i < _optionsTimes.length; i++)
        {
        	int fromHour = getFromHourFromRow(i);
        	int toHour = getToHourFromRow(i);
        	    	
        	String title = getDisplayTextUsingFromHour(fromHour, toHour);
        	        	
    	    _optionsTimes[i] = title;
        }

	    _selectionsTimes = new boolean[_optionsTimes.length];
	    
	    // lines whose bound lookup failed are checked again
		for (FavouriteLine favouriteLine : UserSettings.getInstance().listService)
		{
			Log.i("settings", "origin: " + favouriteLine.homeStationName + ", destination: " + favouriteLine.destinationStationName + ", bounds: " + favouriteLine.boundType);	
			
			if (favouriteLine.boundType == FavouriteLine.BoudType.BOUND_ERROR)
			{
				// With the error cleared, the red station colour in the list goes away unless the
				// new lookup fails again.
				favouriteLine.boundType = FavouriteLine.BoudType.BOUND_UNKNOWN;
			}
		}	
		
		Button btn_save = (Button) this.findViewById(R.id.btn_save);		
		// Save and back both run saveSettings and then finish, so leaving the screen either way
		// persists edits.
		btn_save.setOnClickListener(new OnClickListener() 
		{			
			public void onClick(View arg0) 
			{
				saveSettings();
				
				finish();
			}
		});	
	}
	
    @Override
    protected void onResume()
    {
        super.onResume();
        
		Log.i(TAG, "Loading favourite services...");
		
		String release = Build.VERSION.RELEASE;
		
		if (release.compareTo("4.0.4") != 0)
		{
			int sdk = Build.VERSION.SDK_INT;
		}
		
		Log.i(TAG, "release: " + release + ", sdk: " + Build.VERSION.SDK_INT);      
        
		// Both branches end in setupContent. With favourites it runs from the lookup's
		// onPostExecute, after bounds are filled in, so the list is built once per resume.
		if (UserSettings.getInstance().listService.size() > 0)
		{
			checkInboundOutBound();				        		        
		}
		else
		{		
			setupContent();			
		}
    }
          
    /**
     * Rebuilds objectList and a new adapter from the current listService each time, so edits made
     * in child activities appear after the next resume.
     */
    private void setupContent()    
    {    	
        objectList = new ArrayList<Object>();
        
        for (int i = 0; i < UserSettings.getInstance().listService.size(); i++)
        {
			objectList.add(UserSettings.getInstance().listService.get(i));            
        }
        
        // These two sentinel strings must stay last: addFavouriteLine inserts at size minus 2, and
        // getView and the click listener tell them apart by their text.
        objectList.add("add");
        objectList.add("reminders");
        
        settingsAdapter = new SettingsAdapter(this.getApplicationContext(), objectList);

        ListView list_settings = (ListView) this.findViewById(R.id.list_settings);
        	
        list_settings.setAdapter(settingsAdapter); 
        	        	
        list_settings.setOnItemClickListener(new OnItemClickListener() 
        {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) 
			{
				Object obj = objectList.get(position);
				
				// Only the two sentinel rows react here; taps on line rows are handled by the
				// listeners getView attaches to each section.
				if (obj.getClass() == String.class)
				{
					String objString = (String)obj;
					if (objString.compareTo("add") == 0)
					{
						addFavouriteLine();
					}
					else if (objString.compareTo("reminders") == 0)
					{
                        Intent i = new Intent(getParent(), NotificatonsEdit.class);                        
                        ((TabGroupActivity)getParent()).startChildActivity("NotificatonsEdit", i);
					}
				}
			}
		});    	
    }

	/**
	 * Needs context from onCreate, and is called from onResume only when at least one favourite
	 * exists.
	 */
	private void checkInboundOutBound() 
	{
	   // Indeterminate progress dialog, dismissed in onPostExecute of the RestRequest started with it.
	   m_ProgressDialog = ProgressDialog.show(context, "Please wait...", "Retrieving data ...", true);
	   
	   RestRequest myRestRequest = new RestRequest();

	   myRestRequest.execute("");   
	}
	
    /**
     * Number of lines meeting the lookup's conditions, recounted at the start of each lookup.
     */
    protected int listServiceLeftToProcess = 0;
    
    /**
     * Runs the bound lookup off the UI thread, handling one line after another, and returns 1 if
     * any line failed, else 0. List building and the error dialog wait for onPostExecute on the UI
     * thread.
     */
    private  class RestRequest extends AsyncTask<String, Void, Integer>
    {
    	int m_error = 0;
    	
    	// The dialog shown for this lookup; a later lookup's dialog replaces the field, not this one.
    	ProgressDialog progressDialog = m_ProgressDialog;
    	
        protected Integer doInBackground(String... params)
        {
        	m_error = 0;
        	
        	if (favouriteLineForCheckingBound == null)
        	{
        	    Calendar cal = Calendar.getInstance();
                
        	    // Builds the date as year-month-day with no zero padding. Calendar.MONTH counts
        	    // from 0, hence the plus one: month index 3 is written as 4.
        	    String departureDateStr = "" + cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
                        	    
                Log.v("cal", "departureDateStr: " + departureDateStr);            	        	        	
                
        		listServiceLeftToProcess = 0;
           
        		for (FavouriteLine favouriteLine : UserSettings.getInstance().listService)
                {
                	// Same test as the lookup loop below, so the count equals the number of lines
                	// that will be requested.
                	if (favouriteLine.boundType == FavouriteLine.BoudType.BOUND_UNKNOWN && favouriteLine.homeStationName != null && favouriteLine.homeStationName.length() > 0 && favouriteLine.destinationStationName != null && favouriteLine.destinationStationName.length() > 0)
                	{
                		listServiceLeftToProcess ++;
                	}
                }
                
                for (FavouriteLine favouriteLine : UserSettings.getInstance().listService)
                {
                	Log.i("Alex Sample", "origin: " + favouriteLine.homeStationName + ", destination: " + favouriteLine.destinationStationName + ", bounds: " + favouriteLine.boundType);	
                	
                	// A line is requested only while its bound is unknown and both station names
                	// are non-empty. Resolved lines are skipped, and so are lines marked error,
                	// until the next onCreate resets them.
                	if (favouriteLine.boundType == FavouriteLine.BoudType.BOUND_UNKNOWN && favouriteLine.homeStationName != null && favouriteLine.homeStationName.length() > 0 && favouriteLine.destinationStationName != null && favouriteLine.destinationStationName.length() > 0)
                	{
		                String serviceIdentifer = findAndGetContentLocations(favouriteLine.homeStationName, favouriteLine.destinationStationName, departureDateStr);
		                	        	
		            	Log.v("getter", "Done!");
		               
		            	// Starts as error, so a failure in the first request leaves the line
		            	// marked BOUND_ERROR, which paints its stations red.
		            	FavouriteLine.BoudType boundType = BoudType.BOUND_ERROR;
		                
		                // null means the request or the parse failed; an empty string means the
		                // reply listed no service between exactly these two stations. m_error
		                // stays 1 once any line fails, and errorMessage keeps the last failure's
		                // text.
		                if (serviceIdentifer == null)
		                {
		                	errorMessage = getResources().getString(R.string.errorEmpty);
		                	
		                	m_error = 1;
		                }
		                else if (serviceIdentifer.length() == 0)
		                {
		                	errorMessage = getResources().getString(R.string.errorNoServices);
		                	
		                	m_error = 1;
		                }
		                else
		                {
		                    Log.i("getter", "serviceIdentifer: " + serviceIdentifer);
		                                	        
		                    // Resolves the direction from the matched service's stopping pattern.
		                    // BOUND_UNKNOWN can come back without an error, and then the line is
		                    // tried again on the next resume.
		                    boundType = findAndGetStoppingPattern(favouriteLine.homeStationName, serviceIdentifer, favouriteLine.destinationStationName, departureDateStr);
		                    
		                    Log.i("getter", "favouriteLine.boundType: " + boundType);
		                    
		                    if (boundType == BoudType.BOUND_ERROR)
		                    {
			                	errorMessage = getResources().getString(R.string.errorNoServices);
			                	
			                	m_error = 1;
		                    }	                    
		                }

		                // Written from the background thread into the shared UserSettings object;
		                // the list reads it only after onPostExecute rebuilds the rows.
		                favouriteLine.boundType = boundType;		                            		               
                	}
                }
        	}
        	
			return m_error;
        }
     
        protected void onPostExecute(Integer result)
        {
        	// Builds the list before dismissing, so the screen shows the new bounds as the dialog
        	// goes away.
        	setupContent();
        	
        	progressDialog.dismiss();
        	
			// DIALOG_ERROR_MSG is handled by super.onCreateDialog, and errorMessage is set before it
			// is shown.
			if (result == 1)
			{
				showDialog(DIALOG_ERROR_MSG);
			}

        }
    }
    
    /**
     * Requests services from origin to destination on the given date and returns the identifier of
     * the first one whose origin and destination equal the arguments under case-sensitive
     * compareTo. Returns null when the request throws, the response is null or parsing throws, and
     * an empty string when no parsed service matches.
     */
    private String findAndGetContentLocations(String origin, String destination, String dateString) 
    {    	
		RestClient myClient = new RestClient(getResources().getString(R.string.url_services));

		myClient.AddParam("ServiceOrigin", origin);
		myClient.AddParam("ServiceDestination", destination);
		myClient.AddParam("ServiceDepartureDate", dateString);
		 		
		VLineServicesHandler vLineServicesHandler = new VLineServicesHandler();
		
		Log.v("JourneyResults", "downloading...");
		
        try 
        {
			// Blocking network call, so this method has to run off the UI thread, as it does
			// inside RestRequest.
			myClient.Execute(RequestMethod.GET);
		} 
        catch (Exception e) 
        {			
			e.printStackTrace();
			
			return null;
		}
        
        String responseStr = myClient.getResponse();
        
		if (responseStr != null)
		{					
			try 
			{
                XMLReader xmlreader = initializeReader();
                
	            xmlreader.setContentHandler(vLineServicesHandler);
	            
	            xmlreader.parse(new InputSource(new StringReader(responseStr)));
			}
			catch (Exception e)
			{			
				e.printStackTrace();
				
				return null;
			}
			
			ArrayList<VLineService> listService = vLineServicesHandler.retrieveServiceList();

			// Only the endpoints are compared: asked for A to B, a service listed as A to C is
			// skipped even if it stops at B.
			for (VLineService service : listService)
			{
				if (service.origin.compareTo(origin) == 0 && service.destination.compareTo(destination) == 0)
				{						
					return service.serviceIdentifier;
				}
			}				

			return "";
		}
		else
		{
			return null;				
		}
    }
    
    /**
     * Fetches the stop list of one service and derives the direction from Southern Cross. If the
     * home station's name contains it, in any case, the line is outbound; otherwise, if the
     * service's last stop contains it, the line is inbound; otherwise it is unknown. A failed
     * request, a failed parse or an empty stop list gives BOUND_ERROR.
     */
    private BoudType findAndGetStoppingPattern(String startingStationName, String serviceIdentifer, String destinationStationName, String departureDateStr) 
    {    	
		RestClient myClient = new RestClient(getResources().getString(R.string.url_serviceStops));

		myClient.AddParam("serviceIdentifier", serviceIdentifer);
		 		
		VLineServiceStopsHandler vLineServiceStopsHandler = new VLineServiceStopsHandler();
		
		Log.v("JourneyResults", "downloading...");
		
        try 
        {
			myClient.Execute(RequestMethod.GET);
		} 
        catch (Exception e) 
        {			
			e.printStackTrace();
			
			return BoudType.BOUND_ERROR;
		}
        
        String responseStr = myClient.getResponse();
        
		if (responseStr != null)
		{					
			try 
			{
                XMLReader xmlreader = initializeReader();
                
	            xmlreader.setContentHandler(vLineServiceStopsHandler);
	            
	            xmlreader.parse(new InputSource(new StringReader(responseStr)));
			}
			catch (Exception e)
			{			
				e.printStackTrace();
				
				return BoudType.BOUND_ERROR;
			}
			
			ArrayList<VLineServiceStop> serviceStops = vLineServiceStopsHandler.retrieveServiceStopList();	

			FavouriteLine.BoudType boundType = BoudType.BOUND_ERROR;
			
			if (serviceStops.size() > 0)
			{						
				// Only the final stop matters. A home station X on a service ending at Southern
				// Cross is inbound, while a home of Southern Cross is outbound whatever the last
				// stop is.
				VLineServiceStop lastStation = serviceStops.get(serviceStops.size() - 1);
			
				String lastStationName = lastStation.locationName;
				Log.d("SettingsScreen", "Starting " + startingStationName + " --> " + lastStationName);						
				
				if (startingStationName.toLowerCase().contains("southern cross"))
				{
					boundType = BoudType.BOUND_OUTBOUND;
					
					Log.d("SettingsScreen", "out bound");
				}
				else if (lastStationName.toLowerCase().contains("southern cross"))
				{
					boundType = BoudType.BOUND_INBOUND;
					
					Log.d("SettingsScreen", "in bound");
				}						
				else
				{		
					boundType = BoudType.BOUND_UNKNOWN;
					
					Log.d("SettingsScreen", "XXXXXXX");
				}		
			}
			
			return boundType;
		}
		else
		{
			return BoudType.BOUND_ERROR;				
		}
    }
	
	@Override
    public void onBackPressed()
    {
		saveSettings();
		
		finish();
    }
	
	/**
	 * Drops lines missing a home or destination name, writes the whole UserSettings to the
	 * settings file in the app's files directory, then rebuilds the push tags from the remaining
	 * lines.
	 */
	protected void saveSettings()
	{	
		// Removals are collected first and applied after the loop, because removing from
		// listService while a for-each loop iterates it throws ConcurrentModificationException.
		ArrayList<FavouriteLine> favsToRemove = new ArrayList<FavouriteLine>();
		
		for (FavouriteLine favouriteLine : UserSettings.getInstance().listService)
		{
			if (favouriteLine.homeStationName == null || favouriteLine.homeStationName.length() == 0 || favouriteLine.destinationStationName == null || favouriteLine.destinationStationName.length() == 0)
			{
				favsToRemove.add(favouriteLine);
			}
		}
		
		for (FavouriteLine favouriteLine : favsToRemove)
		{
			UserSettings.getInstance().listService.remove(favouriteLine);
		}
		
		Log.i(TAG, "Saving user settings...");
		
		String dirPath = this.getFilesDir().toString();

		String filename = getResources().getString(R.string.filename_userSettings);
			
	    String path = dirPath + "/" + filename;
	
	    UserSettings.getInstance().save(path);
	    
	    // Runs after the pruning, so no tag is built from a line with an empty station name.
	    this.updatePushNotificationTags();
	}

    /**
     * Adds one blank line, but only when every line already shown has both stations; otherwise it
     * shows the fill-out error. The new line goes to the end of listService and just before the
     * "add" row, keeping both lists in the same order.
     */
    protected void addFavouriteLine()
    {
        boolean incompleteFound = false;
        
        for (Object obj : objectList)
		{
			// The class check skips the two sentinel strings, so only line rows are inspected.
			if (obj.getClass() != FavouriteLine.class)
			{
				continue;
			}
			
			FavouriteLine objFavLine = (FavouriteLine)obj;
			
			if (objFavLine.homeStationName == null || objFavLine.homeStationName.length() <= 0 || objFavLine.destinationStationName == null || objFavLine.destinationStationName.length() <= 0)
			{
				incompleteFound = true;
				
				break;
			}
		}
		
		if (incompleteFound)
		{
			errorMessage = getResources().getString(R.string.errorFillOutFav);
			showDialog(DIALOG_ERROR_MSG);
		}
		else
		{
	        FavouriteLine fav = new FavouriteLine();
	            
	        UserSettings.getInstance().listService.add(fav);
	            	        
            objectList.add(objectList.size() - 2, fav);
            
            settingsAdapter.notifyDataSetChanged();
		}
    }
    
    /**
     * index is the row position from getView. It is valid for listService only because line rows
     * fill the first positions of objectList in the same order. The settings file changes at the
     * next save.
     */
    protected void removeFavouriteLine(int index)
    {
    	UserSettings.getInstance().listService.remove(index);
        
        objectList.remove(index);
        
        settingsAdapter.notifyDataSetChanged();
    }
    
    /**
     * Builds one tag per combination of line, day and time, joined with underscores and
     * lowercased, adds "android", and hands the set to PushManager. The HashSet keeps one copy
     * when two lines produce the same text.
     */
    protected void updatePushNotificationTags() 
    {    	
		HashSet<String> tags = new HashSet<String>();

		for (FavouriteLine favouriteLine : UserSettings.getInstance().listService)
		{
			String homeStationCode = getStationCodeFromStationName(favouriteLine.homeStationName);
			
			getStationCodeFromStationName(favouriteLine.destinationStationName);
	
			// A line with no days or no times adds no tags.
			for (String dayStr : favouriteLine.travelDays)
			{				
				for (String timeStr : favouriteLine.travelTimes)
				{
					// Inbound maps to "up" and outbound to "dn". For any other bound boundStr
					// stays null, and string concatenation writes the text "null" in that
					// position; a null station code does the same.
					String boundStr = null;
					if (favouriteLine.boundType == BoudType.BOUND_INBOUND)
					{
						boundStr = "up";
					}
					else if (favouriteLine.boundType == BoudType.BOUND_OUTBOUND)
					{
						boundStr = "dn";
					}
			
					// Example: line "L", code "ABC", inbound, day key D and time "07:00-09:00"
					// give "l_abc_up_d_07:00-09:00".
					String tag = favouriteLine.lineName + "_" + homeStationCode + "_" + boundStr + "_" + dayStr + "_" + timeStr;
				
					tag = tag.toLowerCase();
				
					tags.add(tag);
				}		
			}
		}
		
		tags.add("android");

		// Replaces the device's tag set with exactly these tags; the id update and the service
		// restart follow.
		PushManager.shared().setTags(tags);
		
		for (String tag: tags)
		{
	        Log.i("tags", "Tag: " + tag);  
		}
		
		PushManager.shared().updateApidIfNecessary();
		PushManager.stopService();
		PushManager.startService();
    }
    
    /**
     * Reads a raw resource as text, adding a newline after every line, so a non-empty result ends
     * with one; returns null if reading throws.
     */
    public static String readRawTextFile(Context ctx, int resId)
    {
        InputStream inputStream = ctx.getResources().openRawResource(resId);

        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try 
        {
                while ((line = buffreader.readLine()) != null) 
                {
                        text.append(line);
                        text.append('\n');
                }
        } 
        catch (IOException e) 
        {
                return null;
        }
        finally
        {
                try 
                {
                        buffreader.close();
                } 
                catch (IOException e) 
                {
                }
        }
        return text.toString();
    }
    
    /**
     * Returns the code from column 1 of a station whose trimmed lowercase name contains, or is
     * contained in, the given name. The first call loads and caches the whole CSV, and later calls
     * scan the cache. Returns null when nothing matches.
     */
    protected String getStationCodeFromStationName(String stationName)
    {
		// Example: "Abc Station " becomes "abc station", which matches a row named "Abc" because
		// it contains "abc".
		String stationNameTrimLower = stationName.toLowerCase().trim();

		if (stationCodes != null && stationCodes.size() != 0)
		{			
			// Cached path: the first matching row in file order wins.
			for (StationCodeInfo codeInfo : stationCodes)
			{					
				String codeStationNameTrimLower = codeInfo.locationName.toLowerCase().trim();
				
				if (stationNameTrimLower.contains(codeStationNameTrimLower) || codeStationNameTrimLower.contains(stationNameTrimLower))
				{						
					return codeInfo.vNetStopCode;
				}
			}
		}
		else
		{
			// The list is assigned before reading, so rows parsed before an exception stay cached.
			// A file that yields no rows leaves the list empty, and the next call reads the file
			// again.
			stationCodes = new ArrayList<StationCodeInfo>();
			
			String codeOut = null;
			
	        String csvStr = readRawTextFile(context, R.raw.station_codes);
	        
	        StringReader r = new StringReader(csvStr);
	        CSVReader csvReader = null;

	        try 
	        {
            	csvReader = new CSVReader(r);

                String[] row;
                
                while ((row = csvReader.readNext()) != null) 
                {
                	StationCodeInfo stationCodeInfo = new StationCodeInfo();
                	
					// Each row needs at least five columns; a shorter row throws out of the loop
					// into the catch, which ends the read.
					stationCodeInfo.locationName = row[0];
					stationCodeInfo.vNetStopCode = row[1];
					stationCodeInfo.lacrsLocationCode = row[2];
					stationCodeInfo.locationAddress = row[3];
					stationCodeInfo.townName = row[4];
	                
					stationCodes.add(stationCodeInfo);
					
					String codeStationNameTrimLower = stationCodeInfo.locationName.toLowerCase().trim();
					
					// keep reading the whole file so the cache is complete; the last match wins
					if (stationNameTrimLower.contains(codeStationNameTrimLower) || codeStationNameTrimLower.contains(stationNameTrimLower))
					{						
						codeOut = stationCodeInfo.vNetStopCode;
					}	
                }
	        } 
	        catch (Exception e) 
	        {	            
	        	Log.e(TAG, "importSecrets", e);
	        }
	        finally
	        {
	        	if (csvReader != null)
	        	{
		        	try 
					{
						csvReader.close();
					} 
					catch (IOException e) 
					{
					}	
	        	}
	        }
	        
			if (codeOut != null)
			{
				return codeOut;
			}
		}
        
		return null;
    }
    
    /**
     * Dialog ids for showDialog; they must differ from DIALOG_ERROR_MSG, which goes to
     * super.onCreateDialog.
     */
    protected static final int DIALOG_MULTIPICKER_DAYS = 1000;		

    protected static final int DIALOG_MULTIPICKER_TIMES = 1001;		

    protected CharSequence[] _optionsDays;
    protected boolean[] _selectionsDays;
    
    protected CharSequence[] _optionsTimes;
    protected boolean[] _selectionsTimes;

    /**
     * Line being edited by a picker or child activity. Every section tap in getView sets it before
     * opening its editor, and the pickers' OK handler clears it. setupDialogData needs it
     * non-null.
     */
    protected FavouriteLine selectedFavouriteLine;
	
	/**
	 * Activity caches a dialog after its first creation. The row clicks and the OK handler remove
	 * the pickers so the next show rebuilds them from the selected line.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		
		if (id == DIALOG_MULTIPICKER_DAYS)
		{
	        // Fills the checked arrays from selectedFavouriteLine before the builder takes them,
	        // so the dialog opens with that line's current choices.
	        setupDialogData();
	
	        dialog = new AlertDialog.Builder(context)
			.setTitle(getResources().getString(R.string.selectTravellingDays))
	    	.setMultiChoiceItems(_optionsDays, _selectionsDays, new DialogSelectionClickHandler()).setPositiveButton("OK", new DialogButtonClickHandler())
	    	.create();		
		}
		else if (id == DIALOG_MULTIPICKER_TIMES)
		{
			setupDialogData();
			
			dialog = new AlertDialog.Builder(context)
			.setTitle(getResources().getString(R.string.selectTravellingTimes))
	    	.setMultiChoiceItems(_optionsTimes, _selectionsTimes, new DialogSelectionClickHandler()).setPositiveButton("OK", new DialogButtonClickHandler())
	    	.create();		
        }
		else
		{
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	protected void setupDialogData()
	{
        // Clears all seven flags first, so days from the previously edited line do not stay
        // checked; unrecognised keys below are ignored.
        for (int i = 0; i < _selectionsDays.length; i++)
        {
	    	_selectionsDays[i] = false;
	    }
        
        for (String dayStr : selectedFavouriteLine.travelDays)
        {
	        if (dayStr.compareTo(DAYKEY_MONDAY) == 0)
	        {
		        _selectionsDays[DayOfTheWeek.DAY_MONDAY.index()] = true;
	        }
	        else if (dayStr.compareTo(DAYKEY_TUESDAY) == 0)
	        {
		        _selectionsDays[DayOfTheWeek.DAY_TUESDAY.index()] = true;
	        }
	        else if (dayStr.compareTo(DAYKEY_WEDNESDAY) == 0)
	        {
		        _selectionsDays[DayOfTheWeek.DAY_WEDNESDAY.index()] = true;
	        }
	        else if (dayStr.compareTo(DAYKEY_THURSDAY) == 0)
	        {
		        _selectionsDays[DayOfTheWeek.DAY_THURSDAY.index()] = true;
	        }
	        else if (dayStr.compareTo(DAYKEY_FRIDAY) == 0)
	        {
		        _selectionsDays[DayOfTheWeek.DAY_FRIDAY.index()] = true;
	        }
	        else if (dayStr.compareTo(DAYKEY_SATURDAY) == 0)
	        {
		        _selectionsDays[DayOfTheWeek.DAY_SATURDAY.index()] = true;
	        }
	        else if (dayStr.compareTo(DAYKEY_SUNDAY) == 0)
	        {
		        _selectionsDays[DayOfTheWeek.DAY_SUNDAY.index()] = true;
	        }
        }
        
        for (int i = 0; i < _selectionsTimes.length; i++)
        {
        	int fromHour = getFromHourFromRow(i);
        	int toHour = getToHourFromRow(i);
        	
        	// This format must match the one the OK handler writes, because membership is tested
        	// by exact string match; row 3 gives "07:00-09:00".
        	String timesStr = String.format("%02d:00-%02d:00", fromHour, toHour);
        	        	          	
	    	_selectionsTimes[i] = selectedFavouriteLine.travelTimes.contains(timesStr);
        }   
	}
	
	/**
	 * Start hour of a two-hour slot: row*2+1, folded into 0..23. Row 5 gives 11, and row 11 gives
	 * 23.
	 */
	protected int getFromHourFromRow(int row)
	{
    	int fromHour = row * 2 + 1;
    	
    	while (fromHour >= 24)
    	{
    		fromHour -= 24;
    	}
    	
    	return fromHour;
	}
	
	/**
	 * End hour, two after the start. Row 11 gives 25, which folds to 1, so the last slot crosses
	 * midnight.
	 */
	protected int getToHourFromRow(int row)
	{
    	int toHour = row * 2 + 3;
    	
    	while (toHour >= 24)
    	{
    		toHour -= 24;
    	}
    	
    	return toHour;
	}
	
	/**
	 * Does nothing: the multi-choice AlertDialog flips the entry in the checked array it was
	 * given, and the OK handler reads that array.
	 */
	public class DialogSelectionClickHandler implements DialogInterface.OnMultiChoiceClickListener
	{
	    public void onClick(DialogInterface dialog, int clicked, boolean selected)
	    {
	    }
	} 
	
	/**
	 * On OK, replaces the selected line's days and times with everything checked in both arrays.
	 * Either picker fills both arrays from the same line when it opens, so confirming one picker
	 * rewrites the other field with that line's existing choices.
	 */
	public class DialogButtonClickHandler implements DialogInterface.OnClickListener 
	{
	    public void onClick(DialogInterface dialog, int clicked)
	    {
	    	switch (clicked)
	    	{
		    	case DialogInterface.BUTTON_POSITIVE:
	
		    		selectedFavouriteLine.travelDays.clear();
		    		
			        for (int i = 0; i < _selectionsDays.length; i++)
			        {
			        	if (_selectionsDays[i] == true)
			        	{
			        		// Position i maps to the enum by ordinal, matching the order in which
			        		// _optionsDays was built.
			        		DayOfTheWeek dayOfTheWeek = DayOfTheWeek.values()[i];
			        		switch (dayOfTheWeek)
			        		{
			                case DAY_MONDAY:
			                	selectedFavouriteLine.travelDays.add(DAYKEY_MONDAY);
			                	
			                	break;
			            		
			        		case DAY_TUESDAY:
			        			selectedFavouriteLine.travelDays.add(DAYKEY_TUESDAY);
	
			        			break;
	
			        		case DAY_WEDNESDAY:
			        			selectedFavouriteLine.travelDays.add(DAYKEY_WEDNESDAY);
	
			        			break;
	
			        		case DAY_THURSDAY:
			        			selectedFavouriteLine.travelDays.add(DAYKEY_THURSDAY);
	
			        			break;
	
			        		case DAY_FRIDAY:
			        			selectedFavouriteLine.travelDays.add(DAYKEY_FRIDAY);
	
			        			break;
	
			        		case DAY_SATURDAY:
			        			selectedFavouriteLine.travelDays.add(DAYKEY_SATURDAY);
	
			        			break;
	
			        		case DAY_SUNDAY:
			        			selectedFavouriteLine.travelDays.add(DAYKEY_SUNDAY);
	
			        			break;
			        		}
			        	}
			        }
			        
		    		selectedFavouriteLine.travelTimes.clear();
	
			        for (int i = 0; i < _selectionsTimes.length; i++)
			        {
			        	if (_selectionsTimes[i] == true)
				        {
				        	int fromHour = getFromHourFromRow(i);
				        	int toHour = getToHourFromRow(i);
				        	
				        	String timesStr = String.format("%02d:00-%02d:00", fromHour, toHour);
				        	        	          	
				    		selectedFavouriteLine.travelTimes.add(timesStr);
				        }
			        }   
			        
			        // Both pickers are dropped so the next open rebuilds them for whichever line
			        // is selected then.
			        removeDialog(DIALOG_MULTIPICKER_DAYS);
			        
			        removeDialog(DIALOG_MULTIPICKER_TIMES);

			        selectedFavouriteLine = null;
			        
	                // Redraws the rows so the new day and time summaries show; the file is written
	                // only on save.
	                settingsAdapter.notifyDataSetChanged();
	
			        break;
	    	}
	    }
	}
    
    /**
     * Adapter over objectList that renders line rows and the two sentinel rows with different
     * layouts, inflating a fresh row for each and ignoring convertView.
     */
    class SettingsAdapter extends ArrayAdapter<Object> 
    {
    	View row;
    	Context contxt;
    	ArrayList<Object> objectList;

		public SettingsAdapter(Context context, ArrayList<Object> types_List) 
		{
			super(context, android.R.layout.simple_list_item_1, types_List);
			
			contxt = context;
			objectList = types_List;
		}

		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			try
			{
				Object obj = objectList.get(position);
				
				if (obj.getClass() == FavouriteLine.class)
				{
					final FavouriteLine objFavLine = (FavouriteLine)obj;
				
					LayoutInflater inflater = getLayoutInflater();
					row = inflater.inflate(R.layout.row_settings_favouriteline, parent, false);
					
					TextView txt_title_line = (TextView) row.findViewById(R.id.txt_title_line);
					TextView txt_title_home = (TextView) row.findViewById(R.id.txt_title_home);
					TextView txt_title_destination = (TextView) row.findViewById(R.id.txt_title_destination);
					TextView txt_lineheading = (TextView) row.findViewById(R.id.txt_lineheading);
					TextView txt_title_days = (TextView) row.findViewById(R.id.txt_title_days);
					TextView txt_title_times = (TextView) row.findViewById(R.id.txt_title_times);
	
	        		RelativeLayout lay_line = (RelativeLayout) row.findViewById(R.id.lay_line);
	        		lay_line.setOnClickListener(new OnClickListener() 
					{			
						public void onClick(View arg0) 
						{
							// Each section records this line as selected before opening its
							// editor, so the result can be applied to it.
							selectedFavouriteLine = objFavLine;
							
				            Intent i = new Intent(getParent() , ServiceSelect.class);

				            i.putExtra("favouriteLine", objFavLine);
				            
				    		((TabGroupActivity)getParent()).startChildActivity("ServiceSelect", i);
						}
					});
	        		
	        		RelativeLayout lay_home = (RelativeLayout) row.findViewById(R.id.lay_home);
	        		lay_home.setOnClickListener(new OnClickListener() 
					{			
						public void onClick(View arg0) 
						{
							selectedFavouriteLine = objFavLine;
														
				            Intent i = new Intent(getParent() , StationSelect.class);
				            
				            i.putExtra("title", getResources().getString(R.string.home));
				            
				            i.putExtra("favouriteLine", objFavLine);
				            
				            i.putExtra("lineNameFilter", objFavLine.lineName);
				            
				    		((TabGroupActivity)getParent()).startChildActivity("StationSelect", i);
						}
					});
	        		
	        		RelativeLayout lay_destination = (RelativeLayout) row.findViewById(R.id.lay_destination);
	        		lay_destination.setOnClickListener(new OnClickListener() 
					{			
						public void onClick(View arg0) 
						{
							selectedFavouriteLine = objFavLine;
														
				            Intent i = new Intent(getParent() , StationSelect.class);
				            
				            i.putExtra("title", getResources().getString(R.string.destination));
				            
				            i.putExtra("favouriteLine", objFavLine);
				            
				            i.putExtra("lineNameFilter", objFavLine.lineName);
				            
				    		((TabGroupActivity)getParent()).startChildActivity("StationSelect", i);
						}
					});
	        		
	        		RelativeLayout lay_days = (RelativeLayout) row.findViewById(R.id.lay_days);
	        		lay_days.setOnClickListener(new OnClickListener() 
					{			
						public void onClick(View arg0) 
						{
							selectedFavouriteLine = objFavLine;
							
							// A picker closed with back stays cached with the checks of the line it was opened for.
							removeDialog(DIALOG_MULTIPICKER_DAYS);
																					    		
			        		showDialog(DIALOG_MULTIPICKER_DAYS);
						}
					});
	        		
	        		RelativeLayout lay_times = (RelativeLayout) row.findViewById(R.id.lay_times);
	        		lay_times.setOnClickListener(new OnClickListener() 
					{			
						public void onClick(View arg0) 
						{
							selectedFavouriteLine = objFavLine;
							
							// A picker closed with back stays cached with the checks of the line it was opened for.
							removeDialog(DIALOG_MULTIPICKER_TIMES);
																					    		
			        		showDialog(DIALOG_MULTIPICKER_TIMES);
						}
					});
	        		
	        		Button button_delete = (Button) row.findViewById(R.id.button_delete);
	        		button_delete.setOnClickListener(new OnClickListener() 
					{			
						public void onClick(View arg0) 
						{
							// position is the one captured when this row was built;
							// notifyDataSetChanged in removeFavouriteLine rebuilds the rows with
							// fresh positions.
							removeFavouriteLine(position);
						}
					});

					TextView txt_heading = (TextView) row.findViewById(R.id.txt_heading);
	        		// Only the first line row shows the heading.
	        		txt_heading.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
					
					// Sections unlock in order: a chosen line shows home and destination, and days
					// and times appear only once both stations are set as well.
					if (objFavLine.lineName != null && objFavLine.lineName.length() > 0 && objFavLine.homeStationName != null && objFavLine.homeStationName.length() > 0 && objFavLine.destinationStationName != null && objFavLine.destinationStationName.length() > 0)
					{						
						lay_home.setVisibility(View.VISIBLE);
						
						lay_destination.setVisibility(View.VISIBLE);
						
		        		lay_days.setVisibility(View.VISIBLE);
		        		
		        		lay_times.setVisibility(View.VISIBLE);
					}
					else if (objFavLine.lineName != null && objFavLine.lineName.length() > 0)
					{						
						lay_home.setVisibility(View.VISIBLE);
						
						lay_destination.setVisibility(View.VISIBLE);
						
		        		lay_days.setVisibility(View.GONE);
		        		
		        		lay_times.setVisibility(View.GONE);
					}
					else
					{						
						lay_home.setVisibility(View.GONE);
						
						lay_destination.setVisibility(View.GONE);
						
		        		lay_days.setVisibility(View.GONE);
		        		
		        		lay_times.setVisibility(View.GONE);
					}

					if (objFavLine.lineName != null)
					{
						txt_title_line.setText(objFavLine.lineName);
	        			txt_title_line.setTextColor(getResources().getColor(R.color.grey1));
					}
					
					if (objFavLine.homeStationName != null)
					{
						txt_title_home.setText(objFavLine.homeStationName);
	        			
	        			// Red marks a line whose bound lookup failed; onCreate turns such lines
	        			// back to unknown.
	        			if (objFavLine.boundType == BoudType.BOUND_ERROR)
	        			{
	        				txt_title_home.setTextColor(getResources().getColor(R.color.red));
	        			}
	        			else
	        			{
	        				txt_title_home.setTextColor(getResources().getColor(R.color.grey1));
	        			}
					}
	        		else
				    {
	        			txt_title_home.setTextColor(getResources().getColor(R.color.grey1));
				    }
	
					if (objFavLine.destinationStationName != null)
					{
						txt_title_destination.setText(objFavLine.destinationStationName);

						if (objFavLine.boundType == BoudType.BOUND_ERROR)
	        			{
	        				txt_title_destination.setTextColor(getResources().getColor(R.color.red));
	        			}
	        			else
	        			{
	        				txt_title_destination.setTextColor(getResources().getColor(R.color.grey1));
	        			}
					}
	        		else
				    {
	        			txt_title_destination.setTextColor(getResources().getColor(R.color.grey1));
				    }
	
	        		// An empty day or time list leaves the layout's default text and colour.
	        		if (objFavLine.travelDays.size() > 0)
	        		{
	        			String daysStr = stringForDays(objFavLine.travelDays);
	        			
						txt_title_days.setText(daysStr);
	    				txt_title_days.setTextColor(getResources().getColor(R.color.grey1));
	        		}
	        		
	        		if (objFavLine.travelTimes.size() > 0)
	        		{
	        			String timesStr = stringForTimes(objFavLine.travelTimes);
	        			
						txt_title_times.setText(timesStr); 
						txt_title_times.setTextColor(getResources().getColor(R.color.grey1));
	        		}
	        		
		    		if (objFavLine.lineName != null && objFavLine.lineName.length() > 0)
	        		{
		        		txt_lineheading.setText(objFavLine.lineName);
	        		}

				}
				else if (obj.getClass() == String.class) 
				{
					String objString = (String)obj;
					
					LayoutInflater inflater = getLayoutInflater();
					row = inflater.inflate(R.layout.row_settings, parent, false);
	
					TextView txt_title = (TextView) row.findViewById(R.id.txt_title);
					TextView txt_subheading = (TextView) row.findViewById(R.id.txt_subheading);
					TextView txt_notificationsMessage = (TextView) row.findViewById(R.id.txt_notificationsMessage);
					
					ImageView imageViewArrow = (ImageView) row.findViewById(R.id.imageViewArrow);
					ImageView imageViewPlus = (ImageView) row.findViewById(R.id.imageViewPlus);		
					
					if (objString.compareTo("add") == 0)
					{
						txt_title.setText(getResources().getString(R.string.addFavouriteService));

						imageViewArrow.setVisibility(View.GONE);
						
						imageViewPlus.setVisibility(View.VISIBLE);
						
						// The subheading shows only while there are no line rows, that is while
						// the list holds just the two sentinels.
						txt_subheading.setVisibility(objectList.size() > 2 ? View.GONE : View.VISIBLE);
						
						txt_notificationsMessage.setVisibility(View.VISIBLE);
					}
					else if (objString.compareTo("reminders") == 0)
					{
						txt_title.setText(getResources().getString(R.string.editNotifications));

						imageViewArrow.setVisibility(View.VISIBLE);
						
						imageViewPlus.setVisibility(View.GONE);
	
	                	txt_subheading.setVisibility(View.GONE);
	
	                	txt_notificationsMessage.setVisibility(View.GONE);
	                			
					}
				}
			}
			catch (Exception e)
			{
				
			}
			
			return row;
		}
    }
}
