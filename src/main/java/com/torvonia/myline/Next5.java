/*
 * Shows upcoming journeys for the user's selected favourite line in both directions, as two pager
 * pages, with a disruption banner above them. Each refresh runs updatedNext5, which fetches the
 * outward and return journeys on a background thread and parses the XML into the list and flag
 * fields. It then either rebuilds the pager through setupContent on the UI thread or shows an
 * error dialog. Refreshes come from the first timer tick, each later minute, a resume after a
 * pause and the more button. checkStatusWebService separately fetches every line's status, fills
 * dicLiveDisruptions and trafficlightColour, and posts updateLiveStatus. The screen runs inside a
 * TabGroupActivity parent, which starts child screens and is the context for dialogs.
 */
package com.torvonia.myline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.torvonia.myline.BaseActivity.TrafficLightColour;
import com.torvonia.myline.RestClient.RequestMethod;
import com.torvonia.myline.XMLClasses.VLineNext5Journey;
import com.torvonia.myline.XMLClasses.VLineNext5JourneysHandler;
import com.torvonia.myline.XMLClasses.VLineStatusLine;
import com.torvonia.myline.XMLClasses.VLineStatusLinesHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Next5 extends FragmentActivity{
	
	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; in this class only
	 * showNetworkError shows a dialog, and it uses DIALOG_ERROR_MSG.
	 */
	protected static final int DIALOG_ERROR_MSG = 0;
	protected static final int DIALOG_NETWORK_ERROR_MSG = 1;	
	
/**
 * Journeys from the home station to the destination station, replaced by
 * getServicesForOutwardNext5 after each successful fetch and null until the first one succeeds;
 * returnServiceList holds the reverse direction in the same way.
 */
private ArrayList<VLineNext5Journey> outwardServiceList = null;
private ArrayList<VLineNext5Journey> returnServiceList = null;
protected ProgressDialog m_ProgressDialog = null;
/**
 * Starts true so timer ticks refresh; onPause clears it so ticks do nothing, and onResume, finding
 * it false, refreshes once and sets it back to true.
 */
public boolean checkNext5 = true;
/**
 * True when the last outward response lacked the active-service marker; handed to the first pager
 * page, while isNext5DisabledReturn goes to the second.
 */
boolean isNext5DisabledOutward;
boolean isNext5DisabledReturn;
/**
 * Taken only from the outward response's handler, and the same message is given to both pages.
 */
String notificationMessage;

PageFragmentAdapter pageAdapter;
ViewPager mPager;
CirclePageIndicator mIndicator;

ProgressBar progressBarCircle;

/** Refreshes the screen every minute; cancelled in onDestroy. */
Timer next5Timer;



/**
 * Latest status colour for each line name seen in the status response; entries are overwritten and
 * never removed. It is written on a background thread and passed whole to LiveStatusScreen.
 */
HashMap<String, TrafficLightColour> dicLiveDisruptions;

   public void onCreate(Bundle savedInstanceState) {
	   	  
	      super.onCreate(savedInstanceState); 
	      setContentView(R.layout.next5);
	      // The tab group restores its views' state but not this screen's fragments, so the pager
	      // keeps no state naming fragments that a recreated screen does not have.
	      findViewById(R.id.pager).setSaveEnabled(false);
	      
	     
			
			// The parent activity is used for child screens and dialogs and is cast to
			// TabGroupActivity on each navigation, so this screen must be hosted inside one.
			context = this.getParent();				


	        progressBarCircle = (ProgressBar) findViewById(R.id.progressBarCircle);
			// Stays hidden except while updatedNext5's background fetch is running.
			progressBarCircle.setVisibility(View.GONE);
			
		   
		    dicLiveDisruptions = new HashMap<String, TrafficLightColour>();

	      ImageButton btn_settings = (ImageButton)findViewById(R.id.btn_settings);
	        btn_settings.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					   Intent intent = new Intent(context, SettingsScreen.class);
					   ((TabGroupActivity)context).startChildActivity("SettingsScreen", intent);
					 
				}
			});
	 
	      Button btn_myLines = (Button)findViewById(R.id.btn_myLines);
	      btn_myLines.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					   Intent intent = new Intent(context, MyLines.class);
					   ((TabGroupActivity)context).startChildActivity("MyLines", intent);					 
				}
			});
	      
	      ImageButton btnStatus = (ImageButton)findViewById(R.id.btnStatus);
	      btnStatus.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					openLiveStatus();	
				}
			});
	      // Clears the shared limitNext5 flag before refetching, so this load runs without the
	      // limit; onResume sets the flag back to true and hides the button again.
	      final Button button_more = (Button)findViewById(R.id.button_more);
	      button_more.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					 BaseActivity.limitNext5 = false;
					 updatedNext5();
					 button_more.setVisibility(View.GONE);					 
				}
			});

	      
	               
	        
	        
	        
	        next5Timer = new Timer();
	        // and instantiate TimerTask anonymous class to do the work
	        final TimerTask next5TimerTask = new TimerTask() {
	            public void run() {
	            	Resources res = getResources();
					String url[] =  res.getStringArray(R.array.listServiceURL_array);
					 if (checkNext5) {               
			              
	            	   // TimerTask runs on the timer's own thread, so the refresh is posted to the
	            	   // UI thread, which updatedNext5 needs. The status request stays on this
	            	   // thread (the UI thread may not use the network) and posts its view update.
	            	   runOnUiThread(new Runnable() {
	   					public void run() {	   		   										   						   							 
	   						updatedNext5();	   						
	   					 }
	   				   });
	            	   checkStatusWebService();
	            	}
	            }
	        };
	        // The first tick fires at once (delay 0), then every 60000 ms, one minute. Ticks keep
	        // firing while paused but do nothing, since checkNext5 is false then; onDestroy
	        // cancels the timer.
	        next5Timer.scheduleAtFixedRate(next5TimerTask, 0, 60000);	            	        
	}
   
   
   /**
    * Passes dicLiveDisruptions as an extra; if no status fetch has finished yet, the map is still
    * empty.
    */
   protected void openLiveStatus(){

		Intent intent = new Intent(context,LiveStatusScreen.class);	
		
		intent.putExtra("dicLiveDisruptions", dicLiveDisruptions);
		
		((TabGroupActivity)context).startChildActivity("LiveStatusScreen", intent);					
	}
   
   @Override
	public void onPause() {	
		 super.onPause();		
		 // Only silences the timer's refreshes; the timer thread keeps ticking until onDestroy.
		 checkNext5 = false;	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the timer thread; without this, ticks would keep calling into the destroyed
		// activity every minute.
		next5Timer.cancel();
	}

	@Override
	public void onResume() {
		  super.onResume();			
		  // Restores the default limit on every return to the screen, which undoes any earlier
		  // press of the more button.
		  BaseActivity.limitNext5 = true;
		  
		  // Refreshes only after a pause, when checkNext5 is false. When a live-status open is
		  // pending, the refresh is skipped and checkNext5 stays false, so timer ticks stay idle
		  // until the next resume after that request has been cleared.
		  if (!checkNext5 && !BaseActivity.openLiveStatus) {
			  updatedNext5();
			  // The status request gets its own thread because the UI thread may not use the
			  // network; checkStatusWebService posts its own banner update.
			  new Thread(null, new Runnable() {
				  public void run() {
					  checkStatusWebService();
				  }
			  }, "MagentoBackground").start();
			  // Redraws the current adapter at once; the fetch just started replaces the whole
			  // adapter through setupContent when it succeeds.
			  if (pageAdapter != null)
				    pageAdapter.notifyDataSetChanged();
				checkNext5 = true;
		  }
		  
		  final Button button_more = (Button)findViewById(R.id.button_more);		      
	      button_more.setVisibility(View.VISIBLE);		
	      button_more.setVisibility(View.GONE);	
	      
	      
	      final Button btn_myLines = (Button)findViewById(R.id.btn_myLines);		 
	      // The my-lines button appears only when more than one favourite line is saved.
	      btn_myLines.setVisibility(UserSettings.getInstance().listService.size()>1?View.VISIBLE:View.GONE);
	      
	      
	      // Both layouts are hidden first and then exactly one is shown: the journeys when at
	      // least one favourite line exists, otherwise the setup prompt.
	      LinearLayout lay_next5 = (LinearLayout)findViewById(R.id.lay_next5);
	   	  lay_next5.setVisibility(View.GONE);
	   	  LinearLayout lay_setupNext5 = (LinearLayout)findViewById(R.id.lay_setupNext5);
		lay_setupNext5.setVisibility(View.GONE);

		if (UserSettings.getInstance().listService != null && 
		  UserSettings.getInstance().listService.size() > 0) {
			  lay_next5.setVisibility(View.VISIBLE);
		  } else {
			  lay_setupNext5.setVisibility(View.VISIBLE);			  
		  }
		  
		  
		  // The flag is cleared before opening, so the request is consumed once and the next
		  // resume does not open the status screen again.
		  if (BaseActivity.openLiveStatus) {
		       BaseActivity.openLiveStatus = false;
		       openLiveStatus();   
		  }
	}	
	

	/**
	 * Does nothing when no favourite lines exist. Otherwise it pulls selectedListService back into
	 * range, so that get() in the fetchers and in setupContent cannot go out of bounds; for
	 * example, with 2 saved lines an index of 5 or -1 becomes 0.
	 */
	protected void updatedNext5() {

		 if (UserSettings.getInstance().listService != null && 
				 UserSettings.getInstance().listService.size() > 0) {		
		
			 if(UserSettings.getInstance().selectedListService < 0 || 
					 UserSettings.getInstance().selectedListService >= UserSettings.getInstance().listService.size()) {
				 UserSettings.getInstance().selectedListService = 0; 
			 }

			 
	       // Both fetches run one after the other on a new thread, and each call starts its own
	       // thread. The pager is rebuilt only when both succeed; if either fails, the error
	       // dialog is shown and the old pages stay.
	       viewOrders = new Runnable(){
	            public void run() {
	            	final boolean outwardSuccess = getServicesForOutwardNext5();
	                final boolean returnSuccess = getServicesForReturnNext5();
	                
	               
	            								
					runOnUiThread(new Runnable() {
						public void run() {
							progressBarCircle.setVisibility(View.GONE);
					
								if (outwardSuccess && returnSuccess)
			       			    	setupContent();
								else 
								    showNetworkError();							    
								    			
						}
						});
	    		}
	    		};			
	    		
	    		Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
	    		thread.start();
	    		// The spinner is shown after the thread starts, and the posted result runnable
	    		// hides it whether the fetch succeeded or failed.
	    		progressBarCircle.setVisibility(View.VISIBLE);
		
		 }
	 }
	 

	 /**
	  * Builds a new adapter from the current lists and flags each time, so it must run on the UI
	  * thread after both fetches have succeeded. Station names come from the selected line, and
	  * the adapter swaps them for the return page.
	  */
	 protected void setupContent () {
			
		FavouriteLine favourtiteLine = UserSettings.getInstance().listService.get(UserSettings.getInstance().selectedListService); 
		 pageAdapter =
		         new PageFragmentAdapter(getSupportFragmentManager(),
		        		 outwardServiceList, returnServiceList,favourtiteLine.homeStationName, favourtiteLine.destinationStationName, isNext5DisabledOutward, isNext5DisabledReturn, notificationMessage);

		     mPager = (ViewPager)findViewById(R.id.pager);
		     mPager.setAdapter(pageAdapter);

		     mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		     mIndicator.setStrokeColor(0xFF123454);
		     mIndicator.setFillColor(0xFF123454);
		     mIndicator.setViewPager(mPager);
		     // Each rebuild moves the pager back to the first, outward page.
		     mIndicator.setCurrentItem(0);
			     
			
	}
	 
	 
	 /**
	  * Two pages whose fragments are built from the constructor's values as the pager needs them:
	  * page 0 shows the outward journeys, and page 1 shows the return journeys with the station
	  * names swapped.
	  */
	 public class PageFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

			
			ArrayList<VLineNext5Journey> outwardServices;
			ArrayList<VLineNext5Journey> returnServices;
			String outwardStation;
			String returnStation;
			boolean isNext5DisabledOutward;
			boolean isNext5DisabledReturn;
			String notificationMessage;
			

			
			public PageFragmentAdapter (FragmentManager fm, ArrayList<VLineNext5Journey> outwardServiceList, ArrayList<VLineNext5Journey> returnServiceList,
					String outwardStation, String returnStation, boolean isNext5DisabledOutward, boolean isNext5DisabledReturn, 
					String notificationMessage) {
				
				super(fm);
				
				this.outwardServices = outwardServiceList;
				this.returnServices = returnServiceList;
				this.outwardStation = outwardStation;
				this.returnStation = returnStation;
				this.isNext5DisabledOutward = isNext5DisabledOutward;
				this.isNext5DisabledReturn = isNext5DisabledReturn;
	        	this.notificationMessage = notificationMessage;
	        	
			}
	
			
			public int getIconResId(int index) {
				
				return 0;
			}
			
	         @Override
	         public Fragment getItem(int position) {
	        	       	 	        	        	
				// For example, position 0 gives outwardServices from outwardStation to
				// returnStation with the outward disabled flag; position 1 gives returnServices
				// from returnStation to outwardStation with the return flag.
				return position == 0 ?
				Next5Fragment.newInstance(outwardServices, outwardStation, returnStation, isNext5DisabledOutward, notificationMessage)
               :
            	   Next5Fragment.newInstance(returnServices, returnStation, outwardStation, isNext5DisabledReturn, notificationMessage );	
	         }
	     
	         @Override
	         public int getCount() {
	             return 2;
	         }	        

	     }
	 

	 /**
	  * Banner colour for the selected line; written by checkStatusWebService on a background
	  * thread and read by updateLiveStatus on the UI thread.
	  */
	 TrafficLightColour trafficlightColour = TrafficLightColour.TRAFFICLIGHTCOLOUR_GREEN;	
	 Context context;
	 
	 
	 
	 
	 /**
	  * Runs on the refresh thread and asks for journeys from the selected line's home station to
	  * its destination. It returns false on a request error, a null response or a parse error,
	  * leaving the earlier list, flag and message as they were. On success it sets
	  * outwardServiceList, isNext5DisabledOutward and notificationMessage.
	  */
	 private boolean getServicesForOutwardNext5() {
		 	   boolean success = false;
	       	   Resources res = getResources();
	       	   
		       RestClient client = new RestClient(res.getString(R.string.url_next5Journeys));	
		       
		       FavouriteLine favourtiteLine = UserSettings.getInstance().listService.get(UserSettings.getInstance().selectedListService);
		       client.AddParam("LocationName",favourtiteLine.homeStationName);
		       client.AddParam("DestinationName",favourtiteLine.destinationStationName);	     
		       
			  try {
				  client.Execute(RequestMethod.GET);  				  
			   } catch (Exception e1) {
				   e1.printStackTrace();
				   return success;
			   }  
			  
			  String responseStr = client.getResponse();
			  
			  if (responseStr != null) {
				  
				  Log.v("serviceListAll", "" + responseStr);

				  VLineNext5JourneysHandler handler = new VLineNext5JourneysHandler();
				  
			 		try{				 			
			 		 XMLReader xmlreader = initializeReader();
	 				 xmlreader.setContentHandler(handler);
	 				 xmlreader.parse(new InputSource(
	 				   new StringReader(responseStr) ));
	 				 
			 		}catch(Exception ee){
				 			 ee.printStackTrace();
				 			 return success;
				 	}
			 		
			 		// The active flag comes from a plain text match on the raw response, not from
			 		// the parsed handler, so only that exact prefixed element counts; any other
			 		// form, or no such element, marks the direction as disabled.
			 		if (responseStr.contains("<a:ServiceIsActive>true</a:ServiceIsActive>"))
			 			isNext5DisabledOutward = false;
			 		else
				 		isNext5DisabledOutward = true;
	            
	                ArrayList<VLineNext5Journey> serviceListAll = handler.retrieveJourneyList();

					Log.v("serviceListAll", "" + responseStr);
		       		outwardServiceList = serviceListAll;	
	       		   
	       		   notificationMessage = handler.getNotificationMessage();
	       		   Log.v("notificationMessage", "" + notificationMessage);
	       		   
	       		   success = true;
	       		   
			 		}
       	 
			  return success;
	       }
	 
	 /**
	  * Mirrors the outward fetch with the station parameters swapped, but it leaves
	  * notificationMessage alone, so both pages show the outward message.
	  */
	 private boolean getServicesForReturnNext5 () {
		 	   boolean success = false;
	       	   Resources res = getResources();
	       	   
		       RestClient client = new RestClient(res.getString(R.string.url_next5Journeys));	
		       
		       FavouriteLine favourtiteLine = UserSettings.getInstance().listService.get(UserSettings.getInstance().selectedListService);
		       client.AddParam("LocationName",favourtiteLine.destinationStationName);
		       client.AddParam("DestinationName",favourtiteLine.homeStationName);    
		       
		       VLineNext5JourneysHandler handler = new VLineNext5JourneysHandler();
		       
			  try {
				  client.Execute(RequestMethod.GET);
			  } catch (Exception e1) {
				  e1.printStackTrace();
				  return success;
			  }
					  
			  String responseStr = client.getResponse();
			  
			  if (responseStr != null) {

			 		try{				 			
			 		 XMLReader xmlreader = initializeReader();
	 				 xmlreader.setContentHandler(handler);
	 				 xmlreader.parse(new InputSource(
	 				   new StringReader(responseStr) ));
			 		}catch(Exception ee){
				 			 ee.printStackTrace();
				 			 return success;
				 	}
			 		
			 		// Same raw-text test as the outward fetch; any response without the exact
			 		// element marks the return direction as disabled.
			 		if (responseStr.contains("<a:ServiceIsActive>true</a:ServiceIsActive>"))
			 			isNext5DisabledReturn = false;
			 		else
				 		isNext5DisabledReturn = true;
			 		
			 		ArrayList<VLineNext5Journey> serviceListAll = handler.retrieveJourneyList();
			 		
			 		returnServiceList = serviceListAll;
			 		
			 		success = true;
			  }
			  
			  return success;
	       }
	 	 
	 
	
	 /**
	  * Each parse gets a fresh SAX reader. A parser that rejects either feature only has the
	  * exception printed, and the reader is still returned and used.
	  */
	 protected XMLReader initializeReader() 
	     throws ParserConfigurationException, SAXException{
		 
				
		  SAXParserFactory factory = SAXParserFactory.newInstance();
		  SAXParser parser = factory.newSAXParser();
		  XMLReader xmlreader = parser.getXMLReader();
		  // keep external entities out of the parsed responses where the parser allows it
		  try {
			  xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			  xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		  } catch (SAXException e) {
			  e.printStackTrace();
		  }
		  return xmlreader;
         }
	 
	 /**
	  * Posts to the UI thread so it can be called from the fetch thread. errorMessage must be set
	  * before showDialog, because onCreateDialog reads it.
	  */
	 protected void showNetworkError(){
	 
	        runOnUiThread(new Runnable() {
	            public void run() {	 
	            	errorMessage = getResources().getString(R.string.errorEmpty);
	                showDialog(DIALOG_ERROR_MSG);	
	                final Button button_more = (Button)findViewById(R.id.button_more);		      
	      	      button_more.setVisibility(View.GONE);
	            }			
	        });
	 }    
	    
	    protected String errorMessage = null;

	
	/**
	 * The text is built into the dialog when it is created, and errorMessage is then cleared.
	 * Because the activity reuses a dialog created by showDialog until removeDialog is called, the
	 * OK button removes it so the next error builds a new dialog with the new text.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		switch(id) {
	    case DIALOG_ERROR_MSG:
	        builder = new AlertDialog.Builder(context);
	        builder.setMessage("Error:\n" + errorMessage)
	               .setCancelable(false)
	               .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                        Next5.this.removeDialog(DIALOG_ERROR_MSG);				                         
	                   }
	               });
	        errorMessage = null;
	        dialog = builder.create();
	        break;
	        
	    // Built like the error dialog, but pressing OK also finishes this activity.
	    case DIALOG_NETWORK_ERROR_MSG:
	        builder = new AlertDialog.Builder(context);
	        builder.setMessage("Error:\n" + errorMessage)
	               .setCancelable(false)
	               .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                        Next5.this.removeDialog(DIALOG_ERROR_MSG);	
	                        runOnUiThread(new Runnable() {
							public void run() {
									finish();
							}
						});
	                   }
	               });
	        errorMessage = null;
	        dialog = builder.create();
	        break;
	    // Unknown ids produce no dialog.
	    default:
	        dialog = null;
	    }
	    return dialog;
	}
	
	
    /**
     * Runs off the UI thread. Returns false on a request error, a null response or a parse error;
     * otherwise it updates the status colour and map, posts the banner update to the UI thread and
     * returns true.
     */
    protected boolean checkStatusWebService() {
		 
		 boolean success = false;
		 
		 Resources res = getResources();
		 
		 String url = res.getString(R.string.url_getLines);
		  RestClient client = new RestClient(url);
		  
		  Log.v("StatusLineList", "downloading... at " + url);
		  
		  try {
			  client.Execute(RequestMethod.GET);
		  } catch(Exception ee){
			  ee.printStackTrace();
			  return success;
		  }
		  
		  String responseStr = client.getResponse();
		  
		  if (responseStr != null) {
			  
			  Log.v("getter response", responseStr);					  
			  VLineStatusLinesHandler handler = new VLineStatusLinesHandler();
			  
			  try {
			  			 				 
				 XMLReader xmlreader = initializeReader();			 				
				 xmlreader.setContentHandler(handler);
				 xmlreader.parse(new InputSource(
				  new StringReader(responseStr) ));
				 					 				  
			  } catch(Exception ee) {
				  ee.printStackTrace();				 			
				  return success;
			  }	
			  
       		  // The colour is reset to green before the loop, so if no counted line has a
       		  // non-green status, the banner shows no disruptions.
       		  ArrayList<VLineStatusLine> statusLines = handler.retrieveStatusLineList();
       		  
       		  trafficlightColour = TrafficLightColour.TRAFFICLIGHTCOLOUR_GREEN;
       		  
       		  for (VLineStatusLine line : statusLines) {
       			  
       			  // A line counts toward the banner when its name matches the selected favourite
       			  // without regard to case, or when no favourites are saved, in which case every
       			  // line counts.
       			  boolean found = false;
       			  
       			  if (UserSettings.getInstance().listService.size() == 0) {
       				  found = true;
       			  } else {
       				  FavouriteLine selectedFavouriteLine = UserSettings.getInstance().listService.get(UserSettings.getInstance().selectedListService);
       				  if (selectedFavouriteLine.lineName.toLowerCase().compareTo(line.lineName.toLowerCase()) == 0) {
       					  // found a match        				      
       				      found = true;        				   
       				  } 
       			  } 
       			  
       			  // Later lines override earlier ones, so the last counted non-green line sets the
       			  // banner; for example, with no favourites and statuses orange then red, the
       			  // banner turns red. Any unrecognised status is stored as green in the map and
       			  // leaves the banner colour unchanged.
       			  if (line.statusColour.toLowerCase().compareTo("orange") == 0) {  
       				  if (found) 
       					  trafficlightColour = TrafficLightColour.TRAFFICLIGHTCOLOUR_ORANGE;
       				  dicLiveDisruptions.put(line.lineName, TrafficLightColour.TRAFFICLIGHTCOLOUR_ORANGE);
	       		  } else if (line.statusColour.toLowerCase().compareTo("red") == 0) {
	       			  if (found) 
	       				  trafficlightColour = TrafficLightColour.TRAFFICLIGHTCOLOUR_RED;
	       			   dicLiveDisruptions.put(line.lineName, TrafficLightColour.TRAFFICLIGHTCOLOUR_RED);
	       		  } else if (line.statusColour.toLowerCase().compareTo("black") == 0) {
	       			  if (found) 
	       				  trafficlightColour = TrafficLightColour.TRAFFICLIGHTCOLOUR_BLACK;
	       			   dicLiveDisruptions.put(line.lineName, TrafficLightColour.TRAFFICLIGHTCOLOUR_BLACK);			
	       		  } else if (line.statusColour.toLowerCase().compareTo("blue") == 0) {
	       			  if (found) 
	       				  trafficlightColour = TrafficLightColour.TRAFFICLIGHTCOLOUR_BLUE;
	       			  dicLiveDisruptions.put(line.lineName, TrafficLightColour.TRAFFICLIGHTCOLOUR_BLUE);			
	       		  } else if (line.statusColour.toLowerCase().compareTo("yellow") == 0) {
	       			  if (found) 
	       				  trafficlightColour = TrafficLightColour.TRAFFICLIGHTCOLOUR_YELLOW;
	       			      dicLiveDisruptions.put(line.lineName, TrafficLightColour.TRAFFICLIGHTCOLOUR_YELLOW);			
	       		   } else {
	       			  dicLiveDisruptions.put(line.lineName, TrafficLightColour.TRAFFICLIGHTCOLOUR_GREEN);			
	       		   }	       					       			  		       			  
		       	}
       		  
       		  // Views may only be changed on the UI thread, so the banner update is posted there.
       		  runOnUiThread(new Runnable() {
       			  public void run() {
       				  updateLiveStatus();
       			  }
       		  });
			  return true;				  			  
		  } 
		  
		  return success;  
	}
	 		 
    /**
     * Green shows the no-disruptions text; every other colour shows the same disruptions text and
     * differs only in the button image.
     */
    protected void updateLiveStatus(){	 		
	 		 
    		TextView textViewDisruption = (TextView)findViewById(R.id.textViewDisruption);
    		 ImageButton btnStatus = (ImageButton)findViewById(R.id.btnStatus);
    		 
	 		 switch (trafficlightColour) {
     		 case TRAFFICLIGHTCOLOUR_GREEN:     		
     			 textViewDisruption.setText(getResources().getString(R.string.noDisruptionsFound));
     			 btnStatus.setImageDrawable(getResources().getDrawable(R.drawable.btn_status_green));
     			 break;
     		 case TRAFFICLIGHTCOLOUR_ORANGE:
     			 textViewDisruption.setText(getResources().getString(R.string.disruptionsFound));
     			 btnStatus.setImageDrawable(getResources().getDrawable(R.drawable.btn_status_orange));
     			 break;
     		 case TRAFFICLIGHTCOLOUR_RED:
     			 textViewDisruption.setText(getResources().getString(R.string.disruptionsFound));
     			 btnStatus.setImageDrawable(getResources().getDrawable(R.drawable.btn_status_red));
     			 break;
     		 case TRAFFICLIGHTCOLOUR_BLACK:
     			 textViewDisruption.setText(getResources().getString(R.string.disruptionsFound));
     			 btnStatus.setImageDrawable(getResources().getDrawable(R.drawable.btn_status_black));
     			 break;
     		 case TRAFFICLIGHTCOLOUR_BLUE:
     			 textViewDisruption.setText(getResources().getString(R.string.disruptionsFound));
     			 btnStatus.setImageDrawable(getResources().getDrawable(R.drawable.btn_status_blue));
     			 break;
     		 case TRAFFICLIGHTCOLOUR_YELLOW:
     			 textViewDisruption.setText(getResources().getString(R.string.disruptionsFound));
     			 btnStatus.setImageDrawable(getResources().getDrawable(R.drawable.btn_status_yellow));
     			 break;
     		 }
    	 }
    


     /**
      * Opens settings through the parent tab group, the same way as the settings button in
      * onCreate.
      */
     public void onClick_setup(View v) {    	 
         	 
    	   Intent intent = new Intent(context, SettingsScreen.class);
    	   ((TabGroupActivity)context).startChildActivity("SettingsScreen", intent);	           
     }
     
     /**
      * Holds the runnable built by the latest updatedNext5 call and is replaced on each refresh.
      */
     protected Runnable viewOrders;
  
 }
