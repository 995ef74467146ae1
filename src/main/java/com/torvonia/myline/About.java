/*
 * Shows an about screen whose pager of news items is filled from a feed that is downloaded and
 * parsed on a background thread while a progress dialog is up. On success the parsed list goes
 * into a fragment adapter bound to the pager and its circle indicator. On failure an error dialog
 * appears and the news section is hidden. Most button handlers ask the parent TabGroupActivity to
 * start a child activity, so this screen must run inside such a parent; the others open a URL or
 * place a call directly.
 */
package com.torvonia.myline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;
import com.torvonia.myline.XMLClasses.NewsFeed;
import com.torvonia.myline.XMLClasses.NewsFeedHandler;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class About extends FragmentActivity {
	
	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	protected static final int DIALOG_ERROR_MSG = 0;
	protected static final int DIALOG_NETWORK_ERROR_MSG = 1;
	/**
	 * Holds the parent activity, not this one; it owns the dialogs and is cast to TabGroupActivity
	 * by the click handlers.
	 */
	Context context;
	
	NewsFragmentAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
	
	/**
	 * Set only by getFeed after a parse that did not throw; stays null otherwise.
	 */
	private ArrayList<NewsFeed> newsFeedList;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        // See if any news items exist
        context = this.getParent();
        
        // The worker runs the blocking getFeed off the UI thread, then posts the result handling
        // back to the UI thread, since views and dialogs may only be touched there.
        viewOrders = new Runnable(){
    		@Override
    		public void run() {
    			boolean success = getFeed();
    			// This is posted to the UI queue, so it can only run after onCreate has returned
    			// and m_ProgressDialog has been assigned, even though the thread starts before the
    			// dialog is shown.
    			runOnUiThread(new Runnable(){
    				@Override
    				public void run() {
    					Log.v("getter","Done!");
    					m_ProgressDialog.dismiss();
    					
    					// The adapter and indicator are built only here because the list exists
    					// only after a successful download and parse.
    					if(success) {
	    					mAdapter = new NewsFragmentAdapter(getSupportFragmentManager(), newsFeedList);
	    			        mPager = (ViewPager)findViewById(R.id.pager);
	    			        mPager.setAdapter(mAdapter);
	    			
	    			        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
	    			        mIndicator.setViewPager(mPager);
    					}
    					else {
    						// showNetworkError posts its own UI runnable, so the error dialog
    						// appears after this runnable ends.
    						showNetworkError();
    					}
    				}
    			});
    		}
    	};
        
    	Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
		thread.start();		
		// The dialog is indeterminate and owned by the parent context; it stays up until the
		// posted runnable dismisses it.
		m_ProgressDialog = ProgressDialog.show(context,    
				"Please wait...", "Retrieving data ...", true);
    }
    
    
    protected ProgressDialog m_ProgressDialog = null;
	protected Runnable viewOrders;
	
	
	/**
	 * Does a GET on the feed URL from resources, then parses the body with a SAX NewsFeedHandler
	 * and keeps its list. Returns false if the request throws, the response is null or the parse
	 * throws. Otherwise it returns true, even when the list is empty.
	 */
	private boolean getFeed()
	{
		boolean success = false;
		
		RestClient client = new RestClient(getResources().getString(R.string.url_newsFeed));

		Log.v("About","downloading...");
		
		try {
			client.Execute(RestClient.RequestMethod.GET);
		} 
		catch (Exception e) {
			e.printStackTrace();
			return success;
		}
		        
        // Get response string.
        String responseStr = client.getResponse();

        // A null response means no body was obtained, so it counts as failure without parsing.
        if(responseStr != null)
        {
        	Log.v("getter response",responseStr);

        	// Convert response string to an XML document.
        	NewsFeedHandler handler = new NewsFeedHandler();
	        try {
	            XMLReader xmlreader = initializeReader();
	            xmlreader.setContentHandler(handler);
	            xmlreader.parse(new InputSource(new StringReader(responseStr)));
	        } 
	        catch (Exception e)	{
	            e.printStackTrace();
	            return success;
	        }
	        
	        newsFeedList = handler.retrieveNewsFeedList();
	        
	        Log.v("About", "news items found: "+newsFeedList.size());
	        
	        success = true;
        }
        
		return success;
	}
    
    /**
     * Each WebViewLocal handler passes the page's file name and a shared title as extras and
     * starts it through the parent tab group under the "WebViewLocal" tag.
     */
    public void onClick_ourOtherApps(View v)
	{
		Intent intent = new Intent(context, WebViewLocal.class);
		intent.putExtra("filename", "ourOtherApps.html");
		intent.putExtra("title", getResources().getString(R.string.about_vline));
		
		((TabGroupActivity)context).startChildActivity("WebViewLocal", intent);
	}
    public void onClick_whereWeCanTakeYou(View v)
	{
		Intent intent = new Intent(context, WebViewLocal.class);
		intent.putExtra("filename", "whereWeCanTakeYou.html");
		intent.putExtra("title", getResources().getString(R.string.about_vline));
		
		((TabGroupActivity)context).startChildActivity("WebViewLocal", intent);
	}
    public void onClick_faresAndTickets(View v)
	{
		Intent intent = new Intent(context, WebViewLocal.class);
		intent.putExtra("filename", "faresAndTickets.html");
		intent.putExtra("title", getResources().getString(R.string.about_vline));
		
		((TabGroupActivity)context).startChildActivity("WebViewLocal", intent);
	}
    
    public void onClick_onBoard(View v)
	{
		Intent intent = new Intent(context, WebViewLocal.class);
		intent.putExtra("filename", "onBoard.html");
		intent.putExtra("title", getResources().getString(R.string.about_vline));
		
		((TabGroupActivity)context).startChildActivity("WebViewLocal", intent);
	}
    public void onClick_metropolitanMelbourne(View v)
	{
		Intent intent = new Intent(context, WebViewLocal.class);
		intent.putExtra("filename", "metropolitanMelbourne.html");
		intent.putExtra("title", getResources().getString(R.string.about_vline));
		
		((TabGroupActivity)context).startChildActivity("WebViewLocal", intent);
	}

    /**
     * Starts the configured URL with ACTION_VIEW from this activity rather than the tab group, so
     * the handling app takes over.
     */
    public void onClick_facebook(View v)
	{
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(
				getResources().getString(R.string.url_facebook)));
		
		startActivity(i);
	}
    public void onClick_twitter(View v)
	{
		Intent intent = new Intent(context, Twitter.class);		
		((TabGroupActivity)context).startChildActivity("Twitter", intent);
	}
    /**
     * Same as the other page handlers but registered under a different child tag.
     */
    public void onClick_newsletter(View v)
	{
		Intent intent = new Intent(context, WebViewLocal.class);
		intent.putExtra("filename", "newsletter.html");
		intent.putExtra("title", getResources().getString(R.string.about_vline));
		
		((TabGroupActivity)context).startChildActivity("JourneyResultsReturn", intent);
	}
	
	
    public void onClick_call(View v)
	{
		// ACTION_CALL dials at once with no confirm step, and Android requires the call-phone
		// permission for it.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100"));
		startActivity(intent);
	}
    

    
    
    
    /**
     * 
     * Common methods.
     * 
     */
    protected XMLReader initializeReader() throws 
    	ParserConfigurationException, SAXException
    {
    	SAXParserFactory factory = SAXParserFactory.newInstance();
    	SAXParser parser = factory.newSAXParser();
    	XMLReader xmlreader = parser.getXMLReader();
    	
    	// Turns off external general and parameter entities so the feed cannot pull in outside
    	// content. A parser that rejects a feature throws SAXException, which is swallowed; if the
    	// first call throws, the second is not tried, and parsing goes ahead with the parser's
    	// defaults.
    	try {
    		xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	}
    	catch (SAXException e) {
    		// Parser does not support these features; keep its defaults.
    	}
    	
    	return xmlreader;
    }
    
    
    /**
     * Wraps the work in runOnUiThread so it can be called from any thread, then shows the
     * empty-feed error and hides the news section.
     */
    protected void showNetworkError()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Must be set before showDialog, because onCreateDialog reads it when it builds
				// the dialog.
				errorMessage = getResources().getString(R.string.errorEmpty);
				showDialog(DIALOG_ERROR_MSG);
				
				((LinearLayout)findViewById(R.id.lay_linear_news)).setVisibility(LinearLayout.GONE);
			}
		});
	}
    
    
	protected String errorMessage = null;
	
	/**
	 * Builds a non-cancelable alert for either id and clears errorMessage once it has been read.
	 * Because the built dialog is cached, OK removes it, so the next showDialog builds a fresh one
	 * with the new message.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{		
		Dialog dialog = null;	
		
		switch(id) {
			case DIALOG_ERROR_MSG:
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				
				builder.setMessage("Error:\n"+errorMessage)
				       .setCancelable(false)
				       .setNegativeButton("OK", new DialogInterface.OnClickListener()
				       {
				           public void onClick(DialogInterface dialog, int id)
				           {
				        	   removeDialog(DIALOG_ERROR_MSG);
				           }
				        });
				  
				errorMessage = null;
				
				dialog = builder.create();
				
				break;
			// This variant also finishes the activity once OK is pressed.
			case DIALOG_NETWORK_ERROR_MSG:
				AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
				
				builder2.setMessage("Error:\n"+errorMessage)
				       .setCancelable(false)
				       .setNegativeButton("OK", new DialogInterface.OnClickListener()
				       {
				           public void onClick(DialogInterface dialog, int id)
				           {
				        	   removeDialog(DIALOG_ERROR_MSG);
				        	   runOnUiThread(new Runnable() {
								@Override
								public void run() {
									finish();
								}
				        	   });
				           }
				        });
				  
				errorMessage = null;
				
				dialog = builder2.create();
				
				break;
		}
		
		return dialog;
    } 
}
