/*
 * Shows tweets for one of six fixed accounts, which the user picks with a spinner. Each selection
 * stores the spinner position. downloadAndSetupTweets then runs getTweets on a background thread
 * while a progress dialog is shown. getTweets sends a GET with the account as screen_name and
 * parses the JSON array reply into twitterFeed. Back on the UI thread, the dialog is dismissed and
 * the list is bound through TwitterAdapter, or showNetworkError is called if the download failed.
 * selectedTwitterAccountIndex and twitterFeed are shared between the UI thread and the worker, and
 * the adapter reads the index again when it draws each row.
 */
package com.torvonia.myline;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvonia.myline.XMLClasses.TwitterFeed;
import com.torvonia.myline.XMLClasses.TwitterFeedHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Twitter extends BaseActivity{
	/**
	 * Holds the parent activity, not this one. Inflation, the progress dialog and the adapter all
	 * use it, so this screen expects to be hosted inside another activity.
	 */
	Context context;
	private ArrayList<TwitterFeed> twitterFeed;
	
	private ArrayList<String> testing_tweetMessagesArray = new ArrayList<String>(Arrays.asList(
			"Discount & Offers",
			"Arts & Culture",
			"Family fun",
			"Events",
			"Shopping",
			"Train & BusStation",
			"Motel",
			"Restaurants"
	));
	
	/**
	 * The spinner position is used directly as an index into this list, so the spinner's entries
	 * must be in the same order.
	 */
	private ArrayList<String> twitterAccounts = new ArrayList<String>(Arrays.asList(
			"vline",
			"vline_ballarat",
			"vline_bendigo",
			"vline_geelong",
			"vline_gippsland",
			"vline_seymour"			
	));
	
	private int selectedTwitterAccountIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        context = this.getParent();
        
        LayoutInflater layoutInflat = LayoutInflater.from(context);
        View viewToLoad = layoutInflat.inflate (R.layout.twitter, null);

        this.setContentView(viewToLoad);

        
        // Starts at the first account. No download happens here; a download only starts from the
        // spinner listener below.
        selectedTwitterAccountIndex = 0;
        Spinner spinner_twitter = (Spinner)findViewById(R.id.spinner_twitter);
        spinner_twitter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				selectedTwitterAccountIndex = position;
				// Each selection change starts a new worker thread and a new progress dialog.
				downloadAndSetupTweets();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
        	
        });
    }
	
	 
		private void downloadAndSetupTweets(){
			viewOrders = new Runnable(){
	            @Override
	            public void run() {
	                final boolean success = getTweets();
	                // The list view may only be changed on the UI thread, so the result is applied
	                // there; success is captured as final so the inner runnable can read it.
	                runOnUiThread(new Runnable(){
	                    @Override
	                    public void run() {
	                        Log.v("getter", "Done!");
	                    	m_ProgressDialog.dismiss();
	                        if (success){
	            					ListView list_tweets = (ListView)findViewById(R.id.list_tweets);
	            					TwitterAdapter listAdapter = new TwitterAdapter(context, twitterFeed);
	            					list_tweets.setAdapter(listAdapter);
	            			}else{
	            				showNetworkError();        					
	        				}
	                    }
	                });
	            }
	        };
	    	Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
			thread.start();
			// Showing the dialog after start is still in time, because the completion runnable is
			// posted to this same UI thread and cannot run until this method returns.
			m_ProgressDialog = ProgressDialog.show(context,  "Please wait...", "Retrieving data ...", true);
		}

	
	/**
	 * Returns false when the request throws, no response arrives or the response is not a JSON
	 * array whose elements carry created_at, text and id; otherwise it fills twitterFeed from it.
	 */
	private boolean getTweets(){
		boolean success = false;
		
        RestClient client = new RestClient(getResources().getString(R.string.url_twitterFeed));       
        // The index is read on the worker thread, so the request uses whichever account is
        // selected when the thread reaches this line.
        client.AddParam("screen_name", twitterAccounts.get(selectedTwitterAccountIndex));
        client.AddParam("key", "YOUR_TWITTER_FEED_KEY");
        
        new TwitterFeedHandler();
        Log.v("Twitter", "downloading...");
     // SEND FOR DOWNLOAD
        try {
            client.Execute(RestClient.RequestMethod.GET);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        String responseStr = client.getResponse();
		if (responseStr == null)
			success = false;
		else{
			Log.v("getter response", responseStr);
			try{
				JSONArray tweetJSONArray = new JSONArray(responseStr);
				
				// The old list is replaced only once the reply parses as an array. If an element
				// then lacks created_at, text or id, false is returned, but twitterFeed keeps the
				// tweets read before that element.
				twitterFeed = new ArrayList<TwitterFeed>();
				
				for (int i = 0; i < tweetJSONArray.length(); i++){
					JSONObject tweetObject = tweetJSONArray.getJSONObject(i);
					TwitterFeed tweet = new TwitterFeed();
					tweet.created_at = tweetObject.getString("created_at");
					tweet.text = tweetObject.getString("text");
					tweet.id = tweetObject.getString("id");
					twitterFeed.add(tweet);
				}
			}
			catch (JSONException e){
				e.printStackTrace();
				return false;
			}
			success = true;
		}
		return success;
	}
	
	
	/**
	 * Draws each tweet as a row_tweets_about row with the selected account's name, the tweet time
	 * reformatted by getLongTimeDateFromDate and the tweet text, and hides the arrow image.
	 */
	class TwitterAdapter extends ArrayAdapter<TwitterFeed>{
	
		ArrayList<TwitterFeed> twitterFeedList;
		ArrayList<String> imageArray;
		Context contxt;
		View row;
		public TwitterAdapter(Context context,ArrayList<TwitterFeed> twitterFeedList) {
	    	super(context, android.R.layout.simple_list_item_1, twitterFeedList);
	    	contxt = context;
	    	this.twitterFeedList = twitterFeedList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try{
				// A new row is inflated for every position and convertView is never reused.
				// Because row is a field, the last row drawn stays referenced.
				row = getLayoutInflater().inflate(R.layout.row_tweets_about, parent, false);

				TwitterFeed twitterFeed = twitterFeedList.get(position);
			    
			    // ------------------ set twitter uname
			    TextView txt_twitter_uname = (TextView)row.findViewById(R.id.txt_twitter_uname);
			    // The name shown is the current spinner account, not a value taken from the tweet.
			    txt_twitter_uname.setText(twitterAccounts.get(selectedTwitterAccountIndex));
			    
			    // Parses timestamps such as "Wed Aug 27 13:08:45 +0000 2008". The offset is a
			    // literal, and the UTC zone makes it correct for the parsed time. The names are English
			    // in any device locale.
			    SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss +0000 yyyy", Locale.ENGLISH);
			    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			    Date date=null;
			    // If created_at does not match the pattern, parse throws, and the catch below
			    // returns a row with only the user name filled in.
			    date = sdf.parse(twitterFeed.created_at);
				String dateStr = getLongTimeDateFromDate(date);
			    

				
			    TextView txt_twitter_time = (TextView)row.findViewById(R.id.txt_twitter_time);
			    txt_twitter_time.setText(dateStr);
			    
			    // ------------------ set twitter text (details)
			    TextView textDetails = (TextView)row.findViewById(R.id.textDetails);
			    textDetails.setText(twitterFeed.text);
			    
			    ImageView imageArrow = (ImageView)row.findViewById(R.id.imageArrow);
			    imageArrow.setVisibility(View.GONE);
			    
			    
		        
			}
			
			catch (Exception e){
				
			}
			// Any exception above is swallowed, and the row is returned with whatever was set
			// before the failure.
			return row;
		}
		
	}	
}
