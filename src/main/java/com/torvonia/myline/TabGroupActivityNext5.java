/*
 * Puts the next-five screen at the root of this tab group and passes both Back presses and search
 * requests to the current child before the group handles them.
 */
package com.torvonia.myline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TabGroupActivityNext5 extends TabGroupActivity { 

	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    // let TabGroupActivity handle
	    super.onCreate(savedInstanceState);

	    // start the root activity within the group
	    Intent intent = new Intent(this, Next5.class);
	    String title = getResources().getString(R.string.next5);
	    startChildActivity(title, intent);
	  }
	
	@Override
	public void onBackPressed() {
		// The child handles Back first. super then runs as well, so a single press reaches both
		// the child and the group.
		Activity parentActivity = getLocalActivityManager().getCurrentActivity();
		parentActivity.onBackPressed();
		
		
		super.onBackPressed();
	}
	
	
	@Override
	public boolean onSearchRequested() {
		// The child gets the search request first. Both results are discarded and false is always
		// returned.
		Activity parentActivity = getLocalActivityManager().getCurrentActivity();
		parentActivity.onSearchRequested();
		
		super.onSearchRequested();
		return false;
	}
	
	

}
