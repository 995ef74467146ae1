/*
 * Runs once per process at start: it turns on ACRA crash reporting and then sets up Urban Airship
 * push. Setup loads the default options and picks development or production mode from the
 * installed package's debuggable flag. It then takes off, enables push, logs the push id, device
 * id and tags, and names IntentReceiver as the receiver for push intents. shutdownUrbanAirship is
 * the counterpart that lands UAirship.
 */
package com.torvonia.myline;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.util.HashSet;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")

public class DefaultApplication extends Application {

	    @Override
	    public void onCreate() {
	
	        super.onCreate();
	    	
	        // The following line triggers the initialization of ACRA
	        ACRA.init(this);
	        
	        // Runs after ACRA.init, so a crash during push setup gets reported.
	        setupUrbanAirship();
	    };

	    public void shutdownUrbanAirship()
	{
		UAirship.land();
	}
	    
	public void setupUrbanAirship()
	{
		AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);

		  options.developmentAppKey = "YOUR_DEVELOPMENT_APP_KEY";
		  options.productionAppKey = "YOUR_PRODUCTION_APP_KEY";
		  
		  PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		int flags  = packageInfo.applicationInfo.flags;
		
		// Debuggable builds run in development mode and release builds in production mode.
		if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) 
		{
		    // has the flag.
			  Log.i("MainActivity", "IS debug mode");
			  
			  
			  options.inProduction = false;
		}
		else
		{
		    // doesn't have flag.
			  Log.i("MainActivity", "IS release mode");
			  options.inProduction = true;
		}


		  // Take off
		  UAirship.takeOff(this, options);



		  // Enable
		PushManager.enablePush();

		  // Get a handle to the PushPreferences for the app
	        PushPreferences prefs = PushManager.shared().getPreferences();
	        Logger.info("My Application onCreate - App APID: " + prefs.getPushId());
	        Logger.info(prefs.getDeviceId());
	        HashSet<String> gotTags = (HashSet<String>)prefs.getTags();
       
	       
	        for (String tag : gotTags)
	        {
	        	Logger.info("startup Tag: " + tag);
	        }
	      
	        // From here on, push intents are delivered to IntentReceiver.
	        PushManager.shared().setIntentReceiver(IntentReceiver.class);
	}
	}
