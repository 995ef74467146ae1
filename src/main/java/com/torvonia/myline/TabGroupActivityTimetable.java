package com.torvonia.myline;

import android.content.Intent;
import android.os.Bundle;

/**
 * Tab group whose first child is the Timetables menu, titled with the timetables string.
 */
public class TabGroupActivityTimetable extends TabGroupActivity {

	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    // let TabGroupActivity handle
	    super.onCreate(savedInstanceState);

	    // start the root activity within the group
	    Intent intent = new Intent(this, Timetables.class);
	    String title = getResources().getString(R.string.timetables);
	    startChildActivity(title, intent);
	  }
	
}
