/*
 * Tracks the disruption status of five regional lines by fetching a list of feed URLs from
 * resources one at a time, parsing each response as XML into disruption items, and attaching the
 * items to the region that the URL maps to. The fetches form a chain: getStatusData starts a
 * worker thread for the current URL, and that thread calls getStatusData again after a successful
 * parse. When the chain ends or a fetch fails, checkDisruption sets the overall flag,
 * currentStatusIndex returns to -1 and callBackInstance is notified. The static context must be
 * set through getInstance before first use, and callBackInstance must be set before a run
 * finishes.
 */
package com.torvonia.myline;

import android.content.Context;

import com.torvonia.myline.XMLClasses.DisruptionItem;
import com.torvonia.myline.XMLClasses.DisruptionItemHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DisruptionChecker
{
	/**
	 * One status per region, in a fixed order: index 0 Ballarat to index 4 Seymour.
	 */
	ArrayList<LiveStatus> listLiveStatus;
	boolean isDisruption;
	/**
	 * Maps a feed URL to a region index in listLiveStatus.
	 */
	Map<String, Integer> statusIndexForUrl;
	/**
	 * Index of the URL being fetched, or -1 when no run is in progress.
	 */
	int currentStatusIndex;
	static Context context;
	CallBackEvent callBackInstance;

	private DisruptionChecker()
	{
		// Starts idle, so the first checkStatusRss call begins a run.
		currentStatusIndex = -1;
		listLiveStatus = new ArrayList<LiveStatus>();
		
		listLiveStatus.add(new LiveStatus("Ballarat"));
		listLiveStatus.add(new LiveStatus("Bendigo"));	  
		listLiveStatus.add(new LiveStatus("Geelong"));
		listLiveStatus.add(new LiveStatus("Gippsland"));	  
		listLiveStatus.add(new LiveStatus("Seymour"));
		
		// The constructor reads resources, so the static context has to be set before the holder
		// builds the instance.
		String[] listServiceURL = context.getResources().getStringArray(R.array.listServiceURL_array);
		statusIndexForUrl = new HashMap<String, Integer>();
		
		// The URL array needs at least ten entries. Entries i and i+5 share region i, so a URL at
		// position 7, for example, reports into Geelong at index 2.
		statusIndexForUrl.put(listServiceURL[0], 0);
		statusIndexForUrl.put(listServiceURL[1], 1);
		statusIndexForUrl.put(listServiceURL[2], 2);
		statusIndexForUrl.put(listServiceURL[3], 3);
		statusIndexForUrl.put(listServiceURL[4], 4);
		statusIndexForUrl.put(listServiceURL[5], 0);
		statusIndexForUrl.put(listServiceURL[6], 1);
		statusIndexForUrl.put(listServiceURL[7], 2);
		statusIndexForUrl.put(listServiceURL[8], 3);
		statusIndexForUrl.put(listServiceURL[9], 4);
	}
	
	/**
	 * The holder builds the single instance on the first call, using the context given then. Later
	 * calls only replace the static context that every method reads.
	 */
	public static DisruptionChecker getInstance(Context c)
	{
		context = c;
		return DisriptionCheckerHolder.INSTANCE;
	}
	
    private static class DisriptionCheckerHolder 
    { 
      public static final DisruptionChecker INSTANCE = new DisruptionChecker(); 
    }
	
    protected void checkStatusRss()
    {
        String[] listServiceURL = context.getResources().getStringArray(R.array.listServiceURL_array);
    	int count = listServiceURL.length;   
    	// A run is already in progress, so a second request is ignored rather than starting a
    	// second chain of threads.
    	if(currentStatusIndex >= 0 && currentStatusIndex < count)
    		return;
    	
    	// Clears the previous run's results before fetching again, so items from an earlier run
    	// don't pile up.
    	isDisruption = false;
    	currentStatusIndex = -1;
		for(LiveStatus liveStatus : listLiveStatus)
		{
			liveStatus.disruptions.clear();
			liveStatus.isDisruption = false;
		}
    	
    	getStatusData();
    }

    protected void getStatusData()
    {
        String[] listServiceURL = context.getResources().getStringArray(R.array.listServiceURL_array);
    	int count = listServiceURL.length;   
    	
        // The increment happens before the bounds test, so starting from -1 the first fetch uses
        // URL 0.
        currentStatusIndex++;
        if(currentStatusIndex < count)
        {
        	final String urlString = listServiceURL[currentStatusIndex];
	        Runnable disruptionRunnable = new Runnable()
	        {
	        	@Override
	            public void run()
	        	{
	        		// This runs on the worker thread. On success the recursive call either starts
	        		// the next URL's thread or finishes the run on this thread.
	        		boolean success = getDisruption(urlString);
	        		if(success == true)
	        		{
	        			getStatusData();
	        		}
	        		else
	        		{
	        			// Fetching or parsing the feed failed
	        			checkDisruption();
	        			// The index is reset before the callback, so a new checkStatusRss started
	        			// from inside the callback is not blocked by the guard.
	        			currentStatusIndex = -1;
	    				callBackInstance.callEventFailed();
	        		}
	        	}
	        };

	        Thread thread =  new Thread(null, disruptionRunnable, "MagentoBackground");
	        thread.start();
        } 
        else
        {
        	// Reached after the last URL, normally on the last worker thread, so callEvent does
        	// not run on the UI thread.
        	checkDisruption();
        	currentStatusIndex = -1;
				callBackInstance.callEvent();
        }    
    }

    /**
     * Returns false if the request throws, the response is null, or parsing throws. Otherwise it
     * returns true, even when the feed holds no items. It reads currentStatusIndex to decide which
     * region receives the items.
     */
    protected boolean getDisruption(String urlString)
    {
    	RestClient client = new RestClient(urlString); 
    	DisruptionItemHandler handler = new DisruptionItemHandler();

        try 
        {
        	client.Execute(RestClient.RequestMethod.GET);
		} 
        catch (Exception e)
        {
			e.printStackTrace();
			return false;
		}
    	
        String responseStr = client.getResponse();
        if(responseStr == null)
        	return false;
        
    	try
    	{
    		// A new reader is built for every response, so parser state is not shared between
    		// fetches.
    		XMLReader xmlreader = initializeReader(); 
    		xmlreader.setContentHandler(handler); 
    		xmlreader.parse(new InputSource(new StringReader(responseStr)));
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		return false;
    	}
    	
    	ArrayList<DisruptionItem> disruptionItems = handler.retrieveDisruptionItemList();
        String[] listServiceURL = context.getResources().getStringArray(R.array.listServiceURL_array);
        String[] listService = context.getResources().getStringArray(R.array.listService_array);
		LiveStatus liveStatus = null;
		
		if(currentStatusIndex < listServiceURL.length)
		{
			String urlKey = listServiceURL[currentStatusIndex];
			// The URL must be a key in statusIndexForUrl. The constructor only keys the first ten
			// entries.
			int index = statusIndexForUrl.get(urlKey);
			liveStatus = listLiveStatus.get(index); 
		}
		
		if(liveStatus != null)
		{
			for(DisruptionItem disruptionItem : disruptionItems)
			{
				// Items with an empty title or an empty description are skipped. Three items of
				// which one has an empty description add two items to the region.
				if(disruptionItem.title.length() > 0 && disruptionItem.description.length() > 0)
				{
					liveStatus.disruptions.add(disruptionItem);
					// The region is marked disrupted only when the URL position also falls within
					// the service-name array.
					if(currentStatusIndex < listService.length)
						liveStatus.isDisruption = true;
				}
			}
		}

		return true;
    }
    
    /**
     * The overall flag is true only when some disrupted region matches one of the user's favourite
     * lines.
     */
    protected void checkDisruption()
    {
    	isDisruption = false;
    	
        String[] listServiceURL = context.getResources().getStringArray(R.array.listServiceURL_array);
        String[] listService = context.getResources().getStringArray(R.array.listService_array);
    	int count = listServiceURL.length; 
    	
    	for(int i = 0; i < count; i++)
    	{
    		String urlKey = listServiceURL[i];
    		int index = statusIndexForUrl.get(urlKey);
    		LiveStatus liveStatus = listLiveStatus.get(index);
    		// Service names are looked up by region index, so only the first five listService
    		// entries are used here.
    		String serviceName = listService[index];
    		
    		int userIndex = -1;
    		for(int j = 0; j < UserSettings.getInstance().listService.size(); j++)
    		{
    			FavouriteLine favouriteLine = UserSettings.getInstance().listService.get(j); 
    	        if(favouriteLine.lineName != null && favouriteLine.lineName.length() > 0)
    	        {
    	        	// A favourite matches by exact string comparison. A lineName of "Geelong"
    	        	// becomes "Geelong Line Stops", which must equal the service name character
    	        	// for character.
    	        	String lineNameStops = favouriteLine.lineName + " Line Stops";
    	        	if(lineNameStops.compareTo(serviceName) == 0)
    	        	{
    	        		userIndex = j;
    	        	}
    	        }
    	        
    	        if(userIndex != -1)
    	        	break;
    		}
    		
    		if(liveStatus.isDisruption && userIndex != -1)
    		{
    			isDisruption = true;
    			break;
    		}
    	}
    }
    
    protected XMLReader initializeReader() throws ParserConfigurationException, SAXException
    {
    	SAXParserFactory factory = SAXParserFactory.newInstance();
    	SAXParser parser = factory.newSAXParser();
    	XMLReader xmlreader = parser.getXMLReader();
    	// Do not resolve external entities from downloaded feeds
    	xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	return xmlreader;
    }    
}
