/*
 * Puts the location map at the root of this tab group and passes search requests on to the child
 * screen currently on display.
 */
package com.torvonia.myline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TabGroupActivityLocation extends TabGroupActivity {

	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    // let TabGroupActivity handle
	    super.onCreate(savedInstanceState);

	    // start the root activity within the group
	    Intent intent = new Intent(this, LocationMap.class);
	    String title = getResources().getString(R.string.location);
	    startChildActivity(title, intent);
	  }
	
	@Override
	public boolean onSearchRequested() {
		// Sends the search to the visible child before the group's own handling runs. Both results
		// are ignored and false is always returned.
		Activity parentActivity = getLocalActivityManager().getCurrentActivity();
		parentActivity.onSearchRequested();
		
		super.onSearchRequested();
		return false;
	}

}
